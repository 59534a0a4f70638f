/*
 * Keeps the app's view of store products and purchases in step with the billing library and turns
 * owned products into a numeric subscription level. onCreate builds the client and connects, and a
 * successful setup reloads product details through queryPurchases and, when connected is true,
 * reloads purchases through refreshPurchases. refreshPurchases empties the purchase lists and
 * issues one or two async purchase queries; processPurchases counts arriving batches against
 * expectedCallbacks and runs updatePurchaseState once all have come, while onPurchasesUpdated runs
 * it at once. A purchase enters a list only after addPurchase's state and signature checks, and
 * updatePurchaseState acknowledges, ranks and stores the result. onCreate must run before any
 * method that uses billingClient.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class BillingManager implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Written by getInstance; volatile so the double-checked read outside the lock sees a fully
     * built object.
     */
    public static volatile BillingManager instance;
    /**
     * Null until onCreate runs; onDestroy, launchPurchaseFlow, checkSubscriptionSupport and
     * queryProductDetails use it without a null check, while refreshPurchases returns early on
     * null.
     */
    public BillingClient billingClient;
    public final Application application;
    /**
     * Gates both the purchase refresh and the error post in onBillingSetupFinished.
     */
    public boolean connected = false;

    /**
     * Synchronized wrappers make only single calls atomic, so every iteration here holds the
     * list's own monitor, as Collections.synchronizedList requires. Product details are kept
     * unique by product id, and purchases are kept unique by purchase token.
     */
    public final List productDetailsList = Collections.synchronizedList(new ArrayList());
    public final List purchasesList = Collections.synchronizedList(new ArrayList());
    /**
     * addPurchase fills this with verified suspended purchases; purchases in PENDING state are
     * dropped before they reach any list.
     */
    public final List pendingPurchasesList = Collections.synchronizedList(new ArrayList());
    /**
     * -1 never equals a computed level (0 to 3), so the first updatePurchaseState always reaches
     * the persistence check.
     */
    public int lastSubscriptionState = -1;

    /**
     * productDetailsWaiter is posted after each product-details merge, purchasesWaiter after each
     * purchase-state update, and responseWaiter with nonzero response codes from setup and
     * purchase updates.
     */
    public final ResponseWaiter productDetailsWaiter = new ResponseWaiter();
    public final ResponseWaiter purchasesWaiter = new ResponseWaiter();
    public final ResponseWaiter responseWaiter = new ResponseWaiter();
    /**
     * Reset by refreshPurchases and compared in processPurchases; expectedCallbacks is 2 when
     * subscriptions are supported and 1 otherwise.
     */
    public final AtomicInteger callbackCount = new AtomicInteger(0);
    public byte expectedCallbacks = 1;
    /**
     * One listener per product type queried in refreshPurchases: subsListener goes with the "subs"
     * query and inAppListener with the "inapp" query.
     */
    public final BillingCallbackListener subsListener = new BillingCallbackListener(this, (byte) 0);
    public final BillingCallbackListener inAppListener = new BillingCallbackListener(this, (byte) 1);

    /**
     * Only the first Application passed is kept; later calls return the same instance whatever
     * argument they bring.
     */
    public static BillingManager getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(application);
                }
            }
        }
        return instance;
    }

    public BillingManager(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy(LifecycleOwner owner) {
        // Requires onCreate to have built the client first; the isReady check only avoids ending a
        // connection that is not up.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate(LifecycleOwner owner) {
        Application application = this.application;
        BillingClient.Builder builder = BillingClient.newBuilder(application);
        builder.setListener(this);
        // Lets one-time products arrive in PENDING state; addPurchase drops such purchases, so
        // they never count as owned.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());

        billingClient = builder.build();

        // Same readiness test as refreshPurchases; only a client that is not ready is asked to
        // connect.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        int resultCode = result.getResponseCode();

        // Code 0 means setup succeeded: product details are reloaded on every success, purchases
        // only when connected is set.
        if (resultCode == 0) {
            queryPurchases();
            if (connected) {
                refreshPurchases();
            }
        } else {
            // A failed setup is reported to responseWaiter only under the same flag; otherwise it
            // is dropped.
            if (connected) {
                responseWaiter.post(resultCode);
            }
        }
    }

    /**
     * The connection is not restored here: PayActivity and launchPurchaseFlow start a new one when
     * they find the client not ready.
     */
    @Override
    public final void onBillingServiceDisconnected() {
        Log.w("BillingManager", "Billing service disconnected");
    }

    public final int getProductCount() {
        synchronized (productDetailsList) {
            return productDetailsList.size();
        }
    }

    /**
     * Linear search by product id; returns null when no entry matches.
     */
    public final ProductDetails findProductDetails(String productId) {
        ProductDetails found = null;

        synchronized (productDetailsList) {
            Iterator i = productDetailsList.iterator();
            while (i.hasNext()) {
                ProductDetails productDetails = (ProductDetails) i.next();
                if (productId.equals(productDetails.getProductId())) {
                    found = productDetails;
                    break;
                }
            }
        }

        return found;
    }

    public final ProductDetails getProductDetails(int position) {
        synchronized (productDetailsList) {
            // Out-of-range positions, including any position on an empty list, return null instead
            // of throwing.
            if ((position < 0) ||
                    (position >= productDetailsList.size())) {
                return null;
            }
            return (ProductDetails)productDetailsList.get(position);
        }
    }

    /**
     * Returns true only when a purchase ahead of the first suspended one in purchasesList lists
     * productId; for example, with [suspended A, active B] a query for B is false because the scan
     * never reaches B.
     */
    public final boolean hasActivePurchase(String productId) {
        Purchase found = null;

        synchronized (purchasesList) {
            Iterator purchaseIterator = purchasesList.iterator();
            search:
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase) purchaseIterator.next();
                // The search stops at the first suspended purchase.
                if (isSuspended(purchase)) {
                    break;
                }

                List skus = purchase.getProducts();
                int skusSize = skus.size();

                for (int i = 0; i < skusSize; ++i) {
                    if (productId.equals(skus.get(i))) {
                        found = purchase;
                        break search;
                    }
                }
            }
        }

        return (found != null);
    }

    /**
     * Scans pendingPurchasesList, which addPurchase fills with suspended purchases, so this
     * reports whether a suspended purchase holds the product.
     */
    public final boolean hasPendingPurchase(String productId) {
        synchronized (pendingPurchasesList) {
            Iterator purchaseIterator = pendingPurchasesList.iterator();
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase) purchaseIterator.next();
                List skus = purchase.getProducts();
                int skusSize = skus.size();
                for (int i = 0; i < skusSize; ++i) {
                    if (productId.equals(skus.get(i))) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Like hasActivePurchase but without the suspended check, so every entry of purchasesList is
     * scanned.
     */
    public final boolean hasPurchase(String productId) {
        synchronized (purchasesList) {
            Purchase found = null;

            Iterator purchaseIterator = purchasesList.iterator();
            search:
            while(purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase)purchaseIterator.next();
                List skus = purchase.getProducts();
                int skusSize = skus.size();
                for(int i = 0; i < skusSize; ++i) {
                    if (productId.equals(skus.get(i))) {
                        found = purchase;
                        break search;
                    }
                }
            }

            return found != null;
        }
    }

    /**
     * Returns true only when the SUBSCRIPTIONS feature check yields result code 0.
     */
    public final boolean checkSubscriptionSupport() {
        BillingClient billingClient = this.billingClient;
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges one query result into productDetailsList, skipping ids already present so repeated
     * queries add no duplicates; the monitor is taken per incoming product, not across the whole
     * merge.
     */
    public final void addProductDetails(QueryProductDetailsResult response) {
        Iterator i = response.getProductDetailsList().iterator();

        while(i.hasNext()) {
            boolean found = false;
            ProductDetails newProduct = (ProductDetails)i.next();

            synchronized (productDetailsList) {
                Iterator j = productDetailsList.iterator();

                while(j.hasNext()) {
                    ProductDetails currentProduct = (ProductDetails)j.next();
                    if (currentProduct.getProductId().equals(newProduct.getProductId())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    productDetailsList.add(newProduct);
                }
            }
        }

        // Posted once per merged result, even when nothing new was added.
        productDetailsWaiter.post(null);
    }

    // Returns 7 if the product is already owned, 4 if its details are not loaded, -1 if the client is not ready.
    public final int launchPurchaseFlow(Activity activity, String productId, String fromProductId) {
        // An owned product returns before any details lookup or connection check.
        if (hasActivePurchase(productId)) {
            return 7;
        }

        // A replacement is set up only when the user actively holds fromProductId and it differs
        // from productId; otherwise oldProductId stays null and a plain purchase is launched.
        boolean hasActiveFromProduct = (fromProductId != null)
                && hasActivePurchase(fromProductId);
        String oldProductId = hasActiveFromProduct ? fromProductId : null;
        ProductDetails productDetails = findProductDetails(productId);
        if (productDetails != null) {
            String offerToken;
            // Only the first subscription offer is used; a product with no subscription offers,
            // such as a one-time product, skips the launch and ends at the final return of 4.
            List offers = productDetails.getSubscriptionOfferDetails();
            if ((offers == null) || offers.isEmpty()) {
                offerToken = null;
            } else {
                offerToken = ((ProductDetails.SubscriptionOfferDetails)offers.get(0)).getOfferToken();
            }

            if (offerToken != null) {
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                builder.setProductDetails(productDetails);
                // A one-time offer token is set first when present; the subscription offer token
                // set further down comes after it on the same builder.
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
                    if (oneTimeOfferToken != null) {
                        builder.setOfferToken(oneTimeOfferToken);
                    }
                }

                // An empty but non-null token is handed to ArgumentChecks.fail, and 0 is returned
                // if that call returns.
                if (TextUtils.isEmpty(offerToken)) {
                    ArgumentChecks.fail("offerToken can not be empty");
                    return 0;
                } else {
                    builder.setOfferToken(offerToken);
                    BillingFlowParams.SubscriptionUpdateParams updateParams = null;
                    final int prorationMode;
                    if (oldProductId != null && !oldProductId.equals(productId)) {
                        // The replacement mode depends only on the product being left: 2 from the
                        // basic id, 5 from the premium id, 0 for any other id; the value is passed
                        // to the library as is.
                        if (oldProductId.equals("ivcam.basic")) {
                            prorationMode = ((byte) 2);
                        } else if (oldProductId.equals("ivcam.premium")) {
                            prorationMode = ((byte) 5);
                        } else {
                            prorationMode = ((byte) 0);
                        }
                        // The subscription being left is named by its purchase token.
                        BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                        subscriptionUpdateParams.setOldPurchaseToken(findPurchaseToken(oldProductId));
                        subscriptionUpdateParams.setSubscriptionReplacementMode(prorationMode);
                        updateParams = subscriptionUpdateParams.build();
                    }

                    ArrayList paramsList = new ArrayList();
                    if (productDetails != null) {
                        paramsList.add(builder.build());
                        BillingFlowParams.Builder dialogParams = BillingFlowParams.newBuilder();
                        if (updateParams != null) dialogParams.setSubscriptionUpdateParams(updateParams);
                        dialogParams.setProductDetailsParamsList(paramsList);
                        dialogParams.setIsOfferPersonalized(true);
                        BillingFlowParams billingParams = dialogParams.build();
                        BillingClient client = billingClient;
                        // When the client is not ready, a reconnect is started and -1 is returned
                        // with no flow launched, so a second call is needed after setup finishes.
                        boolean ready = client.isReady();
                        client = billingClient;
                        if (!ready) {
                            client.startConnection(this);
                            return (-1);
                        }

                        // Otherwise the library's response code for the launch is returned; the
                        // purchase outcome itself arrives later through onPurchasesUpdated, the
                        // listener set in onCreate.
                        return (client.launchBillingFlow(activity, billingParams).getResponseCode());
                    }
                    return 0;
                }
            }
        }
        return 4;
    }

    /**
     * Opens the store's subscription page for this product and the app's package through an
     * ACTION_VIEW intent; startActivity throws ActivityNotFoundException if nothing can handle it.
     */
    public static void modDialogToSubscribe(Activity activity, String productId) {
        Intent subscriptionIntent = new Intent(Intent.ACTION_VIEW);

        subscriptionIntent.setData(Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                                           productId, activity.getApplicationContext().getPackageName())));
        activity.startActivity(subscriptionIntent);
    }

    /**
     * Null, PENDING and unverified purchases are dropped; the rest go to pendingPurchasesList when
     * suspended and to purchasesList otherwise.
     */
    public final void addPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            return;
        }

        if (!verifyPurchase(purchase)) {
            return;
        }

        boolean isSuspended = isSuspended(purchase);
        if (!isSuspended) {
            boolean found = false;
            synchronized (purchasesList) {
                Iterator i = purchasesList.iterator();

                while(i.hasNext()) {
                    Purchase currentPurchase = (Purchase)i.next();
                    // Equal purchase tokens mean the same purchase, so a purchase delivered again
                    // by a later query or update is not added twice.
                    if (currentPurchase.getPurchaseToken()
                            .equals(purchase.getPurchaseToken())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    purchasesList.add(purchase);
                }
            }
        } else {
            boolean found = false;
            synchronized (pendingPurchasesList) {
                Iterator i = pendingPurchasesList.iterator();

                while(i.hasNext()) {
                    Purchase currentPurchase = (Purchase)i.next();
                    if (currentPurchase.getPurchaseToken()
                            .equals(purchase.getPurchaseToken())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    pendingPurchasesList.add(purchase);
                }
            }
        }

    }

    /**
     * A suspended subscription carries "suspended" in its raw purchase JSON; this library version
     * has no getter for it.
     */
    private static boolean isSuspended(Purchase purchase) {
        try {
            // A missing key gives optBoolean's default of false, and any parse failure also counts
            // as not suspended.
            return new JSONObject(purchase.getOriginalJson()).optBoolean("suspended");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The token of the first loaded purchase holding this product, or null when none does.
     */
    private String findPurchaseToken(String productId) {
        // Does not consult the suspended flag; the first match in list order wins.
        synchronized (purchasesList) {
            Iterator purchaseIterator = purchasesList.iterator();
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase) purchaseIterator.next();
                if (purchase.getProducts().contains(productId)) {
                    return purchase.getPurchaseToken();
                }
            }
            return null;
        }
    }

    /**
     * Checks the store signature over the raw purchase JSON against an RSA public key embedded as
     * Base64 X.509 text; an empty JSON or signature, and any exception, yields false.
     */
    private static boolean verifyPurchase(Purchase purchase) {
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            StringBuilder key = new StringBuilder();
            key.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxO")
                    .append("/Xb2CkVZilYnMVkntspTr9EHHJ4U9iJYGVYzPS7ivvRgUm")
                    .append("Fv8wU38aMb1AWmCtRFyV8TQKVOe1wtBnTUB3adoc0n67wi")
                    .append("wgFc7UH12zusaomNUt0vM6WQSxYQTiEA2OAPAW8yzHS+IN")
                    .append("nbvpDIK6GwV0LsUIt")
                    .append("Nfbifw2SdV5CXX8ym+VxfqNfXyb4PZnYAwD1E1fFwpMW5H")
                    .append("ueciwZGslZ0n4o3qYxqvug9BmxclGFRWusXUMOyTsBSjOD")
                    .append("Y+Dhw23sU24bqNamaougG5qfuxmaK0E+EuyOtV9QgASOj2")
                    .append("FctCOC9MpJM08f1z5gz6U476L36sGN1dRfZF7nJwmKYybH")
                    .append("QIDAQAB");
            String encodedKey = key.toString();

            PublicKey publicKey;
            try {
                // Flag 0 is Base64.DEFAULT, used for both the key and the signature.
                byte[] decodedKey = Base64.decode(encodedKey, 0);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (Exception e) {
                // The wrapped key error is caught by the outer catch, so a key that fails to parse
                // still ends as false.
                throw new RuntimeException(e);
            }
            byte[] signatureBytes = Base64.decode(signature, 0);
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset; verification succeeds only if these
            // bytes match the ones that were signed.
            sig.update(signedData.getBytes());
            return sig.verify(signatureBytes);
        } catch (Exception e) {
            return false;
        }
    }

    public final void processPurchases(List purchases) {
        if (purchases != null) {
            Iterator i = purchases.iterator();

            while(i.hasNext()) {
                Purchase purchase = (Purchase)i.next();
                addPurchase(purchase);
            }
        }

        // With expectedCallbacks 2, the first batch leaves the count at 1 and only the second,
        // reaching 2, runs updatePurchaseState; a null batch still counts, and by >= any further
        // batch before the next reset runs it again.
        if (callbackCount.incrementAndGet() >= (int)expectedCallbacks)
            updatePurchaseState();
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result,List purchases) {
        // Unlike processPurchases, a successful update recomputes the state at once without
        // counting; any other code goes to responseWaiter and the lists are left unchanged.
        int responseCode = result.getResponseCode();
        if (responseCode == 0) {
            if (purchases != null) {
                Iterator i = purchases.iterator();

                while(i.hasNext()) {
                    Purchase purchase = (Purchase)i.next();
                    addPurchase(purchase);
                }
            }

            updatePurchaseState();
        } else {
            responseWaiter.post(responseCode);
        }
    }

    /**
     * Acknowledges and ranks the loaded purchases, then stores the resulting level in the shared
     * controller and preferences.
     */
    public final void updatePurchaseState() {
        int purchaseProductState = 0;
        boolean old_sub = false;

        Iterator purchaseListiterator = purchasesList.iterator();
        while (purchaseListiterator.hasNext()) {
            Purchase purchase = (Purchase) purchaseListiterator.next();
            int possibleState = purchase.getPurchaseState();

            // State 1 is Purchase.PurchaseState.PURCHASED; purchases in other states are neither
            // checked for age nor acknowledged.
            if (possibleState == 1) {
                List skus = purchase.getProducts();
                int skusSize = skus.size();

                for(int i = 0; i < skusSize; ++i) {
                    Object productId = skus.get(i);

                    if ("ivcam.basic".equals(productId)) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date(purchase.getPurchaseTime()));
                        // Calendar field 1 is YEAR and field 2 is MONTH, which counts from 0,
                        // hence the +1; a purchase in the third month of the cutoff year gives 3 <
                        // 4 and marks the subscription old.
                        int dateYear = date.get(1);
                        int dateMonth = date.get(2) + 1;
                        if (dateYear < 2021 || dateYear == 2021 && dateMonth < 4) {
                            old_sub = true;
                        }

                        break;
                    }
                }

                // Unacknowledged purchases that pass the signature check are acknowledged
                // asynchronously; the level computed below does not wait for the acknowledgement.
                if (!purchase.isAcknowledged()) {
                    boolean verified = verifyPurchase(purchase);

                    if (verified) {
                        String purchaseToken = purchase.getPurchaseToken();
                        if (purchaseToken != null) {
                            AcknowledgePurchaseParams.Builder param = AcknowledgePurchaseParams.newBuilder();
                            param.setPurchaseToken(purchaseToken);
                            AcknowledgeParamsAction purchaseAcknowledgeListener = new AcknowledgeParamsAction((byte) 2);
                            billingClient.acknowledgePurchase(param.build(), purchaseAcknowledgeListener);
                            continue;
                        }
                        // A verified purchase without a token ends the whole update if fail
                        // returns, so neither the level nor purchasesWaiter is touched.
                        ArgumentChecks.fail("Purchase token must be set");
                        return;
                    }
                }
            }
        }

        // The highest tier held wins: full gives 3, premium 2, basic 1, nothing 0.
        if (hasActivePurchase("ivcam.full")) {
            purchaseProductState = 3;
        } else if (hasActivePurchase("ivcam.premium")) {
            purchaseProductState = 2;
        } else if (hasActivePurchase("ivcam.basic")) {
            purchaseProductState = 1;
        }

        // A basic subscription bought before April 2021 grants the premium level.
        int newSubscriptionState = 2;
        // Example: a single old basic purchase gives purchaseProductState 1 with old_sub true, so
        // the preset 2 is kept; a newer basic purchase fails the test and yields 1.
        if (1 != purchaseProductState || !old_sub) {
            newSubscriptionState = purchaseProductState;
        }

        // Writes happen only on change, and the controller's level and the stored "pre_phone"
        // value are updated only when they differ from the new level.
        if (newSubscriptionState != lastSubscriptionState) {
            lastSubscriptionState = newSubscriptionState;
            AppController controller = AppController.instance;
            AtomicInteger subscriptionLevel = controller.subscriptionLevel;
            if (subscriptionLevel.get() != newSubscriptionState) {
                subscriptionLevel.set(newSubscriptionState);
                SharedPreferences.Editor editor = controller.prefs.edit();
                editor.putInt("pre_phone", subscriptionLevel.get());
                editor.apply();
            }
        }

        // Posted after every run that reaches the end, whether or not the level changed.
        purchasesWaiter.post(null);
    }

    /**
     * Reloads product details, not purchases: the cache is emptied first, the subscription ids are
     * queried only when that feature is supported, and the one-time id is always queried; each
     * result is merged by addProductDetails.
     */
    public final void queryPurchases() {
        synchronized (productDetailsList) {
            productDetailsList.clear();
        }

        if (checkSubscriptionSupport()) {
            ArrayList subsList = new ArrayList();
            subsList.add("ivcam.basic");
            subsList.add("ivcam.premium");
            queryProductDetails("subs", subsList);
        }

        ArrayList inAppList = new ArrayList();
        inAppList.add("ivcam.full");
        queryProductDetails("inapp", inAppList);
    }

    /**
     * Needs a ready client; otherwise nothing is reset or queried and no batch will be counted.
     */
    public final void refreshPurchases() {
        if (billingClient == null) {
            return;
        }

        // Any exception, such as one from the feature check or a query call, is swallowed, leaving
        // the counter and lists in whatever state they had reached.
        try {
            if (billingClient.isReady()) {
                byte receivedCallbacks = (byte) 1;
                if (checkSubscriptionSupport()) {
                    receivedCallbacks = (byte)2;
                }

                // Set before the queries start so processPurchases compares against the right
                // number of batches.
                expectedCallbacks = receivedCallbacks;
                callbackCount.set(0);

                // Emptied so that only purchases returned by these queries remain; until they
                // arrive, the lookup methods report nothing owned.
                synchronized (purchasesList) {
                    purchasesList.clear();
                }

                synchronized (pendingPurchasesList) {
                    pendingPurchasesList.clear();
                }
                BillingClient client = billingClient;
                BillingCallbackListener tempListener = inAppListener;

                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), tempListener);

                if (expectedCallbacks > 1) {
                    client = billingClient;
                    tempListener = subsListener;
                    client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), tempListener);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Builds one product entry per id, all with the same type, into a single async query; the
     * callback ignores the BillingResult and passes the result straight to addProductDetails.
     */
    public final void queryProductDetails(String productType, ArrayList productIdsList) {
        ArrayList products = new ArrayList();

        int productIdsSize = productIdsList.size();

        for(int index = 0; index < productIdsSize; ++index) {
            Object element = productIdsList.get(index);
            String productId = (String)element;
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(productId);
            productBuilder.setProductType(productType);
            products.add(productBuilder.build());
        }

        QueryProductDetailsParams.Builder queryProductParamsBuilder = QueryProductDetailsParams.newBuilder();
        queryProductParamsBuilder.setProductList(products);
        QueryProductDetailsParams queryParams = queryProductParamsBuilder.build();
        billingClient.queryProductDetailsAsync(queryParams, (billingResult, result) -> addProductDetails(result));
    }

}
