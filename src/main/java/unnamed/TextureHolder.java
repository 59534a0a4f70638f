package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Shared state and behavior for shutter value selection.
 *
 * <p>Provides utilities for converting between position values and shutter speeds,
 * and formatting shutter speed values for display.</p>
 */
public final class TextureHolder implements ValueFormatter {

  /**
   * Shutter durations, indexed like {@code shutterLabels}.
   */
  public static final long[] mShutterTime = {
      1000000L, 2000000L, 4000000L, 8000000L, 16666667L, 25000000L, 50000000L, 100000000L, 1000000000L
  };

  /**
   * Human-readable shutter speed labels (e.g., "1/1000", "1/60", "1/1").
   */
  public static final String[] shutterLabels = {
      "1/1000", "1/500", "1/250", "1/125", "1/60", "1/40", "1/20", "1/10", "1/1"
  };

  public final byte mode;
  public int selectedIndex;


  public TextureHolder() {
    this.mode = 0;
    this.selectedIndex = 0;
  }

  /**
   * Formats a shutter speed value as a human-readable string (e.g., "1/60").
   *
   * @param nanoseconds shutter speed in nanoseconds.
   * @return formatted shutter speed string
   */
  public static String formatShutterSpeed(float nanoseconds) {
    return format(
        (int) (1000000000L / Math.max(1000000L, (long) nanoseconds)), "1/", "");
  }


  /**
   * Converts an exposure duration in nanoseconds to a stop position.
   *
   * <p>Interpolates between shutter speed thresholds to produce a fractional position
   * where each shutter speed level spans 0-100 units.</p>
   *
   * @param exposureNanos exposure duration in nanoseconds.
   * @return stop position
   */
  public final long toStopPosition(long exposureNanos) {
    long[] shutterTimes = mShutterTime;
    int lowerBound = -1;
    for (int i = 8; i >= 0; i--) {
      if (exposureNanos >= shutterTimes[i]) {
        lowerBound = i;
        break;
      }
    }
    int upperBound = lowerBound + 1;
    if (upperBound >= 9) {
      return 900L;
    }
    if (lowerBound < 0 || lowerBound < this.selectedIndex) {
      return 0L;
    }

    // Interpolate within the current range
    long offset = shutterTimes[lowerBound];
    return ((lowerBound - this.selectedIndex) * 100L) +
        ((long) ((float) (100L * (exposureNanos - offset))
        / (float) (shutterTimes[upperBound] - offset)));
  }


  /**
   * Formats a stop position as a shutter speed display string.
   *
   * <p>Converts the stop position back to a shutter speed, interpolating between
   * known shutter values, and returns it as a human-readable string (e.g., "1/60").
   * Returns {@code "AUTO"} if the position is out of range.</p>
   *
   * @param stopPosition the stop position
   * @return formatted shutter speed string, or "AUTO"
   */
  @Override
  public final String formatValue(float stopPosition) {
    // Split position into whole stops and the remainder
    int position = (int) stopPosition;
    int wholeStops = position / 100;
    int remainingFraction = position - 100 * wholeStops;
    int newIndex = wholeStops + this.selectedIndex;

    if (newIndex >= 9 || newIndex < 0) {
      return "AUTO";
    }
    if (remainingFraction <= 0) {
      return shutterLabels[newIndex];
    }

    // Interpolate between two shutter speeds based on the remainder
    long durationNanos = mShutterTime[newIndex];
    if (newIndex < 8) {
      long nextDurationNanos = mShutterTime[newIndex + 1];
      durationNanos += (long) (((nextDurationNanos - durationNanos) * remainingFraction) / 100.0f);
    }

    return prefixed(
        (int) (1000000000L / Math.max(1000000L, durationNanos)),
        "1/"
    );
  }

  /**
   * Writes a value between a prefix and a suffix, for example "1/" and 60 give "1/60".
   */
  private static String format(int value, String prefix, String suffix) {
    return prefix + value + suffix;
  }

  private static String prefixed(int value, String prefix) {
    return format(value, prefix, "");
  }

  /**
   * Converts a stop position back to an exposure duration in nanoseconds, interpolating between
   * the table's shutter durations as {@link #formatValue} does.
   */
  public final long toExposure(float stopPosition) {
    int position = Math.max(0, (int) stopPosition);
    int newIndex = Math.min(8, position / 100 + this.selectedIndex);
    int remainingFraction = position - 100 * (position / 100);
    long durationNanos = mShutterTime[newIndex];
    if (newIndex < 8 && remainingFraction > 0) {
      durationNanos += (long) (((mShutterTime[newIndex + 1] - durationNanos) * remainingFraction) / 100.0f);
    }
    return durationNanos;
  }

}
