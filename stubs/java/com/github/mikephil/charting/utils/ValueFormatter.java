// Stand-in for MPAndroidChart 2.x: ValueFormatter, the text of a value on an axis.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
