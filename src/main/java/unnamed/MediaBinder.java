package unnamed;

import android.os.Binder;

import com.mirino.ivcam.MediaService;

/**
 * The binder MediaService returns from onBind: a client in the same process reaches the service
 * through it.
 */
public final class MediaBinder extends Binder {
    public final MediaService service;

    public MediaBinder(MediaService service) {
        // The binder holds the service itself, so a client must share its process.
        this.service = service;
    }
}
