package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.PreUpdateTask;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Application app;
    private UpdateServer server;

    @Before
    public void pointTheNetworkAtThisMachine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UpdateServer();
        // The update URL put after loopback's replaces the one loopback set, in the same commit.
        VideoStreamTest.loopback(app).putString("pre_update_url", server.url()).commit();
    }

    @After
    public void stopTheServer() {
        server.close();
    }

    @Test
    public void onlyANewerRevisionShowsThePrompt() throws Exception {
        // The app's own revision, or an answer it cannot parse, leaves the screen as it was.
        server.release(1677, "6.2.6", "http://127.0.0.1:9/same.apk");
        assertNull(start());
        server.answer("<html>Service unavailable</html>");
        assertNull(start());

        // A newer one brings the prompt with its version, whose button opens its link.
        server.release(1678, "6.2.7", "http://127.0.0.1:9/new.apk");
        AlertDialog prompt = (AlertDialog) start();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("6.2.7"));
        // Earlier starts are cleared, so the next started activity is the one the button opens.
        shadowOf(app).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/new.apk", view.getDataString());
    }

    /** Starts the app from the launcher, waits until its update check is over and returns the dialog shown, if any. */
    private Dialog start() throws InterruptedException {
        int asked = server.asked.get();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Up to 300 rounds of 50 ms, 15 s: until the server has been asked again and no thread
        // runs the check any more.
        for (int i = 0; i < 300 && (server.asked.get() == asked || checking()); i++) {
            Thread.sleep(50);
        }
        // Fails if the server was never asked or the check was still running at the end.
        assertTrue(server.asked.get() > asked && !checking());
        // Runs what the check posted to the main looper before the dialog is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown == null) {
            // Without a dialog the screen is taken to its end here, before any later start in the
            // same test.
            controller.pause().stop().destroy();
        }
        return shown;
    }

    /** Whether a thread still runs the update check, which the screen starts on a thread of its own. */
    private static boolean checking() {
        // Any live thread with a PreUpdateTask frame on its stack counts as checking.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(PreUpdateTask.class.getName())));
    }
}
