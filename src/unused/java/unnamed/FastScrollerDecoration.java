/*
 * Draws fast-scroll bars over a RecyclerView and tracks their state: a vertical thumb and track on
 * the right edge, or on the left in right-to-left layout, and a horizontal pair along the bottom.
 * The constructor sizes the drawables, hooks AnimatorListener and AnimatorUpdateListener to
 * showHideAnimator, and attaches the decoration and a ScrollListener to the view. setState moves
 * between states 0, 1 and 2, calling show() to fade the bars in and posting hideRunnable with a
 * delay; c draws the bars from the stored offsets and sizes, and the isPointOn methods hit-test
 * against the same values.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class FastScrollerDecoration extends ItemDecoration {

    /**
     * Set at the end of the constructor; every draw and hit-test reads its size and layout
     * direction.
     */
    public RecyclerView recyclerView;
    public final int verticalThumbWidth;
    public final int verticalTrackWidth;
    public final int horizontalThumbHeight;
    public final int horizontalTrackHeight;

    public final StateListDrawable verticalThumb;
    public final Drawable verticalTrack;
    public final StateListDrawable horizontalThumb;
    public final Drawable horizontalTrack;
    /**
     * Center of the vertical thumb in pixels from the top; drawing puts the thumb's top edge half
     * its height above this.
     */
    public int verticalThumbOffset;
    /**
     * Size last seen by c; a change resets the state to 0 and skips drawing for that pass.
     */
    public int recyclerWidth;
    public int recyclerHeight;
    public float verticalDragFraction = 0.0f;
    public final int horizontalMargin;
    public final int verticalMargin;
    public int thumbHorizontalWidth;
    public int thumbHorizontalOffset;
    public float thumbHorizontalFraction;
    public int thumbVerticalHeight;

    /**
     * Read by c; only a visible bar is drawn.
     */
    public boolean verticalVisible;
    public boolean horizontalVisible;
    /**
     * Holds 0, 1 or 2 as handled by setState; in 2 the vertical thumb shows its pressed state.
     */
    public byte scrollState;
    public byte pendingScrollState;
    /**
     * Two-element int arrays, the shape computeScrollDelta expects for scrollbarRange.
     */
    public final int[] horizontalRange;
    public final int[] verticalRange;
    public final ValueAnimator showHideAnimator;
    /**
     * While 0, c draws nothing; show() starts only from 0 or 3 and sets it to 1.
     */
    public byte animationState;
    /**
     * Posted with a delay by setState, and removed whenever the state changes again or the view is
     * detached.
     */
    public final MultiTaskRunnable hideRunnable;

    /**
     * Given to the vertical thumb when entering state 2 and replaced by EMPTY_STATE_SET when
     * leaving it.
     */
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] EMPTY_STATE_SET = {};

    public FastScrollerDecoration(RecyclerView recyclerView, StateListDrawable verticalThumb, Drawable verticalTrack, StateListDrawable horizontalThumb, Drawable horizontalTrack, int defaultWidth, int scrollbarMinimumRange, int margin) {
        this.recyclerWidth = 0;
        this.recyclerHeight = 0;
        this.verticalVisible = false;
        this.horizontalVisible = false;
        this.scrollState = 0;
        this.pendingScrollState = 0;
        this.horizontalRange = new int[2];
        this.verticalRange = new int[2];
        this.showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animationState = 0;
        this.hideRunnable = new MultiTaskRunnable(this, (byte) 15);
        ScrollListener listener = new ScrollListener(this);
        this.verticalThumb = verticalThumb;
        this.verticalTrack = verticalTrack;
        this.horizontalThumb = horizontalThumb;
        this.horizontalTrack = horizontalTrack;
        // Each size is at least defaultWidth: defaultWidth 8 with an intrinsic 12 gives 12, with
        // an intrinsic 4 gives 8.
        this.verticalThumbWidth = Math.max(defaultWidth, verticalThumb.getIntrinsicWidth());
        this.verticalTrackWidth = Math.max(defaultWidth, verticalTrack.getIntrinsicWidth());
        this.horizontalThumbHeight = Math.max(defaultWidth, horizontalThumb.getIntrinsicWidth());
        this.horizontalTrackHeight = Math.max(defaultWidth, horizontalTrack.getIntrinsicWidth());
        this.verticalMargin = scrollbarMinimumRange;
        this.horizontalMargin = margin;
        // Only the vertical drawables get full alpha here.
        this.verticalThumb.setAlpha(255);
        this.verticalTrack.setAlpha(255);
        this.showHideAnimator.addListener(new AnimatorListener(this));
        this.showHideAnimator.addUpdateListener(new AnimatorUpdateListener(this, (byte) 2));
        // this.recyclerView is still null at this point, so only the attach steps run; the detach
        // branch removes this decoration, its ScrollListener and a pending hideRunnable from a
        // previously held view.
        RecyclerView recyclerView1 = this.recyclerView;
        if (recyclerView1 != recyclerView) {
            if (recyclerView1 != null) {
                ArrayList arrayList = recyclerView1.J;
                LayoutManager layoutManager = recyclerView1.H;
                if (layoutManager != null) {
                    layoutManager.c("Cannot remove item decoration during a scroll  or layout");
                }
                arrayList.remove(this);
                if (arrayList.isEmpty()) {
                    recyclerView1.setWillNotDraw(recyclerView1.getOverScrollMode() == View.OVER_SCROLL_NEVER);
                }
                recyclerView1.O();
                recyclerView1.requestLayout();
                RecyclerView recyclerView2 = this.recyclerView;
                recyclerView2.K.remove(this);
                if (recyclerView2.L == this) {
                    recyclerView2.L = null;
                }
                ArrayList arrayList2 = this.recyclerView.D0;
                if (arrayList2 != null) {
                    arrayList2.remove(listener);
                }
                this.recyclerView.removeCallbacks(this.hideRunnable);
            }
            this.recyclerView = recyclerView;
            recyclerView.g(this);
            this.recyclerView.K.add(this);
            this.recyclerView.h(listener);
        }
    }

    /**
     * Scales a drag from oldDragPos to newDragPos across scrollbarRange onto scrollRange -
     * viewLength. E.g. scrollbarRange {0, 1000}, scrollRange 5000, viewLength 1000, oldDragPos
     * 100, newDragPos 150: 50 / 1000 * 4000 = 200; with scrollOffset 300 the sum 500 lies in [0,
     * 4000), so 200 is returned. Returns 0 when the range is empty or scrollOffset plus the delta
     * leaves [0, scrollRange - viewLength).
     */
    public static int computeScrollDelta(float oldDragPos, float newDragPos, int[] scrollbarRange, int scrollRange, int scrollOffset, int viewLength) {
        int scrollbarLength = scrollbarRange[1] - scrollbarRange[0];
        if (scrollbarLength != 0) {
            int maxOffset = scrollRange - viewLength;
            // Dividing as floats before multiplying keeps the fraction; the int cast then
            // truncates toward zero, so a scaled 199.6 becomes 199.
            int delta = (int) (((newDragPos - oldDragPos) / scrollbarLength) * maxOffset);
            int newOffset = scrollOffset + delta;
            if (newOffset < maxOffset && newOffset >= 0) {
                return delta;
            }
        }
        return 0;
    }

    @Override
    public final void c(Canvas canvas, RecyclerView recyclerView) {
        // On a size change the new size is stored and setState(0) invalidates; nothing is drawn
        // until a later pass. Drawing also needs animationState other than 0.
        int i = this.recyclerWidth;
        View view = this.recyclerView;
        int width = view.getWidth();
        int i2 = this.recyclerHeight;
        int height = view.getHeight();
        if (i != width || i2 != height) {
            this.recyclerWidth = view.getWidth();
            this.recyclerHeight = view.getHeight();
            setState(0);
        } else if (this.animationState != 0) {
            if (this.verticalVisible) {
                int i3 = this.verticalTrackWidth;
                int i4 = this.verticalThumbWidth;
                int i5 = this.verticalThumbOffset;
                int i6 = this.thumbVerticalHeight;
                // Top of the vertical thumb: offset 300 with height 100 gives 250.
                int i7 = i5 - (i6 / 2);
                StateListDrawable stateListDrawable = this.verticalThumb;
                stateListDrawable.setBounds(0, 0, i4, i6);
                int i8 = this.recyclerHeight;
                Drawable drawable = this.verticalTrack;
                drawable.setBounds(0, 0, i3, i8);
                // Right-to-left layout puts the bar at the left edge and mirrors the thumb.
                // Translating by the thumb width before scale(-1, 1) keeps the
                // flipped thumb within x 0..width.
                if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    drawable.draw(canvas);
                    canvas.translate((float) i4, (float) i7);
                    canvas.scale(-1.0f, 1.0f);
                    stateListDrawable.draw(canvas);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate((float) (-i4), (float) (-i7));
                } else {
                    // The bar sits at x = width - thumb width; every translate is undone at the
                    // end, so later drawing sees the canvas matrix unchanged.
                    canvas.translate((float) (i - i4), 0.0f);
                    drawable.draw(canvas);
                    canvas.translate(0.0f, (float) i7);
                    stateListDrawable.draw(canvas);
                    canvas.translate((float) (-(i - i4)), (float) (-i7));
                }
            }
            if (this.horizontalVisible) {
                int i9 = this.horizontalTrackHeight;
                int i10 = this.horizontalThumbHeight;
                // Top edge of the horizontal bar: view height minus thumb height, e.g. 800 - 20 =
                // 780.
                int i11 = this.recyclerHeight - i10;
                int i12 = this.thumbHorizontalOffset;
                int i13 = this.thumbHorizontalWidth;
                // Left edge of the horizontal thumb, centered on thumbHorizontalOffset: offset 200
                // with width 80 gives 160.
                int i14 = i12 - (i13 / 2);
                StateListDrawable stateListDrawable2 = this.horizontalThumb;
                stateListDrawable2.setBounds(0, 0, i13, i10);
                int i15 = this.recyclerWidth;
                Drawable drawable2 = this.horizontalTrack;
                drawable2.setBounds(0, 0, i15, i9);
                canvas.translate(0.0f, (float) i11);
                drawable2.draw(canvas);
                canvas.translate((float) i14, 0.0f);
                stateListDrawable2.draw(canvas);
                // Reverses both translations, restoring the canvas.
                canvas.translate((float) (-i14), (float) (-(this.recyclerHeight - this.horizontalThumbHeight)));
            }
        }
    }

    /**
     * True when y is in the bottom strip and x lies within half the thumb width of its center:
     * offset 200 and width 80 accept x from 160 to 240, edges included.
     */
    public final boolean isPointOnHorizontalThumb(float x, float y) {
        return y >= ((float) (this.recyclerHeight - this.horizontalThumbHeight)) && x >= ((float) (this.thumbHorizontalOffset - (this.thumbHorizontalWidth / 2))) && x <= ((float) ((this.thumbHorizontalWidth / 2) + this.thumbHorizontalOffset));
    }

    /**
     * The strip is the leftmost thumb width in right-to-left layout and the rightmost otherwise; y
     * must also lie within half the thumb height of verticalThumbOffset.
     */
    public final boolean isPointOnVerticalThumb(float x, float y) {
        boolean inStrip;
        View view = this.recyclerView;
        int layoutDirection = view.getLayoutDirection();
        boolean onThumb = false;
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            inStrip = ((float) this.verticalThumbWidth) >= x;
        } else {
            inStrip = x >= ((float) (this.recyclerWidth - this.verticalThumbWidth));
        }
        if (inStrip && y >= ((float) (this.verticalThumbOffset - (this.thumbVerticalHeight / 2))) && y <= ((float) ((this.thumbVerticalHeight / 2) + this.verticalThumbOffset))) {
            onThumb = true;
        }
        return onThumb;
    }

    /**
     * Entering 2 marks the vertical thumb pressed and cancels a pending hide. Any state but 0
     * calls show(); 0 only invalidates. Leaving 2 clears the pressed look and schedules
     * hideRunnable after 1200 ms; entering 1 schedules it after 1500 ms, replacing any pending
     * one. scrollState is written last because the checks above compare against the old state.
     */
    public final void setState(int newState) {
        RecyclerView recyclerView = this.recyclerView;
        MultiTaskRunnable multiTaskRunnable = this.hideRunnable;
        StateListDrawable stateListDrawable = this.verticalThumb;
        if (newState == 2 && this.scrollState != 2) {
            stateListDrawable.setState(PRESSED_STATE_SET);
            recyclerView.removeCallbacks(multiTaskRunnable);
        }
        if (newState == 0) {
            recyclerView.invalidate();
        } else {
            show();
        }
        if (this.scrollState == 2 && newState != 2) {
            stateListDrawable.setState(EMPTY_STATE_SET);
            recyclerView.removeCallbacks(multiTaskRunnable);
            recyclerView.postDelayed(multiTaskRunnable, 1200);
        } else if (newState == 1) {
            recyclerView.removeCallbacks(multiTaskRunnable);
            recyclerView.postDelayed(multiTaskRunnable, 1500);
        }
        this.scrollState = (byte) newState;
    }

    /**
     * Only animationState 0 or 3 starts a fade-in, and 3 first cancels the running animator. The
     * animation starts from the animator's current value, so an interrupted fade continues from
     * where it stopped, and runs for 500 ms up to 1.0 with no start delay.
     */
    public final void show() {
        ValueAnimator valueAnimator = this.showHideAnimator;
        switch (this.animationState) {
            case 0:
                break;
            case 3:
                valueAnimator.cancel();
                break;
            default:
                return;
        }
        this.animationState = 1;
        valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 1.0f);
        valueAnimator.setDuration(500);
        valueAnimator.setStartDelay(0);
        valueAnimator.start();
    }
}
