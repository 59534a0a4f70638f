package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mirino.ivcam.R;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app-state singleton. LocaleApp fills it from the preferences at start; it holds the stream
 * settings, the saved camera parameters, the licence, trial and purchase state and the connection
 * to the desktop.
 */
public final class AppController {
    // Video size presets by the index stored in "pre_video_size". Indices above 1 are paid, and
    // above 7 the fps and quality are forced to index 1.
    public static final short[] VIDEO_WIDTHS = {320, 640, 640, 960, 1280, 1280, 1920, 2560, 3840};
    /**
     * Heights pair with the widths by index; index 6 is 1920x1080.
     */
    public static final short[] VIDEO_HEIGHTS = {240, 360, 480, 540, 720, 960, 1080, 1440, 2160};
    // Frame rates by the index stored in "pre_video_fps"; index 3 is the fallback when a high
    // speed session fails. Rates above 30 are paid.
    public static final short[] VIDEO_FPS = {10, 15, 25, 30, 50, 60, 120, 240};
    // "pre_video_quality" holds the encoder quality index 0..2 itself; 2 is paid.
    public static final int QUALITY_COUNT = 3;

    // Created after the presets above, which its constructor uses
    public static final AppController instance = new AppController();

    /**
     * Null until filled at start; flushState, persist and restartSearch check for that.
     */
    public SharedPreferences prefs;
    public ActivationManager activation;
    public final StreamSettings settings = new StreamSettings();
    public final CameraParams cameraParams = new CameraParams();
    public String cameraName;
    /**
     * While null, no timeout or idle timer is set or removed.
     */
    public Handler handler;

    // Licence state: 0 unlicensed, 1 licensed, 4 licensed with the limited feature set
    public final AtomicInteger featureState = new AtomicInteger(0);
    // Purchase tier written by billing to "pre_phone": 0 none, 1 basic, 2 premium, 3 full
    public final AtomicInteger subscriptionLevel = new AtomicInteger(0);
    // Trial counter "pre_trial": one step for each unlicensed stream of three minutes or more
    public final AtomicInteger tel = new AtomicInteger(0);
    // Base of the trial cap: counting stops, and the trial has run out, 30 steps past the larger
    // of it and 30
    public int trialLimit = 0;
    public long lastTrialCheck = 0;
    // True only when the APK is signed with the vendor's certificate
    public boolean signatureValid = false;

    public final AtomicBoolean pcEnabled = new AtomicBoolean(false);
    public String language = "-1";
    public boolean displayNight = false;
    public boolean thirdsRule = false;
    public boolean enhanceEnabled = false;
    public int encoderProfile = -1, encoderLevel = -1;

    // "pre_auto_connect"; reconnectEnabled arms the reconnect to the last host and is cleared
    // when auto-connect is turned off
    public boolean autoConnect = true;
    public final AtomicBoolean reconnectEnabled = new AtomicBoolean(false);

    /**
     * Set by resume, cleared by the idle timer and by prepareStop.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    public volatile boolean busy = false;
    public volatile boolean pipelineReleased = false;
    public volatile boolean suspended = false;
    public volatile boolean shutdown = false;

    public ConfigListener listener;
    public PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void onChanged() {
            // The discovery state changed: let the streamer refresh the scan status
            MessageDispatchHandler capture = CameraStreamer.instance.captureHandler;
            if (capture != null) {
                capture.obtainMessage(57).sendToTarget();
            }
        }
    };

    // A connection that has not started streaming when this runs is dropped
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A stream started in the meantime keeps the connection.
            if (!CameraStreamer.instance.isRunning.get()) {
                disconnect();
            }
        }
    };
    // Runs after a while without a stream: no new session starts until resume()
    public final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CameraStreamer.instance.isRunning.get()) {
                setActive(false);
            }
        }
    };

    // Connection and discovery state (see the section at the end)
    public final TcpClient tcpClient = new TcpClient();
    public final AtomicBoolean connecting = new AtomicBoolean(false);
    public boolean sessionActive = false;
    public boolean pendingSave = false;
    public int pendingMode = 0;
    public String lastSerial = null;
    public String lastAddress = "";
    public int lastPort = 0;
    // The history of desktops connected to ("pre_history")
    public final DeviceList deviceList = new DeviceList();
    // The USB port poll; its desktops follow the network ones in the device list
    public final DeviceList usbDevices = new DeviceList();
    // The desktops that answered the network discovery
    public final List<DeviceEntry> deviceEntries = new ArrayList<>();
    public final Beacon beacon = new Beacon();
    public final DiscoveryManager discovery = new DiscoveryManager(this);
    // The answers to the discovery probe arrive at the beacon
    public final DiscoveryListener discoveryListener = beacon;

    /**
     * All three defaults sit at the free limit (640x360, 30 fps, quality 1), so the licence check
     * is never reached during construction.
     */
    public AppController() {
        setVideoSize(1);
        setVideoFps(3);
        setVideoQuality(1);
    }

