/*
 * Estimates a frame rate from a stream of timestamps, treating them as nanoseconds because the
 * rate is 1e9 divided by the average gap, and tells a CounterSink when the rate moves enough. Each
 * new timestamp feeds the primary window. While the primary window is not ready, a secondary
 * window is started from the previous timestamp and swapped in once it becomes ready.
 */
package unnamed;

public final class FrameRateEstimator {
    public final CounterSink listener;
    public TimingWindow primaryWindow;
    public TimingWindow secondaryWindow;
    /**
     * Holds -9223372036854775807 until the first timestamp, meaning no gap can be formed yet.
     */
    public long lastTimestamp;
    public long frameCount;
    /**
     * Counts consecutive timestamps after which the primary window was still not ready; reset to
     * zero once it is.
     */
    public int unstableCount;
    public boolean hasPendingSwitch;
    public float estimatedRate;
    public float reportedRate;

    public FrameRateEstimator(CounterSink listener) {
        this.listener = listener;
        primaryWindow = new TimingWindow();
        secondaryWindow = new TimingWindow();
        lastTimestamp = -9223372036854775807L;
        estimatedRate = -1.0f;
        reportedRate = -1.0f;
    }

    public final void onTimestamp(long timestamp) {
        // A repeated timestamp is ignored entirely and changes neither window nor counter.
        if (timestamp == lastTimestamp)
            return;

        frameCount++;
        primaryWindow.add(timestamp);

        if (primaryWindow.isReady()) {
            hasPendingSwitch = false;
        } else {
            if (lastTimestamp != -9223372036854775807L) {
                // With a switch already pending, the secondary is restarted only if the flag for
                // its latest sample, slot (count-1) mod 15, is set; otherwise it keeps
                // accumulating.
                if (hasPendingSwitch) {
                    long count = secondaryWindow.sampleCount;
                    boolean notEmpty = count != 0;
                    int index = (int) ((count + -1) % 15);
                    if (notEmpty && secondaryWindow.flags[index]) {
                        secondaryWindow.reset();
                        secondaryWindow.add(lastTimestamp);
                    }
                } else {
                    secondaryWindow.reset();
                    secondaryWindow.add(lastTimestamp);
                }
                hasPendingSwitch = true;
                secondaryWindow.add(timestamp);
            }
        }

        // The ready secondary becomes primary, and the old primary is reused as the next
        // secondary.
        if (hasPendingSwitch && secondaryWindow.isReady()) {
            TimingWindow temp = primaryWindow;
            primaryWindow = secondaryWindow;
            secondaryWindow = temp;
            hasPendingSwitch = false;
        }

        lastTimestamp = timestamp;
        unstableCount = !primaryWindow.isReady() ? unstableCount + 1 : 0;
        reportRateIfChanged();
    }

    public final long getAverageDuration() {
        if (primaryWindow.isReady()) {
            long samples = primaryWindow.durationCount;
            return samples == 0 ? 0 : (primaryWindow.totalDuration / samples);
        }
        return -9223372036854775807L;
    }

    public final void reportRateIfChanged() {
        float rate;
        boolean ready = primaryWindow.isReady();
        if (ready) {
            TimingWindow window = primaryWindow;
            long samples = window.durationCount;
            // Example: an average gap of 33,333,333 ns gives a rate of about 30.0.
            rate = (float) (1E09 / (samples == 0 ? 0 : window.totalDuration / samples));
        } else {
            rate = estimatedRate;
        }

        if (rate != reportedRate) {
            // A first real rate is always reported. After that, a change must reach 0.1 when the
            // ready window's totalDuration is at least 5,000,000,000, or 1.0 otherwise, so 30.0 to
            // 30.05 is dropped while 30.0 to 28.9 on a short window is sent. A rate of -1 is
            // reported only after 30 unstable timestamps.
            if ((rate != -1.0f) ? (reportedRate == -1.0f || ((ready && primaryWindow.totalDuration >= 5_000_000_000L)
                    ? (Math.abs(rate - reportedRate) >= 0.1f)
                    : (Math.abs(rate - reportedRate) >= 1.0f)))
                    : (unstableCount >= 30)) {
                reportedRate = rate;
                listener.onRateChanged(rate);
            }
        }
    }
}
