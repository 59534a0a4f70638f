package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * Reads each capture result of a controller's session into its {@link PreviewTarget} and reports
 * what changed to the controller's holder, which fills the status block and tells the UI. Exposure
 * time and sensitivity, which move with every frame in auto mode, are reported at most every
 * {@link #VALUE_INTERVAL_MS}.
 */
public final class CaptureCallback extends CameraCaptureSession.CaptureCallback {
    private static final String TAG = "CaptureCallback";
    public static final long VALUE_INTERVAL_MS = 250L;

    public final CameraController owner;

    public CaptureCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CameraController c = owner;
        PreviewTarget t = c.session;
        // Results that arrive after the session is replaced or leaves state 1 are dropped, so they
        // never overwrite the current session's values.
        if (t == null || c.sessionState != 1) {
            return;
        }
        Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
        Boolean aeLock = result.get(CaptureResult.CONTROL_AE_LOCK);
        // Mode codes are 0 off, 1 auto and 2 auto but locked. When the result lacks the key, the
        // controller's current mode stands.
        int ae = aeMode == null ? c.aeMode
                : aeMode == CaptureResult.CONTROL_AE_MODE_OFF ? 0 : Boolean.TRUE.equals(aeLock) ? 2 : 1;
        // A manual and a locked lens are both held with auto focus off.
        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
        int af = afMode == null || afMode == CaptureResult.CONTROL_AF_MODE_OFF ? c.afMode : 1;
        Integer awbMode = result.get(CaptureResult.CONTROL_AWB_MODE);
        Boolean awbLock = result.get(CaptureResult.CONTROL_AWB_LOCK);
        int awb = awbMode == null ? c.awbMode
                : awbMode == CaptureResult.CONTROL_AWB_MODE_OFF ? 0 : Boolean.TRUE.equals(awbLock) ? 2 : 1;

        Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // A key missing from this result leaves the target's last value, so publish still gets a
        // full set.
        if (exposure != null) {
            t.exposureNs.set(exposure);
        }
        Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (sensitivity != null) {
            t.sensitivity.set(sensitivity);
        }
        Integer ev = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
        if (ev != null) {
            t.exposureCompensation.set(ev);
        }
        Float distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        // Focus distance as a percentage of minFocusDistance, clamped to 0..100. For example, 2.5
        // over 10 gives 25. A zero minimum skips this, avoiding division by zero.
        if (distance != null && t.minFocusDistance > 0) {
            t.focusPosition.set(Math.max(0, Math.min(100, Math.round(distance / t.minFocusDistance * 100))));
        }
        RggbChannelVector gains = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
        if (gains != null) {
            t.gains = gains;
        }
        if (awb != 0) {
            // The colour transform of auto white balance is kept for manual white balance.
            ColorSpaceTransform transform = result.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);
            if (transform != null) {
                t.transform = transform;
            }
            // The temperature is recomputed only while white balance is not manual, so a manual
            // setting is not replaced by one derived from its own gains.
            t.temperature.set(PreviewTarget.temperatureOf(t.gains));
        }
        // If neither zoom source gives a value, the controller's zoom stands.
        int zoom = c.zoom;
        // CONTROL_ZOOM_RATIO exists from API 30. Otherwise zoom is the active array width over the
        // crop width. For example, a crop half as wide gives twice ZOOM_UNIT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && t.zoomRatioSupported) {
            Float ratio = result.get(CaptureResult.CONTROL_ZOOM_RATIO);
            if (ratio != null) {
                zoom = Math.round(ratio * CameraController.ZOOM_UNIT);
            }
        } else {
            Rect crop = result.get(CaptureResult.SCALER_CROP_REGION);
            if (crop != null && t.activeArray != null && crop.width() > 0 && t.maxZoom > 0) {
                zoom = Math.round(t.activeArray.width() * (float) CameraController.ZOOM_UNIT / crop.width());
            }
        }
        t.zoomRatio = zoom / (float) CameraController.ZOOM_UNIT;
        Integer flashMode = result.get(CaptureResult.FLASH_MODE);
        // Only torch counts as flash on. Every other flash mode reports 0.
        int flash = flashMode != null && flashMode == CaptureResult.FLASH_MODE_TORCH ? 1 : 0;
        t.flashState.set(flash);

        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        // -1 marks a result without an AE state.
        c.lastAeState = aeState != null ? aeState : -1;
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        // Only the two locked AF states end a focus request. Scanning states leave focusing set.
        if (c.focusing && afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
            c.onFocused();
        }
        publish(t, ae, af, awb, t.exposureNs.get(), t.sensitivity.get(), t.exposureCompensation.get(),
                t.focusPosition.get(), t.temperature.get(), zoom, flash);
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        // Failures are only logged. The reported values stay as the last completed result left
        // them.
        Log.d(TAG, "Capture failed, reason " + failure.getReason());
    }

    /**
     * Reports each value that differs from the one last reported. When exposure, focus and white
     * balance all change to one mode at once, that is one update.
     */
    public final void publish(PreviewTarget t, int ae, int af, int awb, long exposure, int sensitivity, int ev,
                              int focusPosition, int kelvin, int zoom, int flash) {
        CameraController c = owner;
        ComponentHolder h = c.holder;
        // The last* fields hold what was last reported, and each value is compared against them.
        boolean aeChanged = ae != c.lastAeMode;
        boolean afChanged = af != c.lastAfMode;
        boolean awbChanged = awb != c.lastAwbMode;
        c.lastAeMode = ae;
        c.lastAfMode = af;
        c.lastAwbMode = awb;
        // For example, all three modes changing from 1 to 0 together make one setAllModes(0) call
        // instead of three.
        if (aeChanged && afChanged && awbChanged && ae == af && af == awb) {
            h.setAllModes(ae);
        } else {
            if (aeChanged) {
                h.setAeMode(ae);
            }
            if (afChanged) {
                h.setAfMode(af);
            }
            if (awbChanged) {
                h.setAwbMode(awb);
            }
        }
        long now = SystemClock.uptimeMillis();
        // Exposure and sensitivity share one throttle. Within 250 ms of the last report a change
        // is skipped without updating last*, so a later result past the interval reports it. A
        // negative lastTimestamp lets the first change through at once.
        if ((exposure != c.lastExposure || sensitivity != c.lastSensitivity)
                && (c.lastTimestamp < 0 || now - c.lastTimestamp >= VALUE_INTERVAL_MS)) {
            c.lastTimestamp = now;
            if (exposure != c.lastExposure) {
                c.lastExposure = exposure;
                h.setExposureTime(exposure, sensitivity);
            }
            if (sensitivity != c.lastSensitivity) {
                c.lastSensitivity = sensitivity;
                h.setSensitivity(sensitivity, ae);
            }
        }
        if (ev != c.lastBrightness) {
            c.lastBrightness = ev;
            h.setExposureCompensation(ev, ae);
        }
        if (focusPosition != c.lastFocus) {
            c.lastFocus = focusPosition;
            h.setFocusPosition(focusPosition, af);
        }
        if (kelvin != c.lastWhiteBalance) {
            c.lastWhiteBalance = kelvin;
            h.setTemperature(kelvin, awb);
        }
        if (zoom != c.lastZoom) {
            c.lastZoom = zoom;
            h.setZoom(zoom, c.zoomOrigin);
        }
        if (flash != c.lastFlash) {
            c.lastFlash = flash;
            h.setFlash(flash);
        }
    }
}
