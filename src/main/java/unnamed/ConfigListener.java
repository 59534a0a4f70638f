package unnamed;

/**
 * The streamer's listener (kind 14): the USB poll reports a changed device list here, the accept
 * loop an accepted socket, and the TCP client reaches the streamer through it.
 */
public final class ConfigListener {
    public final CameraStreamer streamer;
    public final byte kind;

    public ConfigListener(CameraStreamer streamer, byte kind) {
        this.streamer = streamer;
        this.kind = kind;
    }

    /** With changed, the streamer refreshes what it shows of the device list (msg 57). */
    public final void notifyChanged(boolean changed) {
        if (changed) {
            // The refresh runs on the capture handler's thread, not the poll's. An unchanged list
            // sends nothing.
            streamer.captureHandler.obtainMessage(57).sendToTarget();
        }
    }
}
