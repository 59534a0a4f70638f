/*
 * Keeps its children at a set width-to-height ratio by rewriting the measure specs before
 * FrameLayout measures them. While aspectRatio is not positive, measuring is left exactly as
 * FrameLayout does it. setAspectRatio stores a new ratio and asks for a new layout, which runs
 * onMeasure again with it.
 */
package com.android.grafika;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ArgumentChecks;

/**
 * Specialized FrameLayout that enforces the aspect ratio set with {@link #setAspectRatio(double)}.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * Any value of zero or less turns the ratio off in onMeasure; -1 is the starting state.
     */
    public double aspectRatio = -1; // initially use default window size

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero also counts as off here, though setAspectRatio accepts it.
        if (aspectRatio > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            // padding
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            // A zero height makes this Infinity, or NaN if the width is zero too; both cases fall
            // through to the width branch below, which then gives a width of zero.
            double viewAspectRatio = (double)initialWidth / initialHeight;
            double aspectDifference = aspectRatio / viewAspectRatio - 1;

            // Within 1% of the wanted ratio the incoming specs pass through unchanged. The negated
            // test also catches NaN.
            if (!(Math.abs(aspectDifference) < 0.01)) {
                // Example with no padding: space 1080x1920 and ratio 16/9 give a view ratio of
                // 0.5625, so the difference is about 2.16 > 0, and the height becomes (int)(1080 /
                // 1.778) = 607 with the width still 1080.
                if (aspectDifference > 0) {
                    // limited by narrow width; restrict height
                    initialHeight = (int)(initialWidth / aspectRatio);
                } else {
                    // limited by short height; restrict width
                    initialWidth = (int)(initialHeight * aspectRatio);
                }
                // add padding
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                // Both sides become EXACTLY, so the children get the trimmed box, padding
                // included.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the desired aspect ratio. Value is width / height.
     */
    public void setAspectRatio(double aspectRatio) {
        // A negative value is refused and the stored ratio stays as it was.
        if (aspectRatio < 0) {
            ArgumentChecks.fail();
            return;
        }
        // The layout pass is only requested when the value really changes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
