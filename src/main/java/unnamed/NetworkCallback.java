package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Follows the Wi-Fi networks (registered by initCameraManager): when one comes up, discovery
 * probes again at once; when the last one goes, the search shows that there is no network.
 */
public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    public final CameraStreamer streamer;
    public final ConnectivityManager manager;

    public NetworkCallback(CameraStreamer streamer, ConnectivityManager manager) {
        this.streamer = streamer;
        this.manager = manager;
    }

    @Override
    public void onAvailable(Network network) {
        // The flag is set before message 57 is sent, so the message's handler sees the new state.
        streamer.isNetworkReady = true;
        AppController.instance.discovery.scanner.requestRound();
        streamer.captureHandler.obtainMessage(57).sendToTarget();
    }

    @Override
    public void onLost(Network network) {
        // The callback fires once per network, so another Wi-Fi network still up keeps the flag
        // set.
        streamer.isNetworkReady = hasOtherWifi(network);
        streamer.captureHandler.obtainMessage(57).sendToTarget();
    }

    /** Whether a Wi-Fi network other than the lost one is still there. */
    private boolean hasOtherWifi(Network lost) {
        // Any error while asking the manager counts as no Wi-Fi left.
        try {
            for (Network network : manager.getAllNetworks()) {
                if (network.equals(lost)) {
                    continue;
                }
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
