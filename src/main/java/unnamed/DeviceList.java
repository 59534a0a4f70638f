package unnamed;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of desktops, in one of three roles:
 * <ul>
 * <li>the history of desktops connected to, saved as "pre_history" (items, dirty, get, add, save);
 * <li>the UDP discovery (DiscoveryRunnable): the beacon payload goes out on socket, replies go to
 * listener. state 1 waits 5 s between rounds, 2 asks for a round now, 3 stops;
 * <li>the USB port poll (DispatchRunnable kind 28): desktops that answer on local ports forwarded
 * over USB. state 1 stops, 2 polls, 3 forgets the devices and starts over, 4 waits 5 s before
 * the next sweep.
 * </ul>
 */
public final class DeviceList {
    /** History entries kept at most. */
    public static final int MAX_HISTORY = 10;
    /** First local port of the USB poll; the poll tries 8 ports, every other one from here. */
    public static final int FIRST_USB_PORT = 6149;

    // History
    public final List<DeviceEntry> items = new ArrayList<>();
    /** The history changed since it was loaded or saved. */
    public boolean dirty = false;

    // Discovery and poll
    public final Object lock = new Object();
    /**
     * 0 until started; the meaning of 1 to 4 depends on the role, as described above.
     */
    public int state = 0;
    /** The UDP discovery's DiscoveryListener, or the poll's ConfigListener. */
    public Object listener = null;
    public DatagramSocket socket = null;
    public byte[] payload = null;
    /**
     * Null makes the next round resolve the broadcast address again.
     */
    public InetAddress targetAddress = null;
    /**
     * Guarded by its own monitor, not by lock: the poll adds to it while the list screen reads it.
     */
    public final List<DeviceInfo> devices = new ArrayList<>();
    /** The probe sent to each port: magic 0x88 (set by the poll), command 0. */
    public final byte[] commandBuffer = new byte[8];
    private Thread pollThread = null;

    // ------------------ history ------------------

