package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirino.ivcam.PayActivity;

/**
 * Click handler of the purchase screen; kind selects the view: 0/8/9 the one-time, basic and
 * premium cards, 5/6/7 the basic, premium and one-time radio buttons, 1 continue, 2 terms of use,
 * 3 privacy policy, 4 close.
 */
public final class ClickListener implements View.OnClickListener {
    public static final String TERMS_URL = "https://www.appvendor.example/terms";
    public static final String PRIVACY_URL = "https://www.appvendor.example/privacy";

    public final PayActivity activity;
    public final byte kind;

    public ClickListener(PayActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PayActivity payActivity = this.activity;
        // Cards and radio buttons pair up per plan: 0/7 one-time (3), 5/8 basic (1) and 6/9
        // premium (2). Unknown kinds do nothing.
        switch (kind) {
            case 0:
            case 7:
                payActivity.updatePlanSelection(3);
                return;
            case 1:
                purchaseSelectedPlan();
                return;
            case 2:
                openPage(TERMS_URL);
                return;
            case 3:
                openPage(PRIVACY_URL);
                return;
            case 4:
                payActivity.finish();
                return;
            case 5:
            case 8:
                payActivity.updatePlanSelection(1);
                return;
            case 6:
            case 9:
                payActivity.updatePlanSelection(2);
                return;
            default:
                return;
        }
    }

    /**
     * Buys the checked plan. A subscription that is owned or suspended is managed on the store's
     * subscription page instead; moving between basic and premium replaces the active one. A
     * result other than OK goes through responseWaiter like a purchase update.
     */
    private void purchaseSelectedPlan() {
        PayActivity payActivity = this.activity;
        String productId;
        String fromProductId;
        // Buttons are checked in the order basic, premium, one-time. With none checked, nothing is
        // bought.
        if (payActivity.radioBasic != null && payActivity.radioBasic.isChecked()) {
            productId = "ivcam.basic";
            // fromProductId is the other subscription, which the purchase flow replaces. The
            // one-time product has none.
            fromProductId = "ivcam.premium";
        } else if (payActivity.radioPremium != null && payActivity.radioPremium.isChecked()) {
            productId = "ivcam.premium";
            fromProductId = "ivcam.basic";
        } else if (payActivity.radioOnetime != null && payActivity.radioOnetime.isChecked()) {
            productId = "ivcam.full";
            fromProductId = null;
        } else {
            return;
        }

        BillingManager billingManager = payActivity.billingManager;
        // Only subscriptions take this path. An owned or pending one opens the store's
        // subscription page instead of a second purchase.
        if (fromProductId != null && (billingManager.hasPurchase(productId) || billingManager.hasPendingPurchase(productId))) {
            BillingManager.modDialogToSubscribe(payActivity, productId);
            return;
        }

        int responseCode = billingManager.launchPurchaseFlow(payActivity, productId, fromProductId);
        // 0 is the billing OK code. Other codes are posted to responseWaiter so they are handled
        // like a failed purchase update.
        if (responseCode != 0) {
            billingManager.responseWaiter.post(responseCode);
        }
    }

    private void openPage(String url) {
        // Any failure to start the page is swallowed, so the click then does nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
            // No browser is installed.
        }
    }
}
