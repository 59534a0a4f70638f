package unnamed;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The phone's own server socket, for desktops that connect to the phone. Its accept loop is
 * DispatchRunnable kind 18: each accepted socket waits in clientSocket and the streamer takes it
 * (msg 60, connectStream).
 */
public final class SocketAcceptor {
    public volatile boolean running = false;
    public volatile ServerSocket serverSocket = null;
    public volatile Socket clientSocket = null;
    /** The discovery that owns this acceptor while it runs; accepted sockets are reported to it. */
    public volatile DiscoveryManager discovery = null;

    /** Listens on a port the system picks and starts the accept loop; returns that port, or 0. */
    public final synchronized int start(DiscoveryManager owner) {
        // A second start while running returns the same port, and the owner passed then is not
        // stored.
        if (running && serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        try {
            // Port 0 lets the system pick a free port. If binding fails the method returns 0, the
            // same value as "no port".
            serverSocket = new ServerSocket(0);
        } catch (Exception e) {
            return 0;
        }
        // Set before the accept thread starts, so the thread sees its owner and the running flag
        // from its first pass.
        discovery = owner;
        running = true;
        DeviceList.startDaemon(new DispatchRunnable(this, (byte) 18), "SocketAcceptor");
        return serverSocket.getLocalPort();
    }

    /** Closes the accepted socket the streamer did not keep. */
    public final void dropClient() {
        // The socket is taken and cleared before closing, so a second call finds nothing to close.
        Socket client = clientSocket;
        clientSocket = null;
        if (client != null) {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }
}
