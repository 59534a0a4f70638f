package com.mirino.ivcam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import unnamed.AlertParams;
import unnamed.BackStackWatcher;
import unnamed.BaseActivity;
import unnamed.BasePreferenceFragment;
import unnamed.CameraStreamer;
import unnamed.ContextAction;
import unnamed.DialogBuilder;
import unnamed.FragmentCreator;
import unnamed.FragmentRegistry;
import unnamed.HostedFragment;
import unnamed.IndexedCallback;
import unnamed.LifecycleStage;
import unnamed.LifecycleTracker;
import unnamed.PreferenceActionHandler;
import unnamed.PreferenceStartCallback;
import unnamed.AppController;
import unnamed.ResultListenerEntry;
import unnamed.ResultObserver;
import unnamed.ScreenActionBar;
import unnamed.ScreenTransaction;
import unnamed.SimpleDialogListener;
import unnamed.ToolbarDecor;

public class SettingsActivity extends BaseActivity implements PreferenceStartCallback {
    public static final int activityMode;

    static {
        activityMode = 0;
    }

    @Override
    public final void attachBaseContext(Context context) {
        try {
            Locale locale = LocaleApp.locale;
            if (locale != null) {
                // From API 25 the locale goes into a new configuration context; older versions
                // update the shared Resources in place.
                if (Build.VERSION.SDK_INT >= 25) {
                    Configuration configuration = context.getResources().getConfiguration();
                    configuration.setLocale(locale);
                    super.attachBaseContext(context.createConfigurationContext(configuration));
                    return;
                }

                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                super.attachBaseContext(context);
                return;
            }
        } catch (Exception ignored) {
        }

        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.settings_activity);
        // The initial fragment is added only on the first creation; after recreation the restored
        // fragment is kept.
        if (savedInstanceState == null) {
            ScreenTransaction transaction = new ScreenTransaction(getFragmentRegistry());
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commitInternal(false);
        }

        setTitle(R.string.settings);
        FragmentRegistry fragmentRegistry = getFragmentRegistry();
        BackStackWatcher backStackWatcher = new BackStackWatcher(this);
        ArrayList listeners = fragmentRegistry.backStackListeners;
        // The listener list is created lazily on the registry before the back stack watcher is
        // added.
        if (listeners == null) {
            listeners = new ArrayList<>();
            fragmentRegistry.backStackListeners = listeners;
        }
        listeners.add(backStackWatcher);

