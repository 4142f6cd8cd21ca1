// Stand-in for MPAndroidChart 2.x: ValueFormatter under its obfuscated name (a = getFormattedValue).
package com.github.mikephil.charting.h;

public interface i {
    String a(float value);
}
