/*
 * A RelativeLayout that shows each touch event passing through it to its TouchDelegate, unless
 * touchLocked is set.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class InterceptLayout extends RelativeLayout {

    public boolean touchLocked;
    public final TouchDelegate touchDelegate;

    /**
     * The three strings are stored on the delegate before it is kept.
     */
    public InterceptLayout(Context context, String firstText, String secondText, String thirdText) {
        super(context);
        TouchDelegate touchDelegate = new TouchDelegate(context);
        touchDelegate.firstText = firstText;
        this.touchDelegate = touchDelegate;
        touchDelegate.secondText = secondText;
        touchDelegate.thirdText = thirdText;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false means the layout never takes over a gesture, so children still receive
        // every event.
        if (!this.touchLocked) {
            this.touchDelegate.handleTouch(motionEvent);
        }
        return false;
    }
}
