// Stand-in for MPAndroidChart 2.x: the x labels and the data set of a scatter chart.
package com.github.mikephil.charting.data;

public class ScatterData {
    private final String[] xVals;
    private final ScatterDataSet dataSet;

    public ScatterData(String[] xVals, ScatterDataSet dataSet) {
        this.xVals = xVals == null ? new String[0] : xVals;
        this.dataSet = dataSet;
    }

    public String[] getXVals() {
        return xVals;
    }

    public ScatterDataSet getDataSet() {
        return dataSet;
    }
}
