/*
 * Touch listener with two behaviours chosen by kind, and neither consumes the event. Kind 0 treats
 * each ACTION_UP as a tap on a GestureController and tracks whether it came soon after the last
 * one. Other kinds act on a SearchView target.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class TouchListener implements View.OnTouchListener {
    public final byte kind;
    public final Object target;

    public TouchListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                GestureController gestureController = (GestureController) target;
                // Action 1 is MotionEvent.ACTION_UP.
                if (motionEvent.getAction() == 1) {
                    long elapsed = SystemClock.uptimeMillis() - gestureController.lastTapTime;
                    // More than 300 ms since the last up, or a negative gap, clears tapReady.
                    // handleTap therefore sees true only for a quick follow-up tap: ups at 1000 ms
                    // and 1200 ms give 200 and keep it true.
                    if (elapsed < 0 || elapsed > 300) {
                        gestureController.tapReady = false;
                    }
                    gestureController.handleTap();
                    // Set after handleTap so the next up within 300 ms counts as a follow-up.
                    gestureController.tapReady = true;
                    gestureController.lastTapTime = SystemClock.uptimeMillis();
                }
                return false;
            default:
                SearchView searchView = (SearchView) target;
                if (searchView.f()) {
                    searchView.F.clearFocus();
                }
                // Returning false lets the view run its own touch handling.
                return false;
        }
    }
}
