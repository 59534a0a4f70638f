/*
 * Builds a panel of manual camera controls (exposure time, ISO, exposure compensation, white
 * balance, focus and zoom), each with a selectable row and a readout, plus an auto button and two
 * sliders. onFinishInflate binds the views and listeners, and setCameraCapture hands over the
 * controller. updateAllValues then fills the readouts and, on the first refresh after a new
 * controller, picks the first supported control through setMode. setMode stores currentMode, marks
 * the row as selected and points whichever slider is active at that control's range and formatter.
 * Slider moves come back through onValueChanged, which writes to the controller's parameters. The
 * on*Changed callbacks repaint the auto button, readouts and colors from the lock flags on
 * CameraStreamer.instance.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.AwbFormatter;
import unnamed.CameraController;
import unnamed.CameraStreamer;
import unnamed.EvFormatter;
import unnamed.TextureHolder;
import unnamed.GestureListener;
import unnamed.IsoFormatter;
import unnamed.LensFormatter;
import unnamed.ModeClickListener;
import unnamed.PreviewCallback;
import unnamed.PreviewTarget;
import unnamed.ChangeListener;
import unnamed.ZoomFormatter;

public class ManualControls extends ConstraintLayout implements ChangeListener {

    /**
     * Assigned 0 in the static block; setMode(NO_MODE) switches on -1, lands in the default branch
     * and leaves no row selected.
     */
    public static final int NO_MODE;
    private static final int MODE_EXPOSURE = 1;
    private static final int MODE_ISO = 2;
    private static final int MODE_EXPOSURE_EV = 3;
    private static final int MODE_AWB = 4;
    private static final int MODE_LENS = 5;
    private static final int MODE_ZOOM = 6;
    private static final int MODE_AUTO = 7;

    static {
        NO_MODE = 0;
    }

    /**
     * Starts at MODE_AUTO (7), which setMode maps to the default branch, so no row is selected and
     * no readout gets autoColor until a real control is chosen.
     */
    public int currentMode = MODE_AUTO;

    public CameraController cameraCapture;
    /**
     * Always one of complexSlider or simpleSlider; showComplexBar swaps it, and setMode,
     * onZoomChanged and onValueChanged all go through this reference.
     */
    public Slider activeSlider;
    public Slider complexSlider;
    public Slider simpleSlider;
    public ViewGroup complexBar;

    public ViewGroup exposureContainer;
    public ViewGroup isoContainer;
    public ViewGroup exposureEvContainer;
    public ViewGroup awbContainer;
    public ViewGroup lensContainer;
    public ViewGroup zoomContainer;
    public ViewGroup selectedContainer;

    public TextView exposureValue;
    public TextView isoValue;
    public TextView exposureEvValue;
    public TextView awbValue;
    public TextView lensValue;
    public TextView zoomValue;
    public Button autoButton;

    /**
     * Fallback colors that are used only until onFinishInflate replaces them with the colors from
     * resources.
     */
    public int normalColor = -1;
    public int autoColor = Color.YELLOW;
    public int lockColor = -32768;
    public int disabledColor = 1047210;
    /**
     * The colors last applied to each readout, so the update*Color helpers call setTextColor only
     * when the computed color differs.
     */
    public int exposureColor;
    public int isoColor;
    public int exposureEvColor;
    public int awbColor;
    public int lensColor;

    /**
     * Set by setCameraCapture and cleared by the next updateAllValues, which forces the automatic
     * choice of control once, whatever currentMode holds.
     */
    public boolean pendingRefresh;
    public PreviewCallback listener;

    public GestureDetector gestureDetector;
    /**
     * Receives every touch through gestureDetector, which dispatchTouchEvent feeds.
     */
    public final GestureListener gestureListener = new GestureListener(this, (byte) 2);

    /**
     * Shared formatters. setMode writes exposureFormatter.selectedIndex and
     * zoomFormatter.baseZoomRatio before configuring a slider, and setCameraCapture gives
     * isoFormatter the controller.
     */
    public final TextureHolder exposureFormatter = new TextureHolder();
    public final EvFormatter evFormatter = new EvFormatter((byte) 0);
    public final IsoFormatter isoFormatter = new IsoFormatter();
    public final AwbFormatter awbFormatter = new AwbFormatter((byte) 0);
    public final LensFormatter lensFormatter = new LensFormatter((byte) 29);
    public final ZoomFormatter zoomFormatter = new ZoomFormatter();

    public int touchSlop;

    // ------------------ costruttori ------------------
    public ManualControls(Context context) {
        super(context);
    }

    public ManualControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ------------------ inflate / view ------------------
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getResources();

        normalColor = res.getColor(R.color.status_normal, null);
        // All five cached readout colors start equal to normalColor, so a readout whose computed
        // color is normal is not repainted by the helpers.
        autoColor = getResources().getColor(R.color.status_auto, null);
        lockColor = getResources().getColor(R.color.status_lock, null);
        disabledColor = getResources().getColor(R.color.status_disable, null);

        exposureColor = isoColor = exposureEvColor = awbColor = lensColor = normalColor;

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Keeps the slop at least 10; for example, a scaled slop of 8 becomes 10.
        touchSlop = Math.max(vc.getScaledTouchSlop(), 10);

        autoButton = findViewById(R.id.manual_auto);
        complexSlider = findViewById(R.id.manual_slider_complex);
        simpleSlider = findViewById(R.id.manual_slider_simple);
        // The complex slider starts active, matching the complex bar that showComplexBar later
        // toggles against the simple slider.
        activeSlider = complexSlider;
        complexBar = findViewById(R.id.bar_complex);

        exposureContainer = findViewById(R.id.exposure_container);
        isoContainer = findViewById(R.id.iso_container);
        exposureEvContainer = findViewById(R.id.exposure_ev_container);
        awbContainer = findViewById(R.id.awb_container);
        lensContainer = findViewById(R.id.lens_container);
        zoomContainer = findViewById(R.id.zoom_container);

        exposureValue = findViewById(R.id.exposure_value);
        isoValue = findViewById(R.id.iso_value);
        exposureEvValue = findViewById(R.id.exposure_ev_value);
        awbValue = findViewById(R.id.awb_value);
        lensValue = findViewById(R.id.lens_value);
        zoomValue = findViewById(R.id.zoom_value);

        // Built here because it needs a Context; gestureListener already exists from its field
        // initializer.
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // Both sliders report to onValueChanged, which acts on currentMode and not on the slider
        // that sent the change.
        complexSlider.setChangeListener(this);
        simpleSlider.setChangeListener(this);

        // Each row and the auto button gets its own ModeClickListener bound to this panel, told
        // apart by a distinct byte tag.
        autoButton.setOnClickListener(new ModeClickListener(this, (byte) 0));

        exposureContainer.setOnClickListener(new ModeClickListener(this, (byte) 1));

        isoContainer.setOnClickListener(new ModeClickListener(this, (byte) 2));

        exposureEvContainer.setOnClickListener(new ModeClickListener(this, (byte) 3));

        awbContainer.setOnClickListener(new ModeClickListener(this, (byte) 4));

        lensContainer.setOnClickListener(new ModeClickListener(this, (byte) 5));

        zoomContainer.setOnClickListener(new ModeClickListener(this, (byte) 6));
    }


    /**
     * pendingRefresh is raised even for a null controller, so the next refresh after a controller
     * arrives reselects a control. While the panel is hidden, the readouts wait for a later
     * updateAllValues call.
     */
    public void setCameraCapture(CameraController capture) {
        pendingRefresh = true;
        isoFormatter.cameraCapture = capture;
        this.cameraCapture = capture;
        if (capture != null && getVisibility() == VISIBLE) {
            updateAllValues();
        }
    }

    // ------------------ valori e UI ------------------
    public final void updateAllValues() {
        // With no controller the whole refresh is skipped, and the readouts keep their previous
        // text.
        if (cameraCapture != null) {
            CameraStreamer camera = CameraStreamer.instance;

            // A control with no range (max not above min) cannot be set by hand, so its readout
            // shows lock or auto from the streamer's shared flag instead of a value.
            if (cameraCapture.getMaxExposureTime() > cameraCapture.getMinExposureTime()) {
                // Reads 0 when the controller has no parameters yet.
                float value = cameraCapture.parameters != null ? cameraCapture.parameters.exposureNs.get() : 0L;
                exposureValue.setText(TextureHolder.formatShutterSpeed(value));
            } else {
                exposureValue.setText(camera.isExposureLocked ? R.string.lock : R.string.auto);
            }

            if (cameraCapture.getMaxIso() > cameraCapture.getMinIso()) {
                float iso = cameraCapture.getIso();
                isoValue.setText(isoFormatter.formatValue(iso));
            } else {
                isoValue.setText(camera.isExposureLocked ? R.string.lock : R.string.auto);
            }

            float ev = cameraCapture.parameters != null ? cameraCapture.parameters.exposureCompensation.get() : 0;
            exposureEvValue.setText(evFormatter.formatValue(ev));

            if (cameraCapture.isManualWhiteBalance()) {
                // 5000 is used without parameters; it is the midpoint of the 2000 to 8000 range
                // that setMode gives the white balance slider.
                float awb = cameraCapture.parameters != null ? cameraCapture.parameters.temperature.get() : 5000;
                awbValue.setText(awbFormatter.formatValue(awb));
            } else {
                awbValue.setText(camera.isWhiteBalanceLocked ? R.string.lock : R.string.auto);
            }

            // A focus range of 0 or less means focus is not adjustable.
            float lens = cameraCapture.getFocusRange();
            if (lens > 0) {
                float pos = cameraCapture.getFocusDistance();
                lensValue.setText(lensFormatter.formatValue(pos));
            } else {
                lensValue.setText(camera.isFocusLocked ? R.string.lock : R.string.auto);
            }

            float zoom = cameraCapture.getZoom();
            zoomValue.setText(zoomFormatter.formatZoom(zoom));

            // The automatic choice below runs only on a fresh controller or while currentMode is
            // still MODE_AUTO; otherwise the current control is kept and no enable states change.
            int target = pendingRefresh ? MODE_AUTO : currentMode;
            pendingRefresh = false;

            if (target == MODE_AUTO) {
                // With no parameters, exposure counts as supported, as focus does below.
                boolean exposureEnabled = cameraCapture.parameters == null || cameraCapture.parameters.exposureSupported;
                exposureContainer.setEnabled(exposureEnabled);
                exposureValue.setEnabled(exposureEnabled);
                // Each check claims target only if nothing earlier did, so the first supported
                // control wins in this order: exposure, ISO, EV, AWB, lens, zoom. For example, if
                // exposure is unsupported and ISO runs from 100 to 3200, target becomes MODE_ISO.
                if (exposureEnabled) target = MODE_EXPOSURE;

                boolean isoEnabled = cameraCapture.getMaxIso() > cameraCapture.getMinIso();
                isoContainer.setEnabled(isoEnabled);
                isoValue.setEnabled(isoEnabled);
                if (isoEnabled && target == MODE_AUTO) target = MODE_ISO;

                boolean evEnabled = cameraCapture.parameters != null
                        && cameraCapture.parameters.maxExposureCompensation > cameraCapture.parameters.minExposureCompensation;
                exposureEvContainer.setEnabled(evEnabled);
                exposureEvValue.setEnabled(evEnabled);
                if (evEnabled && target == MODE_AUTO) target = MODE_EXPOSURE_EV;

                boolean awbEnabled = cameraCapture.parameters != null && cameraCapture.parameters.whiteBalanceSupport > 0;
                awbContainer.setEnabled(awbEnabled);
                awbValue.setEnabled(awbEnabled);
                if (awbEnabled && target == MODE_AUTO) target = MODE_AWB;

                boolean lensEnabled = cameraCapture.parameters == null || cameraCapture.parameters.minFocusDistance > 0;
                lensContainer.setEnabled(lensEnabled);
                lensValue.setEnabled(lensEnabled);
                if (lensEnabled && target == MODE_AUTO) target = MODE_LENS;

                // Only the zoom container is enabled or disabled; zoomValue keeps its state
                // because zoom has no color helper.
                boolean zoomEnabled = cameraCapture.getMaxZoom() > 0;
                zoomContainer.setEnabled(zoomEnabled);
                if (zoomEnabled && target == MODE_AUTO) target = MODE_ZOOM;

                // force=true reconfigures the slider even when target equals currentMode. If
                // nothing is supported, target stays 7 and no row gets selected.
                setMode(target, true);

                // colori aggiornati una sola volta
                updateExposureColor();
                updateIsoColor();
                updateEvColor();
                updateAwbColor();
                updateLensColor();
            }
        }
    }

    public final void onZoomChanged(int zoom) {
        // Ignored while the user is pressing the active slider, so a zoom report cannot move the
        // slider from under the finger; the slider itself moves only in zoom mode.
        if (cameraCapture != null && getVisibility() == VISIBLE && !activeSlider.isPressed()) {
            float value = zoom;
            zoomValue.setText(zoomFormatter.formatZoom(value));
            if (currentMode == MODE_ZOOM) {
                activeSlider.setValue(value);
            }
        }
    }

    public final void onExposureChanged(int mode) {
        if (cameraCapture == null) return;

        // A mode of 2 is folded into 0, so only a mode of 1 counts as auto. For example, mode 2
        // becomes 0, the button shows the lock or custom icon, and the EV row is disabled.
        if (mode == 2) mode = 0;
        boolean isLocked = CameraStreamer.instance.isExposureLocked;
        // The auto button reflects exposure only while exposure is the selected control.
        if (currentMode == MODE_EXPOSURE) {
            if (mode == 1) {
                autoButton.setText(R.string.icon_auto);
                autoButton.setSelected(false);
            } else {
                autoButton.setText(isLocked ? R.string.icon_lock : R.string.icon_custom);
                autoButton.setSelected(isLocked);
            }
        }

        // Fixed-range exposure and ISO readouts follow the lock flag here, because updateAllValues
        // wrote them from the same flag.
        if (cameraCapture.getMaxExposureTime() <= cameraCapture.getMinExposureTime()) {
            exposureValue.setText(isLocked ? R.string.lock : R.string.auto);
        }

        if (cameraCapture.getMaxIso() <= cameraCapture.getMinIso()) {
            isoValue.setText(isLocked ? R.string.lock : R.string.auto);
        }

        // The EV row is enabled only in auto exposure. The colors are recomputed afterwards
        // because the helpers read isEnabled.
        exposureEvContainer.setEnabled(mode == 1);
        exposureEvValue.setEnabled(mode == 1);
        updateExposureColor();
        updateIsoColor();
        updateEvColor();
    }

    public final void onLensChanged(int mode) {
        if (cameraCapture == null) return;

        // Same folding as in onExposureChanged: only a mode of 1 means auto focus.
        if (mode == 2) mode = 0;
        boolean isLocked = CameraStreamer.instance.isFocusLocked;
        if (currentMode == MODE_LENS) {
            if (mode == 1) {
                autoButton.setText(R.string.icon_auto);
                autoButton.setSelected(false);
            } else {
                autoButton.setText(isLocked ? R.string.icon_lock : R.string.icon_custom);
                autoButton.setSelected(isLocked);
            }
        }

        // The readout text is touched only when focus has no range; an adjustable focus keeps its
        // numeric value.
        if (cameraCapture.getFocusRange() <= 0) {
            lensValue.setText(isLocked ? R.string.lock : R.string.auto);
        }

        updateLensColor();
    }

    public final void onAwbChanged(int mode) {
        if (cameraCapture == null) return;
        // Same folding as in onExposureChanged: only a mode of 1 means auto white balance.
        if (mode == 2) mode = 0;
        boolean isLocked = CameraStreamer.instance.isWhiteBalanceLocked;
        if (currentMode == MODE_AWB) {
            if (mode == 1) {
                autoButton.setText(R.string.icon_auto);
                autoButton.setSelected(false);
            } else {
                autoButton.setText(isLocked ? R.string.icon_lock : R.string.icon_custom);
                autoButton.setSelected(isLocked);
            }
        }

        // In manual white balance the readout keeps its temperature value; otherwise it shows lock
        // or auto.
        if (!cameraCapture.isManualWhiteBalance()) {
            awbValue.setText(isLocked ? R.string.lock : R.string.auto);
        }
        updateAwbColor();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and its result is ignored, so normal dispatch to
        // the children always follows.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void showComplexBar(boolean visible) {
        // Acts only on a real change, showing the complex bar and the simple slider alternately;
        // INVISIBLE keeps their layout space. setMode calls this before configuring activeSlider
        // because it swaps that reference.
        if ((complexBar.getVisibility() == VISIBLE) != visible) {
            complexBar.setVisibility(visible ? VISIBLE : INVISIBLE);
            simpleSlider.setVisibility(visible ? INVISIBLE : VISIBLE);
            activeSlider = visible ? complexSlider : simpleSlider;
        }
    }

    // ------------------ helper colori ------------------
    public final void updateExposureColor() {
        int c;
        // The color is chosen in order of precedence: disabled first, then locked, then the
        // selected control in autoColor, then normal.
        if (exposureValue.isEnabled()) {
            if (CameraStreamer.instance.isExposureLocked) c = lockColor;
            else if (currentMode == MODE_EXPOSURE) c = autoColor;
            else c = normalColor;
        } else c = disabledColor;

        if (c != exposureColor) {
            exposureColor = c;
            exposureValue.setTextColor(exposureColor);
        }
    }

    public final void updateIsoColor() {
        int c;
        if (isoValue.isEnabled()) {
            // ISO is tinted by the exposure lock flag, because ISO and exposure share one lock.
            if (CameraStreamer.instance.isExposureLocked) c = lockColor;
            else if (currentMode == MODE_ISO) c = autoColor;
            else c = normalColor;
        } else c = disabledColor;

        if (c != isoColor) {
            isoColor = c;
            isoValue.setTextColor(isoColor);
        }
    }

    public final void updateEvColor() {
        int c;
        if (exposureEvValue.isEnabled()) {
            // Exposure compensation also follows the exposure lock flag.
            if (CameraStreamer.instance.isExposureLocked) c = lockColor;
            else if (currentMode == MODE_EXPOSURE_EV) c = autoColor;
            else c = normalColor;
        } else c = disabledColor;

        if (c != exposureEvColor) {
            exposureEvColor = c;
            exposureEvValue.setTextColor(exposureEvColor);
        }
    }

    public final void updateAwbColor() {
        int c;
        if (awbValue.isEnabled()) {
            if (CameraStreamer.instance.isWhiteBalanceLocked) c = lockColor;
            else if (currentMode == MODE_AWB) c = autoColor;
            else c = normalColor;
        } else c = disabledColor;

        if (c != awbColor) {
            awbColor = c;
            awbValue.setTextColor(awbColor);
        }
    }

    public final void updateLensColor() {
        int c;
        if (lensValue.isEnabled()) {
            if (CameraStreamer.instance.isFocusLocked) c = lockColor;
            else if (currentMode == MODE_LENS) c = autoColor;
            else c = normalColor;
        } else c = disabledColor;

        if (c != lensColor) {
            lensColor = c;
            lensValue.setTextColor(lensColor);
        }
    }

    /**
     * Selects a control and reconfigures the active slider for it. When mode equals currentMode,
     * nothing happens unless force is true. The call is ignored while no controller is set.
     */
    public final void setMode(int mode, boolean force) {
        if (cameraCapture == null) {
            return;
        }

        if (mode != currentMode) {
            // The old row is deselected before switching; a forced repeat of the same mode leaves
            // it selected.
            if (selectedContainer != null) {
                selectedContainer.setSelected(false);
            }
        } else if (!force) {
            return;
        }

        currentMode = mode;
        // modes 1..7 are switched on by their ordinal 0..6
        switch (mode - 1) {
            case 0: {
                selectedContainer = exposureContainer;
                showComplexBar(true);

                // The minimum shutter index is the highest i below 8 with minimum exposure >=
                // mShutterTime[i]. The maximum index is the lowest i with maximum exposure <=
                // mShutterTime[i].
                if (cameraCapture.getMaxExposureTime() > cameraCapture.getMinExposureTime()) {
                    long value = cameraCapture.getMinExposureTime();
                    int minIndex = -1;
                    int maxIndex = -1;
                    // the last shutter speed is never taken as the lower bound
                    for (int i = 8; i >= 0; i--) {
                        if (value >= TextureHolder.mShutterTime[i] && i != 8) {
                            minIndex = i;
                            break;
                        }
                    }

                    value = cameraCapture.getMaxExposureTime();
                    for (int i = 0; i < 9; i++) {
                        if (value <= TextureHolder.mShutterTime[i]) {
                            maxIndex = i;
                            break;
                        }
                    }

                    // The slider is disabled when a bound falls outside the table or both bounds
                    // resolve to one entry, for example minIndex 4 and maxIndex 4.
                    if (minIndex < 0 || maxIndex < 0 || maxIndex - minIndex < 1) {
                        activeSlider.setEnabled(false);
                    } else {
                        // The formatter maps slider positions back to table entries counted from
                        // selectedIndex, so it must be set before configure draws the labels.
                        exposureFormatter.selectedIndex = minIndex;
                        // The range width is (maxIndex - minIndex) * 100, and it starts at
                        // position 0. For example, indices 2 and 6 give a range of 0 to 400.
                        activeSlider.configure(0,
                                (maxIndex - minIndex) * 100, 0, 100, exposureFormatter, 0);
                        activeSlider.setEnabled(true);
                        // Called after currentMode is set, so the auto button is repainted for
                        // exposure.
                        onExposureChanged(cameraCapture.getExposureMode());
                    }
                } else {
                    activeSlider.setEnabled(false);
                    onExposureChanged(cameraCapture.getExposureMode());
                }
                break;
            }
            case 1: {
                selectedContainer = isoContainer;
                // ISO uses the simple slider; the fourth configure argument is 100 under manual
                // white balance and 0 otherwise.
                showComplexBar(false);

                if (cameraCapture.getMaxIso() > cameraCapture.getMinIso()) {
                    if (cameraCapture.isManualWhiteBalance()) {
                        activeSlider.configure(cameraCapture.getMinIso(),
                                cameraCapture.getMaxIso(), cameraCapture.getIso(), 100, isoFormatter, 0);
                    } else {
                        activeSlider.configure(cameraCapture.getMinIso(),
                                cameraCapture.getMaxIso(), cameraCapture.getIso(), 0, isoFormatter, 0);
                    }
                    activeSlider.setEnabled(true);
                } else {
                    activeSlider.setEnabled(false);
                }

                // ISO shares the exposure mode, so the auto button is refreshed from the exposure
                // callback.
                onExposureChanged(cameraCapture.getExposureMode());
                break;
            }
            case 2: {
                selectedContainer = exposureEvContainer;

                showComplexBar(false);

                // Both limits fall back to 0 without parameters, which makes max > min false and
                // disables the slider.
                int max = cameraCapture.parameters != null ? cameraCapture.parameters.maxExposureCompensation : 0;
                int min = cameraCapture.parameters != null ? cameraCapture.parameters.minExposureCompensation : 0;
                if (max > min) {
                    activeSlider.configure(cameraCapture.parameters != null ? cameraCapture.parameters.minExposureCompensation : 0,
                            cameraCapture.parameters != null ? cameraCapture.parameters.maxExposureCompensation : 0,
                            cameraCapture.parameters != null ? cameraCapture.parameters.exposureCompensation.get() : 0,
                            0, evFormatter, 0);
                    activeSlider.setEnabled(true);
                } else {
                    activeSlider.setEnabled(false);
                }

                break;
            }
            case 3: {
                selectedContainer = awbContainer;
                showComplexBar(true);

                if (cameraCapture.isManualWhiteBalance()) {
                    if ((cameraCapture.parameters != null
                            ? cameraCapture.parameters.whiteBalanceSupport
                            : 0) > 0) {
                        // White balance always spans 2000 to 8000, whatever the controller
                        // reports, and starts at the current temperature.
                        activeSlider.configure(2000,
                                8000,
                                cameraCapture.parameters != null ? cameraCapture.parameters.temperature.get() : 5000,
                                1000, awbFormatter, 0);
                        activeSlider.setEnabled(true);
                    } else {
                        activeSlider.setEnabled(false);
                    }
                } else {
                    activeSlider.setEnabled(false);
                }

                // Called even when the slider is disabled, so the auto button always shows the
                // white balance mode.
                onAwbChanged(cameraCapture.getWhiteBalanceMode());
                break;
            }
            case 4: {
                selectedContainer = lensContainer;
                showComplexBar(true);

                float max = cameraCapture.getFocusRange();
                if (max > 0) {
                    // Focus always spans 0 to 100 and starts at the controller's current focus
                    // distance.
                    activeSlider.configure(0, 100,
                            cameraCapture.getFocusDistance(), 10, lensFormatter, 0);
                    activeSlider.setEnabled(true);
                } else {
                    activeSlider.setEnabled(false);
                }

                // Called even when the slider is disabled, so the auto button always shows the
                // focus mode.
                onLensChanged(cameraCapture.getFocusMode());

                break;
            }
            case 5: {
                selectedContainer = zoomContainer;
                showComplexBar(false);

                if (cameraCapture.getMaxZoom() > 0) {
                    float defaultZoom = cameraCapture.parameters != null ? cameraCapture.parameters.baseZoomRatio : 1;
                    float step = -1;
                    // The division is done in floats. For example, a minimum zoom of 1 and a base
                    // ratio of 2 give 0.5, which is below 1, so step becomes 2.0. A base of 1
                    // gives 1.0, so step stays -1.
                    if (cameraCapture.getMinZoom() / Math.max(1, defaultZoom)
                            < 1.0F) {
                        step = Math.max(1, defaultZoom) * 1.0F;
                    }
                    int minZoom = cameraCapture.getMinZoom();
                    int maxZoom = cameraCapture.getMaxZoom();
                    float minZoomLabel = cameraCapture.parameters != null ? cameraCapture.parameters.baseZoomRatio : 1;
                    // The base ratio is set before configure, so the formatter already uses it for
                    // the labels that configure produces.
                    zoomFormatter.baseZoomRatio = minZoomLabel;
                    activeSlider.configure(minZoom, maxZoom,
                            cameraCapture.getZoom(), 10, zoomFormatter, step);
                    activeSlider.setEnabled(true);
                } else {
                    activeSlider.setEnabled(false);
                }
                break;
            }
            default: selectedContainer = null;
            break;
        }

        // Colors are refreshed only when a row is selected; they depend on the new currentMode
        // through autoColor.
        if (selectedContainer != null) {
            selectedContainer.setSelected(true);
            updateExposureColor();
            updateEvColor();
            updateIsoColor();
            updateAwbColor();
            updateLensColor();
        }
    }

    /**
     * The user moved the slider: the value goes to the camera as a manual setting of the selected
     * control, and its readout follows at once.
     */
    @Override
    public final void onValueChanged(float value) {
        // Nothing is sent to the camera until the controller has parameters.
        PreviewTarget target = cameraCapture != null ? cameraCapture.parameters : null;
        if (target == null) {
            return;
        }
        // Every control except exposure gets the rounded value; for example, 1599.6 becomes 1600
        // for ISO.
        int rounded = Math.round(value);
        switch (currentMode) {
            case MODE_EXPOSURE:
                // Exposure passes the raw slider position, which exposureFormatter converts from
                // its table offset into an exposure time.
                target.setExposureTime(exposureFormatter.toExposure(value));
                exposureValue.setText(exposureFormatter.formatValue(value));
                break;
            case MODE_ISO:
                target.setIso(rounded);
                isoValue.setText(isoFormatter.formatValue(rounded));
                break;
            case MODE_EXPOSURE_EV:
                target.setCompensation(rounded);
                exposureEvValue.setText(evFormatter.formatValue(rounded));
                break;
            case MODE_AWB:
                target.setTemperature(rounded);
                awbValue.setText(awbFormatter.formatValue(rounded));
                break;
            case MODE_LENS:
                target.setFocusPosition(rounded);
                lensValue.setText(lensFormatter.formatValue(rounded));
                break;
            case MODE_ZOOM:
                // Origin 1: the zoom was set on the phone.
                target.setZoom(rounded, 1);
                zoomValue.setText(zoomFormatter.formatZoom(rounded));
                break;
            default:
                break;
        }
    }
}
