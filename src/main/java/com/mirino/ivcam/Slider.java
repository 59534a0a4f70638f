/*
 * Draws a horizontal tick scale that scrolls under a fixed indicator at the view's center; the
 * value under the indicator is the slider value. configure, setEnabled and onSizeChanged change
 * the range or size and set ticksDirty and needsUpdate. The next onDraw then calls updateTicks,
 * which rebuilds the tick line arrays and calls updateOffset to turn sliderValue into the scale's
 * X offset. Dragging runs the other way: the finger moves offsetX, which is snapped to a step and
 * turned back into a value. Key presses change the value and recompute the offset. Both drags and
 * keys report the new value to changeListener. Tick positions depend on centerX and
 * availableWidth, so they are only right after onSizeChanged has run.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import java.util.Locale;

import unnamed.Interpolator;
import androidx.core.math.MathUtils;
import unnamed.ChangeListener;
import unnamed.SavedState;
import unnamed.ValueFormatter;

/*
 * Horizontal scale slider: the ticks scroll under a fixed indicator in the center.
 */
public class Slider extends View
{
    /**
     * Upper bound on ticks in step mode: past it updateTicks returns after zeroing the tick
     * counts, so onDraw draws no scale.
     */
    private final static int MAX_TICKS = 4096;
    /**
     * Ticks per major step in step mode; in auto mode, fitted gap counts above it are rounded down
     * to a multiple of it.
     */
    private final static int S_DEFAULT_STEP_TICK_GAP = 10;
    /**
     * The minor and major tick paints and the label paint are recolored by setEnabled; the
     * indicator paint keeps its color.
     */
    public final Paint minorTickPaint = new Paint();
    public final Paint majorTickPaint = new Paint();
    public final Paint indicatorPaint = new Paint();
    public final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by configure from the range start (or minValue) and maxValue, and drawn at the X of the
     * matching boundary line.
     */
    public String startLabel;
    public String endLabel;
    /**
     * When null, formatValue falls back to the ceiling as an integer; setEnabled(false) clears it.
     */
    public ValueFormatter formatter;
    public ChangeListener changeListener;
    /**
     * Only used inside a scrolling container, where a drag starts only once the finger has moved
     * this far.
     */
    public final int touchSlop;
    /**
     * onMeasure forces the view to exactly this height, whatever the parent asks for.
     */
    public final int layoutHeight;
    /**
     * Subtracted on both sides of the width to get availableWidth.
     */
    public final int horizontalMargin;
    public final int labelBaseline; // baseline of the value labels
    public final int tickBaseline; // bottom Y of the ticks
    public final int longTickHeight;
    public final int shortTickHeight;
    /**
     * In auto mode, the smallest allowed pixel gap between ticks; in step mode, the base gap
     * between ticks.
     */
    public final int tickSpacing;
    public boolean dragging = false;
    /**
     * Holds x minus offsetX at ACTION_DOWN, so offsetX = x - touchOffsetX keeps the scale fixed
     * under the finger while it moves.
     */
    public float touchOffsetX; // onTouchEvents init offsetX
    public float minValue = 0;
    public float maxValue = 100;
    public float rangeStart = 0;
    /**
     * A value above zero selects step mode in updateTicks; zero selects auto mode, which uses
     * stepSize.
     */
    public short stepCount = 0; // static steps
    public float sliderValue = 0;
    /**
     * When zero or negative, updateTicks and the scale part of onDraw do nothing.
     */
    public float stepSize = 1; // step interval
    /**
     * Two vertical lines as (x1,y1,x2,y2): indices 0 to 3 are the start boundary and 4 to 7 the
     * end boundary. Both are drawn with majorTickPaint.
     */
    public final float[] boundaryLines = new float[8];
    /**
     * Both arrays are reused between rebuilds, so minorTickCount and majorTickCount, not the array
     * lengths, tell how many lines are valid.
     */
    public float[] minorTickLines; // step tick lines minor ((x1,y1), (x2,y2))
    public float[] majorTickLines; // step tick lines major ((x1,y1), (x2,y2))
    /**
     * Tick 0 is placed at this X, so with offsetX 0 the first tick sits under the indicator.
     */
    public int centerX;
    public int majorTickCount = 0;
    /**
     * Counts the minor ticks drawn after the last major tick; onDraw uses it to decide whether the
     * last major label is drawn.
     */
    public int ticksSinceMajor = 0;
    public int minorTickCount = 0;
    public int majorTickInterval = 0;
    /**
     * Width minus both margins; in auto mode it is the base length of the scale.
     */
    public int availableWidth;
    /**
     * Kept between minOffsetX and 0; more negative values shift the scale left.
     */
    public float offsetX = 0; // X offset of the ticks
    public int minOffsetX; // minimum X offset (guide for drag/swipe)
    /**
     * Pixel distance from the first tick to the last. offsetX = -scrollRange puts the last tick
     * under the indicator.
     */
    public int scrollRange; // length of the tick scale
    /**
     * Stays true from the first long-press key event until onKeyUp.
     */
    public boolean longPress = false;
    /**
     * When set, onDraw calls updateTicks before drawing.
     */
    public boolean needsUpdate = false;
    /**
     * Set only when the geometry changes. Without it, updateTicks only recomputes the offset.
     */
    public boolean ticksDirty = false;

