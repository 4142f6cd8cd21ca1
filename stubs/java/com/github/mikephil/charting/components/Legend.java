// Stand-in for MPAndroidChart 2.x: the legend below the chart (a colour mark and the data set's label).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
