package unnamed;

import java.net.InetAddress;

/**
 * The hint under the phone while searching: the phone's own address, so a desktop can be pointed
 * at it by hand. Empty while the phone has no address.
 */
public final class ScanHint {
    private ScanHint() {
    }

    public static String getText() {
        CameraStreamer streamer = CameraStreamer.instance;
        InetAddress address = streamer.localAddress;
        // IPv4 is preferred. The IPv6 address is shown only when the phone has no IPv4 one.
        if (address != null) {
            return "IPv4: " + address.getHostAddress();
        }
        address = streamer.localAddressV6;
        if (address != null) {
            return "IPv6: " + address.getHostAddress();
        }
        return "";
    }
}
