package unnamed;

/**
 * Combines two listener interfaces and adds per-path adding and removing of PathListener
 * callbacks.
 */
public interface ListenerRegistry extends ListenerSource, ListenerHost {
    void addListener(String path, PathListener listener);
    void removeListener(String path, PathListener listener);
}
