package unnamed;

/**
 * Reads the little-endian ints of the desktop's commands and answers, and writes those of the
 * phone's headers and packets.
 */
public final class ByteReader {
    private ByteReader() {
    }

    /** The int at offset, least significant byte first. */
    public static int readInt(int offset, byte[] buffer) {
        // Each byte is masked to 0..255 so a negative byte does not sign-extend over the higher
        // ones; offset + 3 must lie within the buffer.
        return (buffer[offset] & 0xff)
                | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16
                | (buffer[offset + 3] & 0xff) << 24;
    }

    /** Writes value at offset, least significant byte first. */
    public static void writeInt(int offset, byte[] buffer, int value) {
        // The casts keep the low 8 bits: 0x12345678 is written as 78 56 34 12.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
