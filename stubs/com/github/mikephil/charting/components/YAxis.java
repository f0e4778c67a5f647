/* Stand-in for the MPAndroidChart class of this name: a value axis beside the bars, not the real library. */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float axisMinValue = Float.NaN;
    private boolean drawZeroLine = true;

    /** The value at the bottom of the chart; unset (NaN), the lower of 0 and the smallest value. */
    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
