package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Follows cameras that come and go, such as a USB camera: one that is plugged in becomes the
 * streamer's override camera, and it stops being the override once it is gone.
 */
public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    public final CameraStreamer streamer;

    public CameraAvailabilityCallback(CameraStreamer streamer) {
        this.streamer = streamer;
    }

    @Override
    public final void onCameraAvailable(String cameraId) {
        CameraManager manager = streamer.cameraManager;
        // LENS_FACING_EXTERNAL exists from API 23 on, so older versions never set an override.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            // Only an external camera becomes the override. A built-in camera coming back leaves
            // the override as it is.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                streamer.cameraIdOverride = cameraId;
            }
        } catch (Exception ignored) {
            // A camera that cannot be described is not taken.
        }
    }

    /** Our own use of a camera also makes it unavailable, so only a camera no longer listed counts. */
    @Override
    public final void onCameraUnavailable(String cameraId) {
        CameraManager manager = streamer.cameraManager;
        if (manager == null || !TextUtils.equals(cameraId, streamer.cameraIdOverride)) {
            return;
        }
        try {
            // A camera that is still listed is only busy, so the override is kept.
            if (!Arrays.asList(manager.getCameraIdList()).contains(cameraId)) {
                streamer.cameraIdOverride = null;
            }
        } catch (Exception ignored) {
            // The override stays until the list can be read.
        }
    }
}
