/*
 * Moves a TabLayout's selection indicator between two tabs for a given progress fraction, in one
 * of two styles picked by the mode byte. Mode 0 stretches the bounds across; any other mode fades
 * out on the old tab and back in on the new one. Only the left and right bounds and the alpha
 * change; top and bottom are kept from the drawable's current bounds.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorTransition extends IndicatorAnimator {
    public final byte mode;

    public TabIndicatorTransition(byte mode) {
        super((byte) 11);
        this.mode = mode;
    }

    @Override
    public final void updateIndicator(TabLayout layout, View startView, View endView, float fraction, Drawable indicator) {
        switch (this.mode) {
            case 0:
                RectF startBounds = IndicatorAnimator.tabBounds(layout, startView);
                RectF endBounds = IndicatorAnimator.tabBounds(layout, endView);
                float leftFraction;
                float rightFraction;
                // The edge leading the move uses sine and the trailing edge 1 - cos, so the
                // indicator stretches ahead before the back catches up; at fraction 0.5 the angle
                // is pi/4, giving about 0.707 for the leading edge and 0.293 for the trailing one.
                if (startBounds.left < endBounds.left) {
                    double angle = fraction * 3.141592653589793 / 2.0;
                    leftFraction = (float) (1.0 - Math.cos(angle));
                    rightFraction = (float) Math.sin(angle);
                } else {
                    double angle = fraction * 3.141592653589793 / 2.0;
                    leftFraction = (float) Math.sin(angle);
                    rightFraction = (float) (1.0 - Math.cos(angle));
                }

                indicator.setBounds(AnimUtils.lerp((int) startBounds.left, leftFraction, (int) endBounds.left), indicator.getBounds().top, AnimUtils.lerp((int) startBounds.right, rightFraction, (int) endBounds.right), indicator.getBounds().bottom);
                break;
            default:
                // Bounds come from the start tab below fraction 0.5 and from the end tab from 0.5
                // on; alpha is interpolated from 1 toward 0 over the first half and from 0 toward
                // 1 over the second.
                RectF bounds = IndicatorAnimator.tabBounds(layout, !(fraction < 0.5F) ? endView : startView);
                float alpha;
                if (fraction < 0.5F) {
                    alpha = AnimUtils.lerpRange(1.0F, 0.0F, 0.0F, 0.5F, fraction);
                } else {
                    alpha = AnimUtils.lerpRange(0.0F, 1.0F, 0.5F, 1.0F, fraction);
                }

                indicator.setBounds((int) bounds.left, indicator.getBounds().top, (int) bounds.right, indicator.getBounds().bottom);
                // The 0 to 1 alpha is scaled to the 0 to 255 range that setAlpha expects.
                indicator.setAlpha((int) (alpha * 255.0F));
        }

    }
}
