// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves:
// only the members the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right of the bars). */
public class YAxis extends AxisBase {
}
