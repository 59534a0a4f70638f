package com.mirino.ivcam;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.grafika.AspectFrameLayout;

import java.util.ArrayList;

import unnamed.AppController;
import unnamed.BillingManager;
import unnamed.CameraController;
import unnamed.CameraStreamer;
import unnamed.CameraViewObserver;
import unnamed.HostSelectDialog;
import unnamed.LicenseDialog;
import unnamed.MainActivityAction;
import unnamed.MainUiUpdater;
import unnamed.MessageHandlerTask;
import unnamed.PowerReceiver;
import unnamed.PreUpdateTask;
import unnamed.PreviewTarget;

/**
 * The main screen. While no stream runs it shows the search picture (ScanView); once a desktop is
 * connected and the camera is open it shows the preview with the camera controls. The capture
 * thread reports to it through its MessageHandlerTask (kind 0), whose tasks run on this activity's
 * UI thread.
 */
public class MainActivity extends AppCompatActivity implements CameraViewObserver, SurfaceHolder.Callback, View.OnClickListener {
    public static final int DEFAULT_MODE = 0;

    // Request code of the camera (and microphone) permission request; 2 is local network access.
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_LOCAL_NETWORK = 2;
    // A frame notice is shown at most this many times (CameraStreamer counts against it).
    public static final int FRAME_NOTICE_LIMIT = 2;

    // True between onResume and onPause; read from the camera and capture threads.
    public volatile boolean isResumed = false;
    // True between onStart and onStop, while the screen is visible.
    public volatile boolean uiActive = false;
    // Time of the last frame notice, written by the capture thread.
    public volatile long lastFrameNotice = 0L;
    /**
     * Frame notices shown so far, compared with FRAME_NOTICE_LIMIT; volatile because the capture
     * thread changes it.
     */
    public volatile int frameNoticeCount = 0;
    // Time of the last pause; 0 before the first pause and once the trial notice has been shown.
    public long pauseTimestamp = 0L;
    // Cleared once the user turned down local network access, so it is not asked again.
    public boolean localNetworkAllowed = true;

    /**
     * The streamer is shared and outlives this screen, so the service can hold it between onStop
     * and onStart.
     */
    public final CameraStreamer cameraHolder = CameraStreamer.instance;
    /**
     * onDestroy compares the streamer's listener with this object to tell whether this screen
     * still receives the reports.
     */
    public final MessageHandlerTask messageTask = new MessageHandlerTask(this, (byte) 0);
    // The licence state this screen was built for.
    public boolean licensedAtStart;

    public AspectFrameLayout previewFrame;
    public CameraView cameraView;
    public ScanView scanView;
    public ManualControls manualControls;
    public TextView titleView;
    public View qualityIndicator;
    public Button batteryButton;
    public Button flashButton;
    public Button lockButton;
    public Button recordButton;
    public Button manualButton;
    public Button previewButton;
    public Button purchaseButton;
    public Button licenseButton;

