package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

/**
 * Makes the phone findable and finds desktops: the UDP discovery (scanner) probes the local
 * network, and the phone's server socket (acceptor), announced over NSD, lets a desktop connect
 * to the phone.
 */
public final class DiscoveryManager {
    /** The NSD service type the phone announces. */
    public static final String SERVICE_TYPE = "_phonewebcam._tcp.";

    /** The app state that holds this; its listener hears of accepted sockets. */
    public final AppController owner;
    /**
     * Must be set before start. A discovery that is already running keeps the listener it started
     * with.
     */
    public DiscoveryListener listener = null;
    public NsdManager nsdManager = null;
    public final DeviceList scanner = new DeviceList();
    public final SocketAcceptor acceptor = new SocketAcceptor();
    private NsdManager.RegistrationListener registration = null;
    /** The name NSD announces, which it may have changed to make it unique. */
    public volatile String serviceName = null;

    public DiscoveryManager(AppController owner) {
        this.owner = owner;
    }

    /**
     * Starts what is not running yet: the UDP discovery with this beacon, the server socket and
     * its NSD announcement under the phone's name. A running UDP discovery does a round now.
     */
    public final synchronized void start(byte[] beacon, String name) {
        // Runs on every call; a discovery that is already running only does a round now.
        scanner.startDiscovery(beacon, listener);
        int port = acceptor.start(this);
        // Only a positive port is announced. A pending or active registration is not repeated, and
        // without an NsdManager nothing is announced.
        if (port > 0 && registration == null && nsdManager != null) {
            NsdServiceInfo info = new NsdServiceInfo();
            // A null or empty name falls back to the device model.
            info.setServiceName(name != null && !name.isEmpty() ? name : Build.MODEL);
            info.setServiceType(SERVICE_TYPE);
            info.setPort(port);
            NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {
                @Override
                public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    // Passing this clears only the registration currently held; a late failure
                    // from an older one leaves a newer one in place.
                    clearRegistration(this);
                }

                @Override
                public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    clearRegistration(this);
                }

                @Override
                public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                    // Keep the name NSD actually used, which may differ from the one requested.
                    serviceName = serviceInfo.getServiceName();
                }

                @Override
                public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                    clearRegistration(this);
                }
            };
            try {
                nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener);
                // Stored only once registerService returns. If it throws, registration stays null
                // and the next start tries again.
                registration = registrationListener;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Synchronized like start, so a callback on NSD's thread cannot clear between start's check
     * and its store.
     */
    private synchronized void clearRegistration(NsdManager.RegistrationListener failed) {
        if (registration == failed) {
            registration = null;
            serviceName = null;
        }
    }
}
