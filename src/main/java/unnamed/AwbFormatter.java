package unnamed;

/**
 * Labels white balance in kelvin, such as "5000K".
 */
public final class AwbFormatter implements ValueFormatter {
    public final byte kind;

    public AwbFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final String formatValue(float value) {
        // Rounded to a whole kelvin: 5123.6 gives "5124K".
        return Math.round(value) + "K";
    }
}
