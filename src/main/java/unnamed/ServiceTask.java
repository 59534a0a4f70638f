package unnamed;

import com.mirino.ivcam.MediaService;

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
            // Same steps as the notification's stop action, then the high-speed fallback. An
            // exception at any step skips the rest, including restartSearch.
            store.prepareStop(false);
            CameraStreamer.instance.stopPipeline();
            store.fallBackFromHighSpeed(service);
            service.updateNotification(null, false);
            store.restartSearch();
        } catch (Exception ignored) {
        }
    }
}
