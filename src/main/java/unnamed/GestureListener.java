package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mirino.ivcam.ManualControls;

/**
 * Gestures on the manual-controls panel: a sideways fling that does not start on the slider moves
 * the selection to the next enabled control in that direction.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ManualControls controls;
    public final byte kind;

    public GestureListener(ManualControls controls, byte kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        ManualControls c = controls;
        // Flings are ignored while no camera or control is shown and while the slider is being
        // dragged. The start event may be null.
        if (start == null || c.cameraCapture == null || c.activeSlider == null || c.activeSlider.isPressed()) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Only a mostly sideways fling longer than the touch slop counts.
        if (Math.abs(dx) < c.touchSlop || Math.abs(dx) < Math.abs(dy)) {
            return false;
        }
        // A fling to the left brings the control on the right, mirrored for right-to-left layouts.
        boolean rtl = c.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Example: dx = -200 in a left-to-right layout gives step 1, so mode 3 (EV) moves to 4
        // (white balance).
        int step = (dx < 0) != rtl ? 1 : -1;
        ViewGroup[] containers = {c.exposureContainer, c.isoContainer, c.exposureEvContainer,
                c.awbContainer, c.lensContainer, c.zoomContainer};
        int mode = c.currentMode;
        // Modes run from 1 to 6 over containers. Absent or disabled controls are skipped, and
        // running off either end changes nothing.
        for (int i = 0; i < containers.length; i++) {
            mode += step;
            if (mode < 1 || mode > containers.length) {
                return false;
            }
            ViewGroup container = containers[mode - 1];
            if (container != null && container.isEnabled()) {
                c.setMode(mode, false);
                return true;
            }
        }
        return false;
    }
}
