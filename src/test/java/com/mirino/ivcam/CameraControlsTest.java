package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AppController;
import unnamed.CameraController;
import unnamed.CameraStreamer;
import unnamed.QualityMessage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControlsTest.EncoderWithInputSurface.class)
public class CameraControlsTest {
    /** The host's part: a device's video encoder takes its frames through an input surface. */
    @Implements(MediaCodec.class)
    public static class EncoderWithInputSurface extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    // What a camera reports back: the controls of the request it ran.
    private static final CaptureRequest.Key<?>[] APPLIED = {CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_LOCK,
            CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_LOCK,
            CaptureRequest.SENSOR_EXPOSURE_TIME, CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            CaptureRequest.LENS_FOCUS_DISTANCE, CaptureRequest.COLOR_CORRECTION_GAINS, CaptureRequest.CONTROL_ZOOM_RATIO,
            CaptureRequest.FLASH_MODE};
    private static final CaptureResult.Key<?>[] REPORTED = {CaptureResult.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_LOCK,
            CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AWB_MODE, CaptureResult.CONTROL_AWB_LOCK,
            CaptureResult.SENSOR_EXPOSURE_TIME, CaptureResult.SENSOR_SENSITIVITY, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION,
            CaptureResult.LENS_FOCUS_DISTANCE, CaptureResult.COLOR_CORRECTION_GAINS, CaptureResult.CONTROL_ZOOM_RATIO,
            CaptureResult.FLASH_MODE};

    private CameraController camera;

    @Test
    public void theManualControlsTheTapTheLockAndTheTorchDriveTheCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pre_broadcast_address", "127.0.0.1")
                .putString("pre_update_url", "http://127.0.0.1:9/")
                .putString("pre_activation_url", "http://127.0.0.1:9/")
                .commit();
        addCameraAndEncoder(app);
        // A desktop on this machine that accepts the phone's hello and reads the stream.
        ServerSocket desktop = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread peer = new Thread(() -> {
            try (Socket socket = desktop.accept()) {
                InputStream in = socket.getInputStream();
                in.readNBytes(60);
                socket.getOutputStream().write(new byte[] {(byte) 0x88, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                while (in.read(new byte[4096]) >= 0) { }
            } catch (Exception ignored) {
            }
        });
        peer.setDaemon(true);
        peer.start();

        // The launcher starts the app; the user connects to the desktop by its address (message
        // 130, as the address dialog sends it), then grants the camera, which starts the stream.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        CameraStreamer streamer = CameraStreamer.instance;
        shadowOf(streamer.captureHandler.getLooper()).idle();
        QualityMessage address = new QualityMessage();
        address.host = "127.0.0.1";
        address.port = desktop.getLocalPort();
        streamer.captureHandler.obtainMessage(130, address).sendToTarget();
        waitFor(() -> AppController.instance.tcpClient.connected.get());
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA, permissions, new int[2]);
        ManualControls controls = activity.manualControls;
        waitFor(() -> controls.cameraCapture != null && controls.cameraCapture.parameters != null);
        camera = controls.cameraCapture;

        // Each slider, moved one step, changes the request and the label; the exposure slider's
        // end lies past the camera's longest exposure, which the request holds to.
        activity.manualButton.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        step(controls, R.id.exposure_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.SENSOR_EXPOSURE_TIME, 1010000L, controls.exposureValue, "1/990");
        drag(controls.activeSlider);
        waitFor(() -> Long.valueOf(500000000L).equals(camera.requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME)));
        assertEquals("1/1", controls.exposureValue.getText().toString());
        step(controls, R.id.iso_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.SENSOR_SENSITIVITY, 101, controls.isoValue, "101");
        step(controls, R.id.exposure_ev_container, KeyEvent.KEYCODE_DPAD_LEFT, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, -1, controls.exposureEvValue, "-1");
        step(controls, R.id.awb_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF, controls.awbValue, "5001K");
        step(controls, R.id.lens_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.LENS_FOCUS_DISTANCE, 0.1f, controls.lensValue, "1");
        step(controls, R.id.zoom_container, KeyEvent.KEYCODE_DPAD_RIGHT, CaptureRequest.CONTROL_ZOOM_RATIO, 1.1f, controls.zoomValue, "1.1x");
        // The camera's results come back to the readouts: the exposure it holds, and each value in
        // its own label.
        deliverResult();
        assertEquals("1/2", controls.exposureValue.getText().toString());
        assertEquals("-1", controls.exposureEvValue.getText().toString());
        assertEquals("1", controls.lensValue.getText().toString());