    public final DeviceEntry get(int index) {
        // An index out of range gives null instead of throwing.
        synchronized (items) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }
    }

    /**
     * Adds a desktop, or gives a known one its new label; returns whether the history changed.
     * Loading from the preferences uses this too, so it leaves dirty alone.
     */
    public final boolean add(int port, String name, String address) {
        // Port and address identify an entry; the label does not. address must be non-null. A null
        // or empty name keeps the old label.
        synchronized (items) {
            for (DeviceEntry entry : items) {
                if (entry.port == port && address.equals(entry.address)) {
                    if (name != null && !name.isEmpty() && !name.equals(entry.label)) {
                        entry.label = name;
                        return true;
                    }
                    return false;
                }
            }
            // The label may be null here; save writes it as "".
            items.add(new DeviceEntry(address, name, port));
            // The oldest entries go first once the history is full.
            while (items.size() > MAX_HISTORY) {
                items.remove(0);
            }
            return true;
        }
    }

    /** Writes the history to "pre_history" if it changed. */
    public final void save(SharedPreferences prefs) {
        try {
            JSONArray array = new JSONArray();
            synchronized (items) {
                // An unchanged history writes nothing. dirty is cleared under the same lock as the
                // snapshot, so the flag matches what gets written.
                if (!dirty) {
                    return;
                }
                for (DeviceEntry entry : items) {
                    JSONObject item = new JSONObject();
                    item.put("name", entry.label != null ? entry.label : "");
                    item.put("address", entry.address);
                    item.put("port", entry.port);
                    array.put(item);
                }
                dirty = false;
            }
            // Done outside the lock so the preferences write never holds up readers. A JSON
            // failure before the flag is cleared leaves dirty set for a later try.
            prefs.edit().putString("pre_history", array.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    // ------------------ UDP discovery ------------------

    /** True once the discovery was stopped (state 3). */
    public final boolean isStopped() {
        synchronized (lock) {
            return state == 3;
        }
    }

    /**
     * Starts the reply reader and the probe sender, or asks a running discovery for a round now.
     */
    public final boolean startDiscovery(byte[] payload, DiscoveryListener listener) {
        synchronized (lock) {
            // A running discovery keeps its socket and its first listener; only the payload is
            // replaced before the round.
            if (socket != null && state != 3) {
                this.payload = payload;
                requestRound();
                return true;
            }
            try {
                // Without broadcast enabled, sends to the broadcast address fail. If the socket
                // cannot be opened, false is returned and state is left alone.
                DatagramSocket datagramSocket = new DatagramSocket();
                datagramSocket.setBroadcast(true);
                socket = datagramSocket;
            } catch (Exception e) {
                return false;
            }
            this.payload = payload;
            this.listener = listener;
            targetAddress = null;
            // The first round resolves the subnet's broadcast address.
            state = 2;
        }
        // The threads start after the lock is released; state 2 is already set, so the first round
        // goes out at once.
        startDaemon(new DiscoveryRunnable(this, (byte) 0), "DiscoveryReceiver");
        startDaemon(new DiscoveryRunnable(this, (byte) 1), "DiscoverySender");
        return true;
    }

    /** The search threads run as long as the app; they must not keep the process alive. */
    static Thread startDaemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A round of probes now, to the broadcast address resolved again. */
    public final void requestRound() {
        synchronized (lock) {
            // A discovery that was never started (0) or was stopped (3) is left alone. notifyAll
            // wakes a sender waiting out its 5 s.
            if (state == 1 || state == 2) {
                targetAddress = null;
                state = 2;
                lock.notifyAll();
            }
        }
    }

    // ------------------ USB port poll ------------------

    /**
     * Mode 0 searches: the poll starts, or goes on if it runs. Any other mode (connected) stops
     * it.
     */
    public final void setMode(int mode) {
        synchronized (lock) {
            // notifyAll makes a poll in its 5 s wait see the stop at once.
            if (mode != 0) {
                state = 1;
                lock.notifyAll();
                return;
            }
            // Only one poll thread runs at a time.
            if (pollThread != null && pollThread.isAlive()) {
                // A poll that was told to stop but has not ended yet starts over instead.
                if (state == 1) {
                    state = 3;
                    lock.notifyAll();
                }
                return;
            }
            // With no listener there is nobody to report devices to, so no poll starts.
            if (listener == null) {
                return;
            }
            // State is set before the thread starts, so its first check already finds "poll".
            state = 2;
            pollThread = startDaemon(new DispatchRunnable(this, (byte) 28), "UsbPoll");
        }
    }

    /** Drops the found devices after the first keep ones. */
    public final void reset(int keep) {
        synchronized (devices) {
            // keep 0 drops every device; a keep at or above the size does nothing.
            while (devices.size() > keep) {
                devices.remove(devices.size() - 1);
            }
        }
    }

    /**
     * Asks the local port whether a desktop listens behind it: the probe goes out and a desktop
     * answers with the same magic. A desktop found is added to devices.
     */
    public final boolean probe(int port) {
        Socket probeSocket = new Socket();
        try {
            // With a 300 ms connect and a 500 ms read timeout, a dead port costs about 0.8 s at
            // most, so one sweep of 8 ports takes about 6.4 s.
            probeSocket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300);
            probeSocket.setSoTimeout(500);
            OutputStream out = probeSocket.getOutputStream();
            out.write(commandBuffer, 0, commandBuffer.length);
            out.flush();
            InputStream in = probeSocket.getInputStream();
            byte[] answer = new byte[8];
            // A short read or a different magic means no desktop is listening behind the port.
            if (!TcpClient.readFully(in, answer, answer.length) || ByteReader.readInt(0, answer) != TcpClient.MAGIC) {
                return false;
            }
            synchronized (devices) {
                // A port already listed is not added twice, but it still counts as found.
                for (DeviceInfo info : devices) {
                    if (info.port == port) {
                        return true;
                    }
                }
                devices.add(new DeviceInfo(port));
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // This runs on every path, including the early returns.
                probeSocket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public final boolean shouldStop() {
        synchronized (lock) {
            return state == 1;
        }
    }

    /**
     * After a full sweep: the next one waits 5 s (state 4) unless a new state was asked for.
     * Returns true when the poll should stop.
     */
    public final boolean waitForNextScan() {
        synchronized (lock) {
            // Only plain polling moves to the wait. A 1 or 3 set in the meantime stays, so the
            // caller sees it.
            if (state == 2) {
                state = 4;
            }
            return state == 1;
        }
    }

    /**
     * The USB desktop at this place in the device list, where USB desktops follow the ones found
     * on the network; null if the index is not one of them.
     */
    public final DeviceEntry find(int index) {
        List<DeviceEntry> entries = AppController.instance.deviceEntries;
        int networkCount;
        // The two lists are locked one after the other, never nested.
        synchronized (entries) {
            networkCount = entries.size();
        }
        synchronized (devices) {
            // E.g. with 3 network entries, index 3 is the first USB desktop and index 5 the third.
            int usbIndex = index - networkCount;
            if (usbIndex < 0 || usbIndex >= devices.size()) {
                return null;
            }
            return usbEntry(devices.get(usbIndex));
        }
    }

    /** The labels of the USB desktops, in list order. */
    public final List<String> usbNames() {
        List<String> names = new ArrayList<>();
        synchronized (devices) {
            for (DeviceInfo info : devices) {
                names.add(usbEntry(info).label);
            }
        }
        return names;
    }

    private static DeviceEntry usbEntry(DeviceInfo info) {
        // The port gives the number: 6149 is "USB 1", 6151 is "USB 2", and 6163 is "USB 8". The
        // address is loopback because the forwarded ports are local.
        return new DeviceEntry(InetAddress.getLoopbackAddress().getHostAddress(), "USB " + ((info.port - FIRST_USB_PORT) / 2 + 1), info.port);
    }
}
