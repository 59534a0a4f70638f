/*
 * Binder stub that serves one native ad image to a remote caller: its drawable, URI, scale, pixel
 * size and extras map. asInterface turns an IBinder into the API. onTransact maps each incoming
 * transaction code to one getter and writes that getter's result into the reply parcel.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdImageStub extends RemoteStub implements NativeAdImageApi {
    public final Drawable drawable;
    public final Uri uri;
    public final double scale;
    public final int width;
    public final int height;
    public final HashMap extras;

    public NativeAdImageStub(Drawable drawable, Uri uri, double scale, int width, int height, HashMap extras) {
        // The descriptor passed to the superclass is the same string asInterface queries, which is
        // what lets a same-process lookup find this object.
        super("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.extras = extras;
    }

    public static NativeAdImageApi asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A null binder gives null. queryLocalInterface returns the object itself when it lives in
        // this process; otherwise calls go through a NativeAdImageProxy wrapping the binder.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        if (iface instanceof NativeAdImageApi) {
            return (NativeAdImageApi) iface;
        }
        return new NativeAdImageProxy(binder);
    }

    @Override // unnamed.NativeAdImageApi
    public final ObjectHandle getImage() {
        // Each call wraps the drawable in a new ObjectHandleImpl.
        return new ObjectHandleImpl(drawable);
    }

    @Override // unnamed.NativeAdImageApi
    public final int getHeight() {
        return height;
    }

    @Override // unnamed.NativeAdImageApi
    public final Map getExtras() {
        return extras;
    }

    @Override // unnamed.NativeAdImageApi
    public final Uri getUri() {
        return uri;
    }

    @Override // unnamed.NativeAdImageApi
    public final double getScale() {
        return scale;
    }

    @Override // unnamed.NativeAdImageApi
    public final int getWidth() {
        return width;
    }

    @Override // unnamed.RemoteStub
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        // Code 1 returns the image handle, 2 the URI, 3 the scale, 4 the height, 5 the width and 6
        // the extras. The no-exception header is written before each value, and an unknown code
        // returns false with nothing written to the reply.
        switch (code) {
            case 1:
                ObjectHandle image = getImage();
                reply.writeNoException();
                ParcelHelper.writeStrongInterface(reply, image);
                return true;
            case 2:
                Uri uri = getUri();
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, uri);
                return true;
            case 3:
                double scale = getScale();
                reply.writeNoException();
                reply.writeDouble(scale);
                return true;
            case 5:
                int width = getWidth();
                reply.writeNoException();
                reply.writeInt(width);
                return true;
            case 4:
                int height = getHeight();
                reply.writeNoException();
                reply.writeInt(height);
                return true;
            case 6:
                Map extras = getExtras();
                reply.writeNoException();
                reply.writeMap(extras);
                return true;
            default:
                return false;
        }
    }
}
