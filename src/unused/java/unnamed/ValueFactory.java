/*
 * Builds ValueResult values from a float, colors, a spec or defaults, and reports readiness.
 */
package unnamed;

public interface ValueFactory {

    ValueResult createFromFloat(float f);

    ValueResult createFromColors(int[] iArr);

    ValueResult[] createArray();

    ValueResult createDefault();

    ValueResult createFromSpec(ValueSpec valueSpec);

    boolean isReady();
}
