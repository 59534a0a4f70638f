package unnamed;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Dismiss listener of the "paid feature" dialog (kind 4). The rejected preference already kept
 * its old value, so closing the dialog only leaves a trace in the log.
 */
public final class SimpleDialogListener implements DialogInterface.OnDismissListener {
    public final byte kind;

    public SimpleDialogListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Logged under the settings screen's tag, whichever way the dialog was dismissed.
        Log.d("SettingsActivity", "Paid feature dialog closed");
    }
}
