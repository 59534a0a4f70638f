package unnamed;

/**
 * Hears the desktops that answer the discovery probe.
 */
public interface DiscoveryListener {
    /** A desktop with this id answered from host, listening on the TCP port. */
    void onFound(int port, String host, String id);

    /** The desktop with this id said it is going away. */
    void onRemoved(String id);
}
