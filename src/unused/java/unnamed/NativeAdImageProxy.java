/*
 * Client-side Binder proxy for a remote native ad image. Each getter sends an empty request parcel
 * with its own transaction code and reads one value back from the reply. The codes are 1 drawable,
 * 2 URI, 3 scale, 4 height, 5 width and 6 extras, and they must match the remote side's numbering.
 */
package unnamed;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import java.util.Map;

public final class NativeAdImageProxy extends BinderInterfaceProxy implements NativeAdImageApi {
    public NativeAdImageProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeAdImage", (byte) 4);
    }

    @Override
    public final ObjectWrapper getDrawable() {
        return WrapperUtils.readWrapper(this.transactAndRead(this.obtainRequest(), 1));
    }

    @Override
    public final int getWidth() {
        Parcel reply = this.transactAndRead(this.obtainRequest(), 5);
        // The value is read before recycle, because a parcel must not be used after it returns to
        // the pool.
        int width = reply.readInt();
        reply.recycle();
        return width;
    }

    @Override
    public final Map getExtras() {
        Parcel reply = this.transactAndRead(this.obtainRequest(), 6);
        Map extras = reply.readHashMap(ParcelUtils.CLASS_LOADER);
        reply.recycle();
        return extras;
    }

    @Override
    public final Uri getUri() {
        Parcel reply = this.transactAndRead(this.obtainRequest(), 2);
        Uri uri = (Uri) ParcelUtils.readTyped(reply, Uri.CREATOR);
        reply.recycle();
        return uri;
    }

    @Override
    public final double getScale() {
        Parcel reply = this.transactAndRead(this.obtainRequest(), 3);
        double scale = reply.readDouble();
        reply.recycle();
        return scale;
    }

    @Override
    public final int getHeight() {
        Parcel reply = this.transactAndRead(this.obtainRequest(), 4);
        int height = reply.readInt();
        reply.recycle();
        return height;
    }
}
