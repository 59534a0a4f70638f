package unnamed;

/**
 * Linear interpolation used by the Slider to turn a scroll fraction into a value.
 */
public final class Interpolator {

    private Interpolator() {
    }

    /** Returns {@code (to - from) * fraction + offset}. */
    public static float interpolate(float to, float from, float fraction, float offset) {
        // Example: to 200, from 100, fraction 0.5 and offset 100 give 150.
        return (to - from) * fraction + offset;
    }
}
