// Stand-in for MPAndroidChart 2.x, written from the app's calls: a chart's legend.
package com.github.mikephil.charting.components;

/** Whether the chart shows its legend; the app turns it off. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
