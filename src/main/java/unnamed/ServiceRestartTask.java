package unnamed;

import android.widget.Toast;

import com.mirino.ivcam.MediaService;
import com.mirino.ivcam.R;

/**
 * Posted on MediaService's main looper (kind 0) when no video encoder could be set up while the
 * service is the listener. The service counterpart of MainActivityAction mode 7: the user sees
 * why, the notification goes back to its idle state and the search for desktops starts again.
 */
public final class ServiceRestartTask implements Runnable {
    public final MediaService service;
    public final byte kind;

    public ServiceRestartTask(MediaService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // One try covers all three steps, so an exception from the toast also skips the
            // notification reset and the new search.
            Toast.makeText(service.getApplicationContext(), service.getString(R.string.encode_unsupported), Toast.LENGTH_LONG).show();
            service.updateNotification(null, false);
            AppController.instance.restartSearch();
        } catch (Exception ignored) {
        }
    }
}
