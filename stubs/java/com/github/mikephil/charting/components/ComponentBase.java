// Stand-in for MPAndroidChart 2.x: the base of axes and legend.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
