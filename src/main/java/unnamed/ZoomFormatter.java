package unnamed;

import java.util.Locale;

/**
 * Labels zoom values as a ratio with one decimal, such as "2.5x". The zoom value shown as 1.0x is
 * {@link #baseZoomRatio}.
 */
public final class ZoomFormatter implements ValueFormatter {
    public float baseZoomRatio = CameraController.ZOOM_UNIT;

    public final String formatZoom(float zoom) {
        // The divisor is at least 1, so a zero base cannot divide by zero. With a base of 10, 25
        // gives "2.5x"; Locale.US keeps the point a dot.
        return String.format(Locale.US, "%.1fx", zoom / Math.max(1.0f, baseZoomRatio));
    }

    @Override
    public final String formatValue(float value) {
        return formatZoom(value);
    }
}
