/*
 * Keeps its own copy of a byte array and compares, hashes and prints by content, so two instances
 * with equal bytes are equal and share a hash code. copyOf copies a whole array, toByteArray
 * returns a fresh copy each time, and toString renders lowercase hex wrapped in Bytes(...).
 */
package unnamed;

import java.util.Arrays;

public final class ByteString {
    public final byte[] bytes;

    /**
     * Copies the first length bytes, so later changes to data do not reach this instance.
     */
    public ByteString(int length, byte[] data) {
        // length must not exceed data.length, or arraycopy throws IndexOutOfBoundsException.
        byte[] copy = new byte[length];
        this.bytes = copy;
        System.arraycopy(data, 0, copy, 0, length);
    }

    public static ByteString copyOf(byte[] data) {
        if (data != null) {
            return new ByteString(data.length, data);
        }
        // A null array is passed to fail, and null is returned only if that call returns.
        AcknowledgeParamsAction.fail("data must be non-null");
        return null;
    }

    public final byte[] toByteArray() {
        byte[] source = this.bytes;
        int length = source.length;
        byte[] copy = new byte[length];
        System.arraycopy(source, 0, copy, 0, length);
        return copy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return Arrays.equals(((ByteString) obj).bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        byte[] data = this.bytes;
        StringBuilder sb = new StringBuilder(data.length << 1);
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            // Each byte becomes two digits, high nibble first. Byte -1 masks to 255 and gives ff;
            // byte 10 gives 0a.
            sb.append("0123456789abcdef".charAt((b & 255) >> 4));
            sb.append("0123456789abcdef".charAt(b & 15));
        }
        String hex = sb.toString();
        // The capacity covers the hex plus the seven characters of Bytes( and ).
        return ProtoFieldType.append(new StringBuilder(hex.length() + 7), "Bytes(", hex, ")");
    }
}
