package unnamed;

/**
 * Lists the cameras of one camera API and makes controllers for them (like WebRTC's
 * CameraEnumerator).
 */
public interface CameraSource {
    /** The names of the cameras, in the order the API reports them. */
    String[] listCameras();

    /** True when the named camera faces the user. */
    boolean isFrontFacing(String name);

    /** A controller for the named camera; its session events go to the given handler. */
    CameraController createHandler(String name, ComponentHolder events);
}
