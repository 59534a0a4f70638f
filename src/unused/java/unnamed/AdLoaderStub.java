/*
 * Server-side binder stub for the IAdLoader descriptor. onTransact maps codes 1 to 5 onto the
 * abstract AdLoaderInterface methods. It reads arguments from data, checks that nothing is left
 * unread, then writes a no-exception marker and any result to reply. Any other code returns false
 * so the base binder handles it.
 */
package unnamed;

import android.os.Parcel;

public abstract class AdLoaderStub extends RemoteStub implements AdLoaderInterface {
    public AdLoaderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code == 1) {
            AdRequest adRequest = (AdRequest) ParcelUtils.readParcelable(data, AdRequest.CREATOR);
            ParcelUtils.checkDataEnd(data);
            loadAd(adRequest);
            reply.writeNoException();
            return true;
        }
        if (code == 2) {
            String adapterName = getMediationAdapterName();
            reply.writeNoException();
            reply.writeString(adapterName);
            return true;
        }
        if (code == 3) {
            boolean isLoading = isLoading();
            reply.writeNoException();
            // The boolean crosses the parcel as an int, 1 for loading and 0 otherwise.
            reply.writeInt(isLoading ? 1 : 0);
            return true;
        }
        if (code == 4) {
            String adapterClassName = getAdapterClassName();
            reply.writeNoException();
            reply.writeString(adapterClassName);
            return true;
        }
        if (code != 5) {
            return false;
        }
        // Code 5 reads the request first and then the int, the same order the sender must write
        // them.
        AdRequest placeholderRequest = (AdRequest) ParcelUtils.readParcelable(data, AdRequest.CREATOR);
        int readInt = data.readInt();
        ParcelUtils.checkDataEnd(data);
        loadAdWithPlaceholder(placeholderRequest, readInt);
        reply.writeNoException();
        return true;
    }
}
