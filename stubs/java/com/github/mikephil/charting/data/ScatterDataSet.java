// Stand-in for MPAndroidChart 2.x: the points of a scatter chart with their look (c = setColor, a(ScatterShape) = setScatterShape, b = setScatterShapeSize, a(boolean) = setDrawValues, a(float) = setValueTextSize).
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

    public void c(int color) {
        this.color = color;
    }

    public void a(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public void b(float sizeDp) {
        this.shapeSizeDp = sizeDp;
    }

    public void a(boolean enabled) {
        this.drawValues = enabled;
    }

    public void a(float sizeDp) {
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
