/*
 * Sets up the app process. attachBaseContext installs multidex on pre-Lollipop devices. onCreate
 * fills the shared AppController singleton's settings, TCP client config and camera parameters
 * from the app's private preferences; it also keeps a persistent device ID and license state,
 * picks a display name, reloads connection history, sums the signing certificates' SHA-1 bytes
 * into a signature flag, and prepares the discovery beacon and NSD manager. app.prefs is assigned
 * before any step reads it, so those steps depend on that order. The static locale chosen at the
 * end of onCreate (below API 33) is what withLocale applies when screens attach a context, and
 * localeFor maps a saved language index to that locale.
 */
package com.mirino.ivcam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import unnamed.ActivationManager;
import unnamed.AppController;
import unnamed.Beacon;
import unnamed.CameraStreamer;
import unnamed.CameraParams;
import unnamed.DeviceList;
import unnamed.DiscoveryManager;
import unnamed.IdGenerator;
import unnamed.InfoPacket;
import unnamed.LicenseCheckTask;
import unnamed.PreviewCallback;
import unnamed.StreamSettings;
import unnamed.TcpClient;

public class LocaleApp extends Application
{
    /**
     * The app's chosen locale, or null to keep the system's; set near the end of onCreate from
     * pre_language and read by withLocale.
     */
    public static Locale locale;

