/*
 * Holds a single static boolean feature flag whose default is false.
 */
package unnamed;

public final class FeatureFlags {
    public static final FeatureFlag featureFlag = FlagFactory.instance.booleanFlag("45850581", false);
}
