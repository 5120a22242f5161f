// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves:
// only the members the app calls (the app passes none: setDescription(null)).
package com.github.mikephil.charting.components;

/** The chart's description text; the app sets none. */
public class Description extends ComponentBase {
}
