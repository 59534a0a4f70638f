package unnamed;

/**
 * Labels exposure compensation in the camera's steps, with a sign: "-2", "0", "+1".
 */
public final class EvFormatter implements ValueFormatter {
    public final byte kind;

    public EvFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final String formatValue(float value) {
        // Rounds half up: 0.5 becomes "+1" and -0.5 becomes "0".
        int steps = Math.round(value);
        return steps > 0 ? "+" + steps : String.valueOf(steps);
    }
}
