// Stand-in for MPAndroidChart 2.x: a y axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends ComponentBase {
    private boolean inverted;
    private float customMin = Float.NaN;
    private float customMax = Float.NaN;
    private int labelCount = 6;
    private boolean startAtZero = true;
    private ValueFormatter formatter;

    public void setInverted(boolean enabled) {
        this.inverted = enabled;
    }

    public void setAxisMinValue(float min) {
        this.customMin = min;
    }

    public void setLabelCount(int count) {
        // Clamped only from below; MPAndroidChart 2.x also caps the count at 25.
        this.labelCount = Math.max(2, count);
    }

    public void setAxisMaxValue(float max) {
        this.customMax = max;
    }

    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean isInverted() {
        return inverted;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** The axis minimum for data whose smallest value is dataMin. */
    public float getAxisMin(float dataMin) {
        if (!Float.isNaN(customMin)) {
            return customMin;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** The axis maximum for data whose largest value is dataMax. */
    public float getAxisMax(float dataMax) {
        // Returns the data maximum unpadded; MPAndroidChart adds a default top space to the range.
        return Float.isNaN(customMax) ? dataMax : customMax;
    }

    public String getFormattedLabel(float value) {
        if (formatter != null) {
            return formatter.getFormattedValue(value);
        }
        return new DecimalFormat("#0.#").format(value);
    }
}
