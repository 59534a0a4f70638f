/*
 * Keeps the app's billing state. When a lifecycle owner calls c, it builds a billing client.
 * Product details for three fixed ids are gathered into skuDetailsList. Purchases are checked
 * against an embedded RSA key, and purchases that are not pending are kept in purchaseList.
 * processPurchases acknowledges purchases that have not been acknowledged yet, turns the owned ids
 * into a tier from 0 to 3, stores that tier in AppSettings and posts purchasesEvent.
 * queryPurchases resets a counter so that processPurchases waits until every expected purchase
 * batch has come back through onQueryPurchasesResult. launchBillingFlow turns a product id into
 * flow params, and startBillingFlow requests a buy intent and opens ProxyBillingActivity with it.
 */
package com.mirino.ivcam;

import aa.o1_2;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.widget.j_2;
import androidx.lifecycle.d_2;
import androidx.lifecycle.r_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.gd1;
import com.google.android.gms.internal.ads.se;
import com.google.android.gms.internal.play_billing.n2_2;
import com.google.android.gms.internal.play_billing.p_2;

import g.b0_2;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import n2.c_2;

import s2.b_2;
import s2.e_2;
import s2.k_2;
import s2.l_2;
import s2.n_2;
import s2.o_2;
import s2.q_2;
import s2.v_2;
import s2.w_2;

import app.AppSettings;
import app.LiveEvent;
import app.f_2;

import z9.g_2;

/**
 * One instance per process is shared through getInstance, and the instance passes itself to the
 * billing client as its callback target. Most methods dereference billingClient directly, so they
 * expect c to have run first.
 */
public class BillingLifecycle implements d_2 {

    /**
     * When true, a successful onProductDetailsResponse also reloads the products, and a failed one
     * posts its code to errorEvent; when false, a failure is silent. No method here sets it.
     */
    public boolean pendingRefresh = false;

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * reference to an object that is still being built.
     */
    public static volatile BillingLifecycle instance;

    public final Application application;

    /**
     * Stays null until c runs; queryPurchases is the only method here that checks for null before
     * using it.
     */
    public b_2 billingClient;

    /**
     * Holds at most one entry per product id, because addProductDetails skips ids that are already
     * present; readers lock the list while iterating, because a synchronized list does not guard
     * iteration.
     */
    public final List /*<l_2>*/ skuDetailsList = Collections.synchronizedList(new ArrayList());
    /**
     * Holds only purchases that passed signature checking, are not pending, and whose token b() is
     * not already present; queryPurchases empties it before each new round.
     */
    public final List /*<Purchase>*/ purchaseList = Collections.synchronizedList(new ArrayList());

    /**
     * Starts at -1, which no computed tier equals, so the first processPurchases run always takes
     * the update branch.
     */
    public int m_nCurrentTier = -1;

    /**
     * skuDetailsEvent is posted after each addProductDetails call, purchasesEvent at the end of
     * each processPurchases run, and errorEvent carries a failing response code.
     */
    public final LiveEvent skuDetailsEvent = new LiveEvent();
    public final LiveEvent purchasesEvent = new LiveEvent();
    public final LiveEvent errorEvent = new LiveEvent();

    /**
     * Counts how many purchase result batches have arrived in the current round; processPurchases
     * runs once this count reaches expectedQueryCount, which is 1 or 2.
     */
    public final AtomicInteger purchaseQueryCount = new AtomicInteger(0);
    public int expectedQueryCount = 1;

