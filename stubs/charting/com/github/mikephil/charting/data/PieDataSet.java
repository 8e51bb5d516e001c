// Stand-in for MPAndroidChart 2.x, written from the app's calls: the slices of a pie chart.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** Entries drawn as slices, coloured in turn from the colours set (grey until some are set). */
public class PieDataSet {

    private final List<Entry> entries;
    private int[] colors = {Color.GRAY};
    private ValueFormatter valueFormatter;

    /** The label names the whole set; a pie labels its slices by their x labels instead. */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The formatter set, or null: the chart then shows the plain number. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
