package unnamed;

/**
 * Centre and half-size, in surface pixels, of the focus-box overlay.
 */
public final class OverlayPosition {
    public int x;
    public int y;
    public int size;

    /**
     * x and y stay 0 until the overlay is placed; only size is set here.
     */
    public OverlayPosition(int size) {
        this.size = size;
    }
}
