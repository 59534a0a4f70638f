package com.mirino.ivcam;

import static com.mirino.ivcam.VideoStreamTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import desktop.DesktopStandIn;
import unnamed.CameraController;

/**
 * On the phone host the stream tests use: the manual sliders, a tap on the preview, the lock and
 * the torch change the capture request, and the camera's results come back to the controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class CameraControlsTest {
    // What a camera reports back: the controls of the request it ran.
    private static final CaptureRequest.Key<?>[] APPLIED = {CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_LOCK,
            CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_LOCK,
            CaptureRequest.SENSOR_EXPOSURE_TIME, CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            CaptureRequest.LENS_FOCUS_DISTANCE, CaptureRequest.COLOR_CORRECTION_GAINS, CaptureRequest.CONTROL_ZOOM_RATIO,
            CaptureRequest.FLASH_MODE};
    /**
     * REPORTED pairs with APPLIED index by index, since deliverResult copies APPLIED[i] into
     * REPORTED[i], so both arrays must keep the same length and order.
     */
    private static final CaptureResult.Key<?>[] REPORTED = {CaptureResult.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_LOCK,
            CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_LOCK,
            CaptureResult.SENSOR_EXPOSURE_TIME, CaptureResult.SENSOR_SENSITIVITY, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION,
            CaptureResult.LENS_FOCUS_DISTANCE, CaptureResult.COLOR_CORRECTION_GAINS, CaptureResult.CONTROL_ZOOM_RATIO,
            CaptureResult.FLASH_MODE};

    private CameraController camera;
    private DesktopStandIn desktop;

    @After
    public void stopTheDesktop() throws Exception {
        desktop.close();
    }

    @Test
    public void theManualControlsTheTapTheLockAndTheTorchDriveTheCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        desktop = VideoStreamTest.phoneHost(app);
        MainActivity activity = VideoStreamTest.startStreaming(app, desktop);
        ManualControls controls = activity.manualControls;
        // The test waits until the controller and its parameters exist, because the sliders only
        // act on the request once both are there.
        waitFor(() -> controls.cameraCapture != null && controls.cameraCapture.parameters != null);
        camera = controls.cameraCapture;

        // Each slider, moved one step, changes the request and the label; the exposure slider's
        // end lies past the camera's longest exposure, which the request holds to.
        activity.manualButton.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // One step right gives 1,010,000 ns, which is 1.01 ms, and 1 s / 1.01 ms is about 990,
        // hence the label "1/990".
        step(controls, R.id.exposure_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.SENSOR_EXPOSURE_TIME, 1010000L, controls.exposureValue, "1/990");
        drag(controls.activeSlider);
        // 500,000,000 ns is 0.5 s, the longest exposure the request holds to, while the label
        // still shows the slider's end.
        waitFor(() -> Long.valueOf(500000000L).equals(camera.requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME)));
        assertEquals("1/1", controls.exposureValue.getText().toString());
        step(controls, R.id.iso_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.SENSOR_SENSITIVITY, 101, controls.isoValue, "101");
        step(controls, R.id.exposure_ev_container, KeyEvent.KEYCODE_DPAD_LEFT, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, -1, controls.exposureEvValue, "-1");
        // This step turns white balance to OFF, so the request's mode is checked here and the
        // temperature only in the label.
        step(controls, R.id.awb_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF, controls.awbValue, "5001K");
        step(controls, R.id.lens_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.LENS_FOCUS_DISTANCE, 0.1f, controls.lensValue, "1");
        step(controls, R.id.zoom_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.CONTROL_ZOOM_RATIO, 1.1f, controls.zoomValue, "1.1x");
        // The camera's results come back to the readouts: the exposure it holds, and each value in
        // its own label.
        deliverResult(camera);
        // The result carries the request's 500,000,000 ns, so the readout moves from the slider's
        // "1/1" to the held "1/2".
        assertEquals("1/2", controls.exposureValue.getText().toString());
        assertEquals("-1", controls.exposureEvValue.getText().toString());
        assertEquals("1", controls.lensValue.getText().toString());

        // A tap on the preview focuses and meters there.
        View preview = activity.cameraView;
        waitFor(() -> preview.getWidth() > 0);
        // The tap lands a quarter of the way across and halfway down, away from the centre, so
        // regions are set for a point other than the default.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        // Down and up come at the same point 10 ms apart, so this is a tap and not a drag.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        waitFor(() -> camera.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) camera.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));

        // The torch button turns the torch on and off and shows what the camera reports.
        for (int on = 1; on >= 0; on--) {
            activity.flashButton.performClick();
            int mode = on == 1 ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF;
            waitFor(() -> Integer.valueOf(mode).equals(camera.requestBuilder.get(CaptureRequest.FLASH_MODE)));
            // The button follows what the camera reports, so a result must arrive before its state
            // is checked.
            deliverResult(camera);
            assertEquals(on == 1, activity.flashButton.isSelected());
            assertEquals(app.getString(on == 1 ? R.string.flash_on : R.string.flash_off), activity.flashButton.getText().toString());
        }

        // The lock button steps from auto to manual, then to locked, then back to auto.
        activity.lockButton.performClick();
        waitFor(() -> camera.getFocusMode() == 0);
        activity.lockButton.performClick();
        waitFor(() -> Boolean.TRUE.equals(camera.requestBuilder.get(CaptureRequest.CONTROL_AE_LOCK)));
        deliverResult(camera);
        assertTrue(activity.lockButton.isSelected());
        assertEquals(app.getString(R.string.ae_af_locked), activity.lockButton.getText().toString());
        activity.lockButton.performClick();
        waitFor(() -> camera.getExposureMode() == 1);
        deliverResult(camera);
        assertFalse(activity.lockButton.isSelected());
    }

    private void step(ManualControls controls, int control, int key, CaptureRequest.Key<?> applied, Object value, TextView label, String shown)
            throws InterruptedException {
        controls.findViewById(control).performClick();
        // The key goes to whichever slider the click on the container made active.
        controls.activeSlider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        // equals compares boxed values, so value must have the key's exact type: Long for
        // exposure, Integer for ISO, Float for focus and zoom. 101L in place of 101 would never
        // match.
        waitFor(() -> value.equals(camera.requestBuilder.get(applied)));
        assertEquals(shown, label.getText().toString());
    }

    /** Drags the scale far to the left, past its last tick, once the slider is drawn. */
    private static void drag(View slider) throws InterruptedException {
        waitFor(() -> slider.getWidth() > 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // -100000 lies far past any slider width, so the scale runs past its last tick whatever
        // the screen size.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -100000, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -100000, 10, 0));
    }

    /** The camera hands in a result where it does on a device: to the capture callback, on its thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliverResult(CameraController camera) throws InterruptedException {
        TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder();
        for (int i = 0; i < APPLIED.length; i++) {
            // The raw cast lets each entry carry its own value type through one loop.
            result.set((CaptureResult.Key) REPORTED[i], camera.requestBuilder.get(APPLIED[i]));
        }
        // Posting to the camera's handler runs the callback on the camera thread, as on a device.
        camera.handler.post(() -> camera.captureCallback.onCaptureCompleted(camera.captureSession, null, result.build()));
        // The camera looper runs first so the callback executes; the main looper then runs what it
        // posted to the UI, and the assertions depend on this order.
        shadowOf(camera.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
