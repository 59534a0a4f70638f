/*
 * Handles the camera framework's capture-session callbacks for a CameraController and writes every
 * outcome straight into that controller's fields. If configuration fails, the session is closed
 * and an error is reported. If it succeeds, the session is stored, the per-session tracking fields
 * are reset, and a request builder is filled in with the template, frame-rate range, frame
 * duration, auto-exposure, anti-banding, autofocus and output surfaces, then passed to
 * applyRequest. Only after that call succeeds is the listener told the controller is ready and the
 * frame size sent to the holder.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.Surface;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraController owner;

    public CameraSessionCallback(CameraController cameraController) {
        this.owner = cameraController;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        // The session is closed before the error goes out, because the controller never stores a
        // session that failed to configure.
        cameraCaptureSession.close();
        this.owner.reportError("Failed to configure capture session.");
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        CameraController cameraController = this.owner;
        // Read once up front, because it decides both whether the encoder surface becomes a target
        // and which rate is reported at the end.
        int frameRate = cameraController.frameRate;
        cameraController.configured.set(false);
        // When highSpeed is set, the session must really be a constrained high-speed session, or
        // this cast throws ClassCastException. Otherwise the high-speed field is cleared so a
        // session from an earlier configuration is not kept.
        if (cameraController.highSpeed) {
            cameraController.highSpeedSession = (CameraConstrainedHighSpeedCaptureSession) cameraCaptureSession;
        } else {
            cameraController.highSpeedSession = null;
        }
        cameraController.captureSession = cameraCaptureSession;
        cameraController.sessionState = 1;
        cameraController.pendingApplies = 0;
        // The remembered per-session values are reset to sentinels before applyRequest runs, so
        // the new session starts from them. Exposure uses -10000 where the others use -1.
        cameraController.lastAfMode = -1;
        cameraController.lastTimestamp = -1;
        cameraController.lastExposure = -10000;
        cameraController.lastAeMode = -1;
        cameraController.lastAeState = -1;
        cameraController.lastAwbMode = -1;
        cameraController.lastZoom = -1;
        cameraController.lastFocus = -1;
        cameraController.lastWhiteBalance = -1;
        cameraController.lastFlash = -1;
        cameraController.lastSensitivity = -1;
        cameraController.lastBrightness = -1;
        cameraController.focusing = false;
        boolean extraTargetAdded = false;
        try {
            try {
                // The record template is the default; templateType 0 or 2 uses the preview template.
                int template = CameraDevice.TEMPLATE_RECORD;
                if (cameraController.templateType == 0 || cameraController.templateType == 2) {
                    template = CameraDevice.TEMPLATE_PREVIEW;
                }
                // If this first attempt throws any exception, the fallback retries with the
                // preview template. A CameraAccessException from the fallback escapes to the outer
                // catch.
                cameraController.requestBuilder = cameraController.cameraDevice.createCaptureRequest(template);
            } catch (Exception unused) {
                // Fall back to the preview template
                cameraController.requestBuilder = cameraController.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            }
            cameraController.captureCallback = new CaptureCallback(cameraController);
            // Both bounds are integer-divided by fpsDivisor, which must be nonzero. For example, a
            // 30–60 range with divisor 2 becomes 15–30.
            Range<Integer> range = new Range<>(cameraController.config.fpsRange.lower / cameraController.fpsDivisor, cameraController.config.fpsRange.upper / cameraController.fpsDivisor);
            cameraController.requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
            if (cameraController.templateType != 2) {
                // The duration is in nanoseconds, so fps 30 gives 1000000000 / 30 = 33333333. fps
                // must be nonzero here, and templateType 2 skips this step.
                cameraController.requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, Long.valueOf(1000000000 / ((long) cameraController.fps)));
            }
            cameraController.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            cameraController.requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.FALSE);
            int antibandingMode = cameraController.antibandingMode;
            // A negative mode leaves the template's own anti-banding setting in place.
            if (antibandingMode >= 0) {
                cameraController.requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, Integer.valueOf(antibandingMode));
            }
            CaptureRequest.Builder builder = cameraController.requestBuilder;
            int[] afModes = cameraController.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            cameraController.afModes = afModes;
            // Continuous video focus is turned on only if the device lists it; otherwise the
            // template's AF mode stays.
            if (afModes != null) {
                int length = afModes.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    } else if (afModes[index] == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        break;
                    } else {
                        index++;
                    }
                }
            }
            cameraController.requestBuilder.addTarget(cameraController.previewSurface);
            if (frameRate >= 120) {
                CameraCapture cameraCapture = cameraController.capture;
                Surface surface = cameraCapture.encoderSurface;
                // The encoder surface joins the preview surface only at 120 fps or more, and only
                // if the capture size equals the configured size. A 1280x720 capture against a
                // 1920x1080 config is left out.
                if (surface != null && cameraCapture.captureWidth == cameraController.config.width && cameraCapture.captureHeight == cameraController.config.height) {
                    cameraController.requestBuilder.addTarget(surface);
                    extraTargetAdded = true;
                }
            }
            // A CameraAccessException from building or applying the request reports an error and
            // returns, so onReady and sendFrameSize run only after a successful apply.
            cameraController.applyRequest(cameraCaptureSession);
        } catch (CameraAccessException e) {
            cameraController.reportError("Failed to start capture request. " + e);
            return;
        }
        cameraController.listener.onReady(cameraController);
        int rate;
        // At 120 fps or more without the encoder target, the reported rate is fixed at 250;
        // otherwise fps is sent. For example, frameRate 240 with a mismatched capture size reports
        // 250.
        if (frameRate >= 120 && !extraTargetAdded) {
            rate = 250;
        } else {
            rate = cameraController.fps;
        }
        CaptureConfig captureConfig = cameraController.config;
        cameraController.holder.sendFrameSize(captureConfig.width, captureConfig.height, rate, cameraController.sensorOrientation);
    }
}
