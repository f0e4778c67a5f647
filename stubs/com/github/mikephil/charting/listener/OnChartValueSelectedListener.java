/* Stand-in for the MPAndroidChart interface of this name: told which bar a tap selected, not the real library. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /** A tap that hit no bar. */
    void onNothingSelected();
}
