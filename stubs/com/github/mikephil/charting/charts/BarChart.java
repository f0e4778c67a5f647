/*
 * Stand-in for the MPAndroidChart view of this name, not the real library: draws the bars of its
 * BarData with plain Canvas calls (scaled from the y axis minimum to the largest value, with axis
 * labels, legend and description as configured) and reports a tap on a bar to its
 * OnChartValueSelectedListener. It has no zoom or scrolling and reads no XML attributes.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public class BarChart extends View {
    /** Share of each bar's slot left empty, split on both sides. */
    private static final float BAR_SPACE = 0.15f;
    /** Head room above the largest value, as a share of the value range. */
    private static final float SPACE_TOP = 0.1f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    /** Set from a worker thread by callers, so read once per draw or touch. */
    private volatile BarData data;
    private String description = "Description";
    private boolean drawBarShadow, drawValueAboveBar = true;
    private boolean highlightPerDragEnabled = true, scaleEnabled = true, pinchZoom;
    private OnChartValueSelectedListener listener;
    /** X index of the last selected bar, or -1. */
    private int highlighted = -1;
    private float downX, downY;
    private boolean dragging;

    // Plot area and value range, worked out by computeArea before each draw or hit test.
    private float left, top, right, bottom, yMin, yMax;
    private int slots;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** May be called from any thread; the chart redraws on the main thread. */
    public void setData(BarData data) {
        this.data = data;
        highlighted = -1;
        postInvalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Drawn at the bottom right; an empty text draws nothing. */
    public void setDescription(String description) {
        this.description = description;
        postInvalidate();
    }

    /** A grey column behind each bar up to the top of the chart. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Values are written above the bar top, or else just inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Kept only: this chart selects by tap, never by drag. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** Kept only: this chart cannot be zoomed. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Kept only: this chart cannot be zoomed. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private float px(float dp) {
        return dp * density;
    }

    private String format(float value, float range) {
        return String.format(Locale.getDefault(), range >= 4 ? "%.0f" : "%.1f", value);
    }

    /** Works out the value range and the plot area left after axis labels, legend and description. */
    private void computeArea(BarData d) {
        BarDataSet set = d.getDataSet();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        int lastIndex = d.getXVals().size() - 1;
        for (BarEntry e : set.getYVals()) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            lastIndex = Math.max(lastIndex, e.getXIndex());
        }
        slots = Math.max(1, lastIndex + 1);
        yMin = !Float.isNaN(axisLeft.getAxisMinValue()) ? axisLeft.getAxisMinValue() : Math.min(0, min);
        yMax = Math.max(max, yMin);
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        yMax += (yMax - yMin) * SPACE_TOP;

        float pad = px(8);
        left = pad;
        right = getWidth() - pad;
        top = pad;
        bottom = getHeight() - pad;
        float yLabelWidth = yLabelWidth();
        if (axisLeft.isEnabled()) left += yLabelWidth;
        if (axisRight.isEnabled()) right -= yLabelWidth;
        if (xAxis.isEnabled()) {
            float h = px(xAxis.getTextSize()) + px(4);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= h;
            else top += h;
        }
        if (legend.isEnabled() || !description.isEmpty()) {
            bottom -= Math.max(px(legend.getTextSize()), px(8)) + px(6);
        }
    }

    private float yLabelWidth() {
        paint.setTextSize(px(axisLeft.getTextSize()));
        float range = yMax - yMin;
        return Math.max(paint.measureText(format(yMin, range)), paint.measureText(format(yMax, range))) + px(4);
    }

    private float yPos(float value) {
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BarData d = data;
        if (d == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(px(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeArea(d);
        BarDataSet set = d.getDataSet();
        float slot = (right - left) / slots;
        float range = yMax - yMin;

        paint.setStrokeWidth(px(1));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < slots; i++) {
                float x = left + (i + 0.5f) * slot;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && 0 <= yMax) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, yPos(0), right, yPos(0), paint);
        }

        float base = yPos(Math.max(yMin, Math.min(0, yMax)));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(px(d.getValueTextSize()));
        for (BarEntry e : set.getYVals()) {
            float x0 = left + e.getXIndex() * slot + slot * BAR_SPACE / 2;
            float x1 = x0 + slot * (1 - BAR_SPACE);
            float yTop = yPos(e.getVal());
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(x0, top, x1, bottom, paint);
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x0, Math.min(yTop, base), x1, Math.max(yTop, base), paint);
            if (e.getXIndex() == highlighted && set.isHighlightEnabled()) {
                paint.setColor(Color.argb(120, 0, 0, 0));
                canvas.drawRect(x0, Math.min(yTop, base), x1, Math.max(yTop, base), paint);
            }
            if (d.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                float y = drawValueAboveBar ? yTop - px(3) : yTop + paint.getTextSize() + px(2);
                canvas.drawText(String.format(Locale.getDefault(), "%.2f", e.getVal()), (x0 + x1) / 2, y, paint);
            }
        }

        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(px(xAxis.getTextSize()));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? bottom + px(2) + paint.getTextSize() : top - px(4);
            List<String> labels = d.getXVals();
            for (int i = 0; i < labels.size(); i++) {
                canvas.drawText(labels.get(i), left + (i + 0.5f) * slot, y, paint);
            }
        }
        drawYLabels(canvas, axisLeft, Paint.Align.RIGHT, left - px(4), range);
        drawYLabels(canvas, axisRight, Paint.Align.LEFT, right + px(4), range);

        float footY = getHeight() - px(8);
        if (legend.isEnabled()) {
            float size = px(legend.getTextSize());
            paint.setColor(set.getColor());
            canvas.drawRect(px(8), footY - size, px(8) + size, footY, paint);
            paint.setColor(legend.getTextColor());
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), px(8) + size + px(4), footY, paint);
        }
        if (!description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(px(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - px(8), footY, paint);
        }
    }

    /** Five evenly spaced values from the bottom to the top of the chart. */
    private void drawYLabels(Canvas canvas, YAxis axis, Paint.Align align, float x, float range) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setColor(axis.getTextColor());
        paint.setTextSize(px(axis.getTextSize()));
        paint.setTextAlign(align);
        for (int i = 0; i <= 4; i++) {
            float value = yMin + range * i / 4;
            canvas.drawText(format(value, range), x, yPos(value) + paint.getTextSize() / 3, paint);
        }
    }

    /**
     * A tap (a touch that ends within the touch slop of where it began) selects the bar whose
     * column it hits, or nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    select(entryAt(event.getX(), event.getY()));
                }
                break;
        }
        return true;
    }

    private BarEntry entryAt(float x, float y) {
        BarData d = data;
        if (d == null) {
            return null;
        }
        computeArea(d);
        if (x < left || x >= right || y < top || y > bottom) {
            return null;
        }
        int index = (int) ((x - left) / ((right - left) / slots));
        for (BarEntry e : d.getDataSet().getYVals()) {
            if (e.getXIndex() == index) {
                return e;
            }
        }
        return null;
    }

    private void select(BarEntry e) {
        highlighted = e == null ? -1 : e.getXIndex();
        invalidate();
        if (listener == null) {
            return;
        }
        if (e == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
        }
    }
}
