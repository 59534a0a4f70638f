package unnamed;

/**
 * Labels the lens position, 0 (infinity, shown as "∞") to 100 (the closest focus).
 */
public final class LensFormatter implements ValueFormatter {
    public final byte kind;

    public LensFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final String formatValue(float value) {
        int position = Math.round(value);
        // Any value that rounds to 0 or below shows as infinity, for example 0.4.
        return position <= 0 ? "\u221e" : String.valueOf(position);
    }
}
