/*
 * Client-side binder proxy for the INativeAdViewDelegate descriptor. Each method takes a parcel
 * from obtainParcel, writes its arguments in a fixed order and sends them under its own code.
 * setBodyView uses 1, getAsset 2, setHeadlineView 3, setIconView 5, setOverlay 6, setClickHandler
 * 7, setMediaListener 8 and setImpressionView 9. Only getAsset waits for a reply, which it wraps
 * as an ObjectWrapper.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class NativeAdViewProxy extends RemoteProxy implements NativeAdViewInterface {
    public NativeAdViewProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate", (byte) 4);
    }

    @Override
    public final ObjectWrapper getAsset(String name) {
        Parcel parcel = obtainParcel();
        parcel.writeString(name);
        // transactForResult returns the reply binder, and asWrapper turns it back into an
        // ObjectWrapper.
        return WrapperUtils.asWrapper(transactForResult(parcel, 2));
    }

    @Override
    public final void setBodyView(ObjectWrapper objectWrapper, String name) {
        Parcel parcel = obtainParcel();
        // The name goes before the wrapper; the receiving side must read them in this order.
        parcel.writeString(name);
        ParcelUtils.writeWrapper(parcel, objectWrapper);
        transact(parcel, 1);
    }

    @Override
    public final void setClickHandler(ObjectWrapper objectWrapper) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeWrapper(parcel, objectWrapper);
        transact(parcel, 7);
    }

    @Override
    public final void setHeadlineView(ObjectWrapper objectWrapper) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeWrapper(parcel, objectWrapper);
        transact(parcel, 3);
    }

    @Override
    public final void setIconView(DrawableWrapper drawableWrapper, int value) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeWrapper(parcel, drawableWrapper);
        // The int follows the wrapper in the same parcel.
        parcel.writeInt(value);
        transact(parcel, 5);
    }

    @Override
    public final void setImpressionView(ObjectWrapper objectWrapper) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeWrapper(parcel, objectWrapper);
        transact(parcel, 9);
    }

    @Override
    public final void setOverlay(ObjectWrapper objectWrapper) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeWrapper(parcel, objectWrapper);
        transact(parcel, 6);
    }

    @Override
    public final void setMediaListener(MediaListener mediaListener) {
        Parcel parcel = obtainParcel();
        ClassLoader classLoader = ParcelUtils.classLoader;
        // The listener is written as a strong binder interface, so the remote side can call back
        // into it.
        ParcelHelper.writeStrongInterface(parcel, mediaListener);
        transact(parcel, 8);
    }
}
