package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.R;

/**
 * Posted on the main screen's UI thread (kind 5) when the update check found a newer version:
 * offers to open the download address the server gave.
 */
public final class UpdatePromptTask implements Runnable {
    public final byte kind;
    public final MainActivity activity;
    public final String version;
    public final String url;

    public UpdatePromptTask(MainActivity activity, String version, String url, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.version = version;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // A dialog needs a live window, so nothing is shown while the screen is paused or
        // finishing.
        if (!activity.isResumed || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, this.version))
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    try {
                        // If no app handles the address, startActivity throws; the exception is
                        // swallowed, so the tap then does nothing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
                    } catch (Exception ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
