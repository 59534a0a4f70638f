package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The OK button of the purchase screen's "store unavailable" notice (DispatchRunnable kind 19):
 * kind 1 closes the screen, since nothing can be bought without the store.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final byte kind;
    public final Activity activity;

    public DialogClickListener(Activity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A screen that is already closing is not finished a second time.
        if (this.kind == 1 && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
