package unnamed;

import android.widget.Toast;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.R;

/**
 * A value for the main screen, posted on its UI thread by the capture thread for a kind 0 listener.
 * Kinds 0, 1, 2 and 4 apply a lock mode the desktop asked for (white balance, exposure, focus, all
 * three) the way a service listener applies it directly, 3 shows the stream quality, 5 tells of a
 * mirror change and 6 of a rotation change.
 */
public final class ListenerIntTask implements Runnable {
    public final byte kind;
    public final MessageHandlerTask listener;
    public final int value;

    public ListenerIntTask(MessageHandlerTask listener, int value, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only kind 0 listeners post this task, so the owner is always the main activity.
        MainActivity activity = (MainActivity) this.listener.owner;
        CameraStreamer streamer = CameraStreamer.instance;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 4:
                // Like the service path, the mode is applied only while streaming.
                if (streamer.isRunning.get()) {
                    if (this.kind == 0) {
                        streamer.setWhiteBalanceMode(this.value);
                    } else if (this.kind == 1) {
                        streamer.setExposureMode(this.value);
                    } else if (this.kind == 2) {
                        streamer.setFocusMode(this.value);
                    } else {
                        streamer.setAutoModes(this.value);
                    }
                }
                // The lock text is refreshed while the activity is resumed, whether or not the
                // mode was applied.
                if (activity.isResumed) {
                    activity.updateAeAfLockText();
                }
                return;
            // Unlike the other kinds, the quality is shown even while the activity is paused.
            case 3:
                // 0 low, 1 medium, 2 high.
                activity.showQuality(this.value);
                return;
            case 5:
                if (activity.isResumed) {
                    Toast.makeText(activity.getApplicationContext(), this.value != 0 ? R.string.mirror_on : R.string.mirror_off, Toast.LENGTH_SHORT).show();
                }
                return;
            // Kind 6 and any other kind not listed land here.
            default:
                // The rotated stream may change the shape of the preview box.
                if (activity.isResumed) {
                    activity.updateControls();
                }
        }
    }
}
