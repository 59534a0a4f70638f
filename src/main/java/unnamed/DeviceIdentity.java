package unnamed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's identity on the local network: the address desktops can reach it at.
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    /**
     * The IPv4 address of the first up, non-loopback interface, e.g. "192.168.1.20"; empty while
     * the phone is on no network.
     */
    public static String getDeviceId() {
        try {
            // Interfaces are taken in the platform's order, so with several networks up the first
            // one listed wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a result is always dotted IPv4.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // A failure while listing interfaces also ends here, the same as having no network.
        return "";
    }
}
