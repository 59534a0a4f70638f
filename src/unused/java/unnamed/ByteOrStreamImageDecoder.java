/*
 * Adapts android.graphics.ImageDecoder to ResourceDecoder for two input forms chosen by
 * sourceType: 0 takes a ByteBuffer and any other value an InputStream, which
 * StreamUtils.toByteBuffer first turns into a ByteBuffer. Both paths build an ImageDecoder source
 * and pass it, with the requested width, height and options, to sourceDecoder.c.
 */
package unnamed;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ByteOrStreamImageDecoder implements ResourceDecoder {

    public final byte sourceType;
    public final nk sourceDecoder;

    /**
     * Both branches build the same kind of sourceDecoder, so sourceType only changes how handles
     * and decode treat the input.
     */
    public ByteOrStreamImageDecoder(byte b) {
        this.sourceType = b;
        switch (b) {
            case 1:
                this.sourceDecoder = new nk();
                return;
            default:
                this.sourceDecoder = new nk();
                return;
        }
    }

    /**
     * The cast checks the input type and throws ClassCastException on a mismatch; otherwise the
     * result is always true.
     */
    @Override
    public final boolean handles(Object obj, DecodeOptions decodeOptions) {
        switch (this.sourceType) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) obj;
                break;
            default:
                InputStream inputStream = (InputStream) obj;
                break;
        }
        return true;
    }

    @Override
    public final DecodedResource decode(Object obj, int width, int height, DecodeOptions decodeOptions) throws IOException {
        byte b = this.sourceType;
        nk sourceDecoder = this.sourceDecoder;
        switch (b) {
            case 0:
                return sourceDecoder.c(ImageDecoder.createSource((ByteBuffer) obj), width, height, decodeOptions);
            default:
                return sourceDecoder.c(ImageDecoder.createSource(StreamUtils.toByteBuffer((InputStream) obj)), width, height, decodeOptions);
        }
    }
}