    @Override
    public final void attachBaseContext(Context context) {
        // The app's chosen locale is applied before any resource of this screen is loaded.
        super.attachBaseContext(LocaleApp.withLocale(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read once per build; onResume compares the current state with it.
        licensedAtStart = AppController.instance.isLicensed();
        // BillingManager makes the billing client on this screen's create and ends it on its
        // destroy; the purchase screen started from here finds the client made.
        getLifecycle().addObserver(BillingManager.getInstance(getApplication()));

        previewFrame = findViewById(R.id.preview_frame);
        cameraView = findViewById(R.id.camera_view);
        scanView = findViewById(R.id.scan_view);
        manualControls = findViewById(R.id.manual_controls);
        titleView = findViewById(R.id.main_title);
        qualityIndicator = findViewById(R.id.quality_indicator);
        batteryButton = findViewById(R.id.battery_button);
        flashButton = findViewById(R.id.flash_button);
        lockButton = findViewById(R.id.lock_button);
        recordButton = findViewById(R.id.record_button);
        manualButton = findViewById(R.id.manual_button);
        previewButton = findViewById(R.id.preview_button);
        purchaseButton = findViewById(R.id.purchase_button);
        licenseButton = findViewById(R.id.license_button);

        // Preview surface events go on to the capture thread through the surface callbacks below.
        cameraView.getHolder().addCallback(this);
        cameraView.setObserver(this);
        // A lock changed from the panel is shown on the AE/AF lock button as well.
        manualControls.listener = this::updateAeAfLockText;
        flashButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        licenseButton.setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);
        findViewById(R.id.help_button).setOnClickListener(this);
        // A tap on the search picture opens the host picker: the desktops found, the saved ones,
        // and the address form.
        scanView.setOnClickListener(view -> new HostSelectDialog(this).show());

        // The update check does network I/O, so it runs on its own thread, once per start.
        if (savedInstanceState == null) {
            new Thread(new PreUpdateTask(this, (byte) 0)).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the service is stopped, so the screen already counts as visible when the
        // streamer comes back.
        uiActive = true;
        // Back in the foreground: the service hands the streamer back to this screen.
        stopService(new Intent(this, MediaService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // From here on the capture thread reports to this screen; when nothing is streaming, the
        // app state resumes and the search for desktops begins (message 128).
        if (cameraHolder.captureHandler != null) {
            cameraHolder.captureHandler.obtainMessage(128, messageTask).sendToTarget();
        }
        // A licence or purchase that changed while the screen was away rebuilds it in the new
        // state (mode 1).
        if (AppController.instance.isLicensed() != licensedAtStart) {
            runOnUiThread(new PreUpdateTask(this, (byte) 1));
            // The rebuild replaces this screen, so the rest of the resume is skipped.
            return;
        }
        // The battery broadcast is sticky, so the current state can be read at once.
        new MainUiUpdater(messageTask, PowerReceiver.batteryLevel(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))), (byte) 0).run();
        scanView.setScanResume(true);
        scanView.setRenderReady(true);
        // A stream that went on while the screen was away keeps its controls; otherwise the screen
        // goes back to searching.
        if (cameraHolder.isRunning.get()) {
            updateControls();
        } else {
            resetScanState();
        }
        // Asked on every resume until granted, since a refusal is not remembered for the camera.
        if (!hasCameraPermissions()) {
            requestCameraPermissions();
        }
        // With an expired trial, the trial notice shows at start and on each return to the screen.
        if (isTrialExpired()) {
            runOnUiThread(new PreUpdateTask(this, (byte) 2));
        }
    }

    @Override
    public void onPause() {
        // Cleared first, so the camera and capture threads that read it stop treating the screen
        // as in front.
        isResumed = false;
        scanView.setScanResume(false);
        scanView.setRenderReady(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        uiActive = false;
        // Leaving the foreground while streaming, or while searching on a live link (Wi-Fi, or a
        // powered USB cable for a forwarded port), as the search picture tells them apart: the
        // service keeps the work going with its notification and becomes the listener (message
        // 128).
        if (!isFinishing() && (cameraHolder.isRunning.get() || cameraHolder.isCharging || cameraHolder.isNetworkReady)) {
            // A finishing screen starts no service. Android can refuse to start a foreground
            // service; the refusal is ignored and the screen stops without it.
            try {
                ContextCompat.startForegroundService(this, new Intent(this, MediaService.class).setAction("start"));
            } catch (Exception ignored) {
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A finished screen stops being the listener, unless the service already took over.
        if (cameraHolder.captureHandler != null && cameraHolder.listener == messageTask) {
            cameraHolder.captureHandler.obtainMessage(4, null).sendToTarget();
        }
        super.onDestroy();
    }

    // ------------------ permissions ------------------

    /**
     * The camera permission, plus the microphone when audio is streamed.
     */
    public boolean hasCameraPermissions() {
        // An empty list means every permission needed for the current settings is granted.
        return missingPermissions().isEmpty();
    }

    public final ArrayList<String> missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        // The microphone is needed only while audio is streamed; with audio off it is never asked
        // for.
        if (AppController.instance.settings.audioEnabled
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        return missing;
    }

    public final void requestCameraPermissions() {
        String[] permissions = missingPermissions().toArray(new String[0]);
        boolean explain = false;
        for (String permission : permissions) {
            // One permission turned down before is enough to explain the whole request.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (explain) {
            showPermissionRationale(permissions, REQUEST_CAMERA, getString(R.string.permission_camera));
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA);
        }
    }

    /**
     * Explains why the permissions are needed, then asks for them. Turning down local network
     * access is remembered so it is not asked again.
     */
    public void showPermissionRationale(String[] permissions, int requestCode, String message) {
        // The dialog cannot be dismissed without picking a button, so every path through it is
        // handled.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, permissions, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Only a local network refusal is remembered; a camera refusal is asked again
                    // on the next resume.
                    if (requestCode == REQUEST_LOCAL_NETWORK) {
                        localNetworkAllowed = false;
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (hasCameraPermissions()) {
                // Mode 1 opens the camera if a desktop is already waiting for it. The result comes
                // before onResume, and mode 1 acts only on a resumed screen: it runs after it.
                new Handler(Looper.getMainLooper()).post(new MainActivityAction(messageTask, (byte) 1));
            }
        } else if (requestCode == REQUEST_LOCAL_NETWORK) {
            // Any refused permission clears the flag. An interrupted request gives an empty result
            // and changes nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    localNetworkAllowed = false;
                }
            }
        }
    }

    // ------------------ capture ------------------

    /**
     * Opens the camera and starts streaming to the connected desktop (message 32); the preview
     * follows once the session reports its frame size.
     */
    public void startPreview() {
        // While a session runs nothing is sent, so a second start does not open the camera twice.
        if (cameraHolder.captureHandler != null && !cameraHolder.isRunning.get()) {
            cameraHolder.captureHandler.obtainMessage(32, getApplicationContext()).sendToTarget();
        }
    }

    /**
     * Stops the stream: preferences are saved, the camera closes and the listener hears onStopped
     * (message 132).
     */
    public void cancelCapture() {
        if (cameraHolder.captureHandler != null) {
            cameraHolder.captureHandler.obtainMessage(132, Boolean.FALSE).sendToTarget();
        }
    }

    /**
     * Shows the preview and the controls for the running session.
     */
    public void updateControls() {
        boolean running = cameraHolder.isRunning.get();
        CameraController camera = cameraHolder.cameraSession;
        // The preview frame stays in the layout (INVISIBLE) while idle, but the search picture
        // leaves it (GONE) while streaming.
        previewFrame.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
        scanView.setVisibility(running ? View.GONE : View.VISIBLE);
        // The search animation runs only while no stream does.
        scanView.setScanResume(!running);
        flashButton.setVisibility(running ? View.VISIBLE : View.GONE);
        lockButton.setVisibility(running ? View.VISIBLE : View.GONE);
        manualButton.setVisibility(running ? View.VISIBLE : View.GONE);
        previewButton.setVisibility(running ? View.VISIBLE : View.GONE);
        qualityIndicator.setVisibility(running ? View.VISIBLE : View.GONE);
        // The manual panel is closed when the stream stops; it is opened only by the manual
        // button.
        if (!running) {
            manualControls.setVisibility(View.GONE);
        }
        // The session may be null here, when no camera is open.
        manualControls.setCameraCapture(camera);
        // The preview box takes the shape of the stream: the encoder size, turned upright for a
        // portrait stream.
        int width = cameraHolder.encoder.width;
        int height = cameraHolder.encoder.height;
        // Before the encoder has a size, the frame keeps its last aspect ratio.
        if (width > 0 && height > 0) {
            boolean portrait = AppController.instance.settings.orientation != 0;
            // 1280x720 gives 1.778 in landscape and 0.5625 in portrait.
            previewFrame.setAspectRatio(portrait ? (double) height / width : (double) width / height);
        }
        updateFlashButton();
        updateAeAfLockText();
        updateRecordButton();
        updatePreviewButton(cameraHolder.isBlackFrame);
    }

    /**
     * The preview button shows whether the local preview is turned off (black).
     */
    public final void updatePreviewButton(boolean off) {
        previewButton.setSelected(off);
        previewButton.setText(off ? R.string.preview_off : R.string.preview_on);
    }

    /**
     * The torch button follows the camera: disabled without a flash, selected while it is on.
     */
    public void updateFlashButton() {
        CameraController camera = cameraHolder.cameraSession;
        PreviewTarget target = camera != null ? camera.parameters : null;
        boolean available = target != null && target.flashAvailable;
        // Any non-zero flash state counts as on.
        boolean on = available && target.flashState.get() != 0;
        flashButton.setEnabled(available);
        flashButton.setSelected(on);
        flashButton.setText(on ? R.string.flash_on : R.string.flash_off);
    }

    /**
     * The AE/AF lock button shows whether exposure and focus are locked.
     */
    public void updateAeAfLockText() {
        // The button shows locked only when exposure and focus are both locked.
        boolean locked = cameraHolder.isExposureLocked && cameraHolder.isFocusLocked;
        // Without a camera session there is nothing to lock.
        lockButton.setEnabled(cameraHolder.cameraSession != null);
        lockButton.setSelected(locked);
        lockButton.setText(locked ? R.string.ae_af_locked : R.string.ae_af_lock);
    }

    /**
     * The record mark shows while the desktop records the stream.
     */
    public void updateRecordButton() {
        // A recording flag left set after the stream stops shows no mark.
        boolean recording = cameraHolder.isRunning.get() && cameraHolder.desktopRecording;
        recordButton.setVisibility(recording ? View.VISIBLE : View.GONE);
        recordButton.setSelected(recording);
    }

    /**
     * The stream quality mark: 0 low, 1 medium, 2 high.
     */
    public final void showQuality(int quality) {
        // Values below 0 show as low and values above 2 as high.
        int color = quality <= 0 ? R.color.quality_low : (quality == 1 ? R.color.quality_mid : R.color.quality_high);
        qualityIndicator.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    // ------------------ search ------------------

    /**
     * The name of the desktop being connected to, or the app name when there is none.
     */
    public final void showTitle(String title) {
        // A null title shows the app name as well.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    /**
     * Shows how many desktops the search found. A full update also redraws the picture for the
     * day or night theme; otherwise only a change of state is drawn. While connecting, connected or
     * streaming the title keeps the desktop's name.
     */
    public void setScanStatus(int deviceCount, boolean full) {
        if (full) {
            // The picture is drawn for the night theme only when the night UI mode is on.
            boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            scanView.updateStatus(deviceCount, night);
        } else {
            scanView.setStatus(deviceCount);
        }
        AppController app = AppController.instance;
        // The count replaces the title only while idle, so a desktop's name is not overwritten.
        if (!cameraHolder.isRunning.get() && !app.connecting.get() && !app.tcpClient.connected.get()) {
            CharSequence[] names = app.getDeviceNames();
            // Three desktops give the "found" text with 3; one gives its name; none gives the
            // searching text.
            if (names.length > 1) {
                titleView.setText(getString(R.string.main_found_multi, names.length));
            } else if (names.length == 1) {
                titleView.setText(names[0]);
            } else {
                titleView.setText(R.string.main_searching);
            }
        }
    }

    /**
     * Back to searching for a desktop after a stop or a disconnect.
     */
    public void resetScanState() {
        updateControls();
        setScanStatus(AppController.instance.getScanStatus(), true);
        // The purchase and licence buttons show only to users without a licence or purchase.
        purchaseButton.setVisibility(AppController.instance.isLicensed() ? View.GONE : View.VISIBLE);
        licenseButton.setVisibility(AppController.instance.isLicensed() ? View.GONE : View.VISIBLE);
        // No stream runs here, so the mark resets to low.
        showQuality(0);
    }

    /**
     * Starts the device search again (after the saved hosts were cleared).
     */
    public void restartScan() {
        AppController.instance.restartSearch();
        resetScanState();
    }

    /**
     * The trial ran out: not licensed and the trial counter went past the cap where the streamer
     * stops counting (30 steps past the larger of trialLimit and 30).
     */
    public final boolean isTrialExpired() {
        AppController app = AppController.instance;
        // With trialLimit 0 the cap is 60, so a counter of 61 has run out; with trialLimit 50 the
        // cap is 80.
        return !app.isLicensed() && app.tel.get() > app.trialCap();
    }

    // ------------------ input ------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flash_button) {
            // The session is read on the capture thread, since it may have changed between the tap
            // and the run.
            onCaptureThread(() -> {
                CameraController camera = cameraHolder.cameraSession;
                PreviewTarget target = camera != null ? camera.parameters : null;
                if (target != null && target.flashAvailable) {
                    // Toggles the torch: any non-zero state turns it off, 0 turns it on.
                    target.setTorch(target.flashState.get() != 0 ? 0 : 1);
                }
            });
        } else if (id == R.id.lock_button) {
            // A negative mode toggles the locks of exposure, focus and white balance together.
            onCaptureThread(() -> cameraHolder.setAutoModes(-1));
        } else if (id == R.id.preview_button) {
            // Message 21: a black preview saves power while the stream goes on.
            boolean off = !cameraHolder.isBlackFrame;
            // The button changes at once instead of waiting for the capture thread.
            cameraHolder.requestBlackPreview(off);
            updatePreviewButton(off);
        } else if (id == R.id.manual_button) {
            boolean show = manualControls.getVisibility() != View.VISIBLE;
            manualControls.setVisibility(show ? View.VISIBLE : View.GONE);
            manualButton.setSelected(show);
            if (show) {
                // The session is handed over again on opening, since it may have changed while the
                // panel was hidden.
                manualControls.setCameraCapture(cameraHolder.cameraSession);
            }
        } else if (id == R.id.settings_button) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.help_button) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.purchase_button) {
            startActivity(new Intent(this, PayActivity.class));
        } else if (id == R.id.license_button) {
            new LicenseDialog().show(getSupportFragmentManager(), "license");
        }
    }

