/*
 * Shares one ConfigDefaults instance, built with code 11, for configuration sources.
 */
package unnamed;

public abstract class ConstantsHolder implements ConfigSource {
    public static final ConfigDefaults defaultConfig = new ConfigDefaults((byte) 11);
}