    /**
     * Capitalises the first letter of a manufacturer or model name, e.g. "samsung" gives "Samsung".
     */
    public static String formatDeviceName(String name) {
        // A null or empty name gives "".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        char first = name.charAt(0);
        // A name that starts with a capital, or with a character that has no capital, comes back
        // as it is.
        if (Character.isUpperCase(first)) {
            return name;
        }
        return Character.toUpperCase(first) + name.substring(1);
    }

    /**
     * Finishes the activity and starts its own intent again, so it is rebuilt in the current state.
     */
    public static void refreshActivity(Activity activity) {
        Intent intent = activity.getIntent();
        // Limits the restarted intent to this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.finish();
        activity.startActivity(intent);
    }

    // ------------------ licence, trial and purchase ------------------

    public final void setFeatureState(int state) {
        featureState.set(state);
    }

    /**
     * True with a verified licence (feature state 1 or 4) or a purchase. A limited licence still
     * counts here; the stream treats it as unlicensed by itself.
     */
    public final boolean isLicensed() {
        // Any purchase counts as licensed whatever the feature state; without one, any positive
        // feature state counts.
        return (subscriptionLevel.get() > 0 ? 2 : featureState.get()) > 0;
    }

    /** The trial cap: counting stops, and the trial has run out, past it. */
    public final int trialCap() {
        // trialLimit 0 or 20 gives 60; trialLimit 50 gives 80.
        return Math.max(trialLimit, 30) + 30;
    }

    /**
     * True when the paid settings are locked: without a licence or purchase, or with the limited
     * licence alone.
     */
    public final boolean isLimited() {
        // With a purchase nothing is locked; with feature state 4 and no purchase, the paid
        // settings stay locked.
        return !isLicensed() || (subscriptionLevel.get() <= 0 && featureState.get() == 4);
    }

    /**
     * Saved manual camera parameters and the camera ranges sent to the desktop need the full
     * feature set.
     */
    public final boolean canUseCamera() {
        return !isLimited();
    }

    /**
     * Called at start for a limited user once the trial counter is loaded. The cap stays where
     * trialLimit puts it: moved up to the stored counter, it would renew the trial at every start.
     */
    public final void updateTrial() {
    }

    // ------------------ stream settings ------------------

    public final void setVideoSize(int index) {
        // Out-of-range indices are clamped: 20 gives 3840x2160, and -1 gives 320x240.
        int i = Math.max(0, Math.min(index, VIDEO_WIDTHS.length - 1));
        settings.width = VIDEO_WIDTHS[i];
        settings.height = VIDEO_HEIGHTS[i];
    }

    /**
     * Returns false, changing nothing, when the rate needs the paid features the user lacks.
     */
    public final boolean setVideoFps(int index) {
        int i = Math.max(0, Math.min(index, VIDEO_FPS.length - 1));
        // For a limited user, index 4 (50 fps) returns false and the frame rate stays as it was.
        if (VIDEO_FPS[i] > 30 && isLimited()) {
            return false;
        }
        settings.frameRate = VIDEO_FPS[i];
        return true;
    }

