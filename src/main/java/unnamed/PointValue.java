package unnamed;

/**
 * Message 55: a point, as fractions of the frame's width and height, handed to the listener's
 * onPoint.
 */
public final class PointValue {
    /**
     * Fractions of the frame, so multiply by its width and height for pixels.
     */
    public float x;
    public float y;
}
