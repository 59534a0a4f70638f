package unnamed;

import com.mirino.ivcam.MainActivity;

/**
 * A flag for the main screen, posted on its UI thread for a kind 0 listener. Kind 0 is the
 * desktop's request to turn the phone's preview off (true) or back on; kind 1 is a camera state
 * change, after which the camera buttons are redrawn.
 */
public final class FlagTask implements Runnable {
    public final byte kind;
    public final MessageHandlerTask listener;
    public final boolean flag;

    public FlagTask(MessageHandlerTask listener, boolean flag, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The cast holds only for a listener whose owner is the main screen.
        MainActivity activity = (MainActivity) this.listener.owner;
        switch (this.kind) {
            case 0:
                // Message 21: the preview draws black frames, then stops drawing.
                activity.cameraHolder.requestBlackPreview(this.flag);
                // The camera holder is told even while the screen is paused; buttons are redrawn
                // only while it is resumed.
                if (activity.isResumed) {
                    activity.updatePreviewButton(this.flag);
                }
                return;
            // Any kind other than 0 is handled the same way as kind 1.
            default:
                if (activity.isResumed) {
                    activity.updateFlashButton();
                    activity.updateAeAfLockText();
                }
        }
    }
}
