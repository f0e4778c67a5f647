/* Stand-in for the MPAndroidChart class of this name: the x labels and the bar data set a BarChart shows, not the real library. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final BarDataSet dataSet;
    private float valueTextSizeDp = 9f;
    private boolean drawValues = true;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = Collections.unmodifiableList(new ArrayList<>(xVals));
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    /** Sets the value text colour of the data set. */
    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSizeDp = size;
    }

    public float getValueTextSize() {
        return valueTextSizeDp;
    }

    /** Whether each bar's value is written at its top. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