    /**
     * Stores the value unclamped and without notifying the listener. The offset follows on the
     * next draw, through updateTicks and then updateOffset.
     */
    private void setValuesInternal(float value)
    {
        this.sliderValue = value;
        this.needsUpdate = true;
        postInvalidate();
    }

    /**
     * Rebuilds the tick geometry when ticksDirty is set, then realigns offsetX with sliderValue.
     * It works in one of two modes: fixed steps (stepCount > 0) or auto ticks derived from
     * stepSize.
     */
    public final void updateTicks()
    {
        // Returns before needsUpdate is cleared, so each draw tries again.
        if (this.stepSize <= 0)
        {
            return;
        }
        // Cleared first, so the early returns below also skip updateOffset and leave offsetX as it
        // was.
        this.needsUpdate = false;
        if (ticksDirty)
        {
            ticksDirty = false;
            // Zeroing the counts makes the fill loops write from index 0. It also means an early
            // return leaves nothing to draw.
            this.majorTickInterval = 0;
            this.ticksSinceMajor = 0;
            this.majorTickCount = 0;
            this.minorTickCount = 0;
            if (this.stepCount > 0)
            {
                // steps tick...
                short steps = this.stepCount;
                // Fewer than one static step draws nothing.
                if (steps < 1)
                {
                    return;
                }
                // a major tick every 10 ticks
                this.majorTickInterval = S_DEFAULT_STEP_TICK_GAP;
                int tickX = 0;

                // Set whether the range start is used.
                boolean useRangeStart = false;
                // The range start counts only when it is positive and strictly inside the range.
                // Otherwise the scale starts at minValue.
                if (this.rangeStart > 0 && this.rangeStart > this.minValue && this.rangeStart < this.maxValue)
                {
                    useRangeStart = true;
                }
                float firstValue = useRangeStart ? this.rangeStart : this.minValue;

                // whole units from the first tick to the maximum
                int span = (int) (this.maxValue - firstValue);
                // whole steps and the units left over
                int majorSteps = span / steps;
                // Example: a span of 95 with 10 steps gives majorSteps 9 and residualUnits 5.
                int residualUnits = span - majorSteps * steps;
                float tickGap = this.tickSpacing;
                // Widen the tick spacing when there are few steps and
                // the slider is enabled
                if (majorSteps <= 10 && isEnabled())
                {
                    // Example: a spacing of 14 becomes 21.
                    tickGap = Math.round(tickGap * 1.5f);
                }

                // Converts the leftover units to pixels at the same density as a full step
                // (majorTickInterval ticks per step). Example: 5 units at gap 21 with 10 steps
                // gives round(5*21*10/10) = 105 px, which is five extra ticks.
                float residualGap = Math.round(residualUnits * tickGap
                        * this.majorTickInterval / steps);
                float rangeStartGap = 0;
                int rangeStartTick = 0;
                if (useRangeStart)
                {
                    // The distance from minValue to the range start, at the same pixels per unit.
                    // It is laid out before the first full step, so tick 0 always stands for
                    // minValue.
                    rangeStartGap = Math.round((this.rangeStart - this.minValue)
                            * (this.majorTickInterval * tickGap) / steps);
                    rangeStartTick = Math.round(rangeStartGap / tickGap);
                }

                // Example: min 0, max 100, rangeStart 20, 10 steps, tickSpacing 14 px. Then
                // majorSteps is 8 and the gap is widened to 21. rangeStartGap is round(20*210/10)
                // = 420, so rangeStartTick is 20 and scrollRange is 420 + 0 + 21*8*10 = 2100. Ticks
                // 0..19 lie before the range start.
                this.scrollRange = Math.round(rangeStartGap + residualGap
                        + tickGap * majorSteps * this.majorTickInterval);
                // Dragging can move the scale left until the last tick reaches the indicator.
                this.minOffsetX = -this.scrollRange;

                // Index of the last tick. Each step spans majorTickInterval ticks, plus the
                // residual and range-start ticks. tickCount adds one so both ends are included (101
                // in the example above).
                int lastTick = majorSteps * this.majorTickInterval
                        + Math.round(residualGap / tickGap) + rangeStartTick;
                int tickCount = lastTick + 1;
                // Beyond MAX_TICKS the arrays are not allocated; scrollRange and minOffsetX have
                // already been updated.
                if (tickCount > MAX_TICKS)
                {
                    return;
                }

                // Four floats per tick. The arrays only grow: a larger array from an earlier build
                // is kept.
                if (this.minorTickLines == null || this.minorTickLines.length < (tickCount << 2))
                {
                    this.minorTickLines = new float[tickCount << 2];
                }
                // Sized for one major per full step plus one.
                if (this.majorTickLines == null
                        || this.majorTickLines.length < ((majorSteps + 1) << 2))
                {
                    this.majorTickLines = new float[(majorSteps + 1) << 2];
                }

                float startX = this.centerX;
                int baseY = this.tickBaseline;
                // Height used for minor ticks that fall on multiples of five.
                int midTickHeight = (this.longTickHeight + this.shortTickHeight) / 2;
                boolean currentMirror = isRtl();
                int endIndex = lastTick;
                // In RTL the range-start segment moves to the far end. Example: 101 ticks and
                // rangeStartTick 20 put the start boundary at tick 0 and the end boundary at tick
                // 80. Ticks 81 to 100 then lie beyond the end boundary.
                if (currentMirror && rangeStartTick > 0)
                {
                    endIndex = tickCount - rangeStartTick - 1;
                    rangeStartTick = 0;
                }

                for (int i = 0; i < tickCount; i++)
                {
                    // Positions are in unscrolled coordinates. onDraw adds offsetX through a
                    // canvas translation.
                    tickX = Math.round(i * tickGap + startX);
                    if (i == rangeStartTick)
                    {
                        this.boundaryLines[0] = tickX;
                        this.boundaryLines[1] = baseY - this.longTickHeight;
                        this.boundaryLines[2] = tickX;
                        this.boundaryLines[3] = baseY;
                    }
                    else if (i == endIndex)
                    {
                        this.boundaryLines[4] = tickX;
                        this.boundaryLines[5] = (baseY - this.longTickHeight);
                        this.boundaryLines[6] = tickX;
                        this.boundaryLines[7] = baseY;
                    }
                    else
                    {
                        int sinceRangeStart = i - rangeStartTick;
                        // Majors fall every majorTickInterval ticks counted from the range start,
                        // between the two boundaries only; ticks outside them are minor. Minor
                        // ticks on multiples of 5 get the middle height.
                        if (sinceRangeStart % this.majorTickInterval == 0 && i > rangeStartTick && i < endIndex)
                        {
                            this.majorTickLines[(this.majorTickCount << 2) + 0] = (tickX);
                            this.majorTickLines[(this.majorTickCount << 2) + 1] = (baseY - this.longTickHeight);
                            this.majorTickLines[(this.majorTickCount << 2) + 2] = (tickX);
                            this.majorTickLines[(this.majorTickCount << 2) + 3] = (baseY);
                            this.majorTickCount++;
                            this.ticksSinceMajor = 0;
                        }
                        else
                        {
                            this.minorTickLines[(this.minorTickCount << 2) + 0] = (tickX);
                            this.minorTickLines[(this.minorTickCount << 2) + 1] = (baseY
                                    - (sinceRangeStart % 5 == 0 ? midTickHeight
                                            : this.shortTickHeight));
                            this.minorTickLines[(this.minorTickCount << 2) + 2] = (tickX);
                            this.minorTickLines[(this.minorTickCount << 2) + 3] = (baseY);
                            // The two outermost ticks are drawn at full height even when they are
                            // minor, for example tick 0 before an LTR range start.
                            if (i == 0 || i == lastTick)
                            {
                                this.minorTickLines[(this.minorTickCount << 2) + 1] = (baseY - this.longTickHeight);
                            }
                            this.ticksSinceMajor++;
                            this.minorTickCount++;
                        }
                    }
                }
            }
            else
            {
                // auto steps...
                int allTicks = (int) ((this.maxValue - this.minValue) / this.stepSize + 1);
                if (allTicks < 2)
                {
                    return;
                }
                int len = this.availableWidth;
                // The scale doubles in length when the ticks would sit closer than tickSpacing.
                // Example: 600 px with 100 gaps gives 6 px, which is below 14, so len becomes
                // 1200.
                if (len / (allTicks - 1) < this.tickSpacing)
                {
                    len *= 2;
                }
                this.scrollRange = len;
                this.minOffsetX = -this.scrollRange;

                if (allTicks < 2)
                {
                    return;
                }

                int gapCount = allTicks - 1;

                // Too many ticks for the length: reduce the tick count
                if (len / gapCount < this.tickSpacing)
                {
                    // Example continued: 1200/100 = 12 is still below 14. So 1200/14 = 85 gaps
                    // fit, which is rounded down to 80, giving 81 ticks.
                    int fittingGaps = len / this.tickSpacing;
                    if (fittingGaps > S_DEFAULT_STEP_TICK_GAP
                            && fittingGaps % 10 != 0)
                    {
                        fittingGaps = fittingGaps
                                - (fittingGaps % S_DEFAULT_STEP_TICK_GAP);
                    }
                    allTicks = fittingGaps + 1;
                    gapCount = allTicks - 1;
                }

                // Example: 1200/80 = 15 px between ticks.
                float tickInterval = (float) len / gapCount;
                // Unlike step mode, the array is reallocated whenever its length differs at all.
                if (this.minorTickLines == null
                        || this.minorTickLines.length != allTicks << 2)
                {
                    this.minorTickLines = new float[allTicks << 2];
                }

                // With 10 gaps or fewer, majorTickInterval stays 0 and every inner tick is minor.
                // From 11 to 29 gaps it is 10, 5 or half the count. Example: 25 gives 5, and 23
                // gives 11.
                if (gapCount > 10)
                {
                    if (gapCount < 30)
                    {
                        int interval = 0;
                        if (gapCount % 10 == 0)
                        {
                            interval = 10;
                        }
                        else if (gapCount % 5 == 0)
                        {
                            interval = 5;
                        }
                        else
                        {
                            interval = gapCount / 2;
                        }
                        this.majorTickInterval = interval;
                    }
                    else
                    {
                        this.majorTickInterval = 10;
                    }
                    // Shift binds after division, so this is (gapCount / interval) * 4. Example:
                    // 80/10 gives 8 slots, which covers the 7 inner majors at ticks 10 to 70.
                    int majorLength = gapCount / this.majorTickInterval << 2;
                    if (majorLength > 0 && (this.majorTickLines == null
                            || this.majorTickLines.length != majorLength))
                    {
                        this.majorTickLines = new float[majorLength];
                    }
                }
                float visibleTicksHeight = this.tickBaseline;
                float startLeftPoint = this.centerX;
                // Local counter kept in step with minorTickCount.
                int minorCount = 0;
                for (int i = 0; i < allTicks; i++)
                {
                    float pointX = Math.round(i * tickInterval + startLeftPoint);
                    if (i == 0)
                    {
                        this.boundaryLines[0] = pointX;
                        this.boundaryLines[1] = (visibleTicksHeight - this.longTickHeight);
                        this.boundaryLines[2] = pointX;
                        this.boundaryLines[3] = (visibleTicksHeight);
                    }
                    else if (i == gapCount)
                    {
                        this.boundaryLines[4] = pointX;
                        this.boundaryLines[5] = (visibleTicksHeight - this.longTickHeight);
                        this.boundaryLines[6] = pointX;
                        this.boundaryLines[7] = (visibleTicksHeight);
                    }
                    else if (this.majorTickInterval != 0 && i % this.majorTickInterval == 0)
                    {
                        this.majorTickLines[(this.majorTickCount << 2) + 0] = pointX;
                        this.majorTickLines[(this.majorTickCount << 2) + 1] = (visibleTicksHeight - this.longTickHeight);
                        this.majorTickLines[(this.majorTickCount << 2) + 2] = pointX;
                        this.majorTickLines[(this.majorTickCount << 2) + 3] = visibleTicksHeight;
                        this.majorTickCount++;
                        this.ticksSinceMajor = 0;
                    }
                    else
                    {
                        this.minorTickLines[(this.minorTickCount << 2) + 0] = pointX;
                        this.minorTickLines[(this.minorTickCount << 2) + 1] = visibleTicksHeight - this.shortTickHeight;
                        this.minorTickLines[(this.minorTickCount << 2) + 2] = pointX;
                        this.minorTickLines[(this.minorTickCount << 2) + 3] = visibleTicksHeight;
                        this.ticksSinceMajor++;
                        minorCount++;
                        this.minorTickCount = minorCount;
                    }
                }
            }
        }
        // Runs after every rebuild, and also on its own when only needsUpdate was set.
        updateOffset();
    }

