package unnamed;

/**
 * Source with unknown duration that maps every seek to byte position 0.
 */
public final class UnseekableSeekSource implements SeekableSource {
    /**
     * The source holds no state, so one instance can answer any number of calls.
     */
    public UnseekableSeekSource() {
    }

    @Override // unnamed.SeekableSource
    public final long getDurationUs() {
        // Long.MIN_VALUE + 1, used here as the unknown-duration marker.
        return -9223372036854775807L;
    }

    @Override // unnamed.SeekableSource
    public final SeekPointPair getSeekPoints(long timeUs) {
        // Both seek points are the start, time 0 at offset 0, whatever time was asked for.
        SeekPosition point = new SeekPosition(0L, 0L);
        // One SeekPosition object serves as both halves of the pair.
        return new SeekPointPair(point, point);
    }

    @Override // unnamed.SeekableSource
    public final boolean isSeekable() {
        return false;
    }
}
