/*
 * Saves a SparseArray of Parcelables together with the parent saved state. writeToParcel writes
 * the count, then all keys as one int array, then all values as one Parcelable array. The parcel
 * constructor reads them back in that same order, so the two must stay in step. For example, {3:a,
 * 7:b} is written as 2, [3,7], [a,b].
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelableState extends SavedStateBase {
    public static final Parcelable.Creator<SparseParcelableState> CREATOR = new ParcelableCreator((byte) 4);
    public SparseArray values;

    public SparseParcelableState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        int size = parcel.readInt();
        int[] keys = new int[size];
        parcel.readIntArray(keys);
        Parcelable[] parcelables = parcel.readParcelableArray(loader);
        this.values = new SparseArray(size);
        for (int i = 0; i < size; i++) {
            // append suits this loop because keyAt returns keys in ascending order when they are
            // written.
            this.values.append(keys[i], parcelables[i]);
        }
    }

    public SparseParcelableState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        SparseArray sparseArray = this.values;
        int i = 0;
        // A null array is written as size 0, so reading it back gives an empty array rather than
        // null.
        int size = sparseArray != null ? sparseArray.size() : 0;
        out.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] parcelables = new Parcelable[size];
        while (i < size) {
            keys[i] = this.values.keyAt(i);
            parcelables[i] = (Parcelable) this.values.valueAt(i);
            i++;
        }
        out.writeIntArray(keys);
        out.writeParcelableArray(parcelables, flags);
    }
}
