package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The camera2 cameras (like WebRTC's Camera2Enumerator).
 */
public final class Camera2Source implements CameraSource {
    public final CameraManager cameraManager;

    public Camera2Source(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public final String[] listCameras() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            // A camera service that cannot be reached gives an empty list rather than an error.
            return new String[0];
        }
    }

    @Override
    public final boolean isFrontFacing(String name) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(name).get(CameraCharacteristics.LENS_FACING);
            // A missing LENS_FACING counts as not front-facing, as does a camera whose
            // characteristics cannot be read.
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public final CameraController createHandler(String name, ComponentHolder events) {
        return new CameraController(name, events, this);
    }
}
