package unnamed;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens one camera and keeps its capture session running, like WebRTC's CameraCapturer and
 * Camera2Session in one class, and holds the manual camera controls that the phone and the
 * desktop change. camera2 is used unless the controller came from the Camera1 source (LEGACY
 * devices). All camera work runs on {@link #handler}, the thread of {@link CameraCapture}.
 *
 * <p>The current session is {@link #parameters}: null while no camera is running. Its events go
 * to {@link #holder}, which writes the status block and tells the UI; a session that ends or fails
 * is reported to {@link #callbacks}.</p>
 *
 * <p>Manual controls are requested through {@link PreviewTarget}: the request is kept in
 * {@link #requestedAeMode} to {@link #requestedZoom} and handed to {@link #apply} on the camera
 * thread by {@code DispatchRunnable} kind 3.</p>
 */
public final class CameraController {
    private static final String TAG = "CameraController";
    /** Zoom is kept in tenths of the zoom ratio: 10 is 1.0x. */
    public static final int ZOOM_UNIT = 10;
    /** Delay before the next try after a failed open. */
    public static final int OPEN_RETRY_DELAY_MS = 500;
    /** How long release waits for an open in progress to end. */
    public static final long OPEN_WAIT_MS = 3000L;

    /** Told when a capture session has its repeating request running. */
    public interface ReadyListener {
        void onReady(CameraController controller);
    }

    public final String cameraId;
    public final CameraSource source;
    public final SessionCallbacks callbacks;
    public final Hanger hanger;
    public final ComponentHolder holder = new ComponentHolder(this);
    /**
     * Unbound method reference: onReady(c) calls c.onOpened() on the controller passed in.
     */
    public final ReadyListener listener = CameraController::onOpened;
    public final Object lock = new Object();

    // Set by the streamer before startSession.
    public int width = 0, height = 0, frameRate = 0;
    public CameraParams params = null;
    public String physicalCameraId = null;
    public PeerLink peerLink = null;
    public CameraCapture capture = null;
    public Handler handler = null;

    // Guarded by lock.
    public boolean opening = false;
    /** Open attempts left. */
    public int openAttemptsLeft = 0;
    /** The running session, set once it is ready. */
    public PreviewTarget parameters = null;
    public boolean released = false;
    /** Deferred applies queued and not yet run. */
    public int pendingApplies = 0;

    // Camera thread only.
    /** The session being opened or running. */
    public PreviewTarget session = null;
    /** 0 opening, 1 running, 2 stopped. */
    public int sessionState = 0;
    public final AtomicBoolean configured = new AtomicBoolean(false);
    public boolean highSpeed = false;
    public CameraConstrainedHighSpeedCaptureSession highSpeedSession = null;
    public CameraCaptureSession captureSession = null;
    public CameraDevice cameraDevice = null;
    public CameraCharacteristics characteristics = null;
    public int[] afModes = null;
    public CaptureRequest.Builder requestBuilder = null;
    public CaptureCallback captureCallback = null;
    public CaptureConfig config = null;
    /** 1000 when the camera lists frame rates in frames per second, else 1. */
    public int fpsDivisor = 1;
    public int fps = 0;
    /** 0 and 2 use the preview template, others the record template; 2 sets no frame duration. */
    public int templateType = 1;
    public int antibandingMode = -1;
    public Surface previewSurface = null;
    /** The sensor orientation, passed on with the frame size. */
    public int sensorOrientation = 0;
    public Camera camera1 = null;

    // What was last reported to the holder; -1 (and -10000) mean nothing yet.
    public int lastAeMode = -1, lastAfMode = -1, lastAwbMode = -1, lastAeState = -1;
    public long lastExposure = -10000, lastTimestamp = -1;
    public int lastSensitivity = -1, lastBrightness = -1, lastFocus = -1, lastWhiteBalance = -1;
    public int lastZoom = -1, lastFlash = -1;
    /** A tap-to-focus is running. */
    public boolean focusing = false;
    public boolean focusTrigger = false;
    public boolean lockAfterFocus = false;
    public MeteringRectangle[] focusRegions = null;
    public List<Camera.Area> focusAreas = null;

    // The applied controls. Modes: 0 manual, 1 auto, 2 locked.
    public volatile int aeMode = 1, afMode = 1, awbMode = 1;
    public volatile long exposureTime = 0;
    public volatile int iso = 0, evComp = 0, focus = 0, temperature = 5000, zoom = ZOOM_UNIT;
    public volatile int torch = 0;
    /** Who asked for the zoom: 0 the camera, 1 the phone, 2 the desktop. */
    public volatile int zoomOrigin = 0;
    public RggbChannelVector savedGains = null;
    /** The saved controls are taken by the first session only. */
    public boolean savedTaken = false;

    // The requested controls, in apply's order (guarded by lock).
    public int requestedAeMode = 1, requestedAfMode = 1, requestedAwbMode = 1;
    public long requestedExposureTime = 0;
    public int requestedIso = 0, requestedEvComp = 0, requestedFocus = 0;
    public int requestedTemperature = 5000, requestedZoom = ZOOM_UNIT;

    public CameraController(String cameraId, ComponentHolder events, CameraSource source) {
        this.cameraId = cameraId;
        this.source = source;
        this.callbacks = events;
        // events.target must be a CameraStreamer, or construction throws ClassCastException.
        this.hanger = new Hanger((CameraStreamer) events.target);
    }

    /** Throws unless called on the camera thread. */
    public final void checkThread() {
        Handler h = handler;
        // A null handler also throws, so camera-thread work cannot run before the streamer sets
        // it.
        if (h == null || Thread.currentThread() != h.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    public final boolean isFrontFacing() {
        return source.isFrontFacing(cameraId);
    }

    // ------------------ session lifecycle ------------------

    /**
     * Opens the camera on the camera thread after the delay. The caller has set opening and the
     * number of attempts.
     */
    public final void startSession(int delayMs) {
        Handler h = handler;
        // Without a thread no open can run. opening is cleared and release is woken before the
        // failure is reported.
        if (h == null) {
            synchronized (lock) {
                opening = false;
                lock.notifyAll();
            }
            callbacks.onConnectFailed();
            return;
        }
        h.postDelayed(this::openSession, delayMs);
    }

    /**
     * Stops the camera: waits for an open in progress, then closes the session on the camera
     * thread. The controller cannot be started again.
     */
    public final void release() {
        PreviewTarget target;
        synchronized (lock) {
            released = true;
            // Deadline in milliseconds from nanoTime, which wall-clock changes do not move; the
            // wait lasts at most about 3000 ms.
            long end = System.nanoTime() / 1000000L + OPEN_WAIT_MS;
            // Loops because wait can return early; the time left is worked out again each turn.
            while (opening) {
                long left = end - System.nanoTime() / 1000000L;
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Cleared even after a timeout. The open still running sees released in openSession or
            // onOpened and stops itself.
            opening = false;
            // Taken under lock, so recording stops only when a session had become current.
            target = parameters;
            parameters = null;
        }
        Handler h = handler;
        if (h != null) {
            // Posted, because camera objects are touched on the camera thread only; it runs after
            // any open already queued.
            h.post(this::stopAll);
        }
        if (target != null && peerLink != null) {
            peerLink.updateRecordingState(false);
        }
    }

    /**
     * Stops the current session and returns the controller to its idle state, so that capture can
     * be started again. Runs on the camera thread.
     */
    public final void restart() {
        PreviewTarget target;
        synchronized (lock) {
            target = parameters;
            parameters = null;
            opening = false;
            lock.notifyAll();
        }
        // With no current session, no recording state is reported.
        if (target != null) {
            target.stop();
            if (peerLink != null) {
                peerLink.updateRecordingState(false);
            }
        }
    }

    private void openSession() {
        checkThread();
        // release sets released from another thread, so it is read under lock.
        synchronized (lock) {
            if (released) {
                opening = false;
                lock.notifyAll();
                return;
            }
        }
        holder.checkSession();
        PreviewTarget target = new PreviewTarget(this);
        // Callbacks compare their target with session to ignore events of older sessions.
        session = target;
        sessionState = 0;
        captureSession = null;
        highSpeedSession = null;
        cameraDevice = null;
        camera1 = null;
        configured.set(false);
        focusing = false;
        focusTrigger = false;
        lockAfterFocus = false;
        focusRegions = null;
        focusAreas = null;
        // Runs before opening, so the first request already uses the saved controls.
        takeSavedControls();
        if (params != null) {
            antibandingMode = antibanding(params.antibanding);
            // Template 2 uses the preview template and sets no frame duration.
            templateType = params.deviceQuirk ? 2 : 1;
        }
        if (source instanceof Camera2Source) {
            openCamera2(target, ((Camera2Source) source).cameraManager);
        } else {
            openCamera1(target);
        }
    }

    /** The pre_antibanding index (auto, 50 Hz, 60 Hz, off) as a camera2 antibanding mode. */
    private static int antibanding(int index) {
        // Any other index gives -1, which antibanding1 maps to null, so Camera1 sets no
        // antibanding.
        switch (index) {
            case 0:
                return CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO;
            case 1:
                return CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ;
            case 2:
                return CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_60HZ;
            case 3:
                return CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF;
            default:
                return -1;
        }
    }

    /**
     * The first session starts with the controls saved from the last run, when they are still
     * valid; later sessions keep the controls in use.
     */
    private void takeSavedControls() {
        CameraParams saved = params;
        synchronized (lock) {
            // savedTaken is set even when nothing valid was saved, so later sessions never replace
            // the controls in use.
            if (saved != null && saved.valid && !savedTaken) {
                requestedAeMode = saved.aeMode;
                requestedAfMode = saved.afMode;
                requestedAwbMode = saved.wbMode;
                requestedExposureTime = saved.exposureNs;
                requestedIso = saved.iso;
                requestedEvComp = saved.evComp;
                // A negative saved distance becomes 0 (infinity).
                requestedFocus = Math.max(saved.distance, 0);
                requestedTemperature = saved.temperature > 0 ? saved.temperature : 5000;
                requestedZoom = saved.zoom > 0 ? saved.zoom : ZOOM_UNIT;
                torch = saved.flashMode != 0 ? 1 : 0;
                // Gains are kept only for manual white balance saved with a negative temperature
                // and a positive red gain; otherwise the temperature decides.
                savedGains = saved.wbMode == 0 && saved.temperature < 0 && saved.gainR > 0
                        ? new RggbChannelVector(saved.gainR, saved.gainEven, saved.gainOdd, saved.gainB) : null;
            }
            savedTaken = true;
            // The applied controls always copy the requested ones, whether saved values were taken
            // or not.
            aeMode = requestedAeMode;
            afMode = requestedAfMode;
            awbMode = requestedAwbMode;
            exposureTime = requestedExposureTime;
            iso = requestedIso;
            evComp = requestedEvComp;
            focus = requestedFocus;
            temperature = requestedTemperature;
            zoom = requestedZoom;
        }
    }

    private void openCamera2(PreviewTarget target, CameraManager manager) {
        try {
            CameraCharacteristics cc = manager.getCameraCharacteristics(cameraId);
            characteristics = cc;
            Integer orientation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Throwing here ends in reportError, which counts a failed open attempt while opening.
            if (map == null) {
                throw new IllegalStateException("No stream configurations");
            }
            highSpeed = false;
            CaptureConfig chosen = null;
            // High speed needs at least 120 fps, API 23 and the constrained high-speed capability.
            if (frameRate >= 120 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PreviewTarget.contains(cc.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO)) {
                chosen = chooseHighSpeed(map);
            }
            if (chosen != null) {
                highSpeed = true;
                // chooseHighSpeed has already multiplied its range by 1000.
                fpsDivisor = 1000;
            } else {
                Range<Integer>[] ranges = cc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                // Most devices list whole frames per second; those are kept multiplied by 1000.
                int factor = ranges == null || ranges.length == 0 || ranges[0].getUpper() < 1000 ? 1000 : 1;
                List<CaptureConfig.FpsRange> list = new ArrayList<>();
                if (ranges != null) {
                    for (Range<Integer> range : ranges) {
                        list.add(new CaptureConfig.FpsRange(range.getLower() * factor, range.getUpper() * factor));
                    }
                }
                CaptureConfig.FpsRange range = CaptureConfig.closestRange(list, frameRate);
                if (range == null) {
                    // With no listed range the wanted rate is fixed, e.g. 30 becomes 30000..30000.
                    range = new CaptureConfig.FpsRange(frameRate * 1000, frameRate * 1000);
                }
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                Size size = closest(sizes);
                if (size == null) {
                    throw new IllegalStateException("No preview sizes");
                }
                chosen = new CaptureConfig(size.getWidth(), size.getHeight(), range);
                fpsDivisor = factor;
            }
            config = chosen;
            // For example an upper bound of 30000 gives 30. Bounds under 1000 give 1, never 0.
            fps = Math.max(1, chosen.fpsRange.upper / 1000);
            target.readCharacteristics(cc);
            SurfaceTexture texture = capture.surfaceTexture;
            // The texture must have the chosen size before the surface is made from it.
            texture.setDefaultBufferSize(chosen.width, chosen.height);
            previewSurface = new Surface(texture);
            // Device events arrive on the camera thread.
            manager.openCamera(cameraId, new DeviceCallback(target), handler);
        } catch (Exception e) {
            reportError("Failed to open camera: " + e);
        }
    }

    private Size closest(Size[] sizes) {
        if (sizes == null) {
            return null;
        }
        int[][] dims = new int[sizes.length][];
        for (int i = 0; i < sizes.length; i++) {
            dims[i] = new int[] {sizes[i].getWidth(), sizes[i].getHeight()};
        }
        int index = CaptureConfig.closestSize(dims, width, height);
        return index < 0 ? null : sizes[index];
    }

    /**
     * A high-speed size nearest the wanted one and its fixed range at or above the frame rate; null
     * when the camera has none.
     */
    private CaptureConfig chooseHighSpeed(StreamConfigurationMap map) {
        Size size = closest(map.getHighSpeedVideoSizes());
        if (size == null) {
            return null;
        }
        Range<Integer> best = null;
        // A range reaching frameRate wins over one that does not. Among those that reach it, the
        // lowest upper bound wins, and a tie goes to the higher lower bound. With none reaching
        // it, the highest upper bound wins. At 120: 30..120, 120..120 and 240..240 give 120..120.
        for (Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
            if (range.getUpper() < frameRate) {
                if (best == null || best.getUpper() < frameRate && range.getUpper() > best.getUpper()) {
                    best = range;
                }
            } else if (best == null || best.getUpper() < frameRate || range.getUpper() < best.getUpper()
                    || range.getUpper().equals(best.getUpper()) && range.getLower() > best.getLower()) {
                best = range;
            }
        }
        if (best == null) {
            return null;
        }
        return new CaptureConfig(size.getWidth(), size.getHeight(),
                new CaptureConfig.FpsRange(best.getLower() * 1000, best.getUpper() * 1000));
    }

    /** The camera2 device events of one session. */
    private final class DeviceCallback extends CameraDevice.StateCallback {
        private final PreviewTarget target;

        DeviceCallback(PreviewTarget target) {
            this.target = target;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            checkThread();
            // A device from an older or stopped session is closed at once, so the device is not
            // left open.
            if (session != target || sessionState == 2) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            try {
                createSession(camera);
            } catch (CameraAccessException | RuntimeException e) {
                reportError("Failed to create capture session. " + e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            checkThread();
            // Same as onOpened: events of an older session only close its device.
            if (session != target) {
                camera.close();
                return;
            }
            disconnected(target);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            checkThread();
            if (session != target) {
                camera.close();
                return;
            }
            reportError("Camera device error " + error);
        }

        @Override
        public void onClosed(CameraDevice camera) {
            holder.onSessionReady(target);
        }
    }

    private void createSession(CameraDevice camera) throws CameraAccessException {
        List<Surface> targets = new ArrayList<>();
        // The preview surface is always the first target.
        targets.add(previewSurface);
        CameraCapture cap = capture;
        // The encoder's own surface is a target only at high frame rates and at the same size.
        if (frameRate >= 120 && cap.encoderSurface != null
                && cap.captureWidth == config.width && cap.captureHeight == config.height) {
            targets.add(cap.encoderSurface);
        }
        CameraSessionCallback callback = new CameraSessionCallback(this);
        // A high-speed session takes the same targets and never a physical camera.
        if (highSpeed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            camera.createConstrainedHighSpeedCaptureSession(targets, callback, handler);
            return;
        }
        // A saved physical camera of a logical multi-camera is streamed from when it still exists.
        if (!TextUtils.isEmpty(physicalCameraId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && characteristics.getPhysicalCameraIds().contains(physicalCameraId)) {
            List<OutputConfiguration> outputs = new ArrayList<>();
            for (Surface surface : targets) {
                OutputConfiguration output = new OutputConfiguration(surface);
                output.setPhysicalCameraId(physicalCameraId);
                outputs.add(output);
            }
            camera.createCaptureSessionByOutputConfigurations(outputs, callback, handler);
            return;
        }
        // Cleared when it cannot be used, so later sessions stream from the logical camera.
        physicalCameraId = null;
        camera.createCaptureSession(targets, callback, handler);
    }

    /**
     * Builds the request from the controls in use and makes it the repeating request. A pending
     * tap-to-focus trigger is sent once first.
     */
    public final void applyRequest(CameraCaptureSession s) throws CameraAccessException {
        // requestBuilder must be set. apply and focusAt check it before calling.
        CaptureRequest.Builder builder = requestBuilder;
        fillRequest(builder, session);
        // High-speed requests must go as the burst list built by the session. focusAt never sets a
        // trigger in this case.
        if (highSpeedSession != null) {
            highSpeedSession.setRepeatingBurst(highSpeedSession.createHighSpeedRequestList(builder.build()),
                    captureCallback, handler);
        } else {
            // The trigger is sent in one capture and then put back to IDLE, so the repeating
            // request does not restart focus on every frame.
            if (focusTrigger) {
                focusTrigger = false;
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                s.capture(builder.build(), captureCallback, handler);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            }
            s.setRepeatingRequest(builder.build(), captureCallback, handler);
        }
        // Set only once the request is accepted. A throw leaves it unchanged.
        configured.set(true);
    }

    private void fillRequest(CaptureRequest.Builder b, PreviewTarget t) {
        // For example 30 fps gives 33,333,333 ns. 0 means no frame duration is set.
        long frameDuration = fps > 0 ? 1000000000L / fps : 0L;
        // Manual exposure only when the camera reports an exposure range; otherwise auto exposure
        // is used.
        if (aeMode == 0 && t.maxExposureTime > t.minExposureTime) {
            // 0 exposure or ISO means the value the session last read. Both are clamped to the
            // camera's range.
            long exposure = clamp(exposureTime > 0 ? exposureTime : t.exposureNs.get(), t.minExposureTime, t.maxExposureTime);
            int sensitivity = (int) clamp(iso > 0 ? iso : t.sensitivity.get(), t.minIso, t.maxIso);
            b.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            b.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposure);
            b.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
            // A long exposure slows the frame rate down rather than being cut short.
            if (templateType != 2 && frameDuration > 0) {
                // For example at 30 fps a 50 ms exposure sets 50 ms per frame, about 20 fps.
                b.set(CaptureRequest.SENSOR_FRAME_DURATION, Math.max(frameDuration, exposure));
            }
        } else {
            b.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            b.set(CaptureRequest.CONTROL_AE_LOCK, aeMode == 2 && t.aeLockAvailable);
            if (t.maxExposureCompensation > t.minExposureCompensation) {
                b.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        (int) clamp(evComp, t.minExposureCompensation, t.maxExposureCompensation));
            }
            if (templateType != 2 && frameDuration > 0) {
                b.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDuration);
            }
        }
        if (t.flashAvailable) {
            b.set(CaptureRequest.FLASH_MODE, torch != 0 ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
        // A minimum focus distance of 0 means fixed focus, so only auto is possible.
        if (afMode != 1 && t.minFocusDistance > 0) {
            // Manual and locked focus both hold the lens at a distance: 0 is infinity, 100 the
            // closest the lens can focus.
            b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            // For example a closest focus of 10 diopters and focus 50 gives 5.0 diopters.
            b.set(CaptureRequest.LENS_FOCUS_DISTANCE, t.minFocusDistance * clamp(focus, 0, 100) / 100.0f);
        } else if (focusRegions != null) {
            b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            if (t.maxRegionsAf > 0) {
                b.set(CaptureRequest.CONTROL_AF_REGIONS, focusRegions);
            }
            if (t.maxRegionsAe > 0) {
                b.set(CaptureRequest.CONTROL_AE_REGIONS, focusRegions);
            }
        } else {
            // Clears the regions of an earlier tap.
            b.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            b.set(CaptureRequest.CONTROL_AE_REGIONS, null);
            if (PreviewTarget.contains(afModes, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            } else if (PreviewTarget.contains(afModes, CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
        }
        if (awbMode == 0 && t.manualWhiteBalance) {
            b.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            b.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            // Saved gains win over the temperature until apply clears them.
            RggbChannelVector gains = savedGains != null ? savedGains : PreviewTarget.gainsFor(temperature);
            b.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
            if (t.transform != null) {
                b.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, t.transform);
            }
        } else {
            b.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            b.set(CaptureRequest.CONTROL_AWB_LOCK, awbMode == 2 && t.awbLockAvailable);
            b.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_FAST);
        }
        if (t.maxZoom > t.minZoom) {
            // For example zoom 25 is 2.5x after clamping to the camera's range.
            float ratio = clamp(zoom, t.minZoom, t.maxZoom) / (float) ZOOM_UNIT;
            // CONTROL_ZOOM_RATIO exists from API 30; before that a crop of the active array zooms.
            if (t.zoomRatioSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                b.set(CaptureRequest.CONTROL_ZOOM_RATIO, ratio);
            } else if (t.activeArray != null) {
                b.set(CaptureRequest.SCALER_CROP_REGION, t.cropFor(ratio));
            }
        }
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Reports a failure of the session being opened or run. A failure before the session was ready
     * counts as a failed open attempt; a later one goes to the holder.
     */
    public final void reportError(String error) {
        checkThread();
        Log.e(TAG, "Error: " + error);
        PreviewTarget target = session;
        boolean startFailure;
        synchronized (lock) {
            // A failure counts against the open while opening and before this session became
            // current.
            startFailure = opening && parameters != target;
        }
        // Marked stopped first, so late callbacks of this session are ignored.
        sessionState = 2;
        stopInternal();
        if (startFailure) {
            onOpenFailed(error);
        } else {
            holder.onSessionError(target);
        }
    }

    private void disconnected(PreviewTarget target) {
        boolean startFailure;
        synchronized (lock) {
            startFailure = opening && parameters != target;
        }
        sessionState = 2;
        stopInternal();
        if (startFailure) {
            onOpenFailed("Camera disconnected / evicted.");
        } else {
            holder.onSessionClosed(target, "Camera disconnected / evicted.");
        }
    }

    /** Tries again after a delay, or gives up when no attempt is left. */
    private void onOpenFailed(String error) {
        synchronized (lock) {
            // Each failure spends one attempt. opening stays true during a retry, so release keeps
            // waiting.
            openAttemptsLeft--;
            if (openAttemptsLeft > 0 && !released) {
                Log.w(TAG, "Opening camera failed, trying again: " + error);
                // The monitor is reentrant, so startSession may take lock again when no handler is
                // set.
                startSession(OPEN_RETRY_DELAY_MS);
                return;
            }
            opening = false;
            lock.notifyAll();
        }
        if (peerLink != null) {
            peerLink.updateRecordingState(false);
        }
        // After release no failure is reported.
        if (!released) {
            callbacks.onConnectFailed();
        }
    }

    /** The session is ready: it becomes the current one. */
    private void onOpened() {
        checkThread();
        PreviewTarget target = session;
        synchronized (lock) {
            // Released during the open: the session is stopped and never made current.
            if (released) {
                opening = false;
                lock.notifyAll();
                sessionState = 2;
                stopInternal();
                return;
            }
            opening = false;
            // The session takes the applied controls before it becomes visible through parameters.
            target.takeApplied(this);
            parameters = target;
            lock.notifyAll();
        }
        if (peerLink != null) {
            peerLink.updateRecordingState(true);
        }
    }

    /** Ends the given session if it is still the controller's. Runs on the camera thread. */
    public final void stopSession(PreviewTarget target) {
        checkThread();
        if (session == target && sessionState != 2) {
            sessionState = 2;
            stopInternal();
        }
    }

    private void stopAll() {
        if (sessionState != 2) {
            sessionState = 2;
            stopInternal();
        }
    }

    /**
     * The session is closed before the preview surface it draws into is released, and the device
     * is closed after both.
     */
    private void stopInternal() {
        configured.set(false);
        if (captureSession != null) {
            try {
                captureSession.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "Closing capture session failed", e);
            }
            captureSession = null;
            highSpeedSession = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (camera1 != null) {
            try {
                // The error callback is removed first, so stopping reports nothing for a session
                // already ended.
                camera1.setErrorCallback(null);
                camera1.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "Stopping preview failed", e);
            }
            // Runs even when stopPreview throws.
            camera1.release();
            camera1 = null;
        }
    }

    // ------------------ Camera1 (LEGACY devices) ------------------

    private void openCamera1(PreviewTarget target) {
        try {
            int index = CameraUtil.Companion.findCameraId(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            sensorOrientation = info.orientation;
            Camera camera = Camera.open(index);
            camera1 = camera;
            Camera.Parameters p = camera.getParameters();
            Size size = closest(CameraUtil.Companion.toPreviewSizes(p.getSupportedPreviewSizes()).toArray(new Size[0]));
            if (size == null) {
                throw new IllegalStateException("No preview sizes");
            }
            // Camera1 lists frame rates multiplied by 1000 already.
            List<CaptureConfig.FpsRange> list = new ArrayList<>();
            for (int[] range : p.getSupportedPreviewFpsRange()) {
                list.add(new CaptureConfig.FpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]));
            }
            CaptureConfig.FpsRange range = CaptureConfig.closestRange(list, frameRate);
            // Unlike camera2 there is no fallback range: only a listed one is set.
            if (range == null) {
                throw new IllegalStateException("No frame rates");
            }
            config = new CaptureConfig(size.getWidth(), size.getHeight(), range);
            highSpeed = false;
            fpsDivisor = 1000;
            fps = Math.max(1, range.upper / 1000);
            p.setPreviewSize(config.width, config.height);
            p.setPreviewFpsRange(range.lower, range.upper);
            String antibanding = antibanding1(antibandingMode);
            List<String> antibandings = p.getSupportedAntibanding();
            if (antibanding != null && antibandings != null && antibandings.contains(antibanding)) {
                p.setAntibanding(antibanding);
            }
            camera.setParameters(p);
            target.readParameters(p);
            camera.setPreviewTexture(capture.surfaceTexture);
            camera.setErrorCallback((error, c) -> onCamera1Error(target, error));
            camera.startPreview();
            captureCallback = new CaptureCallback(this);
            // Reset, so the first publish reports every value.
            lastAeMode = lastAfMode = lastAwbMode = lastAeState = -1;
            lastExposure = -10000;
            lastTimestamp = -1;
            lastSensitivity = lastBrightness = lastFocus = lastWhiteBalance = lastZoom = lastFlash = -1;
            // Set before applyCamera1, since apply acts only on a running session.
            sessionState = 1;
            synchronized (lock) {
                // Applies queued before this session no longer count. apply resets a count that
                // falls below zero.
                pendingApplies = 0;
            }
            applyCamera1(target);
            configured.set(true);
        } catch (Exception e) {
            reportError("Failed to open camera: " + e);
            return;
        }
        // Reached only when the open succeeded, so a failure never reports ready.
        listener.onReady(this);
        holder.sendFrameSize(config.width, config.height, fps, sensorOrientation);
    }

    private static String antibanding1(int mode) {
        switch (mode) {
            case CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO:
                return Camera.Parameters.ANTIBANDING_AUTO;
            case CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ:
                return Camera.Parameters.ANTIBANDING_50HZ;
            case CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_60HZ:
                return Camera.Parameters.ANTIBANDING_60HZ;
            case CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF:
                return Camera.Parameters.ANTIBANDING_OFF;
            default:
                return null;
        }
    }

    private void onCamera1Error(PreviewTarget target, int error) {
        // Errors of an older or stopped session are ignored.
        if (session != target || sessionState == 2) {
            return;
        }
        // Eviction and server death count as a disconnect, not an error.
        if (error == Camera.CAMERA_ERROR_EVICTED || error == Camera.CAMERA_ERROR_SERVER_DIED) {
            disconnected(target);
        } else {
            reportError("Camera error: " + error);
        }
    }

    private void applyCamera1(PreviewTarget t) {
        Camera camera = camera1;
        Camera.Parameters p = camera.getParameters();
        if (p.isAutoExposureLockSupported()) {
            p.setAutoExposureLock(aeMode == 2);
        }
        if (t.maxExposureCompensation > t.minExposureCompensation) {
            p.setExposureCompensation((int) clamp(evComp, t.minExposureCompensation, t.maxExposureCompensation));
        }
        if (p.isAutoWhiteBalanceLockSupported()) {
            p.setAutoWhiteBalanceLock(awbMode == 2);
        }
        if (p.isZoomSupported()) {
            // Zoom ratios are listed in hundredths, 100 being 1.0x.
            List<Integer> ratios = p.getZoomRatios();
            // For example zoom 25 wants 250 hundredths, and the nearest listed ratio's index is
            // set. 100 / ZOOM_UNIT is integer division, so ZOOM_UNIT must divide 100.
            int wanted = zoom * (100 / ZOOM_UNIT);
            int best = 0;
            for (int i = 0; i < ratios.size(); i++) {
                // A tie keeps the earlier index.
                if (Math.abs(ratios.get(i) - wanted) < Math.abs(ratios.get(best) - wanted)) {
                    best = i;
                }
            }
            p.setZoom(best);
        }
        if (t.flashAvailable) {
            p.setFlashMode(torch != 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        List<String> focusModes = p.getSupportedFocusModes();
        boolean autoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        boolean focusNow = false;
        if (focusAreas != null && autoFocus) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(focusAreas);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(focusAreas);
            }
            // autoFocus runs only when a tap trigger is pending.
            focusNow = focusTrigger;
        } else if (afMode != 1 && autoFocus) {
            // A locked lens stays where auto mode last put it until focus is asked for again.
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(p);
        // The trigger is spent whether or not autoFocus ran.
        boolean trigger = focusTrigger;
        focusTrigger = false;
        if (focusNow) {
            camera.autoFocus((success, c) -> onFocused());
        } else if (trigger) {
            // Without auto focus the tap only meters, which is done at once.
            onFocused();
        }
        t.flashState.set(torch);
        // Camera1 reports no exposure time or sensitivity, so both are published as 0.
        captureCallback.publish(t, aeMode == 2 ? 2 : 1, afMode == 1 ? 1 : 2, awbMode == 2 ? 2 : 1, 0L, 0,
                evComp, 0, t.temperature.get(), zoom, torch);
    }

    // ------------------ manual controls ------------------

    /** Hands the requested controls to the camera thread. The caller holds lock. */
    public final void post() {
        Handler h = handler;
        if (h != null) {
            // Counted under lock; each apply takes one off.
            pendingApplies++;
            h.post(new DispatchRunnable(this, (byte) 3));
        }
    }

    /**
     * Applies the controls on the camera thread. When more requests are queued behind this one, it
     * is skipped: the last one applies the newest values. A mode the camera cannot do falls back to
     * lock, or to auto.
     */
    public final void apply(int ae, int af, int awb, long exposure, int sensitivity, int ev, int focusPosition,
                            int kelvin, int zoomLevel) {
        synchronized (lock) {
            if (--pendingApplies > 0) {
                return;
            }
            // A count cleared by a new session can drop below zero here; it is put back to 0.
            pendingApplies = 0;
        }
        PreviewTarget t = session;
        if (t != null) {
            // A mode the camera cannot do falls back here, before it is stored.
            if (ae == 0 && t.maxExposureTime <= t.minExposureTime) {
                ae = t.aeLockAvailable ? 2 : 1;
            }
            if (af == 0 && t.minFocusDistance <= 0) {
                af = 1;
            }
            if (awb == 0 && !t.manualWhiteBalance) {
                awb = t.awbLockAvailable ? 2 : 1;
            }
            if (t.maxZoom > t.minZoom) {
                zoomLevel = (int) clamp(zoomLevel, t.minZoom, t.maxZoom);
            }
        }
        // A new focus mode drops the tap regions.
        if (af != afMode) {
            focusRegions = null;
            focusAreas = null;
        }
        // Saved gains stay only while white balance stays manual at the same temperature.
        if (awb != 0 || kelvin != temperature) {
            savedGains = null;
        }
        aeMode = ae;
        afMode = af;
        awbMode = awb;
        exposureTime = exposure;
        iso = sensitivity;
        evComp = ev;
        focus = (int) clamp(focusPosition, 0, 100);
        // Temperature is kept between 2000 and 8000 K.
        temperature = (int) clamp(kelvin, 2000, 8000);
        zoom = zoomLevel;
        // With no running session the values are only stored.
        if (t == null || sessionState != 1) {
            // The next session starts with these.
            return;
        }
        t.takeApplied(this);
        try {
            if (camera1 != null) {
                applyCamera1(t);
            } else if (captureSession != null && requestBuilder != null) {
                applyRequest(captureSession);
            }
        } catch (CameraAccessException e) {
            // An access failure ends the session. Other failures are only logged and the old
            // request keeps running.
            reportError("Failed to apply camera controls. " + e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera controls not applied", e);
        }
    }

    /**
     * Focuses (and meters) at a point given as fractions of the sensor frame. Phase 1 also locks
     * exposure and focus there once the lens has settled. Runs on the camera thread.
     */
    public final void focusAt(float x, float y, int phase) {
        PreviewTarget t = session;
        if (t == null || sessionState != 1 || !t.meteringSupported) {
            return;
        }
        synchronized (lock) {
            // A tap turns focus back to auto, in the request too, so a later apply keeps it.
            requestedAfMode = 1;
        }
        afMode = 1;
        lockAfterFocus = phase == 1;
        focusing = true;
        holder.notifyState(true);
        try {
            if (camera1 != null) {
                // Camera1 areas run from -1000 to 1000 across the frame.
                int cx = Math.round(x * 2000) - 1000;
                int cy = Math.round(y * 2000) - 1000;
                Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                        Math.min(1000, cx + 100), Math.min(1000, cy + 100));
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(area, 1000));
                focusTrigger = true;
                applyCamera1(t);
            } else if (captureSession != null && requestBuilder != null) {
                focusRegions = new MeteringRectangle[] {t.regionAt(x, y, zoom / (float) ZOOM_UNIT)};
                // A focus trigger is sent only when the camera takes focus regions and the session
                // is not high speed.
                focusTrigger = t.maxRegionsAf > 0 && highSpeedSession == null;
                boolean triggered = focusTrigger;
                applyRequest(captureSession);
                // With no trigger the tap only meters, so focus is done at once.
                if (!triggered) {
                    onFocused();
                }
            }
        } catch (CameraAccessException e) {
            reportError("Failed to focus. " + e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Focus request not sent", e);
            // The UI is not left waiting for a focus that was never sent.
            onFocused();
        }
    }

    /** The lens has settled after a tap: the UI is told, and a long press locks. */
    public final void onFocused() {
        // Runs once per tap. A second callback finds focusing already false.
        if (!focusing) {
            return;
        }
        focusing = false;
        holder.notifyState(false);
        if (lockAfterFocus) {
            lockAfterFocus = false;
            PreviewTarget t = session;
            synchronized (lock) {
                requestedAeMode = 2;
                requestedAfMode = 2;
                if (t != null) {
                    // Locks at the lens position the tap reached.
                    requestedFocus = t.focusPosition.get();
                }
                // post requires lock, which is held here.
                post();
            }
        }
    }

    // ------------------ what the controls show ------------------

    public final int getExposureMode() {
        return aeMode;
    }

    public final int getFocusMode() {
        return afMode;
    }

    public final int getWhiteBalanceMode() {
        return awbMode;
    }

    /** The shortest manual exposure in nanoseconds; 0 without manual exposure. */
    public final long getMinExposureTime() {
        // Every range reads 0 while no session is current.
        PreviewTarget t = parameters;
        return t != null ? t.minExposureTime : 0L;
    }

    public final long getMaxExposureTime() {
        PreviewTarget t = parameters;
        return t != null ? t.maxExposureTime : 0L;
    }

    public final int getMinIso() {
        PreviewTarget t = parameters;
        return t != null ? t.minIso : 0;
    }

    public final int getMaxIso() {
        PreviewTarget t = parameters;
        return t != null ? t.maxIso : 0;
    }

    /** The sensitivity in use: the manual one, or what auto exposure chose last. */
    public final int getIso() {
        PreviewTarget t = parameters;
        return t != null ? t.sensitivity.get() : 0;
    }

    /** True when white balance can be set by colour temperature. */
    public final boolean isManualWhiteBalance() {
        PreviewTarget t = parameters;
        return t != null && t.manualWhiteBalance;
    }

    /** The lens's closest focus in diopters; 0 for a fixed-focus camera. */
    public final float getFocusRange() {
        PreviewTarget t = parameters;
        return t != null ? t.minFocusDistance : 0.0f;
    }

    /** The lens position from 0 (infinity) to 100 (closest). */
    public final int getFocusDistance() {
        PreviewTarget t = parameters;
        return t != null ? t.focusPosition.get() : 0;
    }

    /** The zoom in tenths (10 is 1.0x). */
    public final int getZoom() {
        return zoom;
    }

    public final int getMinZoom() {
        PreviewTarget t = parameters;
        return t != null ? t.minZoom : 0;
    }

    /** The largest zoom in tenths; 0 when the camera cannot zoom. */
    public final int getMaxZoom() {
        PreviewTarget t = parameters;
        return t != null ? t.maxZoom : 0;
    }
}
