package unnamed;

/**
 * Labels sensitivity values of the manual controls, such as "400". Values outside the camera's
 * range show the nearest one it can take.
 */
public final class IsoFormatter implements ValueFormatter {
    public CameraController cameraCapture = null;

    @Override
    public final String formatValue(float value) {
        CameraController capture = cameraCapture;
        // The value is clamped only when the range is known and not empty; otherwise it is rounded
        // as is.
        if (capture != null && capture.getMaxIso() > capture.getMinIso()) {
            value = Math.max(capture.getMinIso(), Math.min(capture.getMaxIso(), value));
        }
        return String.valueOf(Math.round(value));
    }
}
