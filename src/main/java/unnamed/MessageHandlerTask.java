package unnamed;

import android.os.Handler;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.MediaService;

/**
 * The listener the capture thread reports to. Kind 0 has a MainActivity owner and gets every report
 * on the activity's UI thread; any other kind has a MediaService owner, whose notification follows
 * the reports on the service's main looper. The capture thread calls these methods on its own
 * thread.
 */
public final class MessageHandlerTask {
    /**
     * The owner is a MainActivity for kind 0 and a MediaService otherwise. The methods cast by
     * kind, so a mismatched owner throws.
     */
    public final Object owner;
    public final byte kind;
    // The device name last shown by showTitle; the service keeps it in its notification.
    public volatile String title;

    public MessageHandlerTask(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Running true means streaming is on (a newly attached listener learns it at once); false
     * means the camera could not be opened.
     */
    public final void onRunningChanged(boolean running) {
        switch (this.kind) {
            case 0:
                // Mode 3 refreshes the controls for the running session; the default mode puts
                // the screen back into searching.
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, running ? (byte) 3 : (byte) 9));
                return;
            default:
                // When the camera fails, the notification shows no device name.
                postNotification(running ? this.title : null, running);
        }
    }

    /**
     * The stream was stopped and the camera closed.
     */
    public final void onStopped() {
        // The title is cleared first, so no later notification shows a stale name.
        this.title = null;
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, (byte) 9));
                return;
            default:
                postNotification(null, false);
        }
    }

    /**
     * The last host was reconnected to.
     */
    public final void onConnected() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, (byte) 8));
                return;
            default:
                // The host is connected, but nothing is playing yet.
                postNotification(this.title, false);
        }
    }

    /**
     * The desktop sent an event (command 34); the controls are redrawn from the current state.
     */
    public final void onRemoteEvent() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, (byte) 3));
                return;
            default:
                postNotification(this.title, CameraStreamer.instance.isRunning.get());
        }
    }

    /**
     * A point, as fractions of the frame's width and height, to focus on. It arrives on the capture
     * thread, which owns the camera session, so it is applied there for both kinds.
     */
    public final void onPoint(float x, float y) {
        CameraStreamer.instance.onTapFocus(x, y, 0);
    }

    /**
     * Sent only while not streaming: true asks to start, false to drop an open camera.
     */
    public final void onRemoteToggle(boolean on) {
        switch (this.kind) {
            case 0:
                // Mode 1 starts the preview (when auto preview and permissions allow); mode 0
                // cancels a capture whose camera is open.
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, on ? (byte) 1 : (byte) 0));
                return;
            default:
                // A service acts only on a request to start; a request to drop the camera is
                // ignored here. Message 32 carries the application context, not the service.
                if (on) {
                    MediaService service = (MediaService) this.owner;
                    CameraStreamer.instance.captureHandler.obtainMessage(32, service.getApplicationContext()).sendToTarget();
                }
        }
    }

    /**
     * The name of the device being connected to.
     */
    public final void showTitle(String title) {
        this.title = title;
        switch (this.kind) {
            case 0:
                final MainActivity activity = (MainActivity) this.owner;
                // The lambda captures the parameter, not the field, so a later showTitle cannot
                // change what this post shows.
                activity.runOnUiThread(() -> activity.showTitle(title));
                return;
            default:
                // The notification shows not playing until onRunningChanged or onRecordingChanged
                // reports otherwise.
                postNotification(title, false);
        }
    }

    /**
     * The device selection changed.
     */
    public final void refreshUi() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, (byte) 8));
                return;
            default:
                postNotification(this.title, CameraStreamer.instance.isRunning.get());
        }
    }

    /**
     * The stream's media started (or ended) going out.
     */
    public final void onRecordingChanged(boolean recording) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).runOnUiThread(new MainActivityAction(this, (byte) 3));
                return;
            default:
                postNotification(this.title, recording);
        }
    }

    private void postNotification(final String text, final boolean playing) {
        final MediaService service = (MediaService) this.owner;
        // The update runs on the service's main looper, never on the capture thread that called
        // here.
        new Handler(service.getMainLooper()).post(() -> service.updateNotification(text, playing));
    }
}