    /**
     * After the camera session was lost at 50 fps or more, the frame rate falls back to index 3,
     * also saved as the string "3" under pre_video_fps, and the user sees a long toast. True when
     * it fell back.
     */
    public final boolean fallBackFromHighSpeed(Context context) {
        // Only rates of 50 and up fall back; 30 fps or less is left alone.
        if (settings.frameRate < 50) {
            return false;
        }
        // Index 3 is 30 fps, under the paid limit, so this always succeeds.
        setVideoFps(3);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pre_video_fps", String.valueOf(3));
        editor.apply();
        // The application context lets the toast outlive the screen that caused it.
        Toast.makeText(context.getApplicationContext(), R.string.error_high_speed, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Returns false, changing nothing, when the quality needs the paid features the user lacks.
     */
    public final boolean setVideoQuality(int index) {
        // Clamped first: 5 becomes 2, which a limited user is refused.
        int i = Math.max(0, Math.min(index, QUALITY_COUNT - 1));
        if (i > 1 && isLimited()) {
            return false;
        }
        settings.quality = i;
        return true;
    }

    public final void applyRotation(int rotation) {
        settings.rotation = rotation;
    }

    /**
     * A changed video setting takes effect in a new session: while connected, the next stop
     * reconnects to the last host in the given mode.
     */
    public final void updateMode(int mode) {
        // While not connected nothing is marked, since the next session reads the setting anyway.
        if (tcpClient.connected.get()) {
            pendingMode = mode;
            pendingSave = true;
        }
    }

    // ------------------ run state ------------------

    public final boolean isActive() {
        return active.get();
    }

    public final void setActive(boolean value) {
        active.set(value);
    }

    /**
     * A screen or the service is attached again: streaming may start, also after the desktop
     * suspended it, and the search for desktops begins.
     */
    public final void resume() {
        suspended = false;
        shutdown = false;
        setActive(true);
        restartSearch();
    }

    public final void setBusy(boolean value) {
        busy = value;
    }

    /**
     * The capture thread reports true once the pipeline has been torn down.
     */
    public final void setPipelineReleased(boolean released) {
        pipelineReleased = released;
    }

    /**
     * A connection starts the preview on the main screen unless auto-connect is off or the desktop
     * suspended streaming.
     */
    public final boolean isAutoPreview() {
        return autoConnect && !suspended;
    }

    public final boolean isLocalNetworkGranted(Context context) {
        // Below API level 37 this permission is not checked and counts as granted.
        return Build.VERSION.SDK_INT < 37
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_LOCAL_NETWORK") == PackageManager.PERMISSION_GRANTED;
    }

    public final int getScanStatus() {
        return getDeviceCount();
    }

    /**
     * Before a stop: no new session starts and no reconnect follows; quitting also marks shutdown.
     */
    public final void prepareStop(boolean quit) {
        setActive(false);
        pendingSave = false;
        if (quit) {
            shutdown = true;
        }
    }

    /**
     * After the pipeline stopped: drops the connection and, when quitting, the pending timers.
     */
    public final void release(boolean quit) {
        disconnect();
        // Without quitting, the timers stay set.
        if (quit && handler != null) {
            handler.removeCallbacks(idleRunnable);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    // ------------------ persistence ------------------

    /**
     * Saves the last host, so the reconnect at the next start can use it.
     */
    public final void flushState() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // A null address is saved as "".
            editor.putString("pre_connected_ip", lastAddress != null ? lastAddress : "");
            editor.putInt("pre_connected_port", lastPort);
            editor.apply();
        }
    }

    public final boolean hasChanged() {
        return deviceList.dirty;
    }

    public final void persist() {
        if (prefs != null) {
            deviceList.save(prefs);
        }
    }

    // ------------------ connection and discovery ------------------

    /** A connection that has not started streaming this long after connecting is dropped. */
    public static final long CONNECT_TIMEOUT_MS = 60000L;

    /**
     * Connects to the desktop at host:port and does the handshake (on the capture thread). With
     * remember the desktop is saved in the history under label. auto marks a reconnect the user
     * did not ask for: when it fails, reconnecting stays off until a connection succeeds.
     */
    public final boolean connectTo(int port, String label, String host, boolean remember, boolean auto) {
        return open(port, label, host, remember, auto, null);
    }

    /**
     * Connects again to the desktop of an earlier session, which must still answer with the same
     * serial; the new session gets the given pending mode.
     */
    public final boolean reconnect(String address, String serial, int port, int mode, boolean remember) {
        if (!open(port, null, address, remember, true, serial)) {
            return false;
        }
        pendingMode = mode;
        return true;
    }

    private boolean open(int port, String label, String host, boolean remember, boolean auto, String serial) {
        // Refused for an empty host, a non-positive port, an open connection, or a connect already
        // under way. This return is outside the try, so a refused call never clears the flag the
        // running connect holds.
        if (TextUtils.isEmpty(host) || port <= 0 || tcpClient.connected.get() || !connecting.compareAndSet(false, true)) {
            return false;
        }
        boolean opened = false;
        try {
            prepareConnect();
            TcpClient client = tcpClient;
            if (client.connect(host, port)) {
                // The handshake answered, but with another serial than the earlier session.
                if (serial != null && !serial.equals(client.serialNumber)) {
                    // Another desktop answers there now.
                    client.disconnect(false);
                } else {
                    opened = true;
                }
            }
            if (!opened) {
                // A failed automatic reconnect turns reconnecting off until a later connection
                // arms it again.
                if (auto) {
                    reconnectEnabled.set(false);
                }
                return false;
            }
            // Fresh session state, with no mode pending from before.
            sessionActive = false;
            pendingMode = 0;
            lastSerial = client.serialNumber;
            lastAddress = host;
            // The port saved is the one the client reports, which is used for the reconnect.
            lastPort = client.remotePort;
            // The history is saved only when the desktop was added to it.
            if (remember && deviceList.add(port, label, host)) {
                deviceList.dirty = true;
                persist();
            }
            notifyConnected();
            // The stream starts on this connection as on one the desktop opened (msg 56 true).
            CameraStreamer.instance.captureHandler.obtainMessage(56, Boolean.TRUE).sendToTarget();
            return true;
        } finally {
            // Runs on every path once this call holds the flag, including a failed connect.
            connecting.set(false);
        }
    }

    /**
     * Connects to the desktop at this place in the device list: the ones found on the network,
     * then the USB ones. Desktops on the network are saved in the history.
     */
    public final boolean selectDevice(int index) {
        DeviceEntry entry = usbDevices.find(index);
        boolean usb = entry != null;
        if (entry == null) {
            synchronized (deviceEntries) {
                // An index past both lists returns false.
                if (index < 0 || index >= deviceEntries.size()) {
                    return false;
                }
                entry = deviceEntries.get(index);
            }
        }
        // Only desktops found on the network are saved in the history.
        return connectTo(entry.port, entry.label, entry.address, !usb, false);
    }

    /**
     * Before a connection: the pending drop is off and the TCP client forgets the last session.
     */
    public final void prepareConnect() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        tcpClient.reset(CameraStreamer.instance);
    }

    /**
     * After a handshake: the host is saved for the reconnect, the USB poll pauses, the command
     * reader starts (msg 48 true) and the screen shows the connection. Unless a stream starts in
     * time, the connection is dropped again.
     */
    public final void notifyConnected() {
        TcpClient client = tcpClient;
        // The reconnect to this host is armed only while auto-connect is on.
        reconnectEnabled.set(autoConnect);
        client.reconnectEnabled = autoConnect;
        // The host is saved only with an address and a positive port.
        if (!TextUtils.isEmpty(lastAddress) && lastPort > 0) {
            flushState();
        }
        usbDevices.setMode(1);
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            // The timeout is removed and set again, so each connection gets the full 60 s.
            handler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT_MS);
        }
        ConfigListener streamerLink = client.link;
        streamerLink.streamer.captureHandler.obtainMessage(48, Boolean.TRUE).sendToTarget();
        streamerLink.notifyChanged(true);
    }

    /**
     * Drops a socket a desktop opened to the phone that no session took over; otherwise drops the
     * connection, unless a stream is running on it.
     */
    public final void disconnect() {
        SocketAcceptor acceptor = discovery.acceptor;
        Socket pending = acceptor.clientSocket;
        // A socket the desktop opened that no session uses is dropped alone, and the connection
        // stays.
        if (pending != null && pending != tcpClient.socket) {
            acceptor.dropClient();
            return;
        }
        acceptor.clientSocket = null;
        // A running stream keeps the connection and the paused USB poll.
        if (!CameraStreamer.instance.isRunning.get()) {
            tcpClient.disconnect(true);
            usbDevices.setMode(0);
        }
    }

    /**
     * Searches again from scratch: the found desktops are forgotten, the network discovery probes
     * at once (starting it, the server socket and its announcement if needed), and the USB poll
     * starts over unless connected.
     */
    public final void restartSearch() {
        synchronized (deviceEntries) {
            // Other threads read this list under the same lock.
            deviceEntries.clear();
        }
        usbDevices.listener = listener;
        // The name announced to desktops falls back to the phone's model.
        String name = prefs != null ? prefs.getString("pre_display_name", Build.MODEL) : Build.MODEL;
        discovery.start(beacon.payload(), name);
        usbDevices.setMode(tcpClient.connected.get() ? 1 : 0);
        previewCallback.onChanged();
    }

    /** The names of the desktops in the device list: found on the network, then over USB. */
    public final CharSequence[] getDeviceNames() {
        List<CharSequence> names = new ArrayList<>();
        synchronized (deviceEntries) {
            for (DeviceEntry entry : deviceEntries) {
                // A desktop without a label shows its address.
                names.add(!TextUtils.isEmpty(entry.label) ? entry.label : entry.address);
            }
        }
        names.addAll(usbDevices.usbNames());
        return names.toArray(new CharSequence[0]);
    }

    public final int getDeviceCount() {
        int count;
        synchronized (deviceEntries) {
            count = deviceEntries.size();
        }
        synchronized (usbDevices.devices) {
            return count + usbDevices.devices.size();
        }
    }
}
