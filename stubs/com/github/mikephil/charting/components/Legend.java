/* Stand-in for the MPAndroidChart class of this name: the chart's legend (colour box and data set label), not the real library. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
