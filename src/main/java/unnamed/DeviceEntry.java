package unnamed;

/**
 * A desktop the phone can connect to: found on the network, over USB, or saved in the history.
 * name is its address, rotationMode its label (the desktop's id or the name the user saw).
 */
public final class DeviceEntry {
    public String name;
    public String rotationMode;
    public int port;
    /** The id a discovered desktop gave in its reply; null for other entries. */
    public String id;

    public DeviceEntry(String name, String rotationMode, int port) {
        this.name = name;
        this.rotationMode = rotationMode;
        this.port = port;
    }
}
