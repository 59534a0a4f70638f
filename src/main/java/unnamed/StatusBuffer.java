package unnamed;

/**
 * The camera status block sent after key frames. Writers hold the lock, which
 * the sender also takes to copy data. Integers are little-endian.
 * <pre>
 * byte 13  torch (bit 0 set: on; 15: no torch)   byte 15  combined lock code
 * 16 exposure time / 100000 ns   20 AE code   24 white balance K   28 AWB code
 * 32 lens position   36 AF code   40 ISO   44 EV   48 zoom
 * byte 52 mirror   byte 53 flip   byte 54 horizontal flip   56 rotation
 * </pre>
 * Bytes 0 to 12 are left for the packet prefix.
 */
public final class StatusBuffer {
    public static final int SIZE = 64;
    public final Object lock = new Object();
    public final byte[] data = new byte[SIZE];

    /**
     * Takes no lock itself. Callers hold lock, as setRotation does.
     */
    public final void putValue(int offset, int value) {
        ByteReader.writeInt(offset, data, value);
    }

    /**
     * Recomputes the combined lock code after the AE or AF mode changed: the shared code when both
     * agree, otherwise 0. The AE slot carries the code with bit 4 added.
     */
    public final void commit() {
        synchronized (lock) {
            // Only the low two bits of the AE code are compared, which drops the bit-4 flag, while
            // AF is compared whole. AE 0x12 and AF 2 give 2. An AF code above 3 always gives 0.
            int ae = data[20] & 3;
            int af = data[36] & 0xff;
            data[15] = (byte) (ae == af ? ae : 0);
        }
    }

    public final void setMirror(boolean on) {
        synchronized (lock) {
            data[52] = (byte) (on ? 1 : 0);
        }
    }

    public final void setFlip(boolean on) {
        synchronized (lock) {
            data[53] = (byte) (on ? 1 : 0);
        }
    }

    public final void setFlipHorizontal(boolean on) {
        synchronized (lock) {
            data[54] = (byte) (on ? 1 : 0);
        }
    }

    public final void setRotation(int rotation) {
        synchronized (lock) {
            putValue(56, rotation);
        }
    }
}
