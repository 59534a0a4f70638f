package unnamed;

/**
 * Holds the object that a camera controller's status updates are written to: the streamer whose
 * status block and UI listener they reach.
 */
public final class Hanger {
    public final CameraStreamer streamer;

    public Hanger(CameraStreamer streamer) {
        // The streamer is fixed at construction, and updates always go to it.
        this.streamer = streamer;
    }
}
