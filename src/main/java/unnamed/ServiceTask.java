package unnamed;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.mirino.ivcam.MediaService;
import com.mirino.ivcam.R;

/**
 * Posted on MediaService's main looper (kind 1) after the camera session was lost while the
 * service is the listener; the store is already marked inactive. The service counterpart of
 * MainActivityAction mode 4: the stream is stopped as the notification's stop action does, a
 * high-speed frame rate (50 fps or more) falls back to fps index 3, and the notification goes back
 * to searching.
 */
public final class ServiceTask implements Runnable {
    public final MediaService service;
    public final byte kind;

    public ServiceTask(MediaService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            AppController store = AppController.instance;
            store.prepareStop(false);
            CameraStreamer.instance.stopPipeline();
            if (store.settings.frameRate >= 50) {
                store.setVideoFps(3);
                SharedPreferences.Editor editor = store.prefs.edit();
                editor.putString("pre_video_fps", String.valueOf(3));
                editor.apply();
                Toast.makeText(service.getApplicationContext(), R.string.error_high_speed, Toast.LENGTH_LONG).show();
            }
            service.updateNotification(null, false);
            store.restartSearch();
        } catch (Exception ignored) {
        }
    }
}
