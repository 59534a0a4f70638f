package unnamed;

/**
 * Fills the 12-byte prefix of a media packet after its type byte. The layout is the one the camera
 * info packet already uses: byte 0 the type, bytes 1-5 the timestamp in milliseconds (40 bits,
 * little-endian), bytes 6-9 the size of what follows the prefix (little-endian int), bytes 10-11
 * zero. The body starts at offset 12.
 */
public final class StreamSender {
    private StreamSender() {
    }

    /** Writes the timestamp, in milliseconds since the start of the stream, into bytes 1-5. */
    public static void writeTimestamp(byte[] data, long timeMs) {
        // Only the low 40 bits are kept, so a time past 2^40 ms wraps. 0x0102030405 is stored as
        // 05 04 03 02 01.
        data[1] = (byte) timeMs;
        data[2] = (byte) (timeMs >> 8);
        data[3] = (byte) (timeMs >> 16);
        data[4] = (byte) (timeMs >> 24);
        data[5] = (byte) (timeMs >> 32);
    }

    /** Writes the body size, the prefix left out, into bytes 6-9 and clears bytes 10-11. */
    public static void writeSize(int size, byte[] data) {
        // size excludes the 12-byte prefix: a 112-byte packet writes 100.
        ByteReader.writeInt(6, data, size);
        data[10] = 0;
        data[11] = 0;
    }
}
