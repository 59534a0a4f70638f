/*
 * A SurfaceView that hands every touch event to a gesture detector and then to a scale detector.
 * Both get listeners built around this view. Zoom, the observer and lastEventTime are public,
 * changeable state on the view.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import unnamed.CameraGestureListener;
import unnamed.CameraScaleListener;
import unnamed.CameraViewObserver;

public class CameraView extends SurfaceView  {

    public float zoom = 1;

    public final ScaleGestureDetector scaleDetector;

    public final GestureDetector gestureDetector;

    public CameraViewObserver observer;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With quick scale off, a double-tap-and-drag does not start a scale gesture.
        scaleDetector = new ScaleGestureDetector(context, new CameraScaleListener(this));
        scaleDetector.setQuickScaleEnabled(false);

        gestureDetector = new GestureDetector(context, new CameraGestureListener(this));
        gestureDetector.setIsLongpressEnabled(true);

    }

    public long lastEventTime = 0;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes even the first down event, so the view keeps getting the move
        // and up events of every gesture.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    public void setObserver(CameraViewObserver observer) {
        this.observer = observer;
    }

    /**
     * Only stores the value, with no clamping and no redraw.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
