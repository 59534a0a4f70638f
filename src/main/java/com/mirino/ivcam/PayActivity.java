/*
 * Shows a plan picker with three plans (basic, premium, one-time) as cards with radio buttons,
 * backed by the app's BillingManager singleton. onCreate binds the views, attaches a ClickListener
 * or PurchaseCallback with a distinct byte code to each view, and observes three BillingManager
 * waiters tied to this activity's lifecycle. It then either starts a billing connection or queries
 * purchases. updatePlanSelection mirrors a chosen plan number, 1 to 3, onto the radios, card
 * backgrounds, continue button text and recommend animation. updatePriceAfterLoaded fills a price
 * view from ProductDetails or marks an owned product. onPause and onResume together refresh
 * purchases each time the activity returns from a pause.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import unnamed.PurchaseCallback;
import unnamed.ClickListener;
import unnamed.BillingManager;

public class PayActivity extends AppCompatActivity
{
  public static final int NO_FLAGS = 0;
  public int productCount = -1;
  /**
   * Background for the selected card; unselected cards get 0.
   */
  public final int highlightColor = 536971142;
  /**
   * Lets onResume refresh purchases only after a real pause, not on the first resume after
   * creation.
   */
  public boolean wasPaused = false;
  public BillingManager billingManager;
  public ProgressBar progressBar;
  public CardView cardBasic;
  public CardView cardPremium;
  public CardView cardOnetime;
  public RadioButton radioBasic;
  public RadioButton radioPremium;
  public RadioButton radioOnetime;
  public TextView priceBasic;
  public TextView pricePremium;
  public TextView priceOnetime;
  public TextView detailBasic;
  public TextView recommendLabel;
  public Animation recommendAnimation;
  public Button continueButton;
  public LinearLayout termsAndPolicy;
  
  @Override
  public final void attachBaseContext(Context context)
  {
    // Wrapping the base context before it is attached makes this activity's resources use the
    // locale LocaleApp supplies.
    super.attachBaseContext(LocaleApp.withLocale(context));
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);
    BillingManager localBillingManager;
    try
    {
      // If the application is not a LocaleApp the cast throws, and the fallback passes the plain
      // Application instead.
      LocaleApp localApp = (LocaleApp)getApplication();
      localBillingManager = BillingManager.getInstance(localApp);
    }
    catch (Exception localException)
    {
      localBillingManager = BillingManager.getInstance(getApplication());
    }
    billingManager = localBillingManager;
    progressBar = ((ProgressBar)findViewById(R.id.waiting));
    cardBasic = ((CardView)findViewById(R.id.pay_card_basic));
    cardPremium = ((CardView)findViewById(R.id.pay_card_premium));
    cardOnetime = ((CardView)findViewById(R.id.pay_card_onetime));
    radioBasic = ((RadioButton)findViewById(R.id.pay_radio_basic));
    radioPremium = ((RadioButton)findViewById(R.id.pay_radio_premium));
    radioOnetime = ((RadioButton)findViewById(R.id.pay_radio_onetime));
    priceBasic = ((TextView)findViewById(R.id.price_basic));
    pricePremium = ((TextView)findViewById(R.id.price_premium));
    priceOnetime = ((TextView)findViewById(R.id.price_onetime));
    detailBasic = ((TextView)findViewById(R.id.pay_item_detail_basic));
    continueButton = ((Button)findViewById(R.id.pay_continue));
    recommendLabel = ((TextView)findViewById(R.id.pay_item_recommend));
    // Each view is null-checked before a listener is attached, so a layout without it still loads.
    Button closeButton = (Button)findViewById(R.id.button_close);
    if (closeButton != null) {
      closeButton.setOnClickListener(new ClickListener(this, (byte) 4));
    }
    if (recommendLabel != null) {
      // Loaded only when the label exists, so a non-null recommendAnimation implies a non-null
      // recommendLabel, which updatePlanSelection relies on.
      recommendAnimation = AnimationUtils.loadAnimation(this, R.anim.recommend);
    }
    if (radioBasic != null) {
      radioBasic.setOnClickListener(new ClickListener(this, (byte) 5));
    }
    if (radioPremium != null) {
      radioPremium.setOnClickListener(new ClickListener(this, (byte) 6));
    }
    if (radioOnetime != null) {
      radioOnetime.setOnClickListener(new ClickListener(this, (byte) 7));
    }
    if (cardBasic != null) {
      cardBasic.setOnClickListener(new ClickListener(this, (byte) 8));
    }
    if (cardPremium != null) {
      cardPremium.setOnClickListener(new ClickListener(this, (byte) 9));
    }
    if (cardOnetime != null) {
      cardOnetime.setOnClickListener(new ClickListener(this, (byte) 0));
    }
    if (continueButton != null) {
      continueButton.setOnClickListener(new ClickListener(this, (byte) 1));
    }
    TextView termsUse = (TextView)findViewById(R.id.terms_use);
    if (termsUse != null) {
      termsUse.setOnClickListener(new ClickListener(this, (byte) 2));
    }
    TextView privacyPolicy = (TextView)findViewById(R.id.privacy_policy);
    if (privacyPolicy != null) {
      privacyPolicy.setOnClickListener(new ClickListener(this, (byte) 3));
    }
    termsAndPolicy = ((LinearLayout)findViewById(R.id.terms_and_policy));
    if (termsAndPolicy != null)
    {
      // Requesting insets right after setting the listener dispatches insets to it without waiting
      // for a later layout change.
      PurchaseCallback insetsCallback = new PurchaseCallback(this, (byte) 3);
      ViewCompat.setOnApplyWindowInsetsListener(termsAndPolicy, insetsCallback);
      ViewCompat.requestApplyInsets(termsAndPolicy);
    }
    // With this activity as lifecycle owner, the callbacks only fire while it is started and are
    // removed when it is destroyed.
    billingManager.productDetailsWaiter.observe(this, new PurchaseCallback(this, (byte) 0));
    billingManager.purchasesWaiter.observe(this, new PurchaseCallback(this, (byte) 1));
    billingManager.responseWaiter.observe(this, new PurchaseCallback(this, (byte) 2));
    BillingManager localManager = billingManager;
    BillingClient localClient = localManager.billingClient;
    // A null client skips both branches. A CLOSED client queries purchases. A client that is
    // neither closed nor ready sets connected to true and starts connecting with the manager as
    // listener. A ready client queries purchases.
    if (localClient != null) {
      // connect first unless the client is closed or already ready
      if (localClient.getConnectionState() == BillingClient.ConnectionState.CLOSED ? false : !localClient.isReady()) {
        localManager.connected = true;
        localManager.billingClient.startConnection(localManager);
      } else {
        localManager.queryPurchases();
      }
    }
    try
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    catch (Exception localException1) {}
  }
  
  @Override
  public final void onPause()
  {
    wasPaused = true;
    super.onPause();
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    if (wasPaused)
    {
      wasPaused = false;
      BillingManager localBillingManager = billingManager;
      if (localBillingManager != null) {
        localBillingManager.refreshPurchases();
      }
    }
  }
  
  /**
   * Plans 1, 2 and 3 select basic, premium and one-time. Any other value unchecks every radio and
   * clears every card but leaves the button text alone. In branches 1 to 3, continueButton and
   * billingManager are used without null checks. An owned plan shows ok and a pending one shows
   * suspended; premium shows upgrade when basic is owned, and one-time has no pending state.
   */
  public final void updatePlanSelection(int plan)
  {
    if (radioBasic != null) {
      radioBasic.setChecked(plan == 1);
    }
    if (radioPremium != null) {
      radioPremium.setChecked(plan == 2);
    }
    if (radioOnetime != null) {
      radioOnetime.setChecked(plan == 3);
    }
    if (cardBasic != null) {
      cardBasic.setCardBackgroundColor(plan == 1 ? highlightColor : 0);
    }
    if (cardPremium != null) {
      cardPremium.setCardBackgroundColor(plan == 2 ? highlightColor : 0);
    }
    if (cardOnetime != null) {
      cardOnetime.setCardBackgroundColor(plan == 3 ? highlightColor : 0);
    }
    int continueText = R.string.pay_continue;
    if (plan == 1)
    {
      if (billingManager.hasPurchase("ivcam.basic")) {
        continueButton.setText(R.string.pay_ok);
      } else if (billingManager.hasPendingPurchase("ivcam.basic")) {
        continueButton.setText(R.string.pay_suspended);
      } else {
        continueButton.setText(R.string.pay_continue);
      }
    }
    else if (plan == 2)
    {
      if (billingManager.hasPurchase("ivcam.premium")) {
        continueButton.setText(R.string.pay_ok);
      } else if (billingManager.hasPendingPurchase("ivcam.premium")) {
        continueButton.setText(R.string.pay_suspended);
      } else {
        continueButton.setText(billingManager.hasPurchase("ivcam.basic") ? R.string.pay_upgrade : continueText);
      }
    }
    else if (plan == 3)
    {
      boolean purchased = billingManager.hasPurchase("ivcam.full");
      continueButton.setText(purchased ? R.string.pay_ok : continueText);
    }
    if (recommendAnimation != null)
    {
      // The recommend label animates only while premium is selected.
      if (plan == 2) {
        recommendLabel.startAnimation(recommendAnimation);
      } else {
        recommendLabel.clearAnimation();
      }
    }
  }
  
  /**
   * Returns without change for a null view. An owned product shows ok in the same text color as
   * detailBasic, which must therefore exist. Otherwise "inapp" products use the one-time offer
   * price and other types scan subscription offers. Text and color are set only for a non-empty
   * price, so a missing price leaves the view's earlier text in place.
   */
  public final void updatePriceAfterLoaded(TextView textView, ProductDetails productDetails)
  {
    if (textView == null) {
      return;
    }
    BillingManager localBillingManager = billingManager;
    String productId = productDetails.getProductId();
    String productType = productDetails.getProductType();
    if (localBillingManager.hasPurchase(productId))
    {
      textView.setText(R.string.pay_ok);
      textView.setTextColor(detailBasic.getTextColors().getDefaultColor());
      return;
    }
    String price;
    if ("inapp".equals(productType))
    {
      ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
      if (oneTimeOffer != null) {
        price = oneTimeOffer.getFormattedPrice();
      } else {
        price = null;
      }
    }
    else
    {
      List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
      price = null;
      if (offers != null)
      {
        // first pricing phase of each offer; the last offer that has one wins
        int size = offers.size();
        // With two offers whose first phases are A and B, B is kept, giving "B / " plus the year
        // string for a "subs" product.
        for (int index = 0; index < size; index++)
        {
          Iterator<ProductDetails.PricingPhase> phaseIterator = offers.get(index).getPricingPhases().getPricingPhaseList().iterator();
          if (phaseIterator.hasNext())
          {
            price = phaseIterator.next().getFormattedPrice();
            if ("subs".equals(productType)) {
              // Only "subs" gets the yearly suffix; any other non-inapp type keeps the bare price.
              price = new StringBuilder(price + " / ").append(getString(R.string.year)).toString();
            }
          }
        }
      }
    }
    String label = null;
    if (!TextUtils.isEmpty(price)) {
      label = price;
    }
    if (!TextUtils.isEmpty(label))
    {
      textView.setText(label);
      // Prices share one fixed color, unlike the owned state, which borrows detailBasic's color.
      textView.setTextColor(-13388315);
    }
  }
}
