/*
 * Builds the advanced settings screen from an XML resource. It attaches one shared change listener
 * to several preferences found by key. On Android Q and later the night display entry is hidden;
 * on earlier versions it gets the listener. A power optimization entry is shown with a click
 * handler only while the app is not exempt from battery optimization.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import unnamed.CameraUtil;
import unnamed.PowerOptimizationClickListener;

public class AdvanceSettingsFragment extends PreferenceFragmentCompat {
	/**
	 * This one instance is the change listener for all the preferences set up below.
	 */
	public final CameraUtil prefListener = new CameraUtil((byte) 8);

	// -------------------- @Override --------------------
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// This must come before the findPreference calls, since they look up keys in the hierarchy
		// it inflates.
		setPreferencesFromResource(R.xml.root_advance_preferences, rootKey);
		{
			final Preference pref = findPreference("pre_antibanding");
			final CameraUtil listener = prefListener;
			// findPreference returns null for a key that is not in the resource, and that key is
			// then skipped.
			if (pref != null) {
				pref.setOnPreferenceChangeListener(listener);
			}
			final Preference pre_force = findPreference("pre_video_size_force");
			if (pre_force != null) {
				pre_force.setOnPreferenceChangeListener(listener);
			}
			final Preference pre_thirds_rule = findPreference("pre_thirds_rule");
			if (pre_thirds_rule != null) {
				pre_thirds_rule.setOnPreferenceChangeListener(listener);
			}
			final Preference pre_display_night = findPreference("pre_display_night");
			if (pre_display_night != null) {
				// From Android Q on, the night display preference is hidden and gets no
				// listener. Earlier versions get the shared listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					pre_display_night.setVisible(false);
				} else {
					pre_display_night.setOnPreferenceChangeListener(listener);
				}
			}
		}
		// Any exception from the power lookup is swallowed. The entry then keeps whatever
		// visibility the resource gave it.
		try {
			final Preference pre_power_optimization = findPreference("pre_power_optimization");
			if (pre_power_optimization != null) {
				final Context context = getContext();
				if (context != null) {
					final String packageName = context.getPackageName();
					// If no PowerManager came back, the next call would throw and be caught below.
					final PowerManager pm = context.getSystemService(PowerManager.class);
					// Only apps not already exempt from battery optimization show the entry and
					// get the click handler.
					if (! pm.isIgnoringBatteryOptimizations(packageName)) {
						// Visibility is only ever set to true here. For an app that is already
						// exempt, the resource's visibility is left as it is.
						pre_power_optimization.setVisible(true);
						pre_power_optimization.setOnPreferenceClickListener(new PowerOptimizationClickListener(this, pm, packageName, (byte) 0));
					}
				}
			}
		} catch (Exception ignored) { }
	}

	// ==================== @Override ====================
}
