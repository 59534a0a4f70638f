package unnamed;

/**
 * Message 7: the frame size, frame rate and sensor orientation of a newly configured camera
 * session.
 */
public final class FrameSizeMessage {
    /**
     * All four fields stay 0 until the sender sets them.
     */
    public int width;
    public int height;
    public int fps;
    public int sensorOrientation;
}
