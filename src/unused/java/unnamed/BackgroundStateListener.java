/*
 * Callback that receives a boolean each time a background state changes.
 */
package unnamed;

public interface BackgroundStateListener {
    void onBackgroundStateChanged(boolean isBackground);
}
