// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves:
// only the members the app calls, plus the getters BarChart draws from.
package com.github.mikephil.charting.components;

/** The horizontal axis; BarChart draws its labels below the bars. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * This stub starts at BOTTOM, unlike MPAndroidChart's XAxis, which starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
