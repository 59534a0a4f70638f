/*
 * Holds a clock and a per-priority table of delay settings and derives retry delays from them;
 * equals, hashCode and toString cover both fields.
 */
package unnamed;

import java.util.HashMap;

public final class SchedulerConfig {
    public final CameraTask clock;
    public final HashMap values;

    public SchedulerConfig(CameraTask clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    /**
     * The delay is 3 to the power of attempt - 1, times delta, times a factor of at least 1. It is
     * then raised to at least the time left until targetTime and capped at the priority's
     * maxDelay. For attempt 1 the log is of zero, so the factor falls back to 1 and the base delay
     * is just delta; immediate uses a delta of 1. A priority absent from values throws
     * NullPointerException.
     */
    public final long getScheduleDelay(EventPriority priority, long targetTime, int attempt, boolean immediate) {
        long remaining = targetTime - this.clock.getTime();
        DelayConfig config = (DelayConfig) this.values.get(priority);
        long delta;
        if (immediate) {
            delta = 1L;
        } else {
            delta = config.delta;
        }

        int retries = attempt - 1;
        double factor = Math.max(1.0, 9.210340371976184 / Math.log((delta > 1L ? delta : 2L) * retries));
        return Math.min(Math.max((long) (Math.pow(3.0, retries) * delta * factor), remaining), config.maxDelay);
    }

    @Override
    public final boolean equals(Object other) {
        if (other != this) {
            if (!(other instanceof SchedulerConfig)) {
                return false;
            }

            SchedulerConfig config = (SchedulerConfig) other;
            if (!this.clock.equals(config.clock) || !this.values.equals(config.values)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        CameraTask clock = this.clock;
        HashMap values = this.values;
        StringBuilder builder = new StringBuilder("SchedulerConfig{clock=");
        builder.append(clock);
        builder.append(", values=");
        builder.append(values);
        builder.append("}");
        return builder.toString();
    }
}