    /**
     * A tap (phase 0) or long press (phase 1) on the preview, as fractions of its size.
     */
    @Override
    public void onTapFocus(float xPct, float yPct, int phase) {
        onCaptureThread(() -> cameraHolder.onTapFocus(xPct, yPct, phase));
    }

    /**
     * A pinch: the zoom factor (1 is 1.0x) becomes the camera's zoom in tenths, kept within the
     * camera's range.
     */
    @Override
    public void onZoom(float zoom) {
        CameraController camera = cameraHolder.cameraSession;
        // A camera without zoom has a maximum of 0 or less, so pinches do nothing.
        if (camera == null || camera.getMaxZoom() <= 0) {
            return;
        }
        // In tenths, a pinch to 2.34x gives level 23; a level past the camera's maximum is cut to
        // it.
        int level = Math.max(camera.getMinZoom(), Math.min(camera.getMaxZoom(), Math.round(CameraController.ZOOM_UNIT * zoom)));
        // The view shows the clamped level, not the raw pinch.
        cameraView.setZoom((float) level / CameraController.ZOOM_UNIT);
        onCaptureThread(() -> {
            // The session is read again on the capture thread; it may have closed since the pinch.
            CameraController session = cameraHolder.cameraSession;
            PreviewTarget target = session != null ? session.parameters : null;
            if (target != null) {
                // Origin 1: the change comes from the phone.
                target.setZoom(level, 1);
            }
        });
        // The panel gets the same clamped level as the camera.
        manualControls.onZoomChanged(level);
    }

    // ------------------ preview surface ------------------

    // The preview surface goes to the capture thread (message 5), then its size (message 6).
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a capture thread the surface is not handed over.
        if (cameraHolder.captureHandler != null) {
            cameraHolder.sendSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraHolder.captureHandler != null) {
            // The surface is sent again before its size. That way the capture thread has it even
            // when surfaceCreated came while there was no capture thread.
            cameraHolder.sendSurface(holder.getSurface());
            cameraHolder.captureHandler.obtainMessage(6, width, height).sendToTarget();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraHolder.captureHandler != null) {
            // Sending null withdraws the surface from the capture thread.
            cameraHolder.sendSurface(null);
        }
    }

    /**
     * Runs a camera change on the capture thread, which owns the camera session.
     */
    public final void onCaptureThread(Runnable action) {
        if (cameraHolder.captureHandler != null) {
            // Without a capture thread the action is dropped, not queued for later.
            cameraHolder.captureHandler.post(action);
        }
    }
}
