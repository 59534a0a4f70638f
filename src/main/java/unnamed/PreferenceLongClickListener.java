package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.preference.Preference;

/**
 * A long press on a preference row copies the row's summary (or its title, when it has none) to
 * the clipboard.
 */
public final class PreferenceLongClickListener implements View.OnLongClickListener {
    public final Preference preference;

    public PreferenceLongClickListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onLongClick(View v) {
        CharSequence text = preference.getSummary();
        // An empty summary counts as none, so the title is copied instead.
        if (text == null || text.length() == 0) {
            text = preference.getTitle();
        }
        // With neither a summary nor a title the long press is left unhandled.
        if (text == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The key is the clip's label. True consumes the long press.
        clipboard.setPrimaryClip(ClipData.newPlainText(preference.getKey(), text));
        return true;
    }
}
