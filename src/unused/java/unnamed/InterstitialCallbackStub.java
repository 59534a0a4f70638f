/*
 * Binder stub for the rtb IInterstitialCallback descriptor that forwards incoming calls to the
 * InterstitialListener inside the AdapterHolder. Code 2 reports a dismissal. Code 3 reports a load
 * failure with error code 0 and the sent message. Code 4 reports a show failure with an AdError.
 * Handled codes write a no-exception reply and return true; others return false.
 */
package unnamed;

import android.os.Parcel;

public final class InterstitialCallbackStub extends RemoteStub implements InterstitialCallback {
    public final AdapterHolder holder;

    /**
     * The factory argument is not kept; only the holder is stored.
     */
    public InterstitialCallbackStub(HolderFactory holderFactory, AdapterHolder adapterHolder) {
        super("com.google.android.gms.ads.internal.mediation.client.rtb.IInterstitialCallback");
        this.holder = adapterHolder;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        AdapterHolder adapterHolder = this.holder;
        if (code == 2) {
            ((InterstitialListener) adapterHolder.listener).onAdDismissedFullScreenContent();
        } else if (code == 3) {
            String message = data.readString();
            ParcelUtils.checkDataEnd(data);
            ((InterstitialListener) adapterHolder.listener).onAdFailedToLoad(0, message);
        } else {
            if (code != 4) {
                return false;
            }
            AdError adError = (AdError) ParcelUtils.readParcelable(data, AdError.CREATOR);
            ParcelUtils.checkDataEnd(data);
            // Routed through this class's own onAdFailedToShow so binder calls and direct calls
            // share one path.
            onAdFailedToShow(adError);
        }
        reply.writeNoException();
        return true;
    }

    @Override
    public final void onAdFailedToShow(AdError adError) {
        ((InterstitialListener) this.holder.listener).onAdFailedToShow(adError);
    }
}
