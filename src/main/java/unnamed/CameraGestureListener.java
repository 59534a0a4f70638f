package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mirino.ivcam.CameraView;

/**
 * Taps on the camera preview: a single tap asks for focus at that point (phase 0), a long press
 * asks for focus and lock there (phase 1).
 */
public final class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CameraView view;

    public CameraGestureListener(CameraView view) {
        this.view = view;
    }

    /**
     * Returning true from onDown is what lets GestureDetector go on to report the single tap and
     * long press of this gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return report(e, 0);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        report(e, 1);
    }

    private boolean report(MotionEvent e, int phase) {
        CameraViewObserver observer = view.observer;
        // A view that has not been laid out has zero size. Dividing by it would give infinite
        // fractions, so the tap is dropped and reported as not handled.
        if (observer == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // For example, x 540 in a 1080-wide view gives 0.5.
        observer.onTapFocus(e.getX() / view.getWidth(), e.getY() / view.getHeight(), phase);
        return true;
    }
}
