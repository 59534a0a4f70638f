package unnamed;

/**
 * Told by a CameraController when its running camera goes away.
 */
public interface SessionCallbacks {
    /** The camera was disconnected, for example taken by another app. */
    void onDisconnected();

    /** The camera could not be opened, or failed while running. */
    void onConnectFailed();
}
