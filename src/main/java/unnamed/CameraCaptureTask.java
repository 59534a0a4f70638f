package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Builds the CameraCapture on its own thread, so that it belongs to that thread.
 */
public final class CameraCaptureTask implements Callable<CameraCapture> {
    public final SurfaceTexture texture;
    public final Handler handler;
    public final byte kind;

    public CameraCaptureTask(SurfaceTexture texture, Handler handler, byte kind) {
        this.texture = texture;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final CameraCapture call() {
        // Only stores both references. The controller sets the buffer size of the texture on each
        // open.
        return new CameraCapture(texture, handler);
    }
}
