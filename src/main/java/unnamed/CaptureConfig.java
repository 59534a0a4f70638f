package unnamed;

import java.util.List;

/**
 * The size and frame-rate range a camera session captures with (like WebRTC's CaptureFormat).
 * Frame rates are kept multiplied by 1000, as camera2 devices that report whole frames per
 * second are scaled up by the controller's fpsDivisor.
 */
public final class CaptureConfig {
    /** A frame-rate range, both ends multiplied by 1000. */
    public static final class FpsRange {
        public final int lower;
        public final int upper;

        public FpsRange(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }
    }

    // Penalty weights of WebRTC's getClosestSupportedFramerateRange: a low minimum is preferred,
    // and a maximum close to the wanted rate.
    private static final int MIN_FPS_THRESHOLD = 8000;
    private static final int MIN_FPS_LOW_WEIGHT = 1;
    private static final int MIN_FPS_HIGH_WEIGHT = 4;
    private static final int MAX_FPS_DIFF_THRESHOLD = 5000;
    private static final int MAX_FPS_LOW_WEIGHT = 1;
    private static final int MAX_FPS_HIGH_WEIGHT = 3;

    public final int width;
    public final int height;
    public final FpsRange fpsRange;

    public CaptureConfig(int width, int height, FpsRange fpsRange) {
        this.width = width;
        this.height = height;
        this.fpsRange = fpsRange;
    }

    /**
     * Linear up to the threshold and steeper beyond it. For example, value 10000 with threshold
     * 8000 and weights 1 and 4 gives 8000 + 2000×4 = 16000.
     */
    private static int penalty(int value, int threshold, int lowWeight, int highWeight) {
        return value < threshold ? value * lowWeight
                : threshold * lowWeight + (value - threshold) * highWeight;
    }

    /**
     * The range whose maximum is nearest the wanted rate (frames per second), preferring a low
     * minimum so that the camera may slow down in the dark. Null when the list is empty.
     */
    public static FpsRange closestRange(List<FpsRange> ranges, int fps) {
        FpsRange best = null;
        int bestPenalty = Integer.MAX_VALUE;
        for (FpsRange range : ranges) {
            // At 30 fps, range [15000, 30000] scores 8000 + 7000×4 = 36000 plus 0, while [7000,
            // 30000] scores 7000. The strict comparison keeps the first of equal ranges.
            int p = penalty(range.lower, MIN_FPS_THRESHOLD, MIN_FPS_LOW_WEIGHT, MIN_FPS_HIGH_WEIGHT)
                    + penalty(Math.abs(fps * 1000 - range.upper), MAX_FPS_DIFF_THRESHOLD,
                    MAX_FPS_LOW_WEIGHT, MAX_FPS_HIGH_WEIGHT);
            if (p < bestPenalty) {
                bestPenalty = p;
                best = range;
            }
        }
        return best;
    }

    /**
     * The index of the size ({@code sizes[i][0]} x {@code sizes[i][1]}) nearest the wanted one, by
     * the sum of the width and height differences; -1 when there are none.
     */
    public static int closestSize(int[][] sizes, int width, int height) {
        int best = -1;
        int bestDiff = Integer.MAX_VALUE;
        // The strict comparison keeps the earlier of two equally close sizes.
        for (int i = 0; i < sizes.length; i++) {
            int diff = Math.abs(width - sizes[i][0]) + Math.abs(height - sizes[i][1]);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        return best;
    }
}
