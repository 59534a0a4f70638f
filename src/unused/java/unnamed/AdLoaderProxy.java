/*
 * Client-side binder proxy for an ad loader: loadAd writes the request into a parcel from
 * obtainParcel and sends it as transaction code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdLoaderProxy extends RemoteProxy implements AdLoaderInterface {
    public AdLoaderProxy(IBinder binder, String descriptor, byte kind) {
        super(binder, descriptor, kind);
    }

    @Override
    public final void loadAd(AdRequest adRequest) {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, adRequest);
        transact(parcel, 1);
    }
}
