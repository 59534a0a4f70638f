package unnamed;

/**
 * Stream settings shared by the session and the encoder. The TCP client's config holds what the
 * user picked for the next session (size and orientation indices, codec index, audio 1/0);
 * instance also holds the bitrate range the adaptive bitrate may move in, as the encoder worked it
 * out for the current session (SurfaceVideoEncoder.computeBitrate).
 */
public final class StreamConfig {
    public static final StreamConfig instance = new StreamConfig();

    public int videoSize;
    public int portrait;
    public int codec;
    public int audio;

    /**
     * -1 means no range has been worked out yet for this session.
     */
    public volatile int minBitrate = -1;
    public volatile int maxBitrate = -1;
}
