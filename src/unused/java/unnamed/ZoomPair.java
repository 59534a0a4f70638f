/*
 * Immutable holder pairing a ZoomState with a ZoomBounds, set once at construction.
 */
package unnamed;

public final class ZoomPair {
    public final ZoomState left;
    public final ZoomBounds right;

    public ZoomPair(ZoomState left, ZoomBounds right) {
        this.left = left;
        this.right = right;
    }
}
