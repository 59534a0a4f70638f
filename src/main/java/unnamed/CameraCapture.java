package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

/**
 * The camera thread and the texture the camera draws into (like WebRTC's SurfaceTextureHelper).
 * Camera callbacks run on {@link #handler}. At 120 fps and above the camera can also draw straight
 * into the encoder's surface, which the streamer sets with its size.
 */
public final class CameraCapture {
    public final Handler handler;
    public final SurfaceTexture surfaceTexture;
    /**
     * Null until the streamer sets it. createSession adds it only when the capture size equals the
     * chosen camera size.
     */
    public Surface encoderSurface = null;
    public int captureWidth = 0;
    public int captureHeight = 0;

    public CameraCapture(SurfaceTexture surfaceTexture, Handler handler) {
        this.surfaceTexture = surfaceTexture;
        this.handler = handler;
    }

    /**
     * Stops passing on frames: the texture's frame listener is removed, so nothing more reaches the
     * streamer once the camera stops.
     */
    public final void shutdown() {
        surfaceTexture.setOnFrameAvailableListener(null);
    }

    /**
     * Ends the camera thread once the messages already queued have run. Runs on that thread.
     */
    public final void release() {
        // Cleared first, so a session opened from a message still queued does not add the encoder
        // surface.
        encoderSurface = null;
        handler.getLooper().quitSafely();
    }
}
