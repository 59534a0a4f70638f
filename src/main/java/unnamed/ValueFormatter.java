package unnamed;

/**
 * Turns a slider value into the label that the slider and the manual controls show.
 */
public interface ValueFormatter {
    /**
     * Gets the raw value; any scaling into display units is done by the formatter.
     */
    String formatValue(float value);
}
