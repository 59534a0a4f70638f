package unnamed;

/**
 * The parameters one capture session starts with, copied from StreamSettings and the licence state
 * when the camera is opened.
 */
public final class CaptureParamsHolder {
    /**
     * Width, height and frame rate are shorts, so values above 32767 do not fit.
     */
    public short width;
    public short height;
    public short frameRate;
    public int quality;
    public boolean skipAdjust;
    public int sensorRotation;
    public boolean licensed;
    public boolean mirrorHorizontal;
    public boolean mirrorVertical;
    public int flipMode;
    public int rotation;
    public int codecMode;
    public boolean enhance;
    /**
     * Starts at -1, unlike the other fields, which start at zero or false.
     */
    public int codecProfile = -1;
}
