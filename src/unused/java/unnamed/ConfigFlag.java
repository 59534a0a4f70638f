/*
 * Resolves a configuration value in order: an explicit override, then the flag's supplier or
 * cached value, then the default. Off the main thread, and only once FlagContext.instance is set,
 * it first refreshes the cache of every registered flag from its supplier and then reads its own
 * supplier directly. On the main thread, it reads only the cached value.
 */
package unnamed;

import java.util.List;

public final class ConfigFlag {
    public final String key;
    public final Object defaultValue;
    public final FlagSupplier supplier;

    /**
     * Written by any flag's refresh on a worker thread and read on the main thread, hence
     * volatile. Null means no cached value.
     */
    public volatile Object cachedValue;

    public ConfigFlag(String key, Object defaultValue, FlagSupplier supplier) {
        this.cachedValue = null;
        this.key = key;
        this.defaultValue = defaultValue;
        this.supplier = supplier;
    }

    public final Object resolveValue(Object overrideValue) {
        if (overrideValue != null) {
            return overrideValue;
        }
        boolean isRegistered = FlagContext.instance != null;
        if (isRegistered) {
            if (!GeneralHelper.isMainThread()) {
                // Refresh the cached values of all registered flags
                try {
                    for (ConfigFlag flag : (List<ConfigFlag>) FlagRegistry.flags) {
                        if (GeneralHelper.isMainThread()) {
                            throw new IllegalStateException("Refreshing flag cache must be done on a worker thread.");
                        }
                        Object supplied = null;
                        try {
                            FlagSupplier currentSupplier = flag.supplier;
                            if (currentSupplier != null) {
                                supplied = currentSupplier.getValue();
                            }
                        } catch (SecurityException | IllegalStateException ignored) {
                        }
                        flag.cachedValue = supplied;
                    }
                } catch (SecurityException ignored) {
                }
                FlagSupplier selectedSupplier = this.supplier;
                Object baseValue;
                if (selectedSupplier == null) {
                    baseValue = this.defaultValue;
                } else {
                    try {
                        baseValue = selectedSupplier.getValue();
                    } catch (SecurityException | IllegalStateException e) {
                        baseValue = this.defaultValue;
                    }
                }
                // A supplier with no value falls back to the default, as on the main thread.
                return baseValue != null ? baseValue : this.defaultValue;
            }
            Object cached = this.cachedValue;
            if (cached != null) {
                return cached;
            }
        }
        // Reached when no FlagContext exists, or on the main thread while the cache is still null.
        return this.defaultValue;
    }
}