    /**
     * Without a formatter the value is rounded up to an integer. Example: 12.2 gives "13".
     */
    public final String formatValue(float value)
    {
        if (this.formatter != null)
        {
            return this.formatter.formatValue(value);
        }
        return String.valueOf((int) Math.ceil(value));
    }

    /**
     * Walks up the parents. It returns true at the first ViewGroup that can scroll vertically
     * either way and delays its children's pressed state. onTouchEvent uses this to hold back
     * drags until the touch slop is passed.
     */
    public final boolean isInScrollingContainer()
    {
        for (ViewParent parent = getParent(); parent instanceof ViewGroup; parent = parent.getParent())
        {
            ViewGroup group = (ViewGroup) parent;
            if (((group.canScrollVertically(1))
                    || (group.canScrollVertically(-1)))
                    && group.shouldDelayChildPressedState())
            {
                return true;
            }
        }
        return false;
    }

    public final boolean isRtl()
    {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Accessibility services see this view as a SeekBar.
     */
    @Override
    public CharSequence getAccessibilityClassName()
    {
        return SeekBar.class.getName();
    }

    /**
     * Replaces the range, value, step count and formatter. The value is clamped, the offset is
     * reset, and both flags are set so the whole geometry is rebuilt on the next draw. The
     * listener is not called.
     */
    public final void configure(float minvalue, float maxvalue, float value, int steps,
                   ValueFormatter formatter, float rangeOffset)
    {
        this.formatter = formatter;
        minValue = minvalue;
        maxValue = maxvalue;
        // An offset at or below minValue is stored as 0, which updateTicks treats as no range
        // start.
        rangeStart = ((rangeOffset > this.minValue) ? rangeOffset : 0);
        sliderValue = Math.max(this.minValue, Math.min(value, this.maxValue));
        stepCount = ((short) steps);
        // The labels are fixed here with the new formatter. Later value changes don't touch them.
        startLabel = formatValue(((this.rangeStart > 0) ? this.rangeStart : this.minValue));
        endLabel = formatValue(this.maxValue);
        needsUpdate = true;
        ticksDirty = true;
        offsetX = 0;
        postInvalidate();
    }

    /**
     * Maps sliderValue to offsetX. It takes the value's fraction of the range, flips it in RTL,
     * snaps it to the nearest stepSize step and scales it by scrollRange. Example: range 0..100,
     * step 1, value 37.4 and scrollRange 2100 give 0.374, which snaps to 0.37 and an offsetX of
     * -777.
     */
    public final void updateOffset()
    {
        int steps = (int) ((this.maxValue - this.minValue) / this.stepSize);
        float fraction = (this.sliderValue - this.minValue) / (this.maxValue - this.minValue);
        float snappedFraction = Math.round((isRtl() ? 1.0f - fraction : fraction) * steps) / (float) steps;
        this.offsetX = (-Math.round(snappedFraction * this.scrollRange));
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Geometry is built lazily here, so changes made before layout are handled once the size
        // is known.
        if (needsUpdate)
        {
            updateTicks();
        }
        super.onDraw(canvas);
        // With no minor ticks, only the indicator is drawn.
        if (minorTickCount > 0 && !(this.stepSize <= 0))
        {
            float range = this.maxValue - this.minValue;
            int steps = (int) (range / this.stepSize);
            // The visible window in scale coordinates. Only major ticks inside it get a label.
            float limitRight = getWidth() - this.offsetX;
            float limitleft = -this.offsetX;
            canvas.save();
            // The offset is cast to int, so the scale is drawn on whole pixels.
            canvas.translate((int) this.offsetX, 0.0F);
            canvas.drawLines(this.boundaryLines, 0, 8, this.majorTickPaint);
            if (isEnabled())
            {
                if (!TextUtils.isEmpty(startLabel))
                {
                    // In LTR the start label sits on the left boundary; in RTL it moves to the
                    // right one, at index 4.
                    canvas.drawText(startLabel, this.boundaryLines[(!isRtl() ? 0 : 4)], this.labelBaseline, this.labelPaint);
                }
            }
            if (isEnabled())
            {
                if (!TextUtils.isEmpty(endLabel))
                {
                    canvas.drawText(endLabel, this.boundaryLines[(isRtl() ? 0 : 4)], this.labelBaseline, this.labelPaint);
                }
            }
            if (this.majorTickCount > 0)
            {
                canvas.drawLines(this.majorTickLines, 0, this.majorTickCount << 2, this.majorTickPaint);
                int lineIndex = 0;
                for (int i = 0; i < this.majorTickCount; i++)
                {
                    // lineIndex steps 4 floats per major, so majorTickLines[lineIndex] is that
                    // tick's X.
                    if (lineIndex < this.majorTickCount << 2)
                    {
                        // The last major label is skipped when too few ticks follow it.
                        if (i != this.majorTickCount - 1 || (this.ticksSinceMajor >= this.majorTickInterval / 2 || this.majorTickInterval < 10))
                        {
                            float tickX = this.majorTickLines[lineIndex];
                            if (tickX >= limitleft && tickX <= limitRight)
                            {
                                // The label value comes from the tick's position, not from the
                                // build loop. Example: a tick 420 px right of center on a 2100 px
                                // scale over 0..100 is at fraction 0.2, so it shows 20.
                                float fraction = (tickX - this.centerX) / this.scrollRange;
                                if (isRtl())
                                {
                                    fraction = 1.0F - fraction;
                                }
                                float currentValue = this.minValue + Math.round(fraction * steps) / (float) steps * range;
                                canvas.drawText(formatValue(currentValue), tickX, this.labelBaseline, labelPaint);
                            }
                        }
                        lineIndex += 4;
                    }
                }
            }
            if (this.minorTickCount > 0)
            {
                canvas.drawLines(this.minorTickLines, 0, this.minorTickCount << 2, this.minorTickPaint);
            }
            canvas.restore();
        }
        // Drawn after restore, so the indicator stays at the center and does not scroll.
        if (isEnabled())
        {
            canvas.drawLine(this.centerX, this.tickBaseline - this.longTickHeight, this.centerX, this.tickBaseline,
                    this.indicatorPaint);
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		// The width follows the parent's spec; the height is always layoutHeight.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a width of 1080 with 48 px margins gives 984 px of scale, with centerX at 540.
        int size = Math.max(w - (this.horizontalMargin << 1), 0);
        this.availableWidth = size;
        this.scrollRange = size;
        this.minOffsetX = (-this.scrollRange);
        this.centerX = (w / 2);
        this.needsUpdate = true;
        this.ticksDirty = true;
        // Rebuilds right away, so the geometry matches the new size before the next draw.
        updateTicks();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (!isEnabled())
        {
            return super.onKeyDown(keyCode, event);
        }
        // OR-ing keeps long-press mode on for the rest of the key hold, even for later repeats
        // that are not flagged.
        this.longPress |= event.isLongPress();
        float keyStep;
        if (this.longPress)
        {
            keyStep = this.stepSize;
            if(keyStep == 0) {
                keyStep = 1f;
            }
            // A long press moves in larger steps, about 20 across the range.
            float stepsInRange = (this.maxValue - this.minValue) / keyStep;

            if (stepsInRange <= 20.0F)
            {
            	// do nothing keep keyStep
            }
            else
            {
                keyStep *= Math.round(stepsInRange / 20.0F);
            }
        }
        else
        {
            keyStep = this.stepSize;
            if(keyStep == 0) {
                keyStep = 1f;
            }
        }
        // A null change means the key is not one the slider handles, so it goes to super.
        Float change = null;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MINUS:
                change = -keyStep;
                break;
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_PLUS:
                change = keyStep;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left lowers the value in LTR and raises it in RTL, matching the direction the
                // scale moves.
                change = !isRtl() ? -keyStep : keyStep;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                change = isRtl() ? -keyStep : keyStep;
                break;
            default:
                break;
        }
        if (change != null)
        {
            float newValue = change + this.sliderValue;
            if (Math.abs(newValue - this.sliderValue) < 0.0001D)
            {
                return true;
            }
            // The listener gets the clamped value. Pressing plus at the maximum still calls it,
            // with the unchanged maximum.
            newValue = MathUtils.clamp(newValue, this.minValue, this.maxValue);
            this.sliderValue = newValue;
            if (changeListener != null)
            {
                changeListener.onValueChanged(newValue);
            }
            // The offset is recomputed here directly rather than through needsUpdate.
            updateOffset();
            postInvalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        this.longPress = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (isEnabled())
        {
            float x = event.getX();
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    // Remembers where in the scale the finger landed, relative to the current
                    // offset.
                    touchOffsetX = (x - this.offsetX);
                    // Outside a scrolling container the drag starts at once and the parent is told
                    // not to intercept. Inside one, the decision waits for ACTION_MOVE.
                    if (!isInScrollingContainer())
                    {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        requestFocus();
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging)
                    {
                        if (isInScrollingContainer())
                        {
                            // offsetX has not moved yet, so this is the distance from the down
                            // position. Below the slop the event is left to the scrolling parent.
                            if (Math.abs(x - this.offsetX - this.touchOffsetX) < this.touchSlop)
                            {
                                return false;
                            }
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;

                    float newOffsetX = x - this.touchOffsetX;
                    this.offsetX = newOffsetX;
                    // The new offset is clamped to the scale's extent, from minOffsetX to 0.
                    if (newOffsetX < this.minOffsetX)
                    {
                        this.offsetX = (this.minOffsetX);
                        newOffsetX = this.offsetX;
                    }
                    else if (newOffsetX > 0)
                    {
                        this.offsetX = 0f;
                        newOffsetX = 0f;
                    }
                    int steps = (int) ((this.maxValue - this.minValue) / this.stepSize);

                    // Snaps the offset to the step grid. Example: scrollRange 2100, 100 steps and
                    // offset -790 give -37.6 steps. That rounds to -38, so offsetX becomes -798.
                    float fraction = Math.round(newOffsetX / this.scrollRange * steps) / (float) steps;
                    this.offsetX = (Math.round(fraction * this.scrollRange));

                    // The snapped fraction is made positive (0.38 above), flipped in RTL, and
                    // passed with the range ends to Interpolator.interpolate.
                    float v = -fraction;
                    v = (isRtl() ? 1.0F - v : v);
                    v = Interpolator.interpolate(this.maxValue, this.minValue, v, this.minValue);

                    // If the value did not change, the view only redraws the snapped offset and
                    // does not call the listener.
                    if (Math.abs(v - this.sliderValue) < 0.0001D)
                    {
                    	invalidate();
                        break;
                    }

                    v = MathUtils.clamp(v, this.minValue, this.maxValue);
                    this.sliderValue = v;
                    if (this.changeListener != null)
                    {
                        this.changeListener.onValueChanged(v);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the drag and clamps the offset again. The offset keeps its last snapped
                    // position.
                    dragging = false;
                    if (this.offsetX < this.minOffsetX)
                    {
                        this.offsetX = (this.minOffsetX);
                    }
                    else if (this.offsetX > 0)
                    {
                        this.offsetX = 0;
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            // The pressed state tracks dragging, so a down event inside a scrolling container does
            // not show as pressed.
            setPressed(dragging);
        }
        else
        {
            // A disabled slider does not consume touches, so they pass to the views below.
            return false;
        }
        return true;
    }

    public void setChangeListener(ChangeListener listener)
    {
        this.changeListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Disabled uses one shared color for both tick paints and the labels.
        int color = enabled ? -2236963 : -2135904080;
        minorTickPaint.setColor(color);
        color = enabled ? Color.LTGRAY : -2135904080;
        majorTickPaint.setColor(color);
        labelPaint.setColor(color);
        setLayerType(enabled ? LAYER_TYPE_NONE : LAYER_TYPE_HARDWARE,
                null);
        // Disabling swaps in a fixed 0..100 scale with 10 steps and a value of 50, to be rebuilt
        // on the next draw. startLabel and endLabel are left as they are, and onDraw draws them
        // only while enabled.
        if (!enabled)
        {
            formatter = null;
            minValue = 0;
            maxValue = 100;
            sliderValue = 50;
            this.stepCount = 10;
            this.rangeStart = 0;
            this.needsUpdate = true;
            ticksDirty = true;
            offsetX = 0;
        }
    }

    /**
     * Ignored while disabled or when the change is below 0.0001. Otherwise the value is clamped
     * and applied without calling the listener.
     */
    public void setValue(float value)
    {
        if (isEnabled())
        {
            if (Math.abs(value - this.sliderValue) < 0.0001D)
            {
                return;
            }
            setValuesInternal(Math.max(this.minValue, Math.min(value, this.maxValue)));
        }
    }

	@Override
	public final void drawableStateChanged()
	{
		super.drawableStateChanged();
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state)
	{
		// Restores the range, value and step size, but not stepCount, rangeStart, the formatter or
		// the labels. ticksDirty is not set, so the tick arrays are kept. The restored value is
		// not clamped.
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());

		this.minValue = savedState.minValue;
		this.maxValue = savedState.maxValue;
		setValuesInternal(savedState.value);
		// Set after setValuesInternal, but the offset is computed only on the next draw, so the
		// restored stepSize is used.
		this.stepSize = savedState.step;
		if (savedState.focused)
		{
			requestFocus();
		}
	}

	@Override
	public final Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		// Saves the value, range, step size and focus for onRestoreInstanceState to read back.
		SavedState savedState = new SavedState(superState);
		savedState.minValue = this.minValue;
		savedState.maxValue = this.maxValue;
		savedState.value = this.sliderValue;
		savedState.step = this.stepSize;
		savedState.focused = hasFocus();
		return savedState;
	}

	@Override
	public final boolean dispatchHoverEvent(MotionEvent event)
	{
		return super.dispatchHoverEvent(event);
	}

    public Slider(Context context)
    {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs)
    {
        // Uses the theme's sliderStyle attribute for default styling.
        this(context, attrs, R.attr.sliderStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context localContext = getContext();
        Resources resources = localContext.getResources();

        // The label baseline, label size and tickSpacing are in sp, so they scale with the font
        // setting.
        this.layoutHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, resources.getDisplayMetrics()));
        this.horizontalMargin = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, resources.getDisplayMetrics()));
        this.tickBaseline = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34.0F, resources.getDisplayMetrics()));
        this.longTickHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, resources.getDisplayMetrics()));
        this.shortTickHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, resources.getDisplayMetrics()));
        this.labelBaseline = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F, resources.getDisplayMetrics()));
        this.tickSpacing = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.0F, resources.getDisplayMetrics()));
        int minorStroke = 4;
        int majorStroke = 6;
        int minorStrokeDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, resources.getDisplayMetrics());
        int majorStrokeDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, resources.getDisplayMetrics());
        // Stroke widths are 2 dp and 3 dp, capped at 4 and 6 px. Example: at density 3, 2 dp is 6
        // px, which is capped to 4.
        minorStroke = Math.min(minorStroke, minorStrokeDp);
        majorStroke = Math.min(majorStroke, majorStrokeDp);

        this.minorTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.minorTickPaint.setStrokeCap(Paint.Cap.ROUND);
        this.minorTickPaint.setStrokeWidth(minorStroke);
        this.minorTickPaint.setColor(-2236963);
        this.majorTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.majorTickPaint.setStrokeCap(Paint.Cap.ROUND);
        this.majorTickPaint.setStrokeWidth(majorStroke);
        this.majorTickPaint.setColor(Color.LTGRAY);
        this.indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.indicatorPaint.setStrokeWidth(majorStroke);
        this.indicatorPaint.setColor(Color.YELLOW);
        this.labelPaint.setColor(Color.LTGRAY);
        this.labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, resources.getDisplayMetrics()));
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        // Focusable so the D-pad and the plus and minus keys reach onKeyDown, and clickable so it
        // takes touch events.
        setFocusable(true);
        setClickable(true);
        // The platform's scaled touch slop, compared in ACTION_MOVE while inside a scrolling
        // container.
        this.touchSlop = ViewConfiguration.get(localContext).getScaledTouchSlop();
    }
}
