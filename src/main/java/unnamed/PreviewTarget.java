package unnamed;

import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.os.Build;
import android.os.Handler;
import android.util.Range;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One camera session of a {@link CameraController}: what its camera can do, what it does now, and
 * the manual controls the phone and the desktop ask of it. The setters may be called from any
 * thread; they change the controller's requested controls and let the camera thread apply them.
 *
 * <p>Modes are 0 manual, 1 auto and 2 locked. Zoom is in tenths (10 is 1.0x), the lens position
 * runs from 0 (infinity) to 100 (closest), white balance is in kelvin.</p>
 */
public final class PreviewTarget implements Session {
    public final CameraController controller;

    // What the camera can do, read when the session opens.
    public long minExposureTime = 0, maxExposureTime = 0;
    public int minIso = 0, maxIso = 0;
    public int minExposureCompensation = 0, maxExposureCompensation = 0;
    public boolean aeLockAvailable = false;
    public boolean exposureSupported = false;
    public boolean awbLockAvailable = false;
    public boolean manualWhiteBalance = false;
    /** Bit 0: white balance can be locked; bit 1: it can be set by temperature. */
    public int whiteBalanceSupport = 0;
    /** The closest focus in diopters; 0 for a fixed-focus lens. */
    public float minFocusDistance = 0.0f;
    public int maxRegionsAf = 0, maxRegionsAe = 0;
    public boolean meteringSupported = false;
    public boolean flashAvailable = false;
    public int torchLevels = 0;
    public Rect activeArray = null;
    public boolean zoomRatioSupported = false;
    public int minZoom = 0, maxZoom = 0;
    /** The zoom value shown as 1.0x. */
    public float baseZoomRatio = CameraController.ZOOM_UNIT;

    // What the camera does now.
    /** The zoom ratio in use; 0 until the session runs. */
    public volatile float zoomRatio = 0.0f;
    public final AtomicLong exposureNs = new AtomicLong(0L);
    public final AtomicInteger sensitivity = new AtomicInteger(0);
    public final AtomicInteger exposureCompensation = new AtomicInteger(0);
    /** The white balance in kelvin. */
    public final AtomicInteger temperature = new AtomicInteger(5000);
    public final AtomicInteger focusPosition = new AtomicInteger(0);
    /** 1 while the torch is on. */
    public final AtomicInteger flashState = new AtomicInteger(0);
    /** A manual lens position is in use, so it is worth saving. */
    public volatile boolean hasDistance = false;
    /** A manual white balance temperature is in use, so it is worth saving. */
    public volatile boolean hasTemperature = false;
    public volatile RggbChannelVector gains = null;
    public volatile ColorSpaceTransform transform = null;

    public PreviewTarget(CameraController controller) {
        this.controller = controller;
    }

