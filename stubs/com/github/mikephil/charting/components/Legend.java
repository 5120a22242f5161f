// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves:
// only the members the app calls.
package com.github.mikephil.charting.components;

/** The legend: a colour square and the label of each data set, below the chart. */
public class Legend extends ComponentBase {
}
