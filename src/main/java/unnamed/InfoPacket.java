package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A packet built in a byte buffer. Integers are little-endian: writeInt/writeByte append at
 * position, setValue/setPair overwrite at a fixed offset.
 */
public final class InfoPacket {
    public int capacity;
    public byte[] buffer;
    public int position;

    public final void writeInt(int value) {
        setValue(position, value);
        // Four bytes must be free at position, which then moves past them.
        position += 4;
    }

    public final void writeByte(int value) {
        buffer[position++] = (byte) value;
    }

    public final void setValue(int offset, int value) {
        ByteReader.writeInt(offset, buffer, value);
    }

    /**
     * A range as two consecutive ints, e.g. setPair(28, 2000, 8000) for the white balance range.
     */
    public final void setPair(int offset, int first, int second) {
        setValue(offset, first);
        setValue(offset + 4, second);
    }

    /**
     * Writes the device name as UTF-8 from position to the end of the packet, zero-padded and cut
     * to the room there; position stays, so a later name replaces it.
     */
    public final void setName(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The rest of the packet is cleared first, so a shorter name leaves no bytes of the one
        // before.
        Arrays.fill(buffer, position, capacity, (byte) 0);
        // Example: with 64 bytes free, a 70-byte name keeps only its first 64.
        System.arraycopy(bytes, 0, buffer, position, Math.min(bytes.length, capacity - position));
    }
}
