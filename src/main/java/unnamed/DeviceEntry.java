package unnamed;

/**
 * A desktop the phone can connect to: found on the network, over USB, or saved in the history.
 * Its label is the desktop's id or the name the user saw.
 */
public final class DeviceEntry {
    public String address;
    public String label;
    /**
     * Together with address, this identifies a history entry (see DeviceList.add).
     */
    public int port;
    /** The id a discovered desktop gave in its reply; null for other entries. */
    public String id;

    public DeviceEntry(String address, String label, int port) {
        this.address = address;
        this.label = label;
        this.port = port;
    }
}
