/*
 * Serializes one span of a Spanned text into a Bundle keyed by the string forms of 0 through 4:
 * start, end, flags, the caller's index, and an optional nested extras bundle.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;

public abstract class SpanBundle {
    // Makes sure PlatformUtil is initialized before the keys
    static {
        String unused = PlatformUtil.DESCRIPTION;
    }

    public static final String KEY_START = String.valueOf(0);
    public static final String KEY_END = String.valueOf(1);
    public static final String KEY_FLAGS = String.valueOf(2);
    public static final String KEY_INDEX = String.valueOf(3);
    public static final String KEY_EXTRAS = String.valueOf(4);

    /**
     * Always returns a fresh bundle. The passed bundle is nested under KEY_EXTRAS only when
     * non-null and is not modified here.
     */
    public static Bundle toBundle(Spanned spanned, Object span, int index, Bundle bundle) {
        Bundle result = new Bundle();
        result.putInt(KEY_START, spanned.getSpanStart(span));
        result.putInt(KEY_END, spanned.getSpanEnd(span));
        result.putInt(KEY_FLAGS, spanned.getSpanFlags(span));
        result.putInt(KEY_INDEX, index);
        if (bundle != null) {
            result.putBundle(KEY_EXTRAS, bundle);
        }
        return result;
    }
}
