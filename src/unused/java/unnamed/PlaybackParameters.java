package unnamed;

import java.util.Locale;

/**
 * Immutable pair of positive speed and pitch factors with value equality.
 */
public final class PlaybackParameters {

  /** The default playback parameters: real-time playback with no pitch adjustment. */
  public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

  /** The factor by which playback will be sped up. */
  public final float speed;

  /** The factor by which the audio pitch will be scaled. */
  public final float pitch;

  /**
   * Speed scaled by 1000 and rounded: 1.5 gives 1500 and 0.3333 gives 333.
   */
  public final int scaledUsPerMs;

  static {
    String deviceInfo = MediaUtil.DEVICE_INFO;
  }

  /**
   * Creates new instance with the given parameters.
   *
   * @param speed The factor by which playback will be sped up. Must be greater than zero.
   * @param pitch The factor by which the audio pitch will be scaled. Must be greater than zero.
   */
  public PlaybackParameters(float speed, float pitch) {
    // NaN fails these checks too, so both fields are always positive numbers.
    Checks.checkArgument(speed > 0);
    Checks.checkArgument(pitch > 0);
    this.speed = speed;
    this.pitch = pitch;
    // Math.round on a float returns an int that saturates at Integer.MAX_VALUE, so speeds above
    // about 2.1 million all give the same value.
    scaledUsPerMs = Math.round(speed * 1000f);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The class is final, so comparing classes here accepts the same objects as instanceof would.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    PlaybackParameters other = (PlaybackParameters) obj;
    // Since both values are positive and never NaN, exact float equality agrees with the raw-bit
    // hash.
    return this.speed == other.speed && this.pitch == other.pitch;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Positive values rule out the 0.0 and -0.0 pair, which == treats as equal but whose raw bits
    // differ.
    result = 31 * result + Float.floatToRawIntBits(speed);
    result = 31 * result + Float.floatToRawIntBits(pitch);
    return result;
  }

  @Override
  public String toString() {
    // Two decimals means close values such as 1.001 and 1.004 print the same.
    Object[] args = {speed, pitch};
    // Locale.US keeps '.' as the decimal separator on every device.
    return String.format(Locale.US, "PlaybackParameters(speed=%.2f, pitch=%.2f)", args);
  }
}
