package com.mirino.ivcam;

import static com.mirino.ivcam.VideoStreamTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;
import java.util.List;

import desktop.DesktopStandIn;
import unnamed.AppController;
import unnamed.CameraStreamer;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private static Notification shown(Context context) {
        // Id 1 is the same id the service uses in the foreground notification, checked below.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null", so a comparison is false instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void leavingTheMainScreenHandsTheSearchToTheServiceAndItsActions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VideoStreamTest.loopback(app).commit();
        try (DesktopStandIn office = new DesktopStandIn("Office", "SERIAL-1", 0, false);
             DesktopStandIn studio = new DesktopStandIn("Studio", "SERIAL-2", 0, false)) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
            AppController state = AppController.instance;
            List<String> both = Arrays.asList("Office", "Studio");
            waitFor(() -> Arrays.asList(state.getDeviceNames()).containsAll(both));

            // The screen leaves the foreground while searching: the host starts the service it asked
            // for, which goes to the foreground and becomes the capture thread's listener.
            screen.pause().stop();
            // Robolectric only records the start, so the service is built here with the intent
            // that was recorded.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("start", start.getAction());
            // Each command takes the next start id, from 1 up to 5.
            ServiceController<MediaService> host = Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1);
            MediaService service = host.get();
            ShadowService shadow = shadowOf(service);
            waitFor(() -> CameraStreamer.instance.listener == service.messageTask);
            assertNotNull(shadow.getLastForegroundNotification());
            assertEquals(1, shadow.getLastForegroundNotificationId());
            // Its notification names a channel the app registered at its start.
            String channel = shadow.getLastForegroundNotification().getChannelId();
            assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));

            // The service's attachment restarts the search; what it finds refreshes the notification:
            // two desktops found, the current one named.
            String found = app.getString(R.string.search_camera_found_multi, 2);
            waitFor(() -> found.equals(text(shown(service), NotificationCompat.EXTRA_TITLE)));
            String first = text(shown(service), NotificationCompat.EXTRA_TEXT);
            assertTrue(both.contains(first));

            // "next" names the other desktop; "play" connects to it.
            host.withIntent(new Intent(app, MediaService.class).setAction("next")).startCommand(0, 2);
            // The command runs synchronously, so the notification can be read straight after it.
            String second = text(shown(service), NotificationCompat.EXTRA_TEXT);
            assertTrue(both.contains(second) && !first.equals(second));
            DesktopStandIn chosen = "Office".equals(second) ? office : studio;
            host.withIntent(new Intent(app, MediaService.class).setAction("play")).startCommand(0, 3);
            waitFor(() -> state.tcpClient.connected.get() && chosen.reports("hello").size() == 1);
            // Only the chosen desktop may have had a handshake.
            assertTrue((chosen == office ? studio : office).reports("hello").isEmpty());

            // "stop" drops the connection and searches again; "quit" ends the service.
            host.withIntent(new Intent(app, MediaService.class).setAction("stop")).startCommand(0, 4);
            waitFor(() -> !state.tcpClient.connected.get() && chosen.reports("closed").size() == 1);
            host.withIntent(new Intent(app, MediaService.class).setAction("quit")).startCommand(0, 5);
            assertTrue(shadow.isForegroundStopped());
            assertTrue(shadow.isStoppedBySelf());
        }
    }
}
