package unnamed;

/**
 * Hears the gestures on the camera preview: a tap or long press at a point given as fractions of
 * the view's width and height, and a pinch that changes the zoom factor.
 */
public interface CameraViewObserver {
    /**
     * xPct and yPct are fractions of the view's width and height. Phase 0 is a tap and 1 is a long
     * press.
     */
    void onTapFocus(float xPct, float yPct, int phase);

    void onZoom(float zoom);
}
