package unnamed;

import android.graphics.SurfaceTexture;

/**
 * Hands each new camera frame to the capture thread as message 1 (CameraStreamer.onFrameAvailable,
 * which updates the texture and draws it into the encoder and the preview).
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final CameraStreamer owner;

    public FrameAvailableListener(CameraStreamer owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        MessageDispatchHandler handler = owner.captureHandler;
        // The handler is read once into a local, so the check and the send see the same one. While
        // it is null, the frame is dropped.
        if (handler != null) {
            // Only a signal is sent: updateTexImage must run on the thread where the texture's GL
            // context is current.
            handler.sendEmptyMessage(1);
        }
    }
}
