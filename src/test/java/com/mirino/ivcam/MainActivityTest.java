package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppController;
import unnamed.CameraStreamer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void pointTheNetworkAtThisMachine() {
        app = RuntimeEnvironment.getApplication();
        // loopback hands back an editor, and commit writes it before the activity starts.
        VideoStreamTest.loopback(app).commit();
    }

    private static void idle() {
        // The capture thread idles before the main looper so that what it posts to the screen is
        // run.
        shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherShowsTheSearchAndTheBattery() {
        // Statics such as AppController.instance depend on the manifest's application class being
        // LocaleApp.
        assertSame(LocaleApp.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        idle();

        // The screen is the capture thread's listener and the search for desktops is running.
        assertSame(activity.messageTask, CameraStreamer.instance.listener);
        assertEquals(app.getString(R.string.main_searching), ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals(0, AppController.instance.getDeviceCount());

        // The battery mark follows the battery broadcast that the capture thread's receiver hears.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals("\ue693", activity.batteryButton.getText().toString());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals("\ue698", activity.batteryButton.getText().toString());
        controller.pause().stop().destroy();
    }
}
