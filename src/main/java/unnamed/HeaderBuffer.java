package unnamed;

/**
 * The session header sent when a stream starts: encoder size, rate, bitrate and codec from offset
 * 8, the audio format from 28, and the trial counter at 284. Integers are little-endian.
 */
public final class HeaderBuffer {
    public static final int SIZE = 288;
    public final byte[] data = new byte[SIZE];

    /**
     * Four bytes are written from offset, so offset 284 is the last that fits in 288.
     */
    public final void putInt(int offset, int value) {
        ByteReader.writeInt(offset, data, value);
    }
}
