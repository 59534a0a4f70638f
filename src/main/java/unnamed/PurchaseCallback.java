/*
 * Reacts to observed changes for the payment screen, with the type byte choosing one of three
 * roles. Type 0 rebuilds the plan cards when the product count from the activity's billing manager
 * changes. Type 1 refreshes only the prices. Any other type reads the observed value as an integer
 * response code, which may post a delayed runnable or show a toast. The same object also acts as
 * an insets listener that pads the terms text above the navigation bars. All state it reads and
 * writes lives on the held PayActivity, whose billing manager must be non-null before changes
 * arrive.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.mirino.ivcam.PayActivity;
import com.mirino.ivcam.R;

public final class PurchaseCallback implements Observer, OnApplyWindowInsetsListener {

    /**
     * Selects the branch in onChanged: 0 and 1 ignore the observed object, and any other value
     * reads it as an Integer.
     */
    public final byte type;
    public final PayActivity activity;

    public PurchaseCallback(PayActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        String message = null;
        PayActivity payActivity = this.activity;
        switch (type) {
            case 0: {
                // The last seen count is cached on the activity, so a repeat notification with an
                // unchanged count does nothing. The cache is written before the views are touched,
                // so a later call with the same count also returns here.
                if (payActivity.productCount == payActivity.billingManager.getProductCount()) {
                    return;
                }
                payActivity.productCount = payActivity.billingManager.getProductCount();
                View progressBar = payActivity.progressBar;
                if (progressBar != null) {
                    BillingManager billingManager = payActivity.billingManager;
                    // With subscriptions supported, the spinner hides only once at least three
                    // products exist; otherwise one is enough. For example, support with two
                    // products keeps it VISIBLE, while no support with one product makes it
                    // INVISIBLE.
                    int visibility = (billingManager.checkSubscriptionSupport() ? billingManager.getProductCount() >= 3 : billingManager.getProductCount() >= 1) ? View.INVISIBLE : View.VISIBLE;
                    progressBar.setVisibility(visibility);
                }
                for (int i = 0; i < payActivity.billingManager.getProductCount(); i++) {
                    ProductDetails product = payActivity.billingManager.getProductDetails(i);
                    // A null entry stops the whole method, so later products and the plan
                    // preselection below are skipped.
                    if (product == null) {
                        return;
                    }
                    String productId = product.getProductId();
                    if (TextUtils.isEmpty(productId)) continue;
                    View card;
                    TextView priceView;
                    // Maps each known product id to its card and price view. Unknown ids get null
                    // for both, so no card is shown, but the price update still runs with a null
                    // view.
                    switch (productId) {
                        case "ivcam.basic":
                            card = payActivity.cardBasic;
                            priceView = payActivity.priceBasic;
                            break;
                        case "ivcam.premium":
                            card = payActivity.cardPremium;
                            priceView = payActivity.pricePremium;
                            break;
                        case "ivcam.full":
                            card = payActivity.cardOnetime;
                            priceView = payActivity.priceOnetime;
                            break;
                        default:
                            card = null;
                            priceView = null;
                            break;
                    }
                    if (card != null) {
                        card.setVisibility(View.VISIBLE);
                    }
                    payActivity.updatePriceAfterLoaded(priceView, product);
                }
                // Plan 2 is preselected only when at least one product exists and the continue
                // button is present.
                if (payActivity.productCount > 0 && payActivity.continueButton != null) {
                    payActivity.updatePlanSelection(2);
                    return;
                }
                return;
            }
            case 1: {

                // Uses the same id-to-view mapping as type 0 but changes no card visibility and
                // keeps no count cache, so it runs on every notification.
                for (int i = 0; i < payActivity.billingManager.getProductCount(); i++) {
                    ProductDetails product = payActivity.billingManager.getProductDetails(i);
                    if (product != null) {
                        String productId = product.getProductId();
                        if (TextUtils.isEmpty(productId)) continue;
                        TextView priceView;
                        switch (productId) {
                            case "ivcam.basic":
                                priceView = payActivity.priceBasic;
                                break;
                            case "ivcam.premium":
                                priceView = payActivity.pricePremium;
                                break;
                            case "ivcam.full":
                                priceView = payActivity.priceOnetime;
                                break;
                            default:
                                priceView = null;
                                break;
                        }
                        payActivity.updatePriceAfterLoaded(priceView, product);
                        continue;
                    }
                    // As in type 0, a null product ends the loop early.
                    return;
                }
                return;
            }
            default: {
                // The observed value must be an Integer here, or the cast throws
                // ClassCastException. Null and 0 lead to no action.
                Integer responseCode = (Integer) obj;
                if (responseCode == null || responseCode == 0) {
                    return;
                }
                if (responseCode == 3) {
                    // Code 3 posts a type 19 runnable on the main looper one second later instead
                    // of showing a toast.
                    new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(payActivity, (byte) 19), 1000L);
                    return;
                }
                if (responseCode == -2 || responseCode == -1 || responseCode == 3) {
                    // If the string lookup throws, message stays null and no toast appears. Codes
                    // other than -2 and -1 also end without a toast.
                    try {
                        message = payActivity.getString(R.string.google_play_bad);
                    } catch (Exception e) {
                    }
                }
                if (message == null) {
                    return;
                }
                Toast.makeText(payActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        PayActivity payActivity = this.activity;
        if (payActivity.termsAndPolicy != null) {
            // Pads the terms text by the navigation bars' bottom inset so it is not drawn under
            // them; the other paddings are kept.
            int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int paddingLeft = payActivity.termsAndPolicy.getPaddingLeft();
            int paddingTop = payActivity.termsAndPolicy.getPaddingTop();
            int paddingRight = payActivity.termsAndPolicy.getPaddingRight();
            payActivity.termsAndPolicy.setPadding(paddingLeft, paddingTop, paddingRight, bottom);
        }
        // Insets are returned as received, so this listener does not consume them.
        return insets;
    }
}
