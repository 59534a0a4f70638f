package unnamed;

import java.io.InputStream;

/**
 * Kind 0 is the command reader thread of a connected TcpClient (started by msg 48 true): it reads
 * the desktop's commands until the session ends, then has the session closed. Kind 1 runs on the
 * capture thread and closes a connection that ended while no stream was running.
 */
public final class ReaderThread implements Runnable {
    public final TcpClient client;
    public final byte kind;

    public ReaderThread(TcpClient client, byte kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TcpClient tcp = this.client;
        switch (this.kind) {
            case 0: {
                InputStream in = tcp.input;
                if (in != null) {
                    // Returns only when reading stops. A null stream goes straight to closing.
                    new TaggedRunnable(in, tcp, (byte) 23).run();
                }
                // The desktop closed the connection, stopped the session or sent garbage.
                tcp.connectionLost();
                return;
            }
            default: {
                tcp.disconnect(true);
                AppController app = AppController.instance;
                // The USB mode goes back to 0 unless a save is pending; the pending mode is used
                // before the flag is cleared.
                app.usbDevices.setMode(app.pendingSave ? app.pendingMode : 0);
                // A transfer asked for while idle connects to the desktop's new port right away.
                if (app.pendingSave) {
                    app.pendingSave = false;
                    // Reconnects only for mode 0 with a known port.
                    if (app.pendingMode == 0 && app.lastPort > 0) {
                        app.reconnect(app.lastAddress, app.lastSerial, app.lastPort, 0, false);
                    }
                }
                return;
            }
        }
    }
}
