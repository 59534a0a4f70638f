package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import licenceserver.LicenceServer;
import unnamed.AppController;
import unnamed.CameraStreamer;
import unnamed.LicenseDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * A valid serial is five groups of five characters; the malformed one below has only four.
     */
    private static final String SERIAL = "ABCDE-12345-FGHIJ-67890-KLMNO";
    private Context app;
    private SharedPreferences prefs;
    private LicenceServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void pointTheNetworkAtThisMachine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LicenceServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the activation address before the app reads it.
        VideoStreamTest.loopback(app).putString("pre_activation_url", server.url()).commit();
    }

    @After
    public void stop() throws Exception {
        // Every test calls launch, so controller is set by the time this runs.
        controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void aSerialReachesTheLicenceServerAndItsRefusalIsShown() throws Exception {
        enter(launch(), SERIAL);
        // This polls for up to 300 × 50 ms = 15 s, idling both loopers each time so that the
        // server's answer can reach a toast.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Licence refused: " + SERIAL, ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests.size());
        assertEquals("activate", server.requests.get(0).get("srm_action"));
        assertEquals(SERIAL, server.requests.get(0).get("sn"));
        // Still unlicensed, so a stream keeps its watermark, and neither licence nor serial is kept.
        assertFalse(AppController.instance.isLicensed());
        assertFalse(prefs.contains("pre_sn_val"));
        assertFalse(prefs.contains("pre_sn"));
    }

    @Test
    public void aMalformedSerialIsRefusedBeforeAnyRequest() {
        enter(launch(), "ABCDE-12345-FGHIJ-67890");
        assertEquals("Invalid Email Address!", ShadowToast.getTextOfLatestToast());
        // The serial is stored just before the request starts.
        assertFalse(prefs.contains("pre_sn"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aTrialCounterPastItsLimitShowsTheTrialExpiredNotice() {
        // Earlier runs counted the trial to 61, one past where counting stops; the app starts again.
        prefs.edit().putInt("pre_trial", 61).commit();
        ((LocaleApp) app).onCreate();
        launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.pay_trial_expired), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
    }

    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** Types into the licence dialog that the main screen's licence button opens, and submits. */
    private static void enter(MainActivity activity, String text) {
        activity.licenseButton.performClick();
        idle();
        // The dialog is found by the fragment tag "license" that the licence button uses.
        LicenseDialog dialog = (LicenseDialog) activity.getSupportFragmentManager().findFragmentByTag("license");
        dialog.inputField.setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
