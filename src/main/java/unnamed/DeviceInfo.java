package unnamed;

/**
 * A desktop found by the USB port poll, known by the local port it answered on.
 */
public final class DeviceInfo {
    /**
     * One of the eight polled local ports, 6149 to 6163, odd only.
     */
    public final int port;

    public DeviceInfo(int port) {
        this.port = port;
    }
}