    /**
     * A null array contains nothing.
     */
    static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Camera2 path. A key the camera does not report leaves its control at the defaults, so that
     * control is off and nothing fails.
     */
    final void readCharacteristics(CameraCharacteristics cc) {
        int[] caps = cc.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        boolean manualSensor = contains(caps, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
        boolean manualPost = contains(caps, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING);
        Range<Long> exposure = cc.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        Range<Integer> iso = cc.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        // The time and ISO ranges count only with the manual sensor capability. Otherwise both
        // ends stay 0, which exposureSupported reads as no range.
        if (manualSensor && exposure != null && iso != null) {
            minExposureTime = exposure.getLower();
            maxExposureTime = exposure.getUpper();
            minIso = iso.getLower();
            maxIso = iso.getUpper();
        }
        Range<Integer> ev = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (ev != null) {
            minExposureCompensation = ev.getLower();
            maxExposureCompensation = ev.getUpper();
        }
        aeLockAvailable = Boolean.TRUE.equals(cc.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE));
        // Exposure can be adjusted if it can be locked or has a real time range; equal ends mean
        // none.
        exposureSupported = aeLockAvailable || maxExposureTime > minExposureTime;
        awbLockAvailable = Boolean.TRUE.equals(cc.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE));
        manualWhiteBalance = manualPost && contains(cc.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                CameraCharacteristics.CONTROL_AWB_MODE_OFF);
        // Example: lock alone gives 1; lock and temperature give 3.
        whiteBalanceSupport = (awbLockAvailable ? 1 : 0) | (manualWhiteBalance ? 2 : 0);
        Float focus = cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // Without AF mode off the lens cannot be placed by hand, so minFocusDistance stays 0, as
        // for fixed focus.
        if (focus != null && contains(cc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                CameraCharacteristics.CONTROL_AF_MODE_OFF)) {
            minFocusDistance = focus;
        }
        Integer af = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Integer ae = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        maxRegionsAf = af != null ? af : 0;
        maxRegionsAe = ae != null ? ae : 0;
        activeArray = cc.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Regions are given in active-array coordinates, so metering also needs that rectangle.
        meteringSupported = (maxRegionsAf > 0 || maxRegionsAe > 0) && activeArray != null;
        flashAvailable = Boolean.TRUE.equals(cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        // One level is a plain on/off torch. From Android 13 a reported maximum above 1 replaces
        // it.
        torchLevels = flashAvailable ? 1 : 0;
        if (flashAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Integer levels = cc.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
            if (levels != null && levels > 1) {
                torchLevels = levels;
            }
        }
        Range<Float> ratios = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? cc.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) : null;
        if (ratios != null) {
            zoomRatioSupported = true;
            // In tenths, a ratio range of 0.6 to 10.0 becomes 6 to 100.
            setZoomRange(Math.round(ratios.getLower() * CameraController.ZOOM_UNIT),
                    Math.round(ratios.getUpper() * CameraController.ZOOM_UNIT));
        } else {
            // Only the largest digital zoom is known, and the smallest is 1.0x. A missing value
            // gives a max of 0, which setZoomRange turns into no zoom.
            Float digital = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            setZoomRange(CameraController.ZOOM_UNIT,
                    digital != null ? Math.round(digital * CameraController.ZOOM_UNIT) : 0);
        }
    }

    /**
     * Legacy Camera path: it has no exposure time, ISO or temperature ranges, and it never sets
     * activeArray.
     */
    final void readParameters(Camera.Parameters p) {
        minExposureCompensation = p.getMinExposureCompensation();
        maxExposureCompensation = p.getMaxExposureCompensation();
        aeLockAvailable = p.isAutoExposureLockSupported();
        exposureSupported = aeLockAvailable;
        awbLockAvailable = p.isAutoWhiteBalanceLockSupported();
        whiteBalanceSupport = awbLockAvailable ? 1 : 0;
        List<String> flashModes = p.getSupportedFlashModes();
        flashAvailable = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        torchLevels = flashAvailable ? 1 : 0;
        maxRegionsAf = p.getMaxNumFocusAreas();
        maxRegionsAe = p.getMaxNumMeteringAreas();
        // Here only focus areas enable metering. The camera2 path accepts either kind of region.
        meteringSupported = maxRegionsAf > 0;
        if (p.isZoomSupported()) {
            // Ratios are in hundredths.
            List<Integer> ratios = p.getZoomRatios();
            // The ratios are ascending. Example: 100 and 400 become 10 and 40 tenths; 133
            // truncates to 13.
            setZoomRange(ratios.get(0) * CameraController.ZOOM_UNIT / 100,
                    ratios.get(ratios.size() - 1) * CameraController.ZOOM_UNIT / 100);
        }
    }

    private void setZoomRange(int min, int max) {
        // An empty or inverted range leaves 0 to 0, which marks a camera without zoom.
        if (max > min) {
            minZoom = min;
            maxZoom = max;
        } else {
            minZoom = 0;
            maxZoom = 0;
        }
    }

    /** Takes the controls just applied as the values in use. */
    final void takeApplied(CameraController c) {
        // Time and ISO are copied only under manual exposure. A time or ISO of 0 keeps the
        // previous value.
        if (c.aeMode == 0) {
            exposureNs.set(c.exposureTime > 0 ? c.exposureTime : exposureNs.get());
            if (c.iso > 0) {
                sensitivity.set(c.iso);
            }
        }
        exposureCompensation.set(c.evComp);
        hasDistance = c.afMode == 0;
        // Auto (1) leaves the lens position alone; manual and locked take the applied one.
        if (c.afMode != 1) {
            focusPosition.set(c.focus);
        }
        // While savedGains is set, a manual temperature is not marked as worth saving.
        hasTemperature = c.awbMode == 0 && c.savedGains == null;
        if (c.awbMode == 0) {
            temperature.set(c.temperature);
        }
        // Example: zoom 25 in tenths gives 2.5.
        zoomRatio = c.zoom / (float) CameraController.ZOOM_UNIT;
        flashState.set(c.torch);
    }

    /** The part of the sensor shown at a zoom ratio, for cameras without a zoom-ratio control. */
    final Rect cropFor(float ratio) {
        // Needs activeArray, which readParameters never sets. Ratios below 1 count as 1, so the
        // crop never exceeds the sensor. Example: a 4000x3000 array at 2.0 gives 2000x1500, inset
        // by 1000 and 750.
        Rect a = activeArray;
        int w = Math.round(a.width() / Math.max(1.0f, ratio));
        int h = Math.round(a.height() / Math.max(1.0f, ratio));
        int left = a.left + (a.width() - w) / 2;
        int top = a.top + (a.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * A metering region around a point given as fractions of the frame, a tenth of the frame wide.
     * With a zoom-ratio control the regions cover the zoomed view; otherwise the crop.
     */
    final MeteringRectangle regionAt(float x, float y, float ratio) {
        // With a zoom-ratio control, regions are relative to the whole array from 0,0, and the
        // camera maps them through the zoom.
        Rect area = zoomRatioSupported ? new Rect(0, 0, activeArray.width(), activeArray.height()) : cropFor(ratio);
        int cx = area.left + Math.round(x * area.width());
        int cy = area.top + Math.round(y * area.height());
        // Example: a 4000x3000 area gives half 200, a 400-pixel square, a tenth of the width.
        int half = Math.max(area.width(), area.height()) / 20;
        int left = Math.max(area.left, cx - half);
        int top = Math.max(area.top, cy - half);
        // Right and bottom stay inside the area. Width and height are at least 1, so a point on
        // the edge still gives a valid rectangle.
        int right = Math.min(area.right - 1, cx + half);
        int bottom = Math.min(area.bottom - 1, cy + half);
        return new MeteringRectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top),
                MeteringRectangle.METERING_WEIGHT_MAX - 1);
    }

    /**
     * Colour gains that give a neutral grey under light of the given colour temperature, from the
     * usual blackbody approximation of its RGB colour.
     */
    static RggbChannelVector gainsFor(int kelvin) {
        float[] rgb = rgbOf(kelvin);
        // Each channel is floored at 1 so no division is by zero. Green is the reference with gain
        // 1. Example: at 6600 K all three channels are near 255, so the gains are about 1.
        float r = Math.max(rgb[0], 1.0f);
        float g = Math.max(rgb[1], 1.0f);
        float b = Math.max(rgb[2], 1.0f);
        return new RggbChannelVector(g / r, 1.0f, 1.0f, g / b);
    }

    /** The approximate colour temperature of the light that the gains make neutral. */
    static int temperatureOf(RggbChannelVector gains) {
        // Missing or non-positive gains give 5000 K.
        if (gains == null || gains.getRed() <= 0 || gains.getBlue() <= 0) {
            return 5000;
        }
        // As gainsFor builds them, the red gain over the blue gain equals the light's blue over
        // red, which is what the table holds.
        float wanted = gains.getRed() / gains.getBlue();
        int best = 5000;
        float bestDiff = Float.MAX_VALUE;
        for (int i = 0; i < BLUE_TO_RED.length; i++) {
            float diff = Math.abs(BLUE_TO_RED[i] - wanted);
            // Strict less-than keeps the lower temperature on a tie. Gains outside the table end
            // at 2000 or 8000 K.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = 2000 + 100 * i;
            }
        }
        return best;
    }

    /** Blue over red of each temperature from 2000 K to 8000 K in steps of 100, for temperatureOf. */
    private static final float[] BLUE_TO_RED = new float[61];

    static {
        // Runs when the class is initialized. It must stay below the array's declaration, which
        // creates the array first.
        for (int i = 0; i < BLUE_TO_RED.length; i++) {
            float[] rgb = rgbOf(2000 + 100 * i);
            BLUE_TO_RED[i] = Math.max(rgb[2], 1.0f) / Math.max(rgb[0], 1.0f);
        }
    }

    private static float[] rgbOf(int kelvin) {
        // t is in hundreds of kelvin, and the formula changes at 6600 K. Kelvin must be positive
        // or the logarithm gives NaN. The t <= 19 branch sets blue to 0 and keeps log(t - 10) off
        // small arguments. Every channel is clamped to 0..255.
        double t = kelvin / 100.0;
        double r, g, b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        return new float[] {clamp255(r), clamp255(g), clamp255(b)};
    }

    private static float clamp255(double v) {
        return (float) Math.max(0, Math.min(255, v));
    }

    // ------------------ requests ------------------

    /** The white-balance gains of the last result; null before one arrives. */
    public final RggbChannelVector getGains() {
        return gains;
    }

    public final void setExposure(int mode) {
        CameraController c = controller;
        // Requested fields change only under c.lock, and post() follows once the whole request is
        // set.
        synchronized (c.lock) {
            c.requestedAeMode = mode;
            if (mode == 0) {
                // Manual exposure starts from what auto exposure chose.
                c.requestedExposureTime = exposureNs.get();
                c.requestedIso = sensitivity.get();
            }
            c.post();
        }
    }

    public final void setFocus(int mode) {
        CameraController c = controller;
        synchronized (c.lock) {
            c.requestedAfMode = mode;
            // Manual and locked start from the current lens position; auto needs none.
            if (mode != 1) {
                c.requestedFocus = focusPosition.get();
            }
            c.post();
        }
    }

    public final void setWhiteBalance(int mode) {
        CameraController c = controller;
        synchronized (c.lock) {
            c.requestedAwbMode = mode;
            // Only manual needs a starting temperature; locked keeps what auto chose.
            if (mode == 0) {
                c.requestedTemperature = temperature.get();
            }
            c.post();
        }
    }

    /** Sets exposure, focus and white balance to one mode together. */
    public final void setAutoMode(int mode) {
        CameraController c = controller;
        synchronized (c.lock) {
            c.requestedAeMode = mode;
            c.requestedAfMode = mode;
            c.requestedAwbMode = mode;
            if (mode != 1) {
                c.requestedFocus = focusPosition.get();
            }
            if (mode == 0) {
                c.requestedExposureTime = exposureNs.get();
                c.requestedIso = sensitivity.get();
                c.requestedTemperature = temperature.get();
            }
            c.post();
        }
    }

    /** Manual exposure time in nanoseconds; exposure becomes manual. */
    public final void setExposureTime(long nanoseconds) {
        CameraController c = controller;
        synchronized (c.lock) {
            // When leaving auto, ISO starts from the current value so only the time changes.
            if (c.requestedAeMode != 0) {
                c.requestedIso = sensitivity.get();
            }
            c.requestedAeMode = 0;
            c.requestedExposureTime = nanoseconds;
            c.post();
        }
    }

    /** Manual sensitivity; exposure becomes manual. */
    public final void setIso(int iso) {
        CameraController c = controller;
        synchronized (c.lock) {
            // When leaving auto, the time starts from the current value so only ISO changes.
            if (c.requestedAeMode != 0) {
                c.requestedExposureTime = exposureNs.get();
            }
            c.requestedAeMode = 0;
            c.requestedIso = iso;
            c.post();
        }
    }

    /** Exposure compensation in the camera's steps; it works with auto exposure. */
    public final void setCompensation(int steps) {
        CameraController c = controller;
        synchronized (c.lock) {
            // Compensation has no effect under manual exposure, so manual switches to auto; locked
            // stays locked.
            if (c.requestedAeMode == 0) {
                c.requestedAeMode = 1;
            }
            c.requestedEvComp = steps;
            c.post();
        }
    }

    /** Manual white balance in kelvin. */
    public final void setTemperature(int kelvin) {
        CameraController c = controller;
        synchronized (c.lock) {
            c.requestedAwbMode = 0;
            c.requestedTemperature = kelvin;
            c.post();
        }
    }

    /** Manual lens position, 0 (infinity) to 100 (closest). */
    public final void setFocusPosition(int position) {
        CameraController c = controller;
        synchronized (c.lock) {
            c.requestedAfMode = 0;
            c.requestedFocus = position;
            c.post();
        }
    }

    /**
     * Sets the zoom in tenths. The origin (1 the phone, 2 the desktop) is passed on with the zoom
     * update, so that each side can tell its own change from the other's.
     */
    public final void setZoom(int zoom, int origin) {
        CameraController c = controller;
        synchronized (c.lock) {
            // The origin and the zoom are set under the same lock, so the update carries the
            // matching origin.
            c.zoomOrigin = origin;
            c.requestedZoom = zoom;
            c.post();
        }
    }

    /** Turns the torch on (non-zero) or off. */
    public final void setTorch(int level) {
        CameraController c = controller;
        synchronized (c.lock) {
            // Without a flash the torch stays 0. Any non-zero level turns it fully on (1), even
            // when torchLevels is above 1.
            c.torch = level != 0 && flashAvailable ? 1 : 0;
            c.post();
        }
    }

    /**
     * Focuses and meters at a point of the preview (x, y within w x h), which is turned back by the
     * display rotation to the sensor's orientation. Phase 1 (long press) then locks exposure and
     * focus.
     */
    public final void requestFocusPoint(int x, int y, int w, int h, int rotation, final int phase) {
        // A preview with no size gives no point.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Clamped to 0..1, so a touch outside the view lands on its edge.
        float nx = Math.max(0.0f, Math.min(1.0f, x / (float) w));
        float ny = Math.max(0.0f, Math.min(1.0f, y / (float) h));
        final float sx;
        final float sy;
        // Negative rotations are normalised first. Only multiples of 90 turn the point; other
        // values count as 0. Example: at 90, a touch at (0.2, 0.7) becomes (0.7, 0.8).
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                sx = ny;
                sy = 1.0f - nx;
                break;
            case 180:
                sx = 1.0f - nx;
                sy = 1.0f - ny;
                break;
            case 270:
                sx = 1.0f - ny;
                sy = nx;
                break;
            default:
                sx = nx;
                sy = ny;
                break;
        }
        final CameraController c = controller;
        Handler handler = c.handler;
        // Without a handler the tap is dropped.
        if (handler != null) {
            // focusAt runs on the camera thread. sx and sy are final so that the lambda can
            // capture them.
            handler.post(() -> c.focusAt(sx, sy, phase));
        }
    }

    /** Ends the session. Runs on the camera thread. */
    @Override
    public final void stop() {
        controller.stopSession(this);
    }
}
