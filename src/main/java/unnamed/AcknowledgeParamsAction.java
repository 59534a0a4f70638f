package unnamed;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * Result of acknowledging a verified purchase (kind 2). Nothing waits for it: a purchase left
 * unacknowledged is acknowledged again on the next purchase refresh, so a failure is only logged.
 */
public final class AcknowledgeParamsAction implements AcknowledgePurchaseResponseListener {
    public final byte kind;

    public AcknowledgeParamsAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // 0 is the billing library's OK code; any other code is only logged.
        if (billingResult.getResponseCode() != 0) {
            Log.w("BillingManager", "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }
}
