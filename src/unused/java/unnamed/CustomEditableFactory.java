/*
 * Editable factory that wraps text in a TrackingEditable once spannableClass is set, and otherwise
 * falls back to the platform default.
 */
package unnamed;

import android.text.Editable;

public final class CustomEditableFactory extends Editable.Factory {
    public static final Object lock = new Object();
    public static volatile CustomEditableFactory instance;
    public static Class spannableClass;

    @Override // android.text.Editable.Factory
    public final Editable newEditable(CharSequence charSequence) {
        // The static field is read once into a local, so the null check and its use see the same
        // value.
        Class cls = spannableClass;
        return cls != null ? new TrackingEditable(cls, charSequence) : super.newEditable(charSequence);
    }
}
