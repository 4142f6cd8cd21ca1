// Stand-in for MPAndroidChart 2.x: the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    /**
     * Unlike MPAndroidChart, no BOTH_SIDED, TOP_INSIDE or BOTTOM_INSIDE here.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
