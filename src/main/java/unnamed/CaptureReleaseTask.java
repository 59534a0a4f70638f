package unnamed;

/**
 * Releases a CameraCapture on its own thread.
 */
public final class CaptureReleaseTask implements Runnable {
    public final CameraCapture capture;
    public final byte kind;

    public CaptureReleaseTask(CameraCapture capture, byte kind) {
        this.capture = capture;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes this task, keeping release off the caller's thread.
        capture.release();
    }
}
