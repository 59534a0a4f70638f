/*
 * Wraps a byte array in a final field, storing the array as passed.
 */
package unnamed;

public final class ByteArrayHolder {
    public final byte[] bytes;

    public ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }
}
