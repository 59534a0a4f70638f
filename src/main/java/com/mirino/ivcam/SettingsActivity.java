/*
 * Shows the settings screens. The activity applies the LocaleApp locale to its base context,
 * places a SettingsFragment in the settings container on first creation, and opens nested screens
 * by instantiating the fragment class named on a preference and pushing it onto the back stack.
 * SettingsFragment inflates the root preference tree, builds the version and address summary,
 * hides some entries, and sends value changes of the video, audio and connection entries to one
 * shared PrefChangeListener. Click-style entries each get a PreferenceActionHandler with its own
 * byte selector. showPayFeatureDialog is the dialog PrefChangeListener opens when it rejects a
 * change.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.BackStackWatcher;
import unnamed.CameraStreamer;
import unnamed.ContextAction;
import unnamed.IndexedCallback;
import unnamed.PreferenceActionHandler;
import unnamed.AppController;
import unnamed.SimpleDialogListener;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    public static final int activityMode;

    static {
        activityMode = 0;
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Wrapping happens before the base context is attached, so every resource lookup of this
        // activity goes through the wrapped context.
        super.attachBaseContext(LocaleApp.withLocale(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen follows the sensor and may rotate to any orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.settings_activity);
        // After recreation the FragmentManager restores the fragment itself, and adding it again
        // would place a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }

        setTitle(R.string.settings);
        FragmentManager fragmentRegistry = getSupportFragmentManager();
        BackStackWatcher backStackWatcher = new BackStackWatcher(this);
        fragmentRegistry.addOnBackStackChangedListener(backStackWatcher);

        // 在标题栏显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow goes through the back-pressed dispatcher, so it pops a nested screen
            // exactly as the back key does.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        Bundle extras = preference.getExtras();
        // Preferences without extras still pass an empty bundle as arguments.
        if (extras == null) {
            extras = new Bundle();
        }

        FragmentFactory fragmentCreator = getSupportFragmentManager().getFragmentFactory();
        String fragmentClassName = preference.getFragment();
        // A preference that reaches this path without a fragment class name throws
        // NullPointerException here.
        Objects.requireNonNull(fragmentClassName);

        // The fragment factory and the activity class loader build the screen from its class name.
        Fragment fragment = fragmentCreator.instantiate(getClassLoader(), fragmentClassName);
        fragment.setArguments(extras);
        FragmentManager fragmentRegistry = getSupportFragmentManager();
        IndexedCallback resultCallback = new IndexedCallback(this, (byte) 17);
        // 只在新页面未销毁时注册结果监听，并替换同一 key 下的旧监听
        fragmentRegistry.setFragmentResultListener("requestKey", fragment, resultCallback);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, fragment);
        // Adding to the back stack lets the back key restore the previous screen.
        transaction.addToBackStack(null);
        transaction.commit();
        // The title follows the opened preference's title.
        setTitle(preference.getTitle());
        // Returning true tells the preference framework that the navigation was handled here.
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        public static final int fragmentMode = 0;
        /**
         * One listener instance serves every entry below; it holds this fragment for preference
         * lookups and for the pay dialog.
         */
        public final PrefChangeListener changeListener = new PrefChangeListener(this);

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Any exception while building the summary is swallowed, which leaves the summary from
            // the XML in place.
            try {
                PreferenceCategory versionCategory = findPreference("pre_version_category");
                if (versionCategory != null) {
                    // The summary is the base text plus the Android release, followed by " IPv4: "
                    // and " IPv6: " parts for whichever streamer addresses are non-null, IPv4
                    // first; with neither address, only the base text remains.
                    String defaultSummary = "iVCam 7.5.1.1677".concat(" (Android " + Build.VERSION.RELEASE + ")");
                    CameraStreamer instance = CameraStreamer.instance;
                    InetAddress localAddress = instance.localAddress;
                    InetAddress localAddressV6 = instance.localAddressV6;
                    if (localAddress != null) {
                        if (localAddressV6 != null) {
                            defaultSummary = (defaultSummary.concat(" IPv4: ") + localAddress.getHostAddress()).concat(" IPv6: ") + localAddressV6.getHostAddress();
                        } else {
                            defaultSummary = defaultSummary.concat(" IPv4: ") + localAddress.getHostAddress();
                        }
                    } else if (localAddressV6 != null) {
                        defaultSummary = defaultSummary.concat(" IPv6: ") + localAddressV6.getHostAddress();
                    }

                    // The summary is updated only when the text actually differs.
                    if (!TextUtils.equals(defaultSummary, versionCategory.getSummary())) {
                        versionCategory.setSummary(defaultSummary);
                    }
                }
            } catch (Exception ignored) {
            }

            // Every lookup is null-checked, so an XML tree that lacks a key just skips that entry.
            ListPreference portraitPreference = findPreference("pre_video_portrait");
            if (portraitPreference != null) {
                portraitPreference.setOnPreferenceChangeListener(changeListener);
            }

            ListPreference sizePreference = findPreference("pre_video_size");
            if (sizePreference != null) {
                sizePreference.setOnPreferenceChangeListener(changeListener);
            }

            ListPreference fpsPreference = findPreference("pre_video_fps");
            if (fpsPreference != null) {
                fpsPreference.setOnPreferenceChangeListener(changeListener);
            }

            ListPreference qualityPreference = findPreference("pre_video_quality");
            if (qualityPreference != null) {
                qualityPreference.setOnPreferenceChangeListener(changeListener);
            }

            ListPreference codecPreference = findPreference("pre_codec");
            if (codecPreference != null) {
                codecPreference.setOnPreferenceChangeListener(changeListener);
            }

            SwitchPreferenceCompat audioPreference = findPreference("pre_audio_enable");
            if (audioPreference != null) {
                audioPreference.setOnPreferenceChangeListener(changeListener);
            }

            Preference payPreference = findPreference("pre_pay");
            if (payPreference != null) {
                // 已付费时显示付费完成的文字
                AppController store = AppController.instance;
                // The click listener below is attached whether or not the licence check passes;
                // only the summary depends on it.
                if (store.isLicensed()) {
                    String summary = payPreference.getContext().getString(R.string.pay_ok);
                    if (!TextUtils.equals(summary, payPreference.getSummary())) {
                        payPreference.setSummary(summary);
                    }
                }

                payPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, (byte) 0));
            }

            Preference subscriptionPreference = findPreference("pre_subscription");
            if (subscriptionPreference != null) {
                // The subscription entry is always hidden.
                subscriptionPreference.setVisible(false);
            }

            Preference reviewPreference = findPreference("pre_review");
            if (reviewPreference != null) {
                reviewPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, (byte) 1));
            }

            Preference sharePreference = findPreference("pre_share");
            if (sharePreference != null) {
                sharePreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, (byte) 2));
            }

            Preference contactPreference = findPreference("pre_contact_us");
            if (contactPreference != null) {
                contactPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, (byte) 3));
            }

            Preference helpPreference = findPreference("pre_help");
            if (helpPreference != null) {
                helpPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, (byte) 4));
            }

            ListPreference languagePreference = findPreference("pre_language");
            if (languagePreference != null) {
                // The language list works only below Android 13 (TIRAMISU); from 13 on it is
                // hidden and gets no listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    languagePreference.setOnPreferenceChangeListener(new PreferenceActionHandler(this, (byte) 5));
                } else {
                    languagePreference.setVisible(false);
                }
            }

            // The auto-connect and physical-camera switches share the listener, and their branches
            // there never reject a change.
            SwitchPreferenceCompat autoConnectPreference = findPreference("pre_auto_connect");
            if (autoConnectPreference != null) {
                autoConnectPreference.setOnPreferenceChangeListener(changeListener);
            }

            SwitchPreferenceCompat physicalCameraPreference = findPreference("pre_physical_cameras");
            if (physicalCameraPreference != null) {
                physicalCameraPreference.setOnPreferenceChangeListener(changeListener);
            }
        }

        /**
         * Called by PrefChangeListener when it refuses a value. getContext returns null when the
         * fragment is not attached, and in that case no dialog is shown.
         */
        public final void showPayFeatureDialog() {
            Context context = getContext();
            if (context == null) {
                return;
            }

            String message = context.getString(R.string.pay_feature);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new ContextAction(context, (byte) 2));
            builder.setOnDismissListener(new SimpleDialogListener((byte) 4));
            // The dialog is not cancelable, so back and outside touches do not close it; the
            // positive button closes it, and the dismiss listener runs after that.
            builder.setCancelable(false);
            builder.create().show();
        }
    }
}
