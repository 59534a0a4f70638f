package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.PayActivity;

/**
 * The buttons of the main screen's trial notice (PreUpdateTask mode 2). Kind 1 is its OK button,
 * which opens the purchase screen; kind 2 is its dismiss listener, which redraws the search state
 * when no stream runs.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    public final byte kind;
    public final MainActivity activity;

    public DialogActionListener(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 2 also receives clicks but ignores them.
        if (this.kind == 1) {
            activity.startActivity(new Intent(activity, PayActivity.class));
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Redraws only when the screen is in front and no stream runs, so a running stream's
        // display is left as it is.
        if (this.kind == 2 && activity.isResumed && !activity.cameraHolder.isRunning.get()) {
            activity.resetScanState();
        }
    }
}
