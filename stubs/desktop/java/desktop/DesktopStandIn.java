package desktop;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the desktop client the app streams to, doing what the app's code expects of it, on
 * loopback only:
 * <ul>
 * <li>it answers the discovery probe (DiscoveryRunnable) on the first free UDP port of 5895-5902
 * with {@code PC:<tcp port>;<id>;1}, and with {@code ...;0} when it closes;
 * <li>it listens on a TCP port and, with the USB option, on the first free port of the USB poll's
 * 6149 + 2i: a poll's probe (magic 0x88, command 0; DeviceList.probe) gets the magic back, a phone's
 * hello (TcpClient.handshake) gets the answer: magic 0x88, command 1, the port the phone reached,
 * the serial's length, the serial;
 * <li>it then reads what the phone sends and reports it: the session header (magic 0x88, the size
 * of the rest), and the packets with their 12-byte prefix (byte 0 the type: 0x10 camera info,
 * 9 video, 8 audio; bytes 1-5 the time in ms; bytes 6-9 the body's size);
 * <li>it sends commands: magic 0x88, the command number, then int arguments, all little-endian;
 * <li>it can also connect to the phone's own server socket, and then answers the hello the same way.
 * </ul>
 * Tests start it with {@link #DesktopStandIn(String, String, int, boolean)}. By hand:
 * {@code java stubs/desktop/java/desktop/DesktopStandIn.java [--id NAME] [--serial S] [--port N] [--usb]}
 * prints each report until stopped.
 */
public final class DesktopStandIn implements Closeable {
    public static final int MAGIC = 0x88;
    public static final int FIRST_UDP_PORT = 5895;
    public static final int FIRST_USB_PORT = 6149;

    /** One thing the stand-in received. */
    public static final class Report {
        /** "probe" (UDP), "usb-probe", "hello", "header", "packet" or "closed". */
        public final String kind;
        /** The bytes as received: a probe's payload, the hello, the header, a packet with its prefix. */
        public final byte[] data;
        /** The stand-in's port it came on (for a connection to the phone, its TCP port). */
        public final int port;

        Report(String kind, byte[] data, int port) {
            this.kind = kind;
            this.data = data;
            this.port = port;
        }

        /** The packet's type, byte 0. */
        public int type() {
            return data.length > 0 ? data[0] & 0xff : -1;
        }

        /** The little-endian int at offset. */
        public int intAt(int offset) {
            return getInt(data, offset);
        }

        /** A packet's time in ms, bytes 1-5. */
        public long time() {
            return (intAt(1) & 0xffffffffL) | (long) (data[5] & 0xff) << 32;
        }

        /** A packet's body, after the 12-byte prefix. */
        public byte[] body() {
            return Arrays.copyOfRange(data, 12, data.length);
        }

        /** The UTF-8 text from offset to the first NUL. */
        public String text(int offset) {
            int end = offset;
            while (end < data.length && data[end] != 0) {
                end++;
            }
            return new String(data, offset, end - offset, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            switch (kind) {
                case "probe":
                    return "probe on UDP " + port + ": " + text(0) + " " + text(text(0).length() + 1);
                case "hello":
                    return "hello on TCP " + port + " from " + text(28) + ": video size " + intAt(12) + ", portrait " + intAt(16) + ", codec " + intAt(20) + ", audio " + intAt(24);
                case "header":
                    return "header: " + intAt(8) + "x" + intAt(12) + " " + intAt(16) + " fps " + intAt(20) + " bps hevc " + intAt(24) + ", audio " + intAt(28) + " Hz " + intAt(32) + " ch, trial " + intAt(284);
                case "packet":
                    return "packet type " + type() + " at " + time() + " ms, " + (data.length - 12) + " bytes";
                default:
                    return kind + " on TCP " + port;
            }
        }
    }

    public final String id;
    public final String serial;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final ServerSocket usb;
    private final List<Report> reports = new ArrayList<>();
    private volatile Socket connection;
    private volatile SocketAddress lastProber;
    /** Print each report as it arrives. */
    public volatile boolean print;
    /** While false, it reads nothing more of the phone's stream, as a desktop that falls behind. */
    public volatile boolean reading = true;
    /**
     * The size of the phone's status block (StatusBuffer.SIZE), which follows a key frame's packet
     * after command 33 asked for it; 0 when not asked.
     */
    public volatile int statusSize;

    /** Starts answering: tcpPort 0 takes a free port; usb also answers the USB port poll. */
    public DesktopStandIn(String id, String serial, int tcpPort, boolean usb) throws IOException {
        this.id = id;
        this.serial = serial;
        udp = bindUdp();
        tcp = new ServerSocket(tcpPort, 4, loopback);
        this.usb = usb ? bindUsb() : null;
        daemon(this::answerProbes);
        daemon(() -> accept(tcp));
        if (this.usb != null) {
            daemon(() -> accept(this.usb));
        }
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** The USB poll's port it answers on, or 0. */
    public int usbPort() {
        return usb != null ? usb.getLocalPort() : 0;
    }

    /** The reports of this kind so far, oldest first. */
    public List<Report> reports(String kind) {
        List<Report> out = new ArrayList<>();
        synchronized (reports) {
            for (Report report : reports) {
                if (report.kind.equals(kind)) {
                    out.add(report);
                }
            }
        }
        return out;
    }

    /** Waits up to timeoutMs for the count-th report of this kind; null if it did not come. */
    public Report await(String kind, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (true) {
                List<Report> found = reports(kind);
                long left = end - System.currentTimeMillis();
                if (found.size() >= count || left <= 0) {
                    return found.size() >= count ? found.get(count - 1) : null;
                }
                reports.wait(left);
            }
        }
    }

    /** Sends a command to the connected phone: magic, command, then the arguments. */
    public void send(int command, int... args) throws IOException {
        Socket socket = connection;
        if (socket == null) {
            throw new IOException("no phone connected");
        }
        byte[] out = new byte[8 + 4 * args.length];
        putInt(out, 0, MAGIC);
        putInt(out, 4, command);
        for (int i = 0; i < args.length; i++) {
            putInt(out, 8 + 4 * i, args[i]);
        }
        OutputStream stream = socket.getOutputStream();
        stream.write(out);
        stream.flush();
    }

    /**
     * Connects to the phone's own server socket, as a desktop that found the phone over NSD does;
     * the phone then says hello as on a connection it opened.
     */
    public void connectTo(int phonePort) throws IOException {
        Socket socket = new Socket(loopback, phonePort);
        daemon(() -> serve(socket, tcpPort()));
    }

    /** Closes the phone's connection, as a desktop that goes away does. */
    public void drop() throws IOException {
        Socket socket = connection;
        if (socket != null) {
            socket.close();
        }
    }

    /** Tells the last phone that probed that this desktop is gone, then closes everything. */
    @Override
    public void close() throws IOException {
        SocketAddress prober = lastProber;
        if (prober != null) {
            byte[] gone = ("PC:" + tcpPort() + ";" + id + ";0").getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(gone, gone.length, prober));
        }
        udp.close();
        tcp.close();
        if (usb != null) {
            usb.close();
        }
        drop();
    }

    private DatagramSocket bindUdp() throws IOException {
        for (int port = FIRST_UDP_PORT; port < FIRST_UDP_PORT + 8; port++) {
            try {
                return new DatagramSocket(port, loopback);
            } catch (IOException busy) {
                // The next one.
            }
        }
        throw new IOException("UDP ports 5895-5902 are all taken");
    }

    private ServerSocket bindUsb() throws IOException {
        for (int port = FIRST_USB_PORT; port < FIRST_USB_PORT + 16; port += 2) {
            try {
                return new ServerSocket(port, 4, loopback);
            } catch (IOException busy) {
                // The next one.
            }
        }
        throw new IOException("the USB poll's ports 6149-6163 are all taken");
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "DesktopStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    private void report(String kind, byte[] data, int port) {
        Report report = new Report(kind, data, port);
        if (print) {
            System.out.println(report);
        }
        synchronized (reports) {
            reports.add(report);
            reports.notifyAll();
        }
    }

    private void answerProbes() {
        byte[] buffer = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                udp.receive(probe);
                if (!probe.getAddress().isLoopbackAddress()) {
                    continue;
                }
                lastProber = probe.getSocketAddress();
                report("probe", Arrays.copyOf(buffer, probe.getLength()), udpPort());
                byte[] answer = ("PC:" + tcpPort() + ";" + id + ";1").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            } catch (IOException e) {
                // Closed, or one probe that could not be answered.
            }
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket, socket.getLocalPort()));
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    /**
     * One TCP connection: a poll's probe, or a phone's hello and then its stream. port is the
     * one the handshake gives the phone to reach this desktop again.
     */
    private void serve(Socket socket, int port) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] start = new byte[8];
            in.readFully(start);
            if (getInt(start, 0) == MAGIC) {
                byte[] answer = new byte[8];
                putInt(answer, 0, MAGIC);
                out.write(answer);
                out.flush();
                report("usb-probe", start, port);
                return;
            }
            byte[] hello = readPacket(in, start);
            byte[] serialBytes = serial.getBytes(StandardCharsets.UTF_8);
            byte[] answer = new byte[16 + serialBytes.length];
            putInt(answer, 0, MAGIC);
            putInt(answer, 4, 1);
            putInt(answer, 8, port);
            putInt(answer, 12, serialBytes.length);
            System.arraycopy(serialBytes, 0, answer, 16, serialBytes.length);
            out.write(answer);
            out.flush();
            connection = s;
            report("hello", hello, port);
            while (true) {
                while (!reading) {
                    java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
                }
                byte[] head = new byte[8];
                in.readFully(head, 0, 4);
                if (getInt(head, 0) == MAGIC) {
                    in.readFully(head, 4, 4);
                    byte[] header = Arrays.copyOf(head, 8 + checkedSize(getInt(head, 4)));
                    in.readFully(header, 8, header.length - 8);
                    report("header", header, port);
                } else {
                    in.readFully(head, 4, 4);
                    byte[] packet = readPacket(in, head);
                    report("packet", packet, port);
                    if (statusSize > 0 && packet[0] == 9 && packet[12] == 0x17 && packet[13] == 1) {
                        byte[] status = new byte[statusSize];
                        in.readFully(status);
                        report("status", status, port);
                    }
                }
            }
        } catch (EOFException | java.net.SocketException closed) {
            // The phone or drop() closed it.
        } catch (IOException e) {
            System.err.println("DesktopStandIn: " + e);
        } finally {
            if (connection == socket) {
                connection = null;
            }
        }
        report("closed", new byte[0], port);
    }

    /** Reads the rest of a packet whose first 8 bytes are read: the prefix to 12, then the body. */
    private static byte[] readPacket(DataInputStream in, byte[] first8) throws IOException {
        byte[] prefix = Arrays.copyOf(first8, 12);
        in.readFully(prefix, 8, 4);
        byte[] packet = Arrays.copyOf(prefix, 12 + checkedSize(getInt(prefix, 6)));
        in.readFully(packet, 12, packet.length - 12);
        return packet;
    }

    private static int checkedSize(int size) throws IOException {
        if (size < 0 || size > (64 << 20)) {
            throw new IOException("bad size " + size);
        }
        return size;
    }

    private static int getInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    public static void main(String[] args) throws Exception {
        String id = "Desktop";
        String serial = "DESKTOP-1";
        int port = 0;
        boolean usb = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--id": id = args[++i]; break;
                case "--serial": serial = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--usb": usb = true; break;
                default: throw new IllegalArgumentException("usage: [--id NAME] [--serial S] [--port N] [--usb]");
            }
        }
        DesktopStandIn standIn = new DesktopStandIn(id, serial, port, usb);
        standIn.print = true;
        System.out.println("Desktop stand-in " + id + ": UDP " + standIn.udpPort() + ", TCP " + standIn.tcpPort()
                + (usb ? ", USB " + standIn.usbPort() : "") + " on " + InetAddress.getLoopbackAddress().getHostAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException ignored) {
            }
        }));
        Thread.currentThread().join();
    }
}
