/*
 * Binder interface that reports clicks, impressions and touches against an object handle.
 */
package unnamed;

import android.os.IInterface;

public interface NativeAdListener extends IInterface {
    boolean recordClick(ObjectHandle handle, String name, String value);

    void recordImpression(ObjectHandle handle);

    boolean onTouch(ObjectHandle handle, TouchEventData event);
}
