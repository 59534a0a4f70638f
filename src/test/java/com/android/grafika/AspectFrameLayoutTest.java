package com.android.grafika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AspectFrameLayoutTest {

    /**
     * AT_MOST lets the layout shrink one side to keep the ratio inside the space.
     */
    private AspectFrameLayout measure(double ratio, int width, int height) {
        AspectFrameLayout layout = new AspectFrameLayout(RuntimeEnvironment.getApplication(), null);
        layout.setAspectRatio(ratio);
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return layout;
    }

    @Test
    public void keepsTheRatioInsideTheSpaceGiven() {
        AspectFrameLayout wide = measure(16.0 / 9.0, 1080, 1920);
        assertEquals(1080, wide.getMeasuredWidth());
        // 1080 / (16 / 9) = 607.5, cut down to 607.
        assertEquals(607, wide.getMeasuredHeight());

        AspectFrameLayout tall = measure(9.0 / 16.0, 1920, 1080);
        // 1080 * 9 / 16 = 607.5, again 607; the height fills the space.
        assertEquals(607, tall.getMeasuredWidth());
        assertEquals(1080, tall.getMeasuredHeight());
    }

    @Test
    public void aNegativeRatioIsRefused() {
        AspectFrameLayout layout = new AspectFrameLayout(RuntimeEnvironment.getApplication(), null);
        // Only the sign is checked here, so a ratio of zero is not covered by this test.
        assertThrows(IllegalArgumentException.class, () -> layout.setAspectRatio(-1));
    }
}
