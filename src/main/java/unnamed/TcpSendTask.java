package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The send thread of a TcpClient (kind 1): writes the queued packets in order while the stream
 * runs. The config token stands for the session header, the last-info token for the latest
 * camera info packet; every other packet is media and goes back to its pool once written.
 */
public final class TcpSendTask implements Runnable {
    public final TcpClient client;
    public final byte kind;

    public TcpSendTask(TcpClient client, byte kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TcpClient tcp = this.client;
        OutputStream out = tcp.output;
        // Without an output stream the connection never opened; it is reported lost at once
        // instead of looping with nothing to write to.
        if (out == null) {
            tcp.connectionLost();
            return;
        }
        try {
            while (tcp.streaming.get()) {
                // The timed poll re-checks streaming at least every 500 ms, so clearing the flag
                // ends the thread without an interrupt.
                TcpClient.Packet packet = tcp.queue.poll(500L, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    continue;
                }
                int length = 0;
                // The finally clears sending even when a write throws, so it is true only while a
                // packet is being written.
                tcp.sending.set(true);
                try {
                    // The tokens are compared by identity: only their place in the queue matters,
                    // never their content.
                    if (packet == tcp.configToken) {
                        byte[] data = tcp.header.data;
                        out.write(data, 0, data.length);
                        length = data.length;
                    } else if (packet == tcp.lastInfo) {
                        InfoPacket info = tcp.pendingInfo;
                        // With no info packet stored, nothing is written and length stays 0, so
                        // there is no flush and no count.
                        if (info != null) {
                            out.write(info.buffer, 0, info.capacity);
                            length = info.capacity;
                        }
                    } else {
                        // Every media packet goes back to the pool: written, skipped while paused
                        // or empty, or when the write throws.
                        try {
                            if (!tcp.paused && packet.length > 0) {
                                out.write(packet.data, 0, packet.length);
                                length = packet.length;
                            }
                        } finally {
                            tcp.recycle(packet);
                        }
                    }
                    if (length > 0) {
                        out.flush();
                    }
                } finally {
                    tcp.sending.set(false);
                }
                updateStats(tcp, length);
            }
        } catch (InterruptedException e) {
            // disconnect interrupts a thread it no longer needs.
        } catch (Exception e) {
            // Any write failure ends the loop; the stream is not retried here.
            tcp.connectionLost();
        }
    }

    /** Counts what was sent and logs the rate about once a second. */
    private static void updateStats(TcpClient tcp, int length) {
        if (length <= 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The first counted packet opens the one-second window.
        if (tcp.lastStatTime == 0L) {
            tcp.lastStatTime = now;
        }
        tcp.sentBytes += length;
        tcp.sentPackets++;
        long elapsed = now - tcp.lastStatTime;
        if (elapsed >= 1000L) {
            // Bytes times 8 over milliseconds gives kbit/s: 250000 bytes in 1000 ms is 2000
            // kbit/s.
            Log.d("TcpSendTask", "sent " + tcp.sentPackets + " packets, " + (tcp.sentBytes * 8L / elapsed) + " kbit/s");
            tcp.sentBytes = 0L;
            tcp.sentPackets = 0L;
            tcp.lastStatTime = now;
        }
    }
}