    /**
     * The application passed on later calls is ignored once the instance exists.
     */
    public static BillingLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingLifecycle.class) {
                if (instance == null) {
                    instance = new BillingLifecycle(application);
                }
            }
        }
        return instance;
    }

    public BillingLifecycle(Application application) {
        this.application = application;
    }

    // Lifecycle callback: creates the billing client and connects it.
    @Override
    public final void c(r_2 owner) {
        // Checked before the client is built, so no client is created without a context.
        if (application == null)
        throw new IllegalArgumentException("Please provide a valid Context.");

        // The client receives this object as its listener, which is how update callbacks such as
        // onPurchasesUpdated can reach this class.
        billingClient = new b_2(application, this);

        if (!billingClient.a())
            billingClient.c(this);
    }

    // Lifecycle callback: ends the billing connection.
    @Override
    public final void b(r_2 owner) {
         // Runs the teardown only when a() returns true; every step sits inside one try block, so
         // the first step that throws skips the remaining ones.
         if (billingClient.a()) {
            billingClient.f.x(g_2.A0(12));
            try {
                billingClient.d.x();
                if (null != billingClient.h) {
                    final q_2 temp = billingClient.h;
                    // v and u are changed while holding the lock on t, so code that locks the same
                    // object sees both changes together.
                    synchronized (temp.t) {
                        temp.v = null;
                        temp.u = true;
                    }
                }
                // Unbinding needs both h and g, and h is cleared afterwards so the service
                // connection is not unbound twice.
                if (null != billingClient.h && billingClient.g != null) {
                    p_2.d("BillingClient", "Unbinding from service.");
                    billingClient.e.unbindService(billingClient.h);
                    billingClient.h = null;
                }
                billingClient.g = null;
                if (billingClient.t != null) {
                    billingClient.t.shutdownNow();
                    billingClient.t = null;
                }
            }  catch (Exception e) {
                p_2.f("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // Set in finally, so field a takes this value even when a teardown step throws.
                billingClient.a = 3;
            }
        }
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    @Override
    public final void a(r_2 owner) {

    }

    @Override
    public final void e(r_2 owner) {

    }

    @Override
    public final void f(r_2 owner) {

    }

    @Override
    public final void g(r_2 owner) {

    }

    /**
     * Starts a new purchase round: it sets how many batches to expect, resets the counter and
     * empties purchaseList, then issues the queries. Any exception is swallowed, which leaves the
     * list empty and processPurchases not called for that round.
     */
    public final void queryPurchases() {
        if (billingClient == null) return;
        try {
            if (!billingClient.a()) return;
            // Example: when subscriptions are supported the value is 2, so processPurchases waits
            // for both the "inapp" and the "subs" batch; otherwise it runs after the single
            // "inapp" batch.
            expectedQueryCount = isSubscriptionSupported() ? 2 : 1;
            // The reset happens before any query is issued, so a fast answer cannot be counted
            // against the previous round.
            purchaseQueryCount.set(0);
            synchronized (purchaseList) {
                purchaseList.clear();
            }
            o_2 inAppQuery = new o_2(0);
            inAppQuery.a = "inapp";
            w4.d_2 params = new w4.d_2(inAppQuery);
            // The two product types use different listeners: inAppPurchaseListener for "inapp" and
            // subsPurchaseListener for "subs".
            billingClient.b(params, inAppPurchaseListener);
            if (expectedQueryCount > 1) {
                o_2 subsQuery = new o_2(0);
                subsQuery.a = "subs";
                w4.d_2 paramsSubs = new w4.d_2(subsQuery);
                billingClient.b(paramsSubs, subsPurchaseListener);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Takes the size under the list lock so it agrees with getProductDetails, which uses the same
     * lock.
     */
    public final int getProductDetailsCount() {
        synchronized (skuDetailsList) {
            return skuDetailsList.size();
        }
    }

    /**
     * Builds one request entry per id, all with the same productType. The request is rejected with
     * IllegalArgumentException for type "first_party", a null id, or an empty id list. Results are
     * passed to addProductDetails, either at once as an empty list when the request cannot be
     * sent, or later once the queued request answers.
     */
    public final void queryProductDetails(String productType, ArrayList /*<String>*/ productList){
        ArrayList /*<n_2>*/ products = new ArrayList();
        for (String id : (ArrayList<String>) productList) {
            se product = new se(0);
            product.t = id;
            product.u = productType;
            if ("first_party".equals(productType))
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            if (product.t == null)
                throw new IllegalArgumentException("Product id must be provided.");
            if (product.u == null)
                throw new IllegalArgumentException("Product type must be provided.");
            products.add(new n_2(product));
        }

        b0_2 paramsBuilder = new b0_2((gd1) null);
        if (products.isEmpty())
            throw new IllegalArgumentException("Product list cannot be empty.");
        HashSet productTypes = new HashSet();
        for (n_2 item : (ArrayList<n_2>) products) {
            // Entries of type "play_pass_subs" are left out of the check that all entries share
            // one type; since every entry here gets the same productType, that check passes.
            if (!"play_pass_subs".equals(item.b))
                productTypes.add(item.b);
        }
        if (productTypes.size() > 1)
            throw new IllegalArgumentException("All products should be of the same product type.");
        paramsBuilder.u = n2_2.r(products);
        c8.d_2 params = new c8.d_2(paramsBuilder);

        ArrayList /*<l_2>*/ result;
        // When a() returns false or the client's p flag is unset, the failure is logged and an
        // empty list is handed on, so skuDetailsEvent is still posted.
        if (!billingClient.a()) {
            billingClient.f.w(g_2.l0(2, 7, s2.r_2.j));
            result = new ArrayList();
        } else if (!billingClient.p) {
            p_2.e("BillingClient", "Querying product details is not supported.");
            billingClient.f.w(g_2.l0(20, 7, s2.r_2.o));
            result = new ArrayList();
        } else {
            // The details arrive asynchronously once the request has been queued.
            if (billingClient.g(new v_2(billingClient, params, this, 0), 30000L,
                    new j_2(billingClient, this, 12), billingClient.d()) != null)
                return;
            // Reached when billingClient.g returns null instead of a future; the error from e() is
            // logged and an empty result is posted.
            s2.g_2 error = billingClient.e();
            billingClient.f.w(g_2.l0(25, 7, error));
            result = new ArrayList();
        }
        addProductDetails(result);
    }

    /**
     * A code b of 0 counts as success: each purchase goes through addPurchase, and then
     * processPurchases runs, even when purchases is null. Any other code is posted to errorEvent,
     * and purchaseList is left unchanged.
     */
    public final void onPurchasesUpdated(s2.g_2 billingResult, List /*<Purchase>*/ purchases) {
        if (billingResult.b == 0) {
            if (purchases != null)
                for (Purchase purchase : (List<Purchase>) purchases)
                    addPurchase(purchase);
            processPurchases();
        } else {
            Integer code = billingResult.b;
            errorEvent.post(code);
        }
    }

    /**
     * Runs in two passes: the first walks the stored purchases, marking old basic purchases and
     * acknowledging unacknowledged ones; the second turns the owned ids into a tier and stores it.
     */
    public final void processPurchases() {
        boolean bNullify = false;
        for (Purchase purchase : (List<Purchase>) purchaseList) {
            // Raw purchase state 4 means the purchase is still pending.
            if (purchase.c.optInt("purchaseState", 1) == 4) continue;
            // Only the first "ivcam.basic" entry in a purchase is examined, because of the break
            // below.
            final List skuList = purchase.a();
            for (Object o : skuList) {
                String sku = (String) o;
                if (!"ivcam.basic".equals(sku)) continue;

                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(purchase.c.optLong("purchaseTime")));
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH) + 1; // 0 based.

                // Packs year and month as year times 256 plus month. Months 1 to 12 fit in 8 bits,
                // so comparing the packed numbers compares dates by month. Example: March 2021
                // gives 517376 + 3 = 517379, which is less than 517380 for April 2021, so bNullify
                // is set.
                final int avg_date = (2021 << 8) + 4;
                final int purch_date = (year << 8) + month;

                if (purch_date < avg_date)
                    bNullify = true;
                break;
            }

            // A missing "acknowledged" field defaults to true, so only purchases that explicitly
            // report false are acknowledged here.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                final String purchase_data = purchase.a;
                final String signature = purchase.b;

                // The signature is checked again before acknowledging, using the raw data a and
                // signature b of the purchase.
                if (verifyValidSignature(purchase_data, signature)) {
                    final String token = purchase.b();
                    if (token == null)
                        throw new IllegalArgumentException("Purchase token must be set");
                    final s2.a_2 params = new s2.a_2(0);
                    params.a = token;
                    final n2.p_2 listener = new n2.p_2(1);
                    final n2.l_2 logger;
                    final s2.g_2 result;
                    // Each failure branch picks a reason and a result, and the two are logged
                    // together after the branches; the queued-request path skips that logging with
                    // continue.
                    int reason = 2;
                    if (!billingClient.a()) {
                        logger = billingClient.f;
                        result = s2.r_2.j;
                    } else if (TextUtils.isEmpty(params.a)) {
                        p_2.e("BillingClient", "Please provide a valid purchase token.");
                        logger = billingClient.f;
                        result = s2.r_2.g;
                        reason = 26;
                    } else if (!billingClient.l) {
                        logger = billingClient.f;
                        result = s2.r_2.b;
                        reason = 27;
                    } else {
                        // When the acknowledge request is queued, its outcome goes to the
                        // listener, and this loop moves on to the next purchase.
                        if (billingClient.g(new v_2(billingClient, params, listener, 1), 30000L,
                                new j_2(billingClient, listener, 13), billingClient.d()) != null)
                            continue;
                        result = billingClient.e();
                        logger = billingClient.f;
                        reason = 25;
                    }
                    logger.w(g_2.l0(reason, 3, result));
                }
            }
        }

        // The highest owned product wins: full gives 3, premium 2, basic 1, none 0. Example:
        // owning both basic and full gives 3.
        int nNewTier = 0;
        if (hasPurchase("ivcam.full"))
            nNewTier = 3;
        else if (hasPurchase("ivcam.premium"))
            nNewTier = 2;
        else if (hasPurchase("ivcam.basic"))
            nNewTier = 1;
        // Basic subscriptions bought before April 2021 count as premium.
        if (nNewTier == 1 && bNullify)
            nNewTier = 2;
        // Settings are written only when the tier changes and also differs from the stored level.
        // "pre_phone" holds the level, and apply() writes it without blocking.
        if (nNewTier != m_nCurrentTier) {
            m_nCurrentTier = nNewTier;
            AppSettings settings = AppSettings.instance;
            AtomicInteger purchaseLevel = settings.purchaseLevel;
            if (purchaseLevel.get() != nNewTier) {
                purchaseLevel.set(nNewTier);
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putInt("pre_phone", purchaseLevel.get());
                editor.apply();
            }
        }
        // Posted on every run, even when the tier did not change.
        purchasesEvent.post(null);
    }

    /**
     * Returns true only when the Base64 signature is a valid SHA1withRSA signature over the bytes
     * of signedData, checked with the embedded X.509 public key. Empty inputs and any exception
     * give false.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        final String base64Key =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxO/Xb2CkVZilYnMVkntspTr9EHHJ4U9iJYGVYzPS7ivvRgUmFv8wU38aMb1AWmCtRFyV8TQKVOe1wtBnTUB3adoc0n67wiwgFc7UH12zusaomNUt0vM6WQSxYQTiEA2OAPAW8yzHS+INnbvpDIK6GwV0LsUIt" +
                        "Nfbifw2SdV5CXX8ym+VxfqNfXyb4PZnYAwD1E1fFwpMW5HueciwZGslZ0n4o3qYxqvug9BmxclGFRWusXUMOyTsBSjODY+Dhw23sU24bqNamaougG5qfuxmaK0E+EuyOtV9QgASOj2FctCOC9MpJM08f1z5gz6U476L36sGN1dRfZF7nJwmKYybHQIDAQAB";
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature))
            return false;
        try {
            final PublicKey publicKey;
            try {
                final byte[] publicBytes = Base64.decode(base64Key, Base64.DEFAULT);
                final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (Exception e) {
                // This wrapped exception is caught by the outer catch, so a key that fails to
                // parse also gives false.
                throw new RuntimeException(e);
            }
            final byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signed data is verified as
            // encoded by that charset.
            sig.update(signedData.getBytes());
            final boolean verifyResult = sig.verify(signatureBytes);
            return verifyResult;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports a reason and a result through billingClient.h on every call. It returns whether the
     * chosen result's code b is 0, the success code that onPurchasesUpdated also checks.
     */
    public final boolean isSubscriptionSupported() {
        s2.g_2 result;
        int reason;
        if (!billingClient.a()) {
            result = s2.r_2.j;
            reason = 2;
        } else {
            // Once connected, the answer depends only on the client's i flag, which
            // startBillingFlow also checks before a subscription purchase.
            result = billingClient.i ? s2.r_2.i : s2.r_2.l;
            reason = 9;
        }
        billingClient.h(reason, result);
        return result.b == 0;
    }

    /**
     * A success triggers a fresh purchase round, and it also reloads products when pendingRefresh
     * is set.
     */
    public final void onProductDetailsResponse(s2.g_2 billingResult) {
        int responseCode = billingResult.b;
        if (responseCode == 0) {
            queryPurchases();
            if (pendingRefresh) refreshProducts();
        } else {
            if (pendingRefresh) errorEvent.post(responseCode);
        }
    }

    /**
     * Adds only products whose id c is not yet listed, taking the lock once per item. Example:
     * with "ivcam.full" already present, adding ["ivcam.full"] changes nothing, but
     * skuDetailsEvent is still posted.
     */
    public final void addProductDetails(ArrayList  /*<l_2>*/ additionalSkuList) {
        for (l_2 product : (ArrayList<l_2>) additionalSkuList) {
            synchronized (skuDetailsList) {
                boolean exists = false;
                for (Object o : skuDetailsList) {
                    l_2 existingSku = (l_2) o;
                    if (existingSku.c.equals(product.c)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists)
                    skuDetailsList.add(product);
            }
        }
        skuDetailsEvent.post(null);
    }

    /**
     * queryPurchases passes subsPurchaseListener with its "subs" query and inAppPurchaseListener
     * with its "inapp" query.
     */
    public final f_2 subsPurchaseListener = new f_2(this, 0);
    public final f_2 inAppPurchaseListener = new f_2(this, 1);

    /**
     * An index outside the list gives null rather than an exception.
     */
    public final l_2 getProductDetails(int i) {
        synchronized (skuDetailsList) {
            if (i < 0 || i >= skuDetailsList.size())
                return null;
            return (l_2) skuDetailsList.get(i);
        }
    }

    /**
     * Matches on field c, which startBillingFlow uses as the product id; a null sku throws
     * NullPointerException.
     */
    public final l_2 findProductDetails(String sku) {
        synchronized (skuDetailsList) {
            for (Object o : skuDetailsList) {
                l_2 skuDetails = (l_2) o;
                if (sku.equals(skuDetails.c))
                    return skuDetails;
            }
            return null;
        }
    }

    /**
     * Returns the first stored purchase whose id list a() contains sku, so a purchase covering
     * several ids is found by any of them.
     */
    public final Purchase findPurchase(String sku) {
        synchronized (purchaseList) {
            for (Purchase purchase : (List<Purchase>) purchaseList) {
                for (Object o : purchase.a()) {
                    if (sku.equals((String) o))
                        return purchase;
                }
            }
            return null;
        }
    }

    /**
     * A purchase with no "purchaseState" counts as state 1, so it is kept; state 4 maps to 2 and
     * is dropped. Duplicates are detected by comparing the token b().
     */
    public final void addPurchase(Purchase purchase) {
        if (purchase == null) return;
        if (!verifyValidSignature(purchase.a, purchase.b)) return;
        int state = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
        if (state == 1) {
            synchronized (purchaseList) {
                for (Purchase purchase_it : (List<Purchase>) purchaseList) {
                    if (purchase_it.b().equals(purchase.b()))
                        return;
                }
                purchaseList.add(purchase);
            }
        }
    }

    public final boolean hasPurchase(String sku) {
        return findPurchase(sku) != null;
    }

    /**
     * Reports every sku as supported, whatever its value.
     */
    public final boolean isProductSupported(String sku) {
        return true;
    }

    /**
     * A null list still counts as a returned batch. Because the test is >=, any batch that arrives
     * after the threshold runs processPurchases again. Example: with 2 expected, the first call
     * raises the counter to 1 and waits, and the second raises it to 2 and processes.
     */
    public final void onQueryPurchasesResult(List /*<Purchase>*/ purchasesList){
        if (purchasesList != null) {
            for (Purchase purchase_it : (List<Purchase>) purchasesList) {
                addPurchase(purchase_it);
            }
        }
        if (purchaseQueryCount.incrementAndGet() >= expectedQueryCount)
            processPurchases();
    }

    // Returns 7 if the item is already owned and 4 if it is unavailable.
    public final int launchBillingFlow( PayActivity activity, String desiredSku, String oldSku) {
        // No flow is started for an id that is already owned, and an oldSku that is not owned is
        // dropped, so no replacement is requested for it.
        if (hasPurchase(desiredSku)) return 7;
        if (null != oldSku) {
            if (!hasPurchase(oldSku))
                oldSku = null;
        }
        l_2 skuDetails = findProductDetails(desiredSku);
        if (skuDetails == null)
            return 4;
        final s2.f_2 params;

        // Only the first offer's token a is used; a product with no offers gives 4, like a missing
        // product.
        List offers = skuDetails.h;
        String offerToken = offers != null && offers.size() != 0 ? ((k_2) offers.get(0)).a : null;
        if (offerToken == null)
            return 4;

        c_2 detailsParamsBuilder = new c_2((gd1) null);
        detailsParamsBuilder.u = skuDetails;
        if (skuDetails.a() != null)
            detailsParamsBuilder.v = skuDetails.a().b;
        detailsParamsBuilder.v = offerToken;
        ArrayList productDetailsParamsList = new ArrayList();
        if (detailsParamsBuilder.u == null)
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        if (detailsParamsBuilder.v == null)
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        productDetailsParamsList.add(new s2.d_2(detailsParamsBuilder));

        s2.c_2 flowParamsBuilder = new s2.c_2(0);
        flowParamsBuilder.w = new ArrayList(productDetailsParamsList);

        // A replacement is attached only for an owned oldSku that differs from the desired id. Its
        // token comes from the old purchase, and its field b is set only for "ivcam.basic" and
        // "ivcam.premium".
        if (oldSku != null && !oldSku.equals(desiredSku)) {
            Purchase oldPurchase = findPurchase(oldSku);
            if (oldPurchase != null) {

                e_2 updateBuilder = new e_2(0);
                updateBuilder.d = oldPurchase.b();
                if (oldSku.equals("ivcam.basic"))
                    updateBuilder.b = 2;
                else if (oldSku.equals("ivcam.premium"))
                    updateBuilder.b = 6;

                // The built value is copied field by field into a new e_2, and that copy is stored
                // as y of the flow params.
                androidx.activity.result.g_2 params1 = updateBuilder.a();
                e_2 updateParams = new e_2(0);
                updateParams.d = (String) params1.w;
                updateParams.a = params1.u;
                updateParams.b = params1.v;
                updateParams.e = (String) params1.x;
                flowParamsBuilder.y = updateParams;
            }
        }

        params = flowParamsBuilder.a();
        return launchBillingFlow(activity, params);
    }

    /**
     * When a() returns false, this starts connecting and returns -1 without launching anything, so
     * the caller must try again later. Otherwise it returns the code b of the flow result.
     */
    public final int launchBillingFlow(PayActivity activity, s2.f_2 params) {
        if (!billingClient.a()) {
            billingClient.c(this);
            return -1;
        }
        final s2.g_2 result = startBillingFlow(activity, params);

        return result.b;
    }

    /**
     * Checks the client before requesting a buy intent: connection, subscription support (i),
     * extra params (k), multi-item (o) and product details (p). Each failure is sent through
     * reportBillingFlowResult. On success, the intent from the response is handed to
     * ProxyBillingActivity.
     */
    private s2.g_2 startBillingFlow(PayActivity activity, s2.f_2 params) {
        final b_2 client = billingClient;
        if (!client.a())
            return reportBillingFlowResult(2, s2.r_2.j);

        ArrayList legacySkuList = new ArrayList();
        legacySkuList.addAll((ArrayList) params.g);
        n2_2 productParamsList = (n2_2) params.f;
        Iterator legacyIterator = legacySkuList.iterator();
        o1_2.w(legacyIterator.hasNext() ? legacyIterator.next() : null);
        Iterator productIterator = productParamsList.iterator();
        // launchBillingFlow(String) always supplies exactly one product entry, so on that path
        // firstParams is set.
        s2.d_2 firstParams = (s2.d_2) (productIterator.hasNext() ? productIterator.next() : null);
        l_2 firstProduct = firstParams.a;
        String productId = firstProduct.c;
        String productType = firstProduct.d;
        if (productType.equals("subs") && !client.i) {
            p_2.e("BillingClient", "Current client doesn't support subscriptions.");
            return reportBillingFlowResult(9, s2.r_2.l);
        }

        androidx.activity.result.g_2 updateParams = (androidx.activity.result.g_2) params.e;
        // Any account id, profile id, external transaction id, non-zero replacement value or
        // either flag counts as an extra param, and extra params need the client's k flag.
        boolean hasExtraParams = params.a != null || params.b != null || (String) updateParams.x != null
                || updateParams.a() != 0 || updateParams.c() != 0 || params.c || params.d;
        if (hasExtraParams && !client.k) {
            p_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
            return reportBillingFlowResult(18, s2.r_2.f);
        }
        if (legacySkuList.size() > 1 && !client.o) {
            p_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
            return reportBillingFlowResult(19, s2.r_2.m);
        }
        if (!productParamsList.isEmpty() && !client.p) {
            p_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
            return reportBillingFlowResult(20, s2.r_2.o);
        }

        Callable request;
        if (client.k) {
            boolean pendingPurchasesEnabled = client.l;
            boolean alternativeBillingEnabled = client.s;
            Bundle bundle = new Bundle();
            bundle.putString("playBillingLibraryVersion", client.b);
            // A non-zero c() is used ahead of a() for "prorationMode".
            if (updateParams.c() != 0) {
                bundle.putInt("prorationMode", updateParams.c());
            } else if (updateParams.a() != 0) {
                bundle.putInt("prorationMode", updateParams.a());
            }
            if (!TextUtils.isEmpty(params.a))
                bundle.putString("accountId", params.a);
            if (!TextUtils.isEmpty(params.b))
                bundle.putString("obfuscatedProfileId", params.b);
            if (params.d)
                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
            if (!TextUtils.isEmpty(null))
                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
            if (!TextUtils.isEmpty((String) updateParams.w))
                bundle.putString("oldSkuPurchaseToken", (String) updateParams.w);
            if (!TextUtils.isEmpty(null))
                bundle.putString("oldSkuPurchaseId", null);
            if (!TextUtils.isEmpty((String) updateParams.x))
                bundle.putString("originalExternalTransactionId", (String) updateParams.x);
            if (!TextUtils.isEmpty(null))
                bundle.putString("paymentsPurchaseParams", null);
            if (pendingPurchasesEnabled)
                bundle.putBoolean("enablePendingPurchases", true);
            if (alternativeBillingEnabled)
                bundle.putBoolean("enableAlternativeBilling", true);

            if (!legacySkuList.isEmpty()) {
                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                Iterator legacyTokenIterator = legacySkuList.iterator();
                if (legacyTokenIterator.hasNext()) {
                    o1_2.w(legacyTokenIterator.next());
                    throw null;
                }
                if (!skuDetailsTokens.isEmpty())
                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                if (legacySkuList.size() > 1) {
                    ArrayList<String> additionalSkus = new ArrayList<>(legacySkuList.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(legacySkuList.size() - 1);
                    if (1 < legacySkuList.size()) {
                        o1_2.w(legacySkuList.get(1));
                        throw null;
                    }
                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                }
            } else {
                // Example with one product, as launchBillingFlow(String) sends: the offer token
                // list holds one token, skuDetailsTokens gets the product's f if it is not empty,
                // and additionalSkus stays empty, so it is left out of the bundle.
                ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                ArrayList<String> offerTokens = new ArrayList<>();
                ArrayList<String> serializedDocIds = new ArrayList<>();
                for (int index = 0; index < productParamsList.size(); index++) {
                    s2.d_2 productParams = (s2.d_2) productParamsList.get(index);
                    l_2 product = productParams.a;
                    if (!product.f.isEmpty())
                        skuDetailsTokens.add(product.f);
                    offerTokens.add(productParams.b);
                    String serializedDocId = product.g;
                    if (!TextUtils.isEmpty(serializedDocId))
                        serializedDocIds.add(serializedDocId);
                    if (index > 0) {
                        additionalSkus.add(((s2.d_2) productParamsList.get(index)).a.c);
                        additionalSkuTypes.add(((s2.d_2) productParamsList.get(index)).a.d);
                    }
                }
                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                if (!skuDetailsTokens.isEmpty())
                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                if (!serializedDocIds.isEmpty())
                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                if (!additionalSkus.isEmpty()) {
                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                }
            }
            // An offer token list needs the client's m flag; without it the flow fails before any
            // request is sent.
            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m)
                return reportBillingFlowResult(21, s2.r_2.n);

            boolean hasSkuPackageName;
            if (!TextUtils.isEmpty(firstProduct.b.optString("packageName"))) {
                bundle.putString("skuPackageName", firstProduct.b.optString("packageName"));
                hasSkuPackageName = true;
            } else {
                hasSkuPackageName = false;
            }
            if (!TextUtils.isEmpty(null))
                bundle.putString("accountName", null);
            // When the launching intent carries "PROXY_PACKAGE", the bundle records that package
            // and its version name, or "package not found" when it is not installed.
            Intent intent = activity.getIntent();
            if (intent == null) {
                p_2.e("BillingClient", "Activity's intent is null.");
            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                bundle.putString("proxyPackage", proxyPackage);
                try {
                    bundle.putString("proxyPackageVersion",
                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    bundle.putString("proxyPackageVersion", "package not found");
                }
            }
            // The first matching rule decides the version: 17 with the p flag and products,
            // otherwise 15 with the n flag and a package name, otherwise 9 with the l flag,
            // otherwise 6. Example: a product-based flow on a client with p set gives 17.
            int apiVersion = client.p && !productParamsList.isEmpty() ? 17
                    : client.n && hasSkuPackageName ? 15 : client.l ? 9 : 6;
            request = new w_2(client, apiVersion, productId, productType, params, bundle);
        } else {
            request = new v_2(client, productId, productType, 2);
        }

        // The request runs on the client's executor, and the 5000 ms limit applies both to
        // scheduling and to waiting in get.
        Future future = client.g(request, 5000L, null, client.c);
        try {
            Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            int responseCode = p_2.a(response, "BillingClient");
            String debugMessage = p_2.c(response, "BillingClient");
            // A non-zero code from the response is turned into a result with that code and the
            // response's debug message, and is reported instead of launching.
            if (responseCode != 0) {
                p_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                s2.g_2 resultBuilder = s2.g_2.b();
                resultBuilder.b = responseCode;
                resultBuilder.c = debugMessage;
                return reportBillingFlowResult(3, resultBuilder.a());
            }
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
            activity.startActivity(intent);
            return s2.r_2.i;
        } catch (TimeoutException | CancellationException e) {
            p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
            return reportBillingFlowResult(4, s2.r_2.k);
        } catch (Exception e) {
            p_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
            return reportBillingFlowResult(5, s2.r_2.j);
        }
    }

    // Logs the billing flow result and hands it to the client's handler.
    private s2.g_2 reportBillingFlowResult(int reason, s2.g_2 result) {
        billingClient.f.w(g_2.l0(reason, 2, result));
        // Thread.interrupted() also clears the interrupt flag, so the result is posted to the
        // handler only if this thread had not been interrupted.
        if (!Thread.interrupted())
            billingClient.c.post(new j_2(billingClient, result, 16));
        return result;
    }

    /**
     * Opens the store's subscription management page for the given sku and this app's package
     * name, using an ACTION_VIEW intent.
     */
    public static void openSubscriptionManagement(PayActivity activity, String sku) {
        final String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                sku, activity.getApplicationContext().getPackageName());

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    /**
     * Clears the cached details, then loads the subscriptions "ivcam.basic" and "ivcam.premium"
     * only when subscriptions are supported, and always loads "ivcam.full". The two types go in
     * separate calls because one request may not mix product types.
     */
    public final void refreshProducts() {
        synchronized (skuDetailsList) {
            skuDetailsList.clear();
        }
        if (isSubscriptionSupported()) {
            ArrayList subsSkuList = new ArrayList();
            subsSkuList.add("ivcam.basic");
            subsSkuList.add("ivcam.premium");
            queryProductDetails("subs", subsSkuList);
        }
        ArrayList inappSkuList = new ArrayList();
        inappSkuList.add("ivcam.full");
        queryProductDetails("inapp", inappSkuList);
    }
}
