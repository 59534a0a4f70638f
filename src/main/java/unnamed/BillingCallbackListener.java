package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives one purchases query of BillingManager.refreshPurchases: kind 0 the subscriptions, kind
 * 1 the in-app products.
 */
public final class BillingCallbackListener implements PurchasesResponseListener {
    public final BillingManager manager;
    public final byte kind;

    public BillingCallbackListener(BillingManager manager, byte kind) {
        this.manager = manager;
        this.kind = kind;
    }

    /**
     * A failed query brings no purchases but still counts as one of the expected callbacks, so the
     * purchase state is computed once every query has answered.
     */
    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 is BillingResponseCode.OK; any other code passes null in place of the list.
        manager.processPurchases(billingResult.getResponseCode() == 0 ? purchases : null);
    }
}
