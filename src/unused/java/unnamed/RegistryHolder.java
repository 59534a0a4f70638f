/*
 * Pairs a parent Registry with a concurrent map of entries. Both fields are final, and the map
 * starts empty.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class RegistryHolder {
    public final ConcurrentHashMap entries = new ConcurrentHashMap();
    public final Registry parent;

    public RegistryHolder(Registry registryContract) {
        this.parent = registryContract;
    }
}
