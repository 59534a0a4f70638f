package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Packs the AAC encoder's output (CodecCallback kind 0) into packets on the TCP client's queue,
 * beside FrameListener's video packets. An audio packet has the 12-byte prefix of the video ones
 * with type 8, the FLV audio tag type, and then an FLV AUDIODATA body:
 * <pre>
 *   12     0xAF: AAC, 16-bit, stereo (0xAE for mono)
 *   13     0 for the AudioSpecificConfig, 1 for an encoded frame
 *   14 ... the config or the frame
 * </pre>
 * As for video, the size in the prefix counts the body (data + 2). The config goes first in each
 * recording, with time 0; each frame carries its capture time on the video's time base.
 */
public final class AppContextHelper {
    // The AudioSpecificConfig's sampling frequency table; a rate is written as its index.
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public final CameraStreamer owner;
    public final byte kind;
    // The AudioSpecificConfig from the encoder's codec-config buffer, null until one came.
    public byte[] audioConfig = null;

    public AppContextHelper(CameraStreamer owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Takes one output buffer of the audio encoder, positioned on its data. A codec-config buffer
     * is kept for the head of the audio; a frame is queued only while the client is sending and
     * after the first video frame, whose time is the base of every timestamp. Frames that find no
     * free packet or no room on the queue are dropped.
     */
    public final void onOutputBuffer(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        AudioCapture capture = owner.audioCapture;
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The config is copied out, since the buffer goes back to the encoder.
            byte[] config = new byte[buffer.remaining()];
            buffer.get(config);
            audioConfig = config;
            return;
        }
        TcpClient client = owner.tcpClient;
        // While the client is not sending, frames are dropped; a config buffer was already kept
        // above.
        if (client == null || !client.running.get()) {
            return;
        }
        // Video times are System.nanoTime() in ms less baseTime, the first video frame's time;
        // audio times count in microseconds from startTimeUs on the same clock. Audio from before
        // the first video frame has no place in the stream.
        long baseTime = client.baseTime;
        // A start of 5,000,000,000 µs plus a presentation time of 20,000 µs gives 5,000,020 ms.
        // Less a base of 5,000,000, that is a packet time of 20.
        long time = (capture.startTimeUs + info.presentationTimeUs) / 1000L - baseTime;
        // A base of 0 means no video frame has been sent yet.
        if (baseTime == 0L || time < 0L) {
            return;
        }
        // When the config does not get onto the queue, this frame is dropped too and the next
        // frame tries the config again.
        if (capture.frameCount == 0) {
            byte[] config = audioConfig;
            if (config == null) {
                config = buildConfig(capture.sampleRate, capture.channels);
            }
            if (!queue(client, 0, 0L, ByteBuffer.wrap(config), capture.channels)) {
                return;
            }
            // The config counts as a frame, so it goes out once per recording.
            capture.frameCount++;
        }
        // A dropped frame leaves the count unchanged.
        if (queue(client, 1, time, buffer, capture.channels)) {
            capture.frameCount++;
        }
    }

    /**
     * The two-byte AudioSpecificConfig of AAC-LC at this rate and channel count, for an encoder
     * that gives none: object type 2 (5 bits), frequency index (4 bits), channel configuration (4
     * bits), then three zero bits. 44100 Hz stereo gives 0x12 0x10. Every rate startAudioRecord
     * tries is in the table.
     */
    public static byte[] buildConfig(int sampleRate, int channelCount) {
        int index = 15;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
                break;
            }
        }
        // 48000 Hz mono gives (2 << 11) | (3 << 7) | (1 << 3) = 0x1188, the bytes 0x11 0x88.
        int bits = (2 << 11) | (index << 7) | (channelCount << 3);
        return new byte[]{(byte) (bits >> 8), (byte) bits};
    }

    private boolean queue(TcpClient client, int aacType, long time, ByteBuffer body, byte channelCount) {
        int size = body.remaining();
        // 14 is the 12-byte prefix plus the two AUDIODATA header bytes.
        int packetSize = size + 14;
        var packet = client.packetPool.acquire(packetSize);
        if (packet == null) {
            // When the main pool is empty, a fallback packet is used and marked as such.
            packet = client.fallbackPool.acquire(packetSize);
            if (packet == null) {
                return false;
            }
            packet.fromFallback = true;
        }
        byte[] data = packet.data;
        data[0] = 8;
        StreamSender.writeTimestamp(data, time);
        // The size counts the body: the data plus its two header bytes.
        StreamSender.writeSize(size + 2, data);
        data[12] = (byte) (channelCount > 1 ? 0xAF : 0xAE);
        data[13] = (byte) aacType;
        body.get(data, 14, size);
        // The encoder's thread never waits on a full queue: the packet goes back and the frame is
        // lost.
        if (!client.queue.offer(packet)) {
            client.recycle(packet);
            return false;
        }
        return true;
    }
}
