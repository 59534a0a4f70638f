package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import unnamed.AppController;
import unnamed.BillingManager;

/**
 * Runs the purchase screen where no billing store answers, so only the screen's own fallbacks can
 * be observed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private SharedPreferences prefs;

    @Before
    public void pointTheNetworkAtThisMachine() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes at once, so the addresses are in place before any screen of the test
        // starts.
        VideoStreamTest.loopback(app).commit();
        // Each test is a new process with a new application, so also a new billing singleton.
        BillingManager.instance = null;
    }

    /** The launcher starts the main screen; its purchase button starts the purchase screen. */
    private PayActivity openPurchaseScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.purchaseButton.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails here, naming the class, if the button starts any other screen.
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    @Test
    public void withoutTheStoreThePlansShowAndContinueEndsAtTheNotice() {
        PayActivity pay = openPurchaseScreen();
        assertEquals(View.VISIBLE, pay.cardBasic.getVisibility());
        assertEquals(View.VISIBLE, pay.cardPremium.getVisibility());
        assertEquals(View.VISIBLE, pay.cardOnetime.getVisibility());

        pay.cardOnetime.performClick();
        assertTrue(pay.radioOnetime.isChecked());
        assertFalse(pay.radioPremium.isChecked());
        pay.continueButton.performClick();

        // The store is missing: the screen's connection reported billing unavailable, whose
        // notice shows a second after the screen opened; continue found no plan details (4).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(pay.getString(R.string.google_play_bad),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, prefs.getInt("pre_phone", 0));
    }

    @Test
    public void aPurchaseWhoseSignatureFailsLeavesTheTierAtZero() throws Exception {
        PayActivity pay = openPurchaseScreen();
        // A well-formed purchase of ivcam.full with state 0 and the acknowledged flag set, so its
        // signature of 256 bytes in Base64 is the only thing left for the check to refuse.
        Purchase forged = new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"com.mirino.ivcam\","
                + "\"productId\":\"ivcam.full\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"forged\",\"acknowledged\":true}",
                Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        // Response code 0 is success, so the list reaches the purchase handling as a store update
        // would.
        pay.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(forged));
        // Work the handling posts to the main looper runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The refused purchase is not recorded, does not raise the tier and is not saved under
        // pre_phone.
        assertFalse(pay.billingManager.hasPurchase("ivcam.full"));
        assertEquals(0, AppController.instance.subscriptionLevel.get());
        assertEquals(0, prefs.getInt("pre_phone", 0));
    }
}
