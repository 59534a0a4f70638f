/*
 * Adapts either a ByteSink or a FileOutputStream to the OutputStream API, and the constructor
 * chosen fixes kind and target. In sink mode every write ends up in the sink's ranged write, while
 * flush and close fall through to OutputStream's empty defaults. In file mode, writes and flush go
 * to the file stream.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SwitchableOutputStream extends OutputStream {
    // 0: forwards to a ByteSink, 1: wraps a FileOutputStream
    public final byte kind;
    public final Object target;

    public SwitchableOutputStream(FileOutputStream fileOutputStream) {
        this.kind = 1;
        this.target = fileOutputStream;
    }

    @Override
    public final void close() throws IOException {
        // In file mode close leaves the FileOutputStream open, so closing it stays with whoever
        // created it.
        switch (this.kind) {
            case 1:
                break;
            default:
                super.close();
                break;
        }
    }

    @Override
    public final void flush() throws IOException {
        switch (this.kind) {
            case 1:
                ((FileOutputStream) this.target).flush();
                return;
            default:
                super.flush();
                return;
        }
    }

    @Override
    public final void write(int i) throws IOException {
        switch (this.kind) {
            case 0:
                // The int is narrowed to its low byte, so 321 becomes 65, and sent to the sink as
                // a one-element range.
                write(new byte[]{(byte) i}, 0, 1);
                return;
            default:
                ((FileOutputStream) this.target).write(i);
                return;
        }
    }

    public SwitchableOutputStream(ByteSink byteSink) {
        this.kind = 0;
        this.target = byteSink;
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException {
        switch (this.kind) {
            case 0:
                ((ByteSink) this.target).write(data, offset, length);
                return;
            default:
                // A null array fails with NullPointerException before the file stream is touched.
                data.getClass();
                ((FileOutputStream) this.target).write(data, offset, length);
                return;
        }
    }

    @Override
    public final void write(byte[] data) throws IOException {
        switch (this.kind) {
            case 1:
                data.getClass();
                ((FileOutputStream) this.target).write(data);
                return;
            default:
                // OutputStream.write(byte[]) calls write(data, 0, data.length), so in sink mode
                // the whole array reaches the ByteSink.
                super.write(data);
                return;
        }
    }
}
