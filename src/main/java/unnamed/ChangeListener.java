package unnamed;

/**
 * Told by a Slider each time the user moves it to a new value.
 */
public interface ChangeListener {
    /**
     * Called on every move, so one drag may call it many times.
     */
    void onValueChanged(float value);
}
