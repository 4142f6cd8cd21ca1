// Stand-in for MPAndroidChart 2.x: the points of a scatter chart with their look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.ArrayList;
import java.util.List;

public class ScatterDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.CIRCLE;
    private float shapeSizeDp = 15f;
    private boolean drawValues = true;
    private float valueTextSizeDp = 17f;

    public ScatterDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public void setScatterShapeSize(float sizeDp) {
        // Kept in dp; MPAndroidChart converts the size to pixels when it is set.
        this.shapeSizeDp = sizeDp;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueTextSize(float sizeDp) {
        // Kept in dp; MPAndroidChart converts the text size to pixels when it is set.
        this.valueTextSizeDp = sizeDp;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public float getShapeSizeDp() {
        return shapeSizeDp;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public float getValueTextSizeDp() {
        return valueTextSizeDp;
    }
}
