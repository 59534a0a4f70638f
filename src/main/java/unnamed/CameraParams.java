package unnamed;

/**
 * Camera parameters saved at the end of a session ("pre_camera_*") and applied when the camera
 * opens again, while valid is set.
 */
public final class CameraParams {
    /**
     * While this is false, the fields below are defaults and are not applied.
     */
    public boolean valid = false;
    public String physicalId = null;
    // "pre_physical_cameras": offer the physical cameras behind a logical one
    public boolean physicalCameras = false;
    // "pre_antibanding": index of the antibanding mode
    public int antibanding = 0;
    // Set for devices that need a workaround in the capture session
    public boolean deviceQuirk = false;
    public int aeMode = 1;
    public int afMode = 1;
    public int wbMode = 1;
    public int flashMode = 0;
    /**
     * Exposure time in nanoseconds. Zero until a session saves a value.
     */
    public long exposureNs = 0L;
    public int evComp = 0;
    public int iso = 0;
    public int distance = 0;
    public int temperature = 0;
    public int zoom = 0;
    public float gainR = 0.0f;
    public float gainEven = 0.0f;
    public float gainOdd = 0.0f;
    public float gainB = 0.0f;
}
