package unnamed;

/**
 * Msg 130, select a desktop: by index in the device list, or by host and port when host is set.
 */
public final class QualityMessage {
    /**
     * When host is set, index is ignored and port goes with host.
     */
    public int index;
    public String host;
    public int port;
}
