/*
 * Carries a target object and an int into a UI-thread update, choosing the action by kind in run.
 * For kinds 0 to 4 the target is cast to a MessageHandlerTask whose owner is cast to MainActivity.
 * Nothing happens unless that activity is resumed. Kind 0 shows a battery glyph for level 0 to 5.
 * Kinds 1 to 3 each pass the value to one ManualControls handler, and kind 4 passes it to all
 * three. Kinds outside 0 to 4 match no case and do nothing.
 */
package unnamed;

import android.graphics.Color;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.ManualControls;
import com.google.android.material.button.MaterialButton;

public final class MainUiUpdater implements Runnable {
    // 0: battery icon, 1-4: manual control updates, otherwise: MaterialButton icon size
    public final byte kind;
    /**
     * For kinds 0 to 4 this must be a MessageHandlerTask whose owner is a MainActivity, or the
     * casts in run throw ClassCastException.
     */
    public final Object target;
    /**
     * For kind 0 this is a battery level from 0 to 5. For kinds 1 to 4 it is handed unchanged to
     * the manual-control handlers.
     */
    public final int value;

    public MainUiUpdater(Object target, int value, byte kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MessageHandlerTask activityBridge = (MessageHandlerTask) this.target;
                int level = this.value;
                // The resumed check keeps views from being touched while the activity is not in
                // the foreground; an update posted then is dropped, not deferred.
                if (((MainActivity) activityBridge.owner).isResumed) {
                    // Each level 0 to 5 picks one glyph, and only level 0 is drawn red. Any other
                    // value leaves the button as it was.
                    if (level == 0) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue693");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.RED);
                    } else if (level == 1) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue694");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.WHITE);
                    } else if (level == 2) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue695");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.WHITE);
                    } else if (level == 3) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue697");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.WHITE);
                    } else if (level == 4) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue698");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.WHITE);
                    } else if (level == 5) {
                        ((MainActivity) activityBridge.owner).batteryButton.setText("\ue692");
                        ((MainActivity) activityBridge.owner).batteryButton.setTextColor(Color.WHITE);
                    }
                }
                return;
            }
            case 1: {
                MessageHandlerTask activityBridge = (MessageHandlerTask) this.target;
                int level = this.value;
                if (((MainActivity) activityBridge.owner).isResumed) {
                    MainActivity mainActivity = (MainActivity) activityBridge.owner;
                    mainActivity.manualControls.onExposureChanged(level);
                    // After an exposure change the AE/AF lock label is refreshed. Kind 3 (AWB
                    // only) skips this refresh.
                    mainActivity.updateAeAfLockText();
                }
                return;
            }
            case 2: {
                MessageHandlerTask activityBridge = (MessageHandlerTask) this.target;
                int level = this.value;
                if (((MainActivity) activityBridge.owner).isResumed) {
                    MainActivity mainActivity = (MainActivity) activityBridge.owner;
                    mainActivity.manualControls.onLensChanged(level);
                    mainActivity.updateAeAfLockText();
                }
                return;
            }
            case 3: {
                MessageHandlerTask activityBridge = (MessageHandlerTask) this.target;
                int level = this.value;
                if (((MainActivity) activityBridge.owner).isResumed) {
                    ((MainActivity) activityBridge.owner).manualControls.onAwbChanged(level);
                }
                return;
            }
            case 4: {
                MessageHandlerTask activityBridge = (MessageHandlerTask) this.target;
                int level = this.value;
                if (((MainActivity) activityBridge.owner).isResumed) {
                    MainActivity mainActivity = (MainActivity) activityBridge.owner;
                    ManualControls manualControls = mainActivity.manualControls;
                    manualControls.onExposureChanged(level);
                    // Kind 4 applies the same value to exposure, lens and white balance, then
                    // refreshes the lock label once.
                    manualControls.onLensChanged(level);
                    manualControls.onAwbChanged(level);
                    mainActivity.updateAeAfLockText();
                }
                return;
            }
        }
    }
}
