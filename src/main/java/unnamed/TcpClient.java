package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The TCP connection to one desktop. It connects (or takes a socket the desktop opened to the
 * phone), does the handshake, then carries the stream: the capture thread and the encoders put
 * packets on {@link #queue}, the send thread ({@link TcpSendTask}) writes them, and the reader
 * thread ({@link ReaderThread}) reads the desktop's commands.
 *
 * <p>Every int on the wire is little-endian, like the commands the desktop sends (magic 0x88, then
 * the command number). The handshake: the phone sends {@link #info}, its 60-byte hello (type 0x11
 * at 0, bytes 1 and 1 at 4 and 5, the body size 48 at 6, then video size index, portrait, codec
 * and audio as ints from 12, and the phone's name, UTF-8 and zero-padded, from 28). The desktop
 * answers with 16 bytes, magic 0x88, command 1 (accepted), its TCP port (0 for none) and the
 * length of its serial, then the serial's UTF-8 bytes. The session header starts with the magic
 * and the size of the rest (280).
 */
public final class TcpClient {
    /** Magic of every command header, both ways. */
    public static final int MAGIC = 0x88;
    /** Command number of the desktop's handshake answer. */
    public static final int CMD_ACCEPT = 1;
    /** Type byte of the hello packet (the camera info packet is 0x10). */
    public static final int HELLO_TYPE = 0x11;
    /** Connect and handshake timeout. */
    public static final int TIMEOUT_MS = 3000;
    /** Longest serial a desktop may send. */
    public static final int MAX_SERIAL = 64;
    /** Wait before reconnecting after a lost connection. */
    public static final long RECONNECT_DELAY_MS = 2000L;

    /** One buffer on the send queue; pooled packets go back to their pool once written. */
    public static final class Packet {
        /**
         * data may be longer than length. Only the first length bytes are sent.
         */
        public byte[] data;
        public int length;
        public boolean fromFallback;
        public boolean pooled;
    }

    /** A fixed set of packets reused for media, so the encoders allocate only to grow one. */
    public static final class PacketPool {
        private final List<Packet> free = new ArrayList<>();

        public PacketPool(int count) {
            for (int i = 0; i < count; i++) {
                Packet packet = new Packet();
                packet.pooled = true;
                free.add(packet);
            }
        }

        /** A packet whose data holds at least size bytes and whose length is size, or null. */
        public synchronized Packet acquire(int size) {
            int count = free.size();
            if (count == 0) {
                // An empty pool gives null, and the caller has no packet to fill.
                return null;
            }
            Packet packet = free.remove(count - 1);
            if (packet.data == null || packet.data.length < size) {
                // Grows with half again as much room: a 1000-byte request on a smaller buffer
                // allocates 1500, so slightly larger frames later reuse it.
                packet.data = new byte[size + size / 2];
            }
            // A video packet leaves bytes 14-16 (its composition time) unwritten: what an audio
            // packet wrote there before is cleared with the rest of the 21-byte header.
            Arrays.fill(packet.data, 0, Math.min(21, packet.data.length), (byte) 0);
            packet.length = size;
            return packet;
        }

        public synchronized void release(Packet packet) {
            // fromFallback is cleared here. A packet taken from fallbackPool needs it set again,
            // or recycle returns it to packetPool.
            packet.fromFallback = false;
            packet.length = 0;
            free.add(packet);
        }

        public synchronized int getAvailable() {
            return free.size();
        }
    }

    // Connection state
    public volatile Socket socket = null;
    public volatile InputStream input = null;
    public volatile OutputStream output = null;
    public final AtomicBoolean connected = new AtomicBoolean(false);
    /** 0 idle, 1 connecting to a desktop, 2 socket accepted from a desktop, 3 connected, 4 closing. */
    public volatile int connectState = 0;
    /** True while the send thread is writing a packet. */
    public final AtomicBoolean sending = new AtomicBoolean(false);
    /** The desktop accepted the hello. */
    public volatile boolean authorized = false;
    /** The handshake completed. */
    public volatile boolean ready = false;
    /** While paused, media packets are dropped instead of written. */
    public volatile boolean paused = false;
    /** Failed connect attempts since the last successful handshake. */
    public int retryCount = 0;
    public volatile String remoteHost = null;
    public volatile int remotePort = 0;
    public volatile String serialNumber = null;
    /** The streamer's listener (CameraStreamer.syncHandler, set by LocaleApp at start). */
    public ConfigListener link = null;

    // Session
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean streaming = new AtomicBoolean(false);
    /** The desktop asked to stop or shut down (commands 24-26). */
    public final AtomicBoolean stopHandled = new AtomicBoolean(false);
    /** Whether the stall watchdog may end a session that stopped sending. */
    public volatile boolean reconnectEnabled = false;
    public Thread sendThread = null;
    public Thread readerThread = null;
    public long sentBytes = 0L;
    public long sentPackets = 0L;
    public long lastStatTime = 0L;

    // Send queue and what goes on it
    public final BlockingQueue<Packet> queue = new LinkedBlockingQueue<>();
    public final HeaderBuffer header = new HeaderBuffer();
    /** Queued to send the session header. */
    public final Packet configToken = new Packet();
    /** Queued to send pendingInfo, the latest camera info packet. */
    public final Packet lastInfo = new Packet();
    public volatile InfoPacket pendingInfo = null;
    /** The settings the phone announces in its hello (LocaleApp fills them from preferences). */
    public final StreamConfig config = new StreamConfig();
    /** The hello: settings at 12..27, the phone's name (setName) from 28. */
    public final InfoPacket info = new InfoPacket();

    // Video packetizer state (FrameListener.encodeVideoFrame)
    public byte[] sps = null;
    public byte[] pps = null;
    public boolean configSent = false;
    public long baseTime = 0L;
    public long lastQueueCheck = 0L;
    public long lastConfigTime = 0L;
    /** Copy of the status block appended to key frames. */
    public final Packet configBuffer = new Packet();
    /** The codec configuration (SPS/PPS) packet. */
    public final Packet configPacket = new Packet();
    public final PacketPool packetPool = new PacketPool(24);
    public final PacketPool fallbackPool = new PacketPool(8);
    public long droppedFrames = 0L;
    public int stallCount = 0;
    /** The streamer's callbacks; target is the CameraStreamer. */
    public ComponentHolder callback = null;

    public TcpClient() {
        InfoPacket hello = info;
        // 28 bytes of prefix and settings plus 32 for the name: 60 bytes.
        hello.capacity = 28 + 32;
        hello.buffer = new byte[hello.capacity];
        hello.position = 0;
        // The type as an int fills bytes 0-3 (0x11, then zeros). Bytes 10-11 stay zero from the
        // new array.
        hello.writeInt(HELLO_TYPE);
        hello.writeByte(1);
        hello.writeByte(1);
        // 60 - 12 = 48, the size of the body after the prefix.
        hello.writeInt(hello.capacity - 12);
        // setName writes from here.
        hello.position = 28;
        header.putInt(0, MAGIC);
        // The size counts what follows the 8 bytes of magic and size.
        header.putInt(4, HeaderBuffer.SIZE - 8);
    }

    /**
     * Clears what a previous session left behind; both ways of connecting start with this.
     */
    public final void reset(CameraStreamer streamer) {
        running.set(false);
        streaming.set(false);
        stopHandled.set(false);
        input = null;
        output = null;
        serialNumber = null;
        remoteHost = null;
        remotePort = 0;
        link = streamer.syncHandler;
        callback = streamer.cameraEvents;
        drainQueue();
        sps = null;
        pps = null;
        configSent = false;
        baseTime = 0L;
        lastQueueCheck = 0L;
        lastConfigTime = 0L;
        droppedFrames = 0L;
        stallCount = 0;
        StatusBuffer status = streamer.streamHeader;
        synchronized (status.lock) {
            // Sized under the status lock to the status block, so a copy of it always fits. The
            // buffer is kept across sessions while the size is unchanged.
            if (configBuffer.data == null || configBuffer.data.length != status.data.length) {
                configBuffer.data = new byte[status.data.length];
            }
            configBuffer.length = configBuffer.data.length;
        }
    }

    /**
     * Connects to a desktop with a 3 s timeout and does the handshake.
     */
    public final boolean connect(String host, int port) {
        connectState = 1;
        sending.set(false);
        authorized = false;
        ready = false;
        paused = false;
        remoteHost = host;
        Socket s = new Socket();
        // Stored before connecting, so closeSocket from another thread can close it while connect
        // is still waiting.
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            // Small command and media packets go out at once, without Nagle's delay.
            s.setTcpNoDelay(true);
            // Each read of the handshake answer fails after 3 s with no data.
            s.setSoTimeout(TIMEOUT_MS);
            setStreams(s.getInputStream(), s.getOutputStream());
        } catch (Exception e) {
            retryCount++;
            closeSocket();
            connectState = 0;
            return false;
        }
        // handshake closes the socket and resets the state itself when it fails.
        if (!handshake()) {
            retryCount++;
            return false;
        }
        // A desktop that gives no port of its own is reached again where it answered.
        if (remotePort <= 0) {
            remotePort = port;
        }
        return true;
    }

    public final void setStreams(InputStream in, OutputStream out) {
        input = in;
        output = out;
    }

    /**
     * Sends the hello and reads the desktop's answer, within the socket's read timeout. On
     * success the session runs; on failure the socket is closed.
     */
    public final boolean handshake() {
        InputStream in = input;
        OutputStream out = output;
        Socket s = socket;
        // A missing stream or socket fails at once, without any I/O.
        if (in == null || out == null || s == null) {
            closeSocket();
            connectState = 0;
            return false;
        }
        try {
            InfoPacket hello = info;
            // Settings are written at every handshake, so changes since the last session are
            // announced.
            hello.setValue(12, config.videoSize);
            hello.setValue(16, config.portrait);
            hello.setValue(20, config.codec);
            hello.setValue(24, config.audio);
            out.write(hello.buffer, 0, hello.capacity);
            out.flush();
            byte[] answer = new byte[16];
            // A short read, a wrong magic or any command other than accept fails the handshake.
            // All three go to the same catch.
            if (!readFully(in, answer, 16) || ByteReader.readInt(0, answer) != MAGIC || ByteReader.readInt(4, answer) != CMD_ACCEPT) {
                throw new IOException("handshake refused");
            }
            authorized = true;
            int port = ByteReader.readInt(8, answer);
            int length = ByteReader.readInt(12, answer);
            // Bounds the allocation. A length of 0 is allowed and gives an empty serial.
            if (length < 0 || length > MAX_SERIAL) {
                throw new IOException("bad serial length");
            }
            byte[] serial = new byte[length];
            if (!readFully(in, serial, length)) {
                throw new IOException("short serial");
            }
            serialNumber = new String(serial, StandardCharsets.UTF_8);
            // A port of 0 or below keeps remotePort, which connect fills with the port it used.
            if (port > 0) {
                remotePort = port;
            }
            // From now on the reader waits for commands as long as the session lasts.
            s.setSoTimeout(0);
        } catch (Exception e) {
            authorized = false;
            closeSocket();
            connectState = 0;
            return false;
        }
        // These are set only after the whole answer was read, with connected last.
        ready = true;
        retryCount = 0;
        connectState = 3;
        running.set(true);
        connected.set(true);
        return true;
    }

    static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int offset = 0;
        while (offset < length) {
            int read = in.read(buffer, offset, length - offset);
            // A blocking read returns -1 at end of stream and never 0 here, so any value of 0 or
            // below means the desktop closed. A timeout throws instead.
            if (read <= 0) {
                return false;
            }
            offset += read;
        }
        return true;
    }

    /** Closes the socket; the session counts as disconnected from here on. */
    public final void closeSocket() {
        // The flag is cleared before closing, so other threads see the session as disconnected
        // first.
        connected.set(false);
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Media packets are dropped while paused; the header and info packets still go out. */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Ends the session: stops both threads, closes the socket and returns queued packets to their
     * pools. With notify, the streamer hears that the device state changed (msg 57).
     */
    public final void disconnect(boolean notify) {
        // Read before closeSocket clears it, so notify reaches the streamer only for a session
        // that was connected.
        boolean wasConnected = connected.get();
        running.set(false);
        streaming.set(false);
        closeSocket();
        connectState = 0;
        ready = false;
        authorized = false;
        paused = false;
        sending.set(false);
        input = null;
        output = null;
        Thread sender = sendThread;
        sendThread = null;
        // Only the sender is interrupted. The reader is just forgotten, and its next read fails on
        // the closed socket.
        if (sender != null) {
            sender.interrupt();
        }
        readerThread = null;
        // Returns every queued pooled packet, so the pools keep their full count for the next
        // session.
        drainQueue();
        configSent = false;
        sps = null;
        pps = null;
        baseTime = 0L;
        if (notify && wasConnected) {
            ConfigListener streamerLink = link;
            if (streamerLink != null) {
                streamerLink.notifyChanged(true);
            }
        }
    }

    /** Gives a written or dropped packet back to the pool it came from. */
    public final void recycle(Packet packet) {
        // The fixed packets (configToken, lastInfo, configBuffer, configPacket) are not pooled and
        // never go into a pool.
        if (packet.pooled) {
            (packet.fromFallback ? fallbackPool : packetPool).release(packet);
        }
    }

    private void drainQueue() {
        Packet packet;
        while ((packet = queue.poll()) != null) {
            recycle(packet);
        }
    }

    /**
     * The reader or the sender found the connection gone, or the desktop ended the session. The
     * first caller closes it on the capture thread: a running stream stops (msg 48 false, which
     * disconnects), an idle connection just disconnects. A connection lost without the desktop
     * asking to stop is tried again after a while (msg 59, the reconnect to the last host).
     */
    public final synchronized void connectionLost() {
        // Reader and sender may both report the loss. Only the first, in state 3, gets past here,
        // and state 4 turns away the rest.
        if (connectState != 3) {
            return;
        }
        connectState = 4;
        running.set(false);
        ConfigListener streamerLink = link;
        if (streamerLink == null) {
            // Without a streamer link the session is closed here, with no notice and no reconnect.
            disconnect(false);
            return;
        }
        CameraStreamer streamer = streamerLink.streamer;
        Handler handler = streamer.captureHandler;
        if (streamer.isRunning.get()) {
            // At the front of the queue, so the stop runs before other queued capture work.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(48, Boolean.FALSE));
        } else {
            handler.post(new ReaderThread(this, (byte) 1));
        }
        // stopHandled is set when the desktop ended the session (commands 23-26), and then no
        // reconnect is scheduled.
        if (!stopHandled.get()) {
            handler.sendEmptyMessageDelayed(59, RECONNECT_DELAY_MS);
        }
    }

    /**
     * Command 18: the desktop's stream setup, four ints (video size index, portrait, codec,
     * audio on). They are kept for the next stream and saved, with the limits the saved
     * settings get at start: a limited licence keeps video sizes 0-1 and the default codec. A new
     * size or orientation has the saved manual camera options applied again, as in the settings.
     */
    public final void handleSetup(InputStream in, byte[] buf) throws IOException {
        if (!readFully(in, buf, 16)) {
            // A short read leaves every setting unchanged.
            return;
        }
        int size = ByteReader.readInt(0, buf);
        int portrait = ByteReader.readInt(4, buf);
        int codec = ByteReader.readInt(8, buf);
        boolean audio = ByteReader.readInt(12, buf) != 0;
        AppController app = AppController.instance;
        StreamSettings settings = app.settings;
        SharedPreferences prefs = app.prefs;
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        // A negative value means unchanged. With a limited licence, only sizes 0 and 1 are taken.
        if (size >= 0 && (!app.isLimited() || size <= 1)) {
            app.setVideoSize(size);
            config.videoSize = size;
            // The camera parameters are marked invalid so the next camera open recomputes them for
            // the new size.
            app.cameraParams.valid = false;
            if (editor != null) {
                editor.putString("pre_video_size", String.valueOf(size));
            }
        }
        if (portrait >= 0) {
            settings.orientation = portrait;
            config.portrait = portrait;
            app.cameraParams.valid = false;
            if (editor != null) {
                editor.putString("pre_video_portrait", String.valueOf(portrait));
            }
        }
        if (codec >= 0 && !app.isLimited()) {
            settings.codec = codec;
            config.codec = codec;
            if (editor != null) {
                editor.putString("pre_codec", String.valueOf(codec));
            }
        }
        // Audio has no "unchanged" value: it is always applied and saved.
        settings.audioEnabled = audio;
        config.audio = audio ? 1 : 0;
        if (editor != null) {
            editor.putBoolean("pre_audio_enable", audio);
            // All edits are written together, without waiting for the disk.
            editor.apply();
        }
    }

    /**
     * Command 23: the desktop hands the session over to another of its ports. The phone closes
     * this session and, once it is closed, connects there (closeCamera's pending reconnect).
     */
    public final void handleTransfer(InputStream in, byte[] buf) throws IOException {
        if (!readFully(in, buf, 4)) {
            return;
        }
        int port = ByteReader.readInt(0, buf);
        String host = remoteHost;
        String serial = serialNumber;
        // Without a port, a host or a serial, the command is ignored and the session goes on.
        if (port <= 0 || TextUtils.isEmpty(host) || TextUtils.isEmpty(serial)) {
            return;
        }
        AppController app = AppController.instance;
        app.lastSerial = serial;
        app.lastAddress = host;
        // Recorded as the last desktop, so the reconnect after closing goes to the new port on the
        // same host.
        app.lastPort = port;
        app.pendingMode = 0;
        app.pendingSave = true;
        // connectionLost then schedules no delayed reconnect to the old port.
        stopHandled.set(true);
        // Ends the reader's loop; the reader thread then closes the session.
        running.set(false);
    }
}
