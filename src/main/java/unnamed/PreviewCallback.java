package unnamed;

/**
 * Callback without arguments that the discovery beacon (and the manual-controls panel) hold to
 * tell their owner that what they show has changed.
 */
public interface PreviewCallback {
    /**
     * Carries no data; the owner reads the new state itself.
     */
    void onChanged();
}
