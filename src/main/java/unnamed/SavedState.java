package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The Slider's saved instance state: its range, value, step and focus.
 */
public class SavedState extends View.BaseSavedState {
    public float minValue;
    public float maxValue;
    public float value;
    public float step;
    public boolean focused;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    SavedState(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes: min, max, value, step, then focus as an
        // int. A new field must go at the same place in both methods, or every later field is read
        // shifted.
        minValue = in.readFloat();
        maxValue = in.readFloat();
        value = in.readFloat();
        step = in.readFloat();
        // Focus travels as an int, and any nonzero value reads back as true.
        focused = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(minValue);
        out.writeFloat(maxValue);
        out.writeFloat(value);
        out.writeFloat(step);
        out.writeInt(focused ? 1 : 0);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
