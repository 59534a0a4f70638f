package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Click on "disable battery optimization" (kind 0): asks the system to exempt the app. Once the app
 * is exempt the entry is hidden.
 */
public final class PowerOptimizationClickListener implements Preference.OnPreferenceClickListener {
    public final PreferenceFragmentCompat fragment;
    public final PowerManager powerManager;
    public final String packageName;
    public final byte kind;

    public PowerOptimizationClickListener(PreferenceFragmentCompat fragment, PowerManager powerManager, String packageName, byte kind) {
        this.fragment = fragment;
        this.powerManager = powerManager;
        this.packageName = packageName;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Already exempt: the entry is hidden and the click counts as handled, so no screen opens
        // for nothing.
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            preference.setVisible(false);
            return true;
        }
        Context context = fragment.getContext();
        // A detached fragment has no context; false leaves the click unhandled.
        if (context == null) {
            return false;
        }
        try {
            // The package URI asks about this app alone. If no activity handles this action, the
            // general list below is tried.
            context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName)));
        } catch (Exception e) {
            // Without the request screen the user picks the app in the system list.
            try {
                context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (Exception ignored) {
                return false;
            }
        }
        return true;
    }
}