        // A tap on the preview focuses and meters there.
        View preview = activity.cameraView;
        waitFor(() -> preview.getWidth() > 0);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        waitFor(() -> camera.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) camera.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));

        // The torch button turns the torch on and off and shows what the camera reports.
        for (int on = 1; on >= 0; on--) {
            activity.flashButton.performClick();
            int mode = on == 1 ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF;
            waitFor(() -> Integer.valueOf(mode).equals(camera.requestBuilder.get(CaptureRequest.FLASH_MODE)));
            deliverResult();
            assertEquals(on == 1, activity.flashButton.isSelected());
            assertEquals(app.getString(on == 1 ? R.string.flash_on : R.string.flash_off), activity.flashButton.getText().toString());
        }

        // The lock button steps from auto to manual, then to locked, then back to auto.
        activity.lockButton.performClick();
        waitFor(() -> camera.getFocusMode() == 0);
        activity.lockButton.performClick();
        waitFor(() -> Boolean.TRUE.equals(camera.requestBuilder.get(CaptureRequest.CONTROL_AE_LOCK)));
        deliverResult();
        assertTrue(activity.lockButton.isSelected());
        assertEquals(app.getString(R.string.ae_af_locked), activity.lockButton.getText().toString());
        activity.lockButton.performClick();
        waitFor(() -> camera.getExposureMode() == 1);
        deliverResult();
        assertFalse(activity.lockButton.isSelected());

        activity.cancelCapture();
        waitFor(() -> !streamer.isRunning.get());
        desktop.close();
    }

    private void step(ManualControls controls, int control, int key, CaptureRequest.Key<?> applied, Object value, TextView label, String shown)
            throws InterruptedException {
        controls.findViewById(control).performClick();
        controls.activeSlider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        waitFor(() -> value.equals(camera.requestBuilder.get(applied)));
        assertEquals(shown, label.getText().toString());
    }

    /** Drags the scale far to the left, past its last tick, once the slider is drawn. */
    private static void drag(View slider) throws InterruptedException {
        waitFor(() -> slider.getWidth() > 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -100000, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -100000, 10, 0));
    }

    /** The camera hands in a result where it does on a device: to the capture callback, on its thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverResult() throws InterruptedException {
        TotalCaptureResultBuilder result = TotalCaptureResultBuilder.newBuilder();
        for (int i = 0; i < APPLIED.length; i++) {
            result.set((CaptureResult.Key) REPORTED[i], camera.requestBuilder.get(APPLIED[i]));
        }
        camera.handler.post(() -> camera.captureCallback.onCaptureCompleted(camera.captureSession, null, result.build()));
        shadowOf(camera.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) {
                fail("timed out");
            }
            // A frame passes, so that what became visible is laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }

    /** A front camera with manual controls, zoom and a torch, and an H.264 encoder. */
    @SuppressWarnings("unchecked")
    private static void addCameraAndEncoder(Context app) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(characteristics);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(30, 30)});
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {1, 2});
        c.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000000L, 500000000L));
        c.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        c.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
        c.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true);
        c.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1});
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 3});
        c.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        c.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(0.5f, 8f));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        ShadowMediaCodec.addEncoder("c2.fake.avc.encoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> { }));
    }
}
