/*
 * On any shared-preference change, re-reads one fixed setting key through SettingsUtils and stores
 * the result in the holder's value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final SettingHolder holder;
    public final Context context;
    public final String key;

    public SettingsChangeListener(SettingHolder holder, Context context, String key) {
        this.holder = holder;
        this.context = context;
        this.key = key;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String changedKey) {
        // changedKey is ignored, so changes to unrelated keys also trigger a re-read.
        holder.value.set(SettingsUtils.readSetting(context, key));
    }
}
