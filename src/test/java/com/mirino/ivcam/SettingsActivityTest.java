package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppController;
import unnamed.CameraStreamer;

/**
 * The settings screens opened from the main screen. The app shows its language entry below API 33
 * only, so these run on API 32.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 32)
public class SettingsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void pointTheNetworkAtThisMachine() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        VideoStreamTest.loopback(RuntimeEnvironment.getApplication()).commit();
    }

    @After
    public void systemLanguage() {
        // The language chosen in a test is held in this static field; clearing it keeps it from
        // reaching the next test and restores the system language.
        LocaleApp.locale = null;
    }

    private static void idle() {
        // The streamer's capture looper is idled first, then the main one, so work the capture
        // side posts to the main thread also runs.
        shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from its launcher and presses the main screen's settings button. */
    private static ActivityController<SettingsActivity> openSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets the startup work on both loopers finish before the button is pressed.
        idle();
        main.findViewById(R.id.settings_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned so a test can fetch the activity again after it has been
        // recreated.
        return Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    private static PreferenceFragmentCompat screen(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Opens a list preference's dialog as a tap does and picks the entry with the given value. */
    private static void choose(SettingsActivity settings, String key, String value) {
        ListPreference list = screen(settings).findPreference(key);
        list.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicked at the position of the value, so the test holds whatever the order of the
        // entries.
        shadowOf(dialog.getListView()).performItemClick(list.findIndexOfValue(value));
        idle();
    }

    @Test
    public void settingsFromTheMainScreenSaveAndApplyTheirValues() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        assertEquals("Settings", settings.getTitle().toString());

        // List value "2" is 25 fps, shown in the summary; the value "3" is 30 fps, as the next
        // test shows.
        choose(settings, "pre_video_fps", "2");
        assertEquals("2", prefs.getString("pre_video_fps", null));
        assertEquals(25, AppController.instance.settings.frameRate);
        assertEquals("25 fps", screen(settings).findPreference("pre_video_fps").getSummary().toString());

        // Quality value "0" is Low.
        choose(settings, "pre_video_quality", "0");
        assertEquals("0", prefs.getString("pre_video_quality", null));
        assertEquals(0, AppController.instance.settings.quality);
        assertEquals("Low", screen(settings).findPreference("pre_video_quality").getSummary().toString());

        // German: the settings screen is created again in that language.
        choose(settings, "pre_language", "2");
        assertEquals("2", prefs.getString("pre_language", null));
        // The language change recreated the activity, so the controller's current one is read
        // again.
        settings = controller.get();
        assertEquals("Einstellungen", settings.getTitle().toString());
        assertEquals("Niedrig", screen(settings).findPreference("pre_video_quality").getSummary().toString());

        // The advanced screen opens on the back stack; up shows the main settings again.
        screen(settings).findPreference("pre_advance").performClick();
        idle();
        // The advanced fragment replaced the main one in the settings container, with its title in
        // German too.
        assertTrue(screen(settings) instanceof AdvanceSettingsFragment);
        assertEquals("Erweitert", settings.getTitle().toString());
        assertEquals("Automatisch", screen(settings).findPreference("pre_antibanding").getSummary().toString());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(screen(settings) instanceof SettingsActivity.SettingsFragment);
        assertEquals("Einstellungen", settings.getTitle().toString());

        // Help shows its text with the link to the desktop client; up closes it, then the settings.
        screen(settings).findPreference("pre_help").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        TextView text = help.findViewById(R.id.textView);
        assertTrue(text.getText().toString().startsWith("Erste Schritte"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // The desktop client's link is the last one in the help text.
        assertEquals("https://www.appvendor.example/camera", links[links.length - 1].getURL());
        shadowOf(help).clickMenuItem(android.R.id.home);
        // Up finishes the help screen; the settings then finish on their own up.
        assertTrue(help.isFinishing());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aPaidFrameRateIsRefusedWhileUnlicensed() {
        SettingsActivity settings = openSettings().get();
        choose(settings, "pre_video_fps", "5");
        // The paid value "5" is not kept: the setting stays at "3" and the rate at 30, and the pay
        // notice is shown.
        assertEquals("3", prefs.getString("pre_video_fps", null));
        assertEquals(30, AppController.instance.settings.frameRate);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(settings.getString(R.string.pay_feature), message.getText().toString());
    }
}