    /**
     * The context a screen attaches, in the app's chosen locale if any: from API 25 a new
     * configuration context; older versions update the shared Resources in place and keep the
     * context. Any failure keeps the context as given.
     */
    public static Context withLocale(Context context)
    {
        try
        {
            Locale chosen = locale;
            if (chosen != null)
            {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(chosen);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    return context.createConfigurationContext(configuration);
                }
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        catch (Exception ignored)
        {
        }
        return context;
    }

    @Override
    public final void attachBaseContext(final Context base)
    {
        super.attachBaseContext(base);
        Log.i("MultiDex", "Installing application");
        // From Lollipop the runtime loads secondary dex files itself, so MultiDex.install is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
            return;
        }

        try
        {
            ApplicationInfo applicationInfo;
            try
            {
                applicationInfo = getApplicationInfo();
            }
            catch (final RuntimeException e)
            {
                Log.w("MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e);
                applicationInfo = null;
            }

            // A null ApplicationInfo means a test context, so installing is skipped rather than
            // failing.
            if (applicationInfo == null)
            {
                Log.i("MultiDex",
                        "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                return;
            }

            MultiDex.install(this);
        }
        catch (final Exception e)
        {
            Log.e("MultiDex", "MultiDex installation failure", e);
            // Any install failure is rethrown as a RuntimeException, so app start-up stops here
            // instead of going on half-installed.
            throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
        }
        Log.i("MultiDex", "install done");
    }


    @Override
    public final void onCreate()
    {
        super.onCreate();
        MediaService.createNotificationChannel(this);

        CameraStreamer.instance.startCaptureThread(getApplicationContext());

        AppController app = AppController.instance;
        StreamSettings desired = app.settings;
        TcpClient client = app.tcpClient;
        CameraParams camera = app.cameraParams;

        // Every later preference read and write in this method goes through this object, so it
        // must be set before ActivationManager and the settings reads below use it.
        app.prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

        ActivationManager activationManager = new ActivationManager();
        app.activation = activationManager;
        activationManager.store = new WeakReference<>(this);

        // Any exception in the activation steps is swallowed, so start-up goes on with whatever
        // state was reached.
        try
        {
            // pre_sn_id is the device ID; it is made once and then reused on every launch.
            activationManager.data = app.prefs.getString("pre_sn_id", "");
            if (TextUtils.isEmpty((String) activationManager.data))
            {
                // On API 26+ ANDROID_ID is tried first; on older versions, or when it is empty or
                // the shared value, a random UUID is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    String name = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Skip the well-known ANDROID_ID value shared by many devices
                    if (!"9774d56d682e549c".equals(name))
                    {
                        activationManager.data = name;
                    }
                }

                if (TextUtils.isEmpty((String) activationManager.data))
                {
                    activationManager.data = UUID.randomUUID().toString();
                }

                SharedPreferences.Editor editor;
                editor = app.prefs.edit();
                // Saving the ID keeps it stable across launches even when it came from a random
                // UUID.
                editor.putString("pre_sn_id", (String) activationManager.data);
                editor.apply();
            }

            String license = app.prefs.getString("pre_sn_val", "");
            if (!TextUtils.isEmpty((String) activationManager.data) && !TextUtils.isEmpty(license))
            {
                // The stored serial pre_sn_val is checked only when both it and the device ID are
                // present.
                boolean valid = activationManager.verifyLicense(license);
                int feature = app.prefs.getInt("pre_sn_feature", 0);
                // An invalid license gives feature state 0; a valid one gives 4 if pre_sn_feature
                // is 4, otherwise 1, so a stored feature of 2 with a valid license gives 1.
                app.setFeatureState(valid ? (4 == feature ? 4 : 1) : 0);

                if (valid)
                {
                    // Times are in seconds. Math.abs also triggers a re-check when the saved time
                    // is over a day ahead, as after the clock is set back; e.g. now 200000 and
                    // last 100000 give 100000, which is at least 86400, so the check runs.
                    long now = System.currentTimeMillis() / 1000;
                    long last = app.prefs.getLong("pre_run", 0);

                    // Re-check the license at most once a day
                    if (Math.abs(now - last) >= 86400)
                    {
                        SharedPreferences.Editor editor;
                        editor = app.prefs.edit();
                        // The run time is saved before the check starts, so the next check waits a
                        // day whatever this one's outcome.
                        editor.putLong("pre_run", now);
                        editor.apply();

                        license = ActivationManager.loadSerialNumber(app.prefs);

                        if (!TextUtils.isEmpty(license))
                        {
                            // The online check runs on its own thread, and onCreate does not wait
                            // for it.
                            new Thread(new LicenseCheckTask(activationManager, license, (byte) 0)).start();
                        }
                        else
                        {
                            // With no serial to re-check, features drop to 0 and the stored
                            // license preferences are cleared.
                            app.setFeatureState(0);
                            ActivationManager.clearPreferences(app.prefs);
                        }
                    }
                }
                else
                {
                    // An invalid license is cleared at once.
                    ActivationManager.clearPreferences(app.prefs);
                }
            }
        }
        catch (final Exception ignored)
        {
        }

        app.subscriptionLevel.set(app.prefs.getInt("pre_phone", 0));
        app.pcEnabled.set(app.prefs.getBoolean("pre_pc", false));
        app.language = app.prefs.getString("pre_language", "-1");

        desired.mirrorHorizontal = app.prefs.getBoolean("pre_video_mirror", false);
        desired.beautyIntensity = app.prefs.getInt("pre_beauty_intensity", 0);

        app.displayNight = app.prefs.getBoolean("pre_display_night", false);
        app.thirdsRule = app.prefs.getBoolean("pre_thirds_rule", false);

        // Video options are read as strings and parsed to int. The size is applied only when the
        // app is not limited or the value is 0 or 1, so a limited app with saved size 4 keeps its
        // current size.
        int size = Integer.parseInt(app.prefs.getString("pre_video_size", "4"));
        if (!app.isLimited() || size <= 1)
        {
            app.setVideoSize(size);
            client.config.videoSize = size;
            camera.valid = false;
        }
        desired.sizeForce = app.prefs.getBoolean("pre_video_size_force", false);
        app.setVideoFps(Integer.parseInt(app.prefs.getString("pre_video_fps", "3")));

        int portrait = Integer.parseInt(app.prefs.getString("pre_video_portrait", "0"));
        desired.orientation = portrait;
        client.config.portrait = portrait;
        camera.valid = false;

        app.setVideoQuality(Integer.parseInt(app.prefs.getString("pre_video_quality", "1")));

        // Like the larger sizes, the codec is applied only when the app is not limited.
        int codec = Integer.parseInt(app.prefs.getString("pre_codec", "0"));
        if (!app.isLimited())
        {
            desired.codec = codec;
            client.config.codec = codec;
        }

        boolean audio = app.prefs.getBoolean("pre_audio_enable", true);
        desired.audioEnabled = audio;
        // The client config carries audio as 1 or 0.
        client.config.audio = audio ? 1 : 0;

        boolean connect = app.prefs.getBoolean("pre_auto_connect", true);
        app.autoConnect = connect;
        // One saved flag drives both the auto-connect setting and the reconnect switch.
        app.reconnectEnabled.set(connect);

        app.cameraName = app.prefs.getString("pre_camera", null);
        camera.antibanding = Integer.parseInt(app.prefs.getString("pre_antibanding", "0"));
        // Reset here; set again further down for one device family.
        camera.deviceQuirk = false;
        camera.aeMode = app.prefs.getInt("pre_camera_ae", 1);
        camera.afMode = app.prefs.getInt("pre_camera_af", 1);
        camera.wbMode = app.prefs.getInt("pre_camera_wb", 1);
        camera.flashMode = app.prefs.getInt("pre_camera_flash", 0);
        camera.exposureNs = app.prefs.getLong("pre_camera_exposure", 0L);
        camera.evComp = app.prefs.getInt("pre_camera_ev", 0);
        camera.iso = app.prefs.getInt("pre_camera_iso", 0);
        camera.distance = app.prefs.getInt("pre_camera_distance", 0);
        camera.zoom = app.prefs.getInt("pre_camera_zoom", 0);
        camera.temperature = app.prefs.getInt("pre_camera_temperature", 0);
        camera.valid = app.prefs.getBoolean("pre_camera_valid", false);
        camera.gainR = app.prefs.getFloat("pre_camera_gain_r", 0.0F);
        camera.gainEven = app.prefs.getFloat("pre_camera_gain_e", 0.0F);
        camera.gainOdd = app.prefs.getFloat("pre_camera_gain_o", 0.0F);
        camera.gainB = app.prefs.getFloat("pre_camera_gain_b", 0.0F);
        camera.physicalCameras = app.prefs.getBoolean("pre_physical_cameras", false);
        camera.physicalId = app.prefs.getString("pre_physical_camera_id", null);

        // A saved display name wins; otherwise one is derived once and saved for later launches.
        String name = app.prefs.getString("pre_display_name", "");
        if (TextUtils.isEmpty(name))
        {
            // do/while(false) makes a block that break can leave: each source that yields a
            // non-empty name breaks out, otherwise the next one is tried.
            do
            {
                try
                {
                    // First choice: the secure setting "bluetooth_name", cut to 32 characters.
                    name = Settings.Secure.getString(getApplicationContext().getContentResolver(), "bluetooth_name");
                    if (name != null && !name.isEmpty())
                    {
                        if (name.length() > 32)
                        {
                            name = name.substring(0, 32);
                        }
                        break;
                    }
                }
                catch (final Exception ignored)
                {
                }

                // Second choice, on API 25+: the global device name, also cut to 32 characters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                {
                    try
                    {
                        name = Settings.Global.getString(getApplicationContext().getContentResolver(), Settings.Global.DEVICE_NAME);
                        if (name != null && !name.isEmpty())
                        {
                            if (name.length() > 32)
                            {
                                name = name.substring(0, 32);
                            }
                            break;
                        }
                    }
                    catch (final Exception ignored)
                    {
                    }
                }

                {
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;

                    // If the model already begins with the manufacturer, only the model is
                    // formatted; manufacturer "samsung" and model "SM-A515F" don't match, giving
                    // formatDeviceName("samsung") + " SM-A515F".
                    if (model.startsWith(manufacturer))
                    {
                        name = AppController.formatDeviceName(model);
                    }
                    else
                    {
                        name = AppController.formatDeviceName(manufacturer) + " " + model;
                    }
                }
            }
            while (false);

            if (!TextUtils.isEmpty(name))
            {
                SharedPreferences.Editor editor;
                editor = app.prefs.edit();
                editor.putString("pre_display_name", name);
                editor.apply();
            }
        }
        if (!name.isEmpty())
        {
            try
            {
                if (!name.isEmpty())
                {
                    int length = name.length();
                    // The name in the client's info packet is capped at 32 characters, since a
                    // saved name may be longer.
                    InfoPacket info = client.info;
                    if (length > 32)
                    {
                        info.setName(name.substring(0, 32));
                    }
                    else
                    {
                        info.setName(name);
                    }
                }
            }
            catch (final Exception ignored)
            {
            }
        }

        try
        {
            // Samsung models whose name starts with SM-A51 get the camera's device quirk flag.
            if (Build.MANUFACTURER.toLowerCase().contains("samsung"))
            {
                if (Build.MODEL.startsWith("SM-A51"))
                {
                    camera.deviceQuirk = true;
                }
            }
        }
        catch (final Exception ignored)
        {
        }

        // The last connected address and port, empty and 0 when none was saved.
        app.lastAddress = app.prefs.getString("pre_connected_ip", "");
        app.lastPort = app.prefs.getInt("pre_connected_port", 0);

        {
            DeviceList deviceList = app.deviceList;
            SharedPreferences prefs = app.prefs;
            deviceList.dirty = false;

            try
            {
                // pre_history is a JSON array of objects with "address", "port" and an optional
                // "name"; a bad entry throws and ends the load, but entries already added stay.
                String json = prefs.getString("pre_history", null);
                if (json != null && !json.isEmpty())
                {
                    JSONArray array = new JSONArray(json);
                    for (int a = 0; a < array.length(); ++a)
                    {
                        JSONObject item = array.getJSONObject(a);

                        name = item.optString("name");
                        String address = item.getString("address");
                        deviceList.add(item.getInt("port"), name, address);
                    }
                }
            }
            catch (final Exception ignored)
            {
            }
        }

        if (app.prefs != null)
        {
            // The trial value is restored; updateTrial runs only for a limited app.
            app.tel.set(app.prefs.getInt("pre_trial", 0));
            if (app.isLimited())
            {
                app.updateTrial();
            }

            app.prefs.getBoolean("pre_rate", false);
        }

        // Sum of the SHA-1 bytes of the signing certificates
        long hash = 0;

        try
        {
            android.content.pm.PackageInfo info;
            InputStream in;
            Signature[] list1 = null;

            // On API 28+ signers come from SigningInfo: the APK content signers when there are
            // several, otherwise the signing history, which includes rotated certificates; older
            // versions use the GET_SIGNATURES list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // API 33 needs the PackageInfoFlags overload; earlier versions take the int flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
                }
                else
                {
                    info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                }
                if (info.signingInfo.hasMultipleSigners())
                {
                    list1 = info.signingInfo.getApkContentsSigners();
                }
                else
                {
                    list1 = info.signingInfo.getSigningCertificateHistory();
                }
            }
            else
            {
                try
                {
                    info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                    list1 = info.signatures;
                }
                catch (final Exception ignored)
                {
                }
            }

