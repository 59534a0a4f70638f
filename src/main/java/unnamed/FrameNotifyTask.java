package unnamed;

import android.widget.Toast;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.R;

/**
 * Posted by the capture thread when the preview draws, at most every 20 s: shows the preview hint,
 * and counts it, so it appears only a few times.
 */
public final class FrameNotifyTask implements Runnable {
    public final MessageHandlerTask listener;
    public final long time;

    public FrameNotifyTask(MessageHandlerTask listener, long time) {
        this.listener = listener;
        this.time = time;
    }

    @Override
    public final void run() {
        // Only kind 0 listeners post this task, so the owner is the main activity.
        MainActivity activity = (MainActivity) this.listener.owner;
        // A notice that a newer one has replaced is dropped.
        if (activity.isResumed && activity.lastFrameNotice == this.time && activity.frameNoticeCount < MainActivity.FRAME_NOTICE_LIMIT) {
            // The count rises only when the hint is shown, so hidden or replaced notices do not
            // use up the limit.
            activity.frameNoticeCount++;
            Toast.makeText(activity.getApplicationContext(), R.string.preview_hint, Toast.LENGTH_LONG).show();
        }
    }
}
