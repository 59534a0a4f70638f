package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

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

/**
 * Singleton that owns the billing client, caches product details and purchases, and turns owned
 * products into a subscription level stored on AppController.
 */
public final class BillingManager implements BillingStateListener, PurchasesUpdateListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile BillingManager instance;
    public BillingClient billingClient;
    public final Application application;
    public boolean connected = false;

    /**
     * Synchronized lists still need an explicit lock on the list while iterating; every loop below
     * takes it.
     */
    public final List productDetailsList = Collections.synchronizedList(new ArrayList());
    public final List purchasesList = Collections.synchronizedList(new ArrayList());
    public final List pendingPurchasesList = Collections.synchronizedList(new ArrayList());
    /**
     * Starts at -1 so the first computed state, even 0, always counts as a change and reaches
     * AppController.
     */
    public int lastSubscriptionState = -1;

    public final ResponseWaiter productDetailsWaiter = new ResponseWaiter();
    public final ResponseWaiter purchasesWaiter = new ResponseWaiter();
    public final ResponseWaiter responseWaiter = new ResponseWaiter();
    /**
     * Counts finished purchase queries in a refresh; updatePurchaseState runs once it reaches
     * expectedCallbacks.
     */
    public final AtomicInteger callbackCount = new AtomicInteger(0);
    /**
     * One for the in-app query, two when subscriptions are supported and a subs query also runs.
     */
    public byte expectedCallbacks = 1;
    public final BillingCallbackListener subsListener = new BillingCallbackListener(this, (byte) 0);
    public final BillingCallbackListener inAppListener = new BillingCallbackListener(this, (byte) 1);

    /**
     * Double-checked locking; the Application passed after the first call is ignored.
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

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // Ends the connection only when the client reports itself ready; billingClient is null if
        // onCreate never ran.
        if ((billingClient.z) || billingClient.F()) {
            billingClient.b();
        }
    }

    @Override
    public final void onResume() {}

    /**
     * Builds the billing client with this object as the purchases listener and starts a connection
     * if it is not already ready.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        Application application = this.application;
        BillingClientBuilder builder = new BillingClientBuilder(application);
        builder.listener = this;
        builder.enabled = true;
        builder.pendingPurchasesParams = new PendingPurchasesParams((byte)3);

        // Checked after the builder is made, so a null application returns before any client
        // exists and billingClient stays null.
        if (application == null) {
            ArgumentChecks.fail("Please provide a valid Context.");
            return;
        }
        if (builder.listener == null) {
            ArgumentChecks.fail("Please provide a valid listener for purchases updates.");
            return;
        }
        if (builder.pendingPurchasesParams == null) {
            ArgumentChecks.fail("Pending purchases for one-time products must be supported.");
            return;
        }

        BillingManager listener = builder.listener;
        PendingPurchasesParams params = builder.pendingPurchasesParams;
        BillingClient client;
        if (listener != null) {
            if (builder.useAlternateClient()) {
                client = new ExtendedBillingClient(params, application, builder.listener, builder);
            } else {
                client = new BillingClient(params, application, builder.listener, builder);
            }
        } else if (builder.useAlternateClient()) {
            client = new ExtendedBillingClient(params, application, builder);
        } else {
            client = new BillingClient(params, application, builder);
        }
        billingClient = client;

        // Same readiness test as refreshPurchases: ready when z is set or F() is true; only a
        // client that is not ready is asked to connect.
        if (!billingClient.z ? !billingClient.F() : false) {
            billingClient.e(this);
        }
    }

    /**
     * On a result code of 0 product details are reloaded, and purchases are refreshed only when
     * connected is set; any other code goes to responseWaiter under the same condition.
     */
    @Override
    public final void onSetupResult(BillingResult result) {
        int resultCode = result.a;

        if (resultCode == 0) {
            queryPurchases();
            if (connected) {
                refreshPurchases();
            }
        } else {
            if (connected) {
                responseWaiter.post(resultCode);
            }
        }
    }

    public final int getProductCount() {
        synchronized (productDetailsList) {
            return productDetailsList.size();
        }
    }

    /**
     * Linear search by the id held in field c; returns null when no entry matches.
     */
    public final ProductDetails findProductDetails(String productId) {
        ProductDetails found = null;

        synchronized (productDetailsList) {
            Iterator i = productDetailsList.iterator();
            while (i.hasNext()) {
                ProductDetails productDetails = (ProductDetails) i.next();
                if (productId.equals(productDetails.c)) {
                    found = productDetails;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public final ProductDetails getProductDetails(int position) {
        synchronized (productDetailsList) {
            if ((position < 0) ||
                    (position >= productDetailsList.size())) {
                return null;
            }
            return (ProductDetails)productDetailsList.get(position);
        }
    }

    /**
     * Unlike hasPurchase, ignores every purchase from the first suspended one onward, even if a
     * later one matches.
     */
    public final boolean hasActivePurchase(String productId) {
        Purchase found = null;

        synchronized (purchasesList) {
            Iterator purchaseIterator = purchasesList.iterator();
            search:
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase) purchaseIterator.next();
                // The search stops at the first suspended purchase.
                if (purchase.c.optBoolean("suspended")) {
                    break;
                }

                ArrayList skus = purchase.b();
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
     * Suspended purchases are stored in pendingPurchasesList by addPurchase, so this answers for
     * those.
     */
    public final boolean hasPendingPurchase(String productId) {
        synchronized (pendingPurchasesList) {
            Iterator purchaseIterator = pendingPurchasesList.iterator();
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase) purchaseIterator.next();
                ArrayList skus = purchase.b();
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

    public final boolean hasPurchase(String productId) {
        synchronized (purchasesList) {
            Purchase found = null;

            Iterator purchaseIterator = purchasesList.iterator();
            search:
            while(purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase)purchaseIterator.next();
                ArrayList skus = purchase.b();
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
     * Returns true only when the SUBSCRIPTIONS feature check yields result code 0; also logs a
     * success or failure event with type 5.
     */
    public final boolean checkSubscriptionSupport() {
        BillingClient billingClient = this.billingClient;
        BillingResult billingResult;
        // When the feature check fails the result is SERVICE_DISCONNECTED, whose code is non-zero,
        // so the failure branch is taken.
        if (!billingClient.D(ClientFeatures.SUBSCRIPTIONS)) {
            billingResult = BillingResults.SERVICE_DISCONNECTED;
            if (billingResult.a != 0) {
                billingClient.s(2, 5, billingResult);
            } else {
                try {
                    billingClient.y(LogEvents.buildEvent(5, BroadcastAction.BROADCAST_ACTION_UNSPECIFIED));
                } catch (Throwable e) {
                    BillingLog.warn("BillingClient", "Unable to log.", e);
                }
            }
        } else {
            BillingResult defaultResult = BillingResults.DEFAULT_RESULT;
            // Field k decides supported versus not supported.
            if (billingClient.k) {
                billingResult = BillingResults.FEATURE_SUPPORTED;
            } else {
                billingResult = BillingResults.FEATURE_NOT_SUPPORTED;
            }

            if (billingResult.a != 0) {
                FailureEvent failureEvent = null;
                try {
                    FailureEventBuilder eventBuilder = FailureEvent.newBuilder();
                    ResultDetailsBuilder detailsBuilder = ResultDetails.newBuilder();
                    detailsBuilder.setResponseCode(billingResult.a);
                    String debugMessage = billingResult.c;
                    detailsBuilder.copyOnWrite();
                    ResultDetails.setDebugMessage((ResultDetails) detailsBuilder.instance, debugMessage);
                    detailsBuilder.setReason(9);
                    eventBuilder.setResult(detailsBuilder);
                    eventBuilder.setType(5);
                    MessageBuilder infoBuilder = EventInfo.newBuilder();
                    infoBuilder.copyOnWrite();
                    EventInfo.setSource((EventInfo) infoBuilder.instance, 2);
                    EventInfo info = (EventInfo) infoBuilder.build();
                    eventBuilder.copyOnWrite();
                    FailureEvent.setInfo((FailureEvent) eventBuilder.instance, info);
                    failureEvent = (FailureEvent) eventBuilder.build();
                } catch (Exception e) {
                    BillingLog.warn("BillingLogger", "Unable to create logging payload", e);
                }
                // Called even when building the payload threw, in which case failureEvent is null.
                billingClient.x(failureEvent);
            } else {
                SuccessEvent successEvent = null;
                try {
                    MessageBuilder eventBuilder = SuccessEvent.newBuilder();
                    eventBuilder.copyOnWrite();
                    SuccessEvent.setType((SuccessEvent) eventBuilder.instance, 5);
                    MessageBuilder infoBuilder = EventInfo.newBuilder();
                    infoBuilder.copyOnWrite();
                    EventInfo.setSource((EventInfo) infoBuilder.instance, 2);
                    EventInfo info = (EventInfo) infoBuilder.build();
                    eventBuilder.copyOnWrite();
                    SuccessEvent.setInfo((SuccessEvent) eventBuilder.instance, info);
                    successEvent = (SuccessEvent) eventBuilder.build();
                } catch (Exception e) {
                    BillingLog.warn("BillingLogger", "Unable to create logging payload", e);
                }
                billingClient.y(successEvent);
            }
        }

        if (billingResult.a == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges new details into the cache, skipping ids already present, then wakes anything waiting
     * on productDetailsWaiter.
     */
    public final void addProductDetails(ProductDetailsResponse response) {
        Iterator i = response.productDetailsList.iterator();

        while(i.hasNext()) {
            boolean found = false;
            ProductDetails newProduct = (ProductDetails)i.next();

            // The lock is taken per product so readers are not blocked for the whole merge.
            synchronized (productDetailsList) {
                Iterator j = productDetailsList.iterator();

                while(j.hasNext()) {
                    ProductDetails currentProduct = (ProductDetails)j.next();
                    if (currentProduct.c.equals(newProduct.c)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    productDetailsList.add(newProduct);
                }
            }
        }

        productDetailsWaiter.post(null);
    }

    // Returns 7 if the product is already owned, 4 if its details are not loaded, -1 if the client is not ready.
    public final int launchPurchaseFlow(Activity activity, String productId, String fromProductId) {
        if (hasActivePurchase(productId)) {
            return 7;
        }

        // An upgrade or downgrade is described only when the caller's current product is actually
        // active.
        boolean hasActiveFromProduct = (fromProductId != null)
                && hasActivePurchase(fromProductId);
        String oldProductId = hasActiveFromProduct ? fromProductId : null;
        ProductDetails productDetails = findProductDetails(productId);
        if (productDetails != null) {
            String offerToken;
            // Only the first offer is used; a product without offers falls through to the return
            // of 4.
            List offers = productDetails.h;
            if ((offers == null) || offers.isEmpty()) {
                offerToken = null;
            } else {
                offerToken = ((ProductOffer)offers.get(0)).offerToken;
            }

            if (offerToken != null) {
                ProductDetailsParamsBuilder builder = new ProductDetailsParamsBuilder((byte) 3, false);
                builder.productDetails = productDetails;
                // The first offer token set below overrides this one-time offer token.
                if (productDetails.a() != null) {
                    String oneTimeOfferToken = productDetails.a().b;
                    if (oneTimeOfferToken != null) {
                        builder.offerToken = oneTimeOfferToken;
                    }
                }

                if (TextUtils.isEmpty(offerToken)) {
                    ArgumentChecks.fail("offerToken can not be empty");
                    return 0;
                } else {
                    builder.offerToken = offerToken;
                    final int prorationMode;
                    // Replacement mode depends on the product being left: 2 from basic, 5 from
                    // premium, 0 otherwise.
                    if (oldProductId != null && !oldProductId.equals(productId)) {
                        if (oldProductId.equals("ivcam.basic")) {
                            prorationMode = ((byte) 2);
                        } else if (oldProductId.equals("ivcam.premium")) {
                            prorationMode = ((byte) 5);
                        } else {
                            prorationMode = ((byte) 0);
                        }
                        SubscriptionUpdateParams subscriptionUpdateParams = new SubscriptionUpdateParams();
                        subscriptionUpdateParams.oldProductId = oldProductId;
                        subscriptionUpdateParams.prorationMode = (byte) prorationMode;
                        builder.updateParams = subscriptionUpdateParams;
                    }

                    ArrayList paramsList = new ArrayList();
                    if ((ProductDetails) builder.productDetails != null) {
                        paramsList.add(new ProductDetailsParams(builder));
                        BillingFlowParamsBuilder dialogParams = new BillingFlowParamsBuilder((byte) 2);
                        dialogParams.subscriptionUpdateBuilder = new SubscriptionUpdateBuilder((byte) 9);
                        dialogParams.productDetailsParamsList = new ArrayList(paramsList);
                        dialogParams.offerPersonalized = true;
                        BillingFlowParams billingParams = dialogParams.build();
                        BillingClient client = billingClient;
                        // Readiness is checked only after the flow parameters are built; if not
                        // ready a connection starts and the caller gets -1 to retry.
                        boolean ready = !client.z ? client.F() : true;
                        client = billingClient;
                        if (!ready) {
                            client.e(this);
                            return (-1);
                        }

                        return (client.c(activity, billingParams).a);
                    }
                    AcknowledgeParamsAction.fail("ProductDetails is required for constructing ProductDetailsParams.");
                    return 0;
                }
            }
        }
        return 4;
    }

    /**
     * Opens the Play Store subscription page for this product and app so the user can change or
     * cancel it there.
     */
    public static void modDialogToSubscribe(Activity activity, String productId) {
        Intent subscriptionIntent = new Intent(Intent.ACTION_VIEW);

        subscriptionIntent.setData(Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                                           productId, activity.getApplicationContext().getPackageName())));
        activity.startActivity(subscriptionIntent);
    }

    /**
     * Adds a verified purchase once per token; suspended ones go to the pending list, the rest to
     * purchasesList.
     */
    public final void addPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        // Purchases whose state is 4 are dropped; a missing state counts as 1.
        if (purchase.c.optInt("purchaseState", 1) == 4) {
            return;
        }

        if (!verifyPurchase(purchase)) {
            return;
        }

        boolean isSuspended = purchase.c.optBoolean("suspended");
        if (!isSuspended) {
            boolean found = false;
            synchronized (purchasesList) {
                Iterator i = purchasesList.iterator();

                while(i.hasNext()) {
                    Purchase currentPurchase = (Purchase)i.next();
                    if (currentPurchase.a()
                            .equals(purchase.a())) {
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
                    if (currentPurchase.a()
                            .equals(purchase.a())) {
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
     * Checks the RSA SHA1 signature over the raw purchase JSON; empty data or signature, or any
     * exception, gives false.
     */
    private static boolean verifyPurchase(Purchase purchase) {
        String signedData = purchase.a;
        String signature = purchase.b;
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
                byte[] decodedKey = Base64.decode(encodedKey, 0);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (Exception e) {
                // A bad embedded key is rethrown but caught by the outer catch, so it also yields
                // false.
                throw new RuntimeException(e);
            }
            byte[] signatureBytes = Base64.decode(signature, 0);
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Uses the platform default charset; the signature covers the exact bytes of the JSON.
            sig.update(signedData.getBytes());
            return sig.verify(signatureBytes);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One query's callback; when every expected query has reported, the combined state is
     * computed.
     */
    public final void processPurchases(List purchases) {
        if (purchases != null) {
            Iterator i = purchases.iterator();

            while(i.hasNext()) {
                Purchase purchase = (Purchase)i.next();
                addPurchase(purchase);
            }
        }

        // A late callback from a previous refresh can also count, since the counter is reset only
        // when a refresh starts.
        if (callbackCount.incrementAndGet() >= (int)expectedCallbacks)
            updatePurchaseState();
    }

    /**
     * Purchases from a user flow are added to the lists already loaded, not replacing them.
     */
    public final void onPurchasesUpdated(BillingResult result,List purchases) {
        int responseCode = result.a;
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
     * Acknowledges unacknowledged verified purchases, then derives the level: 3 full, 2 premium, 1
     * basic, 0 none, and saves it when it changed.
     */
    public final void updatePurchaseState() {
        int purchaseProductState = 0;
        boolean old_sub = false;

        // Iterated without holding the list lock.
        Iterator purchaseListiterator = purchasesList.iterator();
        while (purchaseListiterator.hasNext()) {
            Purchase purchase = (Purchase) purchaseListiterator.next();
            int possibleState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
            JSONObject json = purchase.c;

            if (possibleState == 1) {
                ArrayList skus = purchase.b();
                int skusSize = skus.size();

                for(int i = 0; i < skusSize; ++i) {
                    Object productId = skus.get(i);

                    if ("ivcam.basic".equals(productId)) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(new Date(json.optLong("purchaseTime")));
                        // Calendar fields 1 and 2 are YEAR and zero-based MONTH, hence the +1;
                        // March 2021 gives year 2021, month 3, which sets old_sub.
                        int dateYear = date.get(1);
                        int dateMonth = date.get(2) + 1;
                        if (dateYear < 2021 || dateYear == 2021 && dateMonth < 4) {
                            old_sub = true;
                        }

                        break;
                    }
                }

                // A missing acknowledged flag counts as acknowledged, so only explicit false
                // triggers an acknowledge.
                if (!json.optBoolean("acknowledged", true)) {
                    boolean verified = verifyPurchase(purchase);

                    if (verified) {
                        String purchaseToken = purchase.a();
                        if (purchaseToken != null) {
                            AcknowledgeParams param = new AcknowledgeParams();
                            param.purchaseToken = purchaseToken;
                            AcknowledgeParamsAction purchaseAcknowledgeListener = new AcknowledgeParamsAction((byte) 2);
                            billingClient.a(param, purchaseAcknowledgeListener);
                            continue;
                        }
                        ArgumentChecks.fail("Purchase token must be set");
                        // Leaves without updating the state or posting to purchasesWaiter.
                        return;
                    }
                }
            }
        }

        if (hasActivePurchase("ivcam.full")) {
            purchaseProductState = 3;
        } else if (hasActivePurchase("ivcam.premium")) {
            purchaseProductState = 2;
        } else if (hasActivePurchase("ivcam.basic")) {
            purchaseProductState = 1;
        }

        // A basic subscription bought before April 2021 grants the premium level.
        int newSubscriptionState = 2;
        if (1 != purchaseProductState || !old_sub) {
            newSubscriptionState = purchaseProductState;
        }

        // lastSubscriptionState keeps repeated identical results from touching AppController and
        // preferences.
        if (newSubscriptionState != lastSubscriptionState) {
            lastSubscriptionState = newSubscriptionState;
            AppController controller = AppController.instance;
            AtomicInteger subscriptionLevel = controller.subscriptionLevel;
            if (subscriptionLevel.get() != newSubscriptionState) {
                subscriptionLevel.set(newSubscriptionState);
                SharedPreferences.Editor editor = controller.preferences.edit();
                editor.putInt("pre_phone", subscriptionLevel.get());
                editor.apply();
            }
        }

        purchasesWaiter.post(null);
    }

    /**
     * Clears the cached details and requests them again; subscriptions are asked for only when
     * supported.
     */
    public final void queryPurchases() {
        synchronized (productDetailsList) {
            productDetailsList.clear();
        }

        if (checkSubscriptionSupport()) {
            ArrayList subsList = new ArrayList();
            subsList.add("ivcam.basic");
            subsList.add("ivcam.premium");
            // Subscription and in-app ids are queried separately because one query must hold a
            // single product type.
            queryProductDetails("subs", subsList);
        }

        ArrayList inAppList = new ArrayList();
        inAppList.add("ivcam.full");
        queryProductDetails("inapp", inAppList);
    }

    /**
     * Resets both purchase lists and the callback counter, then queries in-app and, if supported,
     * subscription purchases with a 30 second timeout.
     */
    public final void refreshPurchases() {
        if (billingClient == null) {
            return;
        }

        try {
            if (billingClient.z ? true : billingClient.F()) {
                byte receivedCallbacks = (byte) 1;
                if (checkSubscriptionSupport()) {
                    receivedCallbacks = (byte)2;
                }

                // Must be set before the queries start so processPurchases compares against the
                // right count.
                expectedCallbacks = receivedCallbacks;
                callbackCount.set(0);

                synchronized (purchasesList) {
                    purchasesList.clear();
                }

                synchronized (pendingPurchasesList) {
                    pendingPurchasesList.clear();
                }
                BillingClient client = billingClient;
                BillingCallbackListener tempListener = inAppListener;

                Object resultToken = BillingClient.g(new ConnectionRunnable(client, tempListener, "inapp"), 30000L, new TaggedRunnable(client, tempListener, (byte) 27), client.h(), client.f());
                // A null result means the query could not be scheduled; the listener gets an empty
                // list so the callback count still advances.
                if (resultToken == null) {
                    BillingResult result = client.k();
                    client.s(25, 9, result);
                    tempListener.onPurchases(ArrayImmutableList.EMPTY);
                }

                if (expectedCallbacks > 1) {
                    client = billingClient;
                    tempListener = subsListener;
                    if (BillingClient.g(new ConnectionRunnable(client, tempListener, "subs"), 30000L, new TaggedRunnable(client, tempListener, (byte) 27), client.h(), client.f()) == null) {
                        BillingResult result = client.k();
                        client.s(25, 9, result);
                        tempListener.onPurchases(ArrayImmutableList.EMPTY);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Builds one product-details query for ids of one type; any invalid entry aborts the whole
     * query.
     */
    public final void queryProductDetails(String productType, ArrayList productIdsList) {
        ArrayList products = new ArrayList();

        int productIdsSize = productIdsList.size();

        for(int index = 0; index < productIdsSize; ++index) {
            Object element = productIdsList.get(index);
            String productId = (String)element;
            ProductItemBuilder productBuilder = new ProductItemBuilder();
            productBuilder.productId = productId;
            productBuilder.productType = productType;
            if (!"first_party".equals(productType)) {
                if (productBuilder.productId == null) {
                    ArgumentChecks.fail("Product id must be provided.");
                    return;
                }
                products.add(new ProductItem(productBuilder));
            } else {
                ArgumentChecks.fail("Serialized doc id must be provided for first party products.");
                return;
            }
        }

        QueryProductDetailsParamsBuilder queryProductParamsBuilder = new QueryProductDetailsParamsBuilder();
        if (!products.isEmpty()) {
            HashSet productTypes = new HashSet();
            Iterator productIterator = products.iterator();

            while(productIterator.hasNext()) {
                ProductItem product = (ProductItem)productIterator.next();
                // play_pass_subs is left out of the same-type check.
                if (!"play_pass_subs".equals(product.productType)) {
                    productTypes.add(product.productType);
                }
            }

            if (productTypes.size() > 1) {
                ArgumentChecks.fail("All products should be of the same product type.");
            } else {
                queryProductParamsBuilder.productList = ImmutableSequence.copyOf(products);
                if (queryProductParamsBuilder.productList != null) {
                    QueryProductDetailsParams queryParams = new QueryProductDetailsParams(queryProductParamsBuilder);
                    billingClient.d(queryParams, this);
                } else {
                    ArgumentChecks.fail("Product list must be set to a non empty list.");
                }
            }
        } else {
            ArgumentChecks.fail("Product list cannot be empty.");
        }
    }

}