            if (list1 != null)
            {
                for (Signature array1 : list1)
                {
                    in = new ByteArrayInputStream(array1.toByteArray());
                    // Each signature is parsed as an X.509 certificate and its encoded form hashed
                    // with SHA-1.
                    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(in);
                    byte[] cert_bytes = cert.getEncoded();
                    byte[] hash_bytes = MessageDigest.getInstance("SHA1").digest(cert_bytes);

                    for (final byte hash_byte1 : hash_bytes)
                    {
                        // Each byte is added as its unsigned value: toHexString of a negative byte
                        // gives eight digits, so only the last two are kept, and a single digit is
                        // padded; byte -1 gives "ffffffff", then "ff", then 255, and byte 10 gives
                        // "a", then "0a", then 10.
                        String appInfoTxt = Integer.toHexString(hash_byte1);
                        int len = appInfoTxt.length();
                        if (len == 1)
                        {
                            appInfoTxt = "0" + appInfoTxt;
                        }
                        if (len > 2)
                        {
                            appInfoTxt = appInfoTxt.substring(len - 2, len);
                        }
                        hash += Integer.valueOf(appInfoTxt, 16);
                    }
                }
            }
        }
        catch (final Exception ignored)
        {
        }

        // The flag is true only when the total equals this one fixed value; an exception above
        // leaves the sum where it stopped.
        app.signatureValid = hash == 2447;

        // The client's link and the app's listener are both the streamer's sync handler.
        client.link = app.listener = CameraStreamer.instance.syncHandler;

        Beacon beacon = app.beacon;
        PreviewCallback callback = app.previewCallback;

        // The beacon buffer is written in place: the UTF-8 bytes of "iVCam" and then a 0
        // terminator, so it needs at least six bytes; an overflow is caught, and the beacon ID is
        // then not created.
        byte[] array = beacon.buffer;
        beacon.callback = callback;

        try
        {
            name = "iVCam";
            int a = 0;
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            for (byte item : bytes)
            {
                array[a++] = item;
            }
            array[a] = 0;

            beacon.id = IdGenerator.create();
        }
        catch (final Exception ignored)
        {
        }

        DiscoveryManager manager = app.discovery;
        manager.listener = app.discoveryListener;
        // The discovery manager gets the app's discovery listener and the system NSD service.
        manager.nsdManager = (NsdManager) getSystemService(NSD_SERVICE);

        app.handler = new Handler(Looper.getMainLooper());

        // On API 29+ dark mode follows the system; below that, the saved pre_display_night choice
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        else
        {
            AppCompatDelegate.setDefaultNightMode(app.displayNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }

        // The locale is picked here only below API 33; from 33 this step is skipped and locale
        // keeps its current value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            Locale chosen = localeFor(AppController.instance.language);
            if (chosen != null)
            {
                locale = chosen;
            }
        }
    }

    /**
     * The locale of a pre_language entry, "0" to "24"; null for "-1" (the system's language) and
     * anything else.
     */
    public static Locale localeFor(String language)
    {
        try
        {
            String[] langs = {
                    "en", // Default: English
                    "zh", // Simplified Chinese
                    "de", // German
                    "ru", // Russian
                    "ja", // Japanese
                    "ko", // Korean
                    "es", // Spanish
                    "pt", // Portuguese
                    "it", // Italian
                    "fr", // French
                    "fi", // Finnish
                    "th", // Thai
                    "sv", // Swedish
                    "sk", // Slovak
                    "zh", // Traditional Chinese (Taiwan)
                    "vi", // Vietnamese
                    "tr", // Turkish
                    "hu", // Hungarian
                    "ar", // Arabic
                    "bg", // Bulgarian
                    "pl", // Polish
                    "ca", // Catalan
                    "nl", // Dutch
                    "in", // Indonesian
                    "hr"  // Croatian
            };
            // A non-numeric string throws and gives null; "-1" parses but is out of range, so it
            // also gives null.
            int selected = Integer.parseInt(language);
            if (selected >= 0 && selected < 25)
            {
                Locale.Builder builder = new Locale.Builder();
                builder.setLanguage(langs[selected]);
                // Index 14 is the second "zh" entry and gets region TW, so "14" gives zh-TW while
                // "1" gives plain zh.
                if (selected == 14)
                {
                    builder.setRegion("TW");
                }
                return builder.build();
            }
        }
        catch (final Exception ignored)
        {
        }
        return null;
    }
}
