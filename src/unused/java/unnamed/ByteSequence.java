/*
 * Abstract base for a readable byte sequence. Subclasses supply the size, a depth value, slicing
 * through readSequence, and copying to an array or stream. close and flush do nothing by default,
 * compact is unsupported unless overridden, and checkSize rejects oversized lengths.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ByteSequence implements Closeable {
    public void close() {
    }

    public void flush() {
    }

    public abstract int getDepth();

    public abstract void setDepth(int i);

    public boolean isFlat() {
        return this instanceof FlatByteSequence;
    }

    public void compact() {
        throw new UnsupportedOperationException();
    }

    public abstract ByteSequence readSequence(int length);
    public abstract void copyTo(byte[] bytes, int sourceLength, int count);
    public abstract void writeTo(OutputStream outputStream, int sourceLength) throws IOException;
    public abstract int size();


    /**
     * Throws only when size() is below length, so a length equal to size() passes.
     */
    public final void checkSize(int length) {
        if (size() < length) {
            throw new IndexOutOfBoundsException();
        }
    }
}
