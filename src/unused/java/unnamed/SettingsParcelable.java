/*
 * A parcelable holding a name and a nested payload, written inside an object header with the
 * payload as field 2 and the name as field 3; the CREATOR reads instances back, so these field
 * numbers must stay unchanged.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SettingsParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<SettingsParcelable> CREATOR = new ParcelCreator((byte) 23);
    public final String name;
    public final ParcelPayload source;

    public SettingsParcelable(String name, ParcelPayload source) {
        this.source = source;
        this.name = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 2, this.source, flags);
        ParcelWriter.writeString(parcel, 3, this.name);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
