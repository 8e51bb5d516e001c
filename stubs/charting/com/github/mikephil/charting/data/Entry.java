// Stand-in for MPAndroidChart 2.x, written from the app's calls: one value of a chart.
package com.github.mikephil.charting.data;

/** A value and the index of its label among the chart data's x labels. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
