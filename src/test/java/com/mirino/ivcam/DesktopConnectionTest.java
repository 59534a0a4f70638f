package com.mirino.ivcam;

import static com.mirino.ivcam.VideoStreamTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import desktop.DesktopStandIn;
import unnamed.AppController;
import unnamed.CameraStreamer;
import unnamed.TcpClient;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class DesktopConnectionTest {
    private Context app;
    private DesktopStandIn desktop;

    @Before
    public void pointTheNetworkAtThisMachine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone's camera and encoder, so that a connection starts the stream.
        VideoStreamTest.phoneHost(app).close();
        // nanoTime % 100000 gives a name from 0 to 99999 that differs between runs.
        desktop = new DesktopStandIn("Desktop-" + System.nanoTime() % 100000, "SERIAL-7", 0, true);
    }

    @After
    public void stopTheDesktop() throws Exception {
        desktop.close();
    }

    private static void idle() {
        // The capture thread idles first so that anything it posts to the main thread is already
        // queued when the main looper runs.
        shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Taps the search picture and picks the row with this label in the host picker. */
    private static void pick(MainActivity activity, String label) {
        activity.scanView.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.host_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** Opens the address form from the host picker. */
    private static Dialog openAddressForm(MainActivity activity) {
        activity.scanView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.host_enter).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void typeAndConnect(Dialog form, String address) {
        ((TextView) form.findViewById(R.id.host_address)).setText(address);
        form.findViewById(R.id.host_connect).performClick();
    }

    /** The stream started for the count-th time: its session header and info packet arrived. */
    private void streamed(int count) throws Exception {
        // The counts add up over the test, so the count-th stream needs at least count headers and
        // at least count info packets.
        waitFor(() -> desktop.reports("header").size() >= count
                && desktop.reports("packet").stream().filter(p -> p.type() == 0x10).count() >= count);
    }

    private void dropAndWait(TcpClient client) throws Exception {
        desktop.drop();
        // The test waits until the client has seen the drop, so the next step starts from a
        // disconnected client.
        waitFor(() -> !client.connected.get());
    }

    @Test
    public void findsTheDesktopAndConnectsByPickAddressHistoryAndServerSocket() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        AppController state = AppController.instance;
        TcpClient client = state.tcpClient;
        // USB ports step by two from 6149: port 6151 gives (6151 - 6149) / 2 + 1 = 2, so the label
        // is "USB 2".
        String usbLabel = "USB " + ((desktop.usbPort() - 6149) / 2 + 1);

        // The discovery probe and the USB port poll both find the desktop; the screen shows it.
        waitFor(() -> Arrays.asList(state.getDeviceNames()).containsAll(Arrays.asList(desktop.id, usbLabel)));
        assertEquals(2, activity.scanView.status);
        assertNotEquals(app.getString(R.string.main_searching), activity.titleView.getText().toString());
        // A reply whose port is no number is passed over, and the next reply is still heard.
        try (DatagramSocket replier = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Both replies go from one socket to the scanner's port; "none" stands where the port
            // number belongs.
            for (String reply : new String[] {"a:none;Broken;1", "a:5;Other;1"}) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                replier.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), state.discovery.scanner.socket.getLocalPort()));
            }
        }
        waitFor(() -> Arrays.asList(state.getDeviceNames()).contains("Other"));

        // Picked from the list (msg 130 by index): the handshake gives the desktop's serial and
        // port, the stream starts and the title names the desktop.
        pick(activity, desktop.id);
        streamed(1);
        assertEquals("SERIAL-7", client.serialNumber);
        assertEquals(desktop.tcpPort(), client.remotePort);
        assertEquals(0x11, desktop.reports("hello").get(0).type());
        assertEquals(desktop.id, activity.titleView.getText().toString());

        // The desktop goes away and the app connects to it again (msg 59).
        dropAndWait(client);
        // The capture looper is run forward by the reconnect delay, so the delayed reconnect fires
        // without waiting in real time.
        shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idleFor(Duration.ofMillis(TcpClient.RECONNECT_DELAY_MS));
        streamed(2);

        // A typed address: a malformed one is refused and the form stays, a good one connects.
        dropAndWait(client);
        Dialog form = openAddressForm(activity);
        // 300 is above 255, so this cannot be an IPv4 address.
        typeAndConnect(form, "300.1.2.3:" + desktop.tcpPort());
        assertTrue(form.isShowing());
        typeAndConnect(form, "127.0.0.1:" + desktop.tcpPort());
        assertFalse(form.isShowing());
        streamed(3);
        assertEquals("127.0.0.1", activity.titleView.getText().toString());

        // The desktop was saved to the history, which a new start of the app loads and offers.
        JSONObject saved = new JSONArray(state.prefs.getString("pre_history", "[]")).getJSONObject(0);
        assertEquals("127.0.0.1", saved.getString("address"));
        assertEquals(desktop.tcpPort(), saved.getInt("port"));
        // The old screen is destroyed, the link dropped and the found list cleared, so the pick
        // below can come only from the history that onCreate loads.
        controller.pause().stop().destroy();
        dropAndWait(client);
        state.deviceList.items.clear();
        ((Application) app).onCreate();
        activity = launch().get();
        pick(activity, app.getString(R.string.host_saved, desktop.id));
        streamed(4);

        // A desktop that connects to the phone's server socket (msg 60) gets the same handshake.
        dropAndWait(client);
        // This time the desktop dials the phone's listening port.
        desktop.connectTo(state.discovery.acceptor.serverSocket.getLocalPort());
        streamed(5);
    }
}
