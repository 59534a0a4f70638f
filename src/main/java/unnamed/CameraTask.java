package unnamed;

/**
 * A camera task marker; the kind byte tells the role it is made for.
 */
public final class CameraTask {
    /**
     * Set once at construction. The marker carries no other state.
     */
    public final byte kind;

    public CameraTask(byte kind) {
        this.kind = kind;
    }
}
