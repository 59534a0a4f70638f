/*
 * Captures a back stack record as a Parcelable snapshot and rebuilds it from a Parcel. The record
 * constructor flattens each op into parallel arrays: six ints per op in data, one tag per op in
 * fragmentTags, and one state ordinal per op in each of commandTypes and stateCodes. It then takes
 * over the record's remaining scalar and list fields. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order, because the parcel carries no field names.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class BackStackState implements Parcelable {
    /**
     * Parcelable creator that the framework uses to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<BackStackState> CREATOR = new BackStackStateCreator((byte) 4);
    public final int breadCrumbShortTitleRes;
    public final int breadCrumbShortTitleText;
    public final int breadCrumbTitleRes;
    public final CharSequence breadCrumbTitleText;
    public final int[] commandTypes;
    public final int[] data;
    /**
     * Holds one entry per op, null where the op has no fragment, so its indices line up with
     * commandTypes and stateCodes.
     */
    public final ArrayList fragmentTags;
    public final String name;
    public final boolean reorderingAllowed;
    public final ArrayList reorderedNames;
    public final CharSequence sharedElementNames;
    public final ArrayList sharedElementTargets;
    public final int[] stateCodes;
    public final int transitionStyle;

    public BackStackState(BackStackRecord backStackRecord) {
        int size = backStackRecord.ops.size();
        this.data = new int[size * 6];
        // A record that was not added to the back stack is rejected, and throw null ends the
        // constructor before any state is filled.
        if (!backStackRecord.addToBackStack) {
            AcknowledgeParamsAction.fail("Not on back stack");
            throw null;
        }
        ArrayList arrayList = new ArrayList(size);
        this.fragmentTags = arrayList;
        this.commandTypes = new int[size];
        this.stateCodes = new int[size];
        int i = 0;
        // Each op fills a six-slot block in data: command, flag as 1 or 0, enterAnim, exitAnim,
        // popEnterAnim and popExitAnim. For example, op index 2 writes data[12] through data[17],
        // so data.length is six times the op count.
        for (int i2 = 0; i2 < size; i2++) {
            Op op = (Op) backStackRecord.ops.get(i2);
            int i3 = i + 1;
            this.data[i] = op.command;
            String str = null;
            ConfigWorker fragment = op.fragment;
            if (fragment != null) {
                str = fragment.tag;
            }
            arrayList.add(str);
            int[] iArr = this.data;
            iArr[i3] = op.flag ? 1 : 0;
            iArr[i + 2] = op.enterAnim;
            iArr[i + 3] = op.exitAnim;
            int i4 = i + 5;
            iArr[i + 4] = op.popEnterAnim;
            i += 6;
            iArr[i4] = op.popExitAnim;
            // oldState's ordinal goes into commandTypes and newState's into stateCodes, one per
            // op. Reading them back depends on the enum constant order staying the same.
            this.commandTypes[i2] = op.oldState.ordinal();
            this.stateCodes[i2] = op.newState.ordinal();
        }
        this.transitionStyle = backStackRecord.transitionStyle;
        this.name = backStackRecord.name;
        this.breadCrumbTitleRes = backStackRecord.breadCrumbTitleRes;
        this.breadCrumbShortTitleRes = backStackRecord.breadCrumbShortTitleRes;
        this.breadCrumbTitleText = backStackRecord.breadCrumbTitleText;
        this.breadCrumbShortTitleText = backStackRecord.breadCrumbShortTitleText;
        this.sharedElementNames = backStackRecord.sharedElementNames;
        this.sharedElementTargets = backStackRecord.sharedElementTargets;
        this.reorderedNames = backStackRecord.reorderedNames;
        this.reorderingAllowed = backStackRecord.reorderingAllowed;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format, and the Parcel constructor reads the same fields in the
        // same sequence. Adding or moving a field means changing both places together.
        parcel.writeIntArray(this.data);
        parcel.writeStringList(this.fragmentTags);
        parcel.writeIntArray(this.commandTypes);
        parcel.writeIntArray(this.stateCodes);
        parcel.writeInt(this.transitionStyle);
        parcel.writeString(this.name);
        parcel.writeInt(this.breadCrumbTitleRes);
        parcel.writeInt(this.breadCrumbShortTitleRes);
        // CharSequence fields go through TextUtils so styled text survives, and they are read back
        // with TextUtils.CHAR_SEQUENCE_CREATOR.
        TextUtils.writeToParcel(this.breadCrumbTitleText, parcel, 0);
        parcel.writeInt(this.breadCrumbShortTitleText);
        TextUtils.writeToParcel(this.sharedElementNames, parcel, 0);
        parcel.writeStringList(this.sharedElementTargets);
        parcel.writeStringList(this.reorderedNames);
        // The boolean travels as an int, 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(this.reorderingAllowed ? 1 : 0);
    }

    public BackStackState(Parcel parcel) {
        this.data = parcel.createIntArray();
        this.fragmentTags = parcel.createStringArrayList();
        this.commandTypes = parcel.createIntArray();
        this.stateCodes = parcel.createIntArray();
        this.transitionStyle = parcel.readInt();
        this.name = parcel.readString();
        this.breadCrumbTitleRes = parcel.readInt();
        this.breadCrumbShortTitleRes = parcel.readInt();
        this.breadCrumbTitleText = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.breadCrumbShortTitleText = parcel.readInt();
        this.sharedElementNames = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.sharedElementTargets = parcel.createStringArrayList();
        this.reorderedNames = parcel.createStringArrayList();
        this.reorderingAllowed = parcel.readInt() != 0;
    }
}