        // 在标题栏显示返回按钮
        ScreenActionBar actionBar = getScreenActionBar();
        if (actionBar != null) {
            ToolbarDecor toolbar = (ToolbarDecor) actionBar.toolbar;
            int displayOptions = toolbar.displayOptions;
            actionBar.homeAsUpSet = true;
            // Bit 4 is set and the other display option bits are kept, which turns on the home/up
            // button shown in the bar.
            toolbar.setDisplayOptions(4 | displayOptions & ~4);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home/up button goes through the same back handling as the system back key.
        if (menuItem.getItemId() == android.R.id.home) {
            getBackHandler().handleBack();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public final void showPreferenceFragment(Preference preference) {
        // Missing extras are replaced by an empty Bundle stored on the preference, so the fragment
        // always gets non-null arguments.
        Bundle extras = preference.J;
        if (extras == null) {
            extras = new Bundle();
            preference.J = extras;
        }

        FragmentCreator fragmentCreator = getFragmentRegistry().getFactory();
        getClassLoader();
        String fragmentClassName = preference.I;
        // A preference without a fragment class name throws here, before any fragment is created.
        Objects.requireNonNull(fragmentClassName);

        HostedFragment fragment = fragmentCreator.create(fragmentClassName);
        fragment.setArgs(extras);
        FragmentRegistry fragmentRegistry = getFragmentRegistry();
        IndexedCallback resultCallback = new IndexedCallback(this, (byte) 17);
        LifecycleTracker lifecycle = fragment.lifecycle;
        // 只在新页面未销毁时注册结果监听，并替换同一 key 下的旧监听
        if (lifecycle.state != LifecycleStage.DESTROYED) {
            ResultObserver lifecycleEventObserver = new ResultObserver(fragmentRegistry, resultCallback, lifecycle);
            // Only one listener is kept per "requestKey"; the displaced entry has its observer
            // detached from its old lifecycle.
            ResultListenerEntry previous = (ResultListenerEntry) fragmentRegistry.resultListeners.put("requestKey", new ResultListenerEntry(lifecycle, resultCallback, lifecycleEventObserver));
            if (previous != null) {
                previous.lifecycle.removeObserver(previous.observer);
            }

            if (FragmentRegistry.isLoggable(2)) {
                Log.v("FragmentManager", "Setting FragmentResultListener with key " + "requestKey" + " lifecycleOwner " + lifecycle + " and listener " + resultCallback);
            }

            lifecycle.addObserver(lifecycleEventObserver);
        }

        FragmentRegistry fragmentRegistry1 = getFragmentRegistry();
        ScreenTransaction transaction = new ScreenTransaction(fragmentRegistry1);
        transaction.replace(R.id.settings, fragment);
        // The new screen goes on the back stack, so back returns to the previous settings page.
        transaction.addToBackStack();
        transaction.commitInternal(false);
        // The title follows the opened preference's title C.
        setTitle(preference.C);
    }

    public static class SettingsFragment extends BasePreferenceFragment {
        public static final int fragmentMode = 0;
        public final PrefChangeListener changeListener = new PrefChangeListener(this);

        @Override
        public final void createPreferences(String rootKey) {
            loadPreferences(R.xml.root_preferences, rootKey);
            try {
                PreferenceCategory versionCategory = (PreferenceCategory) findPref("pre_version_category");
                if (versionCategory != null) {
                    String defaultSummary = "iVCam 7.5.1.1677".concat(" (Android " + Build.VERSION.RELEASE + ")");
                    CameraStreamer instance = CameraStreamer.instance;
                    InetAddress localAddress = instance.localAddress;
                    InetAddress localAddressV6 = instance.localAddressV6;
                    if (localAddress != null) {
                        if (localAddressV6 != null) {
                            // The summary appends whichever addresses are known, IPv4 before IPv6;
                            // with neither, only the version and Android release remain.
                            defaultSummary = (defaultSummary.concat(" IPv4: ") + localAddress.getHostAddress()).concat(" IPv6: ") + localAddressV6.getHostAddress();
                        } else {
                            defaultSummary = defaultSummary.concat(" IPv4: ") + localAddress.getHostAddress();
                        }
                    } else if (localAddressV6 != null) {
                        defaultSummary = defaultSummary.concat(" IPv6: ") + localAddressV6.getHostAddress();
                    }

                    // The summary is updated, and h() called, only when the text actually differs.
                    if (!TextUtils.equals(defaultSummary, versionCategory.C)) {
                        versionCategory.C = defaultSummary;
                        versionCategory.h();
                    }
                }
            } catch (Exception ignored) {
            }

            ListPreference portraitPreference = (ListPreference) findPref("pre_video_portrait");
            PrefChangeListener changeListener = this.changeListener;
            if (portraitPreference != null) {
                portraitPreference.z = changeListener;
            }

            ListPreference sizePreference = (ListPreference) findPref("pre_video_size");
            if (sizePreference != null) {
                sizePreference.z = changeListener;
            }

            ListPreference fpsPreference = (ListPreference) findPref("pre_video_fps");
            if (fpsPreference != null) {
                fpsPreference.z = changeListener;
            }

            ListPreference qualityPreference = (ListPreference) findPref("pre_video_quality");
            if (qualityPreference != null) {
                qualityPreference.z = changeListener;
            }

            ListPreference codecPreference = (ListPreference) findPref("pre_codec");
            if (codecPreference != null) {
                codecPreference.z = changeListener;
            }

            SwitchPreferenceCompat audioPreference = (SwitchPreferenceCompat) findPref("pre_audio_enable");
            if (audioPreference != null) {
                audioPreference.z = changeListener;
            }

            Preference payPreference = findPref("pre_pay");
            if (payPreference != null) {
                // 已付费时显示付费完成的文字
                AppController store = AppController.instance;
                // A subscriptionState above 0 counts as paid whatever purchaseState holds.
                if ((store.subscriptionState.get() > 0 ? 2 : store.purchaseState.get()) > 0) {
                    String summary = payPreference.v.getString(R.string.pay_ok);
                    if (!TextUtils.equals(summary, payPreference.C)) {
                        payPreference.C = summary;
                        payPreference.h();
                    }
                }

                payPreference.A = new PreferenceActionHandler(this, (byte) 0);
            }

            Preference subscriptionPreference = findPref("pre_subscription");
            if (subscriptionPreference != null) {
                // The subscription entry is always hidden by v(false).
                subscriptionPreference.v(false);
            }

            Preference reviewPreference = findPref("pre_review");
            if (reviewPreference != null) {
                reviewPreference.A = new PreferenceActionHandler(this, (byte) 1);
            }

            Preference sharePreference = findPref("pre_share");
            if (sharePreference != null) {
                sharePreference.A = new PreferenceActionHandler(this, (byte) 2);
            }

            Preference contactPreference = findPref("pre_contact_us");
            if (contactPreference != null) {
                contactPreference.A = new PreferenceActionHandler(this, (byte) 3);
            }

            Preference helpPreference = findPref("pre_help");
            if (helpPreference != null) {
                helpPreference.A = new PreferenceActionHandler(this, (byte) 4);
            }

            Preference languagePreference = (ListPreference) findPref("pre_language");
            if (languagePreference != null) {
                // From API 33 the language entry is hidden; only below that does it get a handler.
                if (Build.VERSION.SDK_INT < 33) {
                    languagePreference.z = new PreferenceActionHandler(this, (byte) 5);
                } else {
                    languagePreference.v(false);
                }
            }

            SwitchPreferenceCompat autoConnectPreference = (SwitchPreferenceCompat) findPref("pre_auto_connect");
            if (autoConnectPreference != null) {
                autoConnectPreference.z = changeListener;
            }

            SwitchPreferenceCompat physicalCameraPreference = (SwitchPreferenceCompat) findPref("pre_physical_cameras");
            if (physicalCameraPreference != null) {
                physicalCameraPreference.z = changeListener;
            }
        }

        public final void showPayFeatureDialog() {
            Context context = getHostContext();
            if (context == null) {
                return;
            }

            String message = context.getString(R.string.pay_feature);
            DialogBuilder builder = new DialogBuilder(context);
            ((AlertParams) builder.params).message = message;
            builder.setPositiveButton(R.string.ok, new ContextAction(context, (byte) 2));
            // The dialog cannot be cancelled, so it closes only through the OK button.
            builder.setDismissListener(new SimpleDialogListener((byte) 4));
            ((AlertParams) builder.params).cancelable = false;
            builder.create().show();
        }
    }
}
