package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ValueFormatter;

/** The stepped scale the manual controls move: its ticks and its drag. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {
    /**
     * Labels each tick with the value as a whole number.
     */
    private static final ValueFormatter LABEL = value -> String.valueOf((int) value);

    private static Slider slider(Context context, float value, float rangeStart) {
        Slider slider = new Slider(context);
        // Range 0 to 100 in steps of 10, starting at the given value and range start.
        slider.configure(0, 100, value, 10, LABEL, rangeStart);
        slider.setEnabled(true);
        // A laid-out width of 480 px, so touch positions map onto the scale.
        slider.layout(0, 0, 480, 100);
        return slider;
    }

    @Test
    public void aRangeStartThreeStepsUpLaysOutItsMajorTicksFromThere() {
        // 0..100 in steps of 10 from 30: majors at 40 to 90, between the two boundary ticks.
        assertEquals(6, slider(RuntimeEnvironment.getApplication(), 50, 30).majorTickCount);
    }

    @Test
    public void inAVerticallyScrollingParentADragPastTheSlopMovesTheScaleFromWhereItWent() {
        Context app = RuntimeEnvironment.getApplication();
        // A parent that can scroll vertically and delays its children's pressed state, so the
        // slider has to wait past the touch slop before it takes the drag.
        FrameLayout scrolling = new FrameLayout(app) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }

            @Override
            public boolean shouldDelayChildPressedState() {
                return true;
            }
        };
        Slider slider = slider(app, 50, 0);
        scrolling.addView(slider);
        int slop = ViewConfiguration.get(app).getScaledTouchSlop();
        // Down at x 200; the moves below go to the right of it.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // Within the slop the parent may still scroll: the value stays.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + slop / 2f, 10, 0));
        assertEquals(50f, slider.sliderValue, 0f);
        // Past it the scale follows the finger a little way to the right: a little lower value.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200 + 3 * slop, 10, 0));
        // The value is the failure message; between 40 and 50 means down by less than one step of
        // 10.
        assertTrue(String.valueOf(slider.sliderValue), slider.sliderValue < 50 && slider.sliderValue > 40);
    }
}
