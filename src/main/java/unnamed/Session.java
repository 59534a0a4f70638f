package unnamed;

/**
 * One opened camera session. The controller and its event handler compare sessions by identity,
 * so that a late event from a session that was replaced is ignored.
 */
public interface Session {
    /** Ends the session and closes its camera. Runs on the camera thread. */
    void stop();
}
