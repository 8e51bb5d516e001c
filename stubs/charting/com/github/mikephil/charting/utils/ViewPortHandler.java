// Stand-in for MPAndroidChart 2.x, written from the app's calls: the drawing area a chart hands its value formatter.
package com.github.mikephil.charting.utils;

/** The app's formatter only receives it; the chart keeps its sizes itself. */
public class ViewPortHandler {
}
