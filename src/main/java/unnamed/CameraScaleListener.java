package unnamed;

import android.view.ScaleGestureDetector;

import com.mirino.ivcam.CameraView;

/**
 * Pinch on the camera preview: scales the view's zoom factor, never below 1, and reports it.
 */
public final class CameraScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraView view;

    public CameraScaleListener(CameraView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor multiplies the current zoom, so pinch steps compound. For example, 2.0
        // × 0.4 gives 0.8, which is raised to 1.
        float zoom = Math.max(1f, view.zoom * detector.getScaleFactor());
        view.setZoom(zoom);
        // The observer is read once, so the null check and the call use the same reference.
        CameraViewObserver observer = view.observer;
        if (observer != null) {
            observer.onZoom(zoom);
        }
        return true;
    }
}
