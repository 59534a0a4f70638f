package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirino.ivcam.ScanView;

/**
 * Drives the search animation of a ScanView on the main thread. Message 1 redraws the view and,
 * while it is searching (status 1), queues the next frame. A view that is paused or not ready to
 * draw keeps a restart pending instead.
 */
public final class ScanHandler extends Handler {
    // About 30 frames a second.
    public static final long FRAME_DELAY_MS = 33L;

    public final ScanView view;

    public ScanHandler(ScanView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        ScanView view = this.view;
        // No next frame is queued here, so the loop stops. restartPending records that message 1
        // has to be sent again.
        if (!view.scanResume || !view.renderReady) {
            view.restartPending = true;
            return;
        }
        view.invalidate();
        // The next frame is queued only while searching. Any other status ends the loop after this
        // redraw.
        if (view.status == 1) {
            sendMessageDelayed(obtainMessage(1), FRAME_DELAY_MS);
        }
    }
}
