package unnamed;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Finds where discovery probes reach the local network besides the limited broadcast address:
 * the broadcast address of the first IPv4 network the phone is on.
 */
public final class AddressResolver {
    private AddressResolver() {
    }

    /**
     * The subnet broadcast address of an up, non-loopback IPv4 interface, or null. None when the
     * setting pre_broadcast_address points discovery at a single host of this machine.
     */
    public static InetAddress resolveAddress() {
        try {
            // The default, the limited broadcast address, is not loopback, so it goes on to the
            // interface search. A name that does not resolve ends in the catch and gives null.
            if (InetAddress.getByName(AppController.instance.prefs.getString("pre_broadcast_address", "255.255.255.255")).isLoopbackAddress()) {
                return null;
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    InetAddress broadcast = address.getBroadcast();
                    // getBroadcast is null for IPv6 addresses, so the first IPv4 address in
                    // interface order wins.
                    if (broadcast != null) {
                        return broadcast;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
