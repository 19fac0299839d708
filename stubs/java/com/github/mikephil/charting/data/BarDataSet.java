// Stands in for MPAndroidChart (not on Maven Central); written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> values;
    private final String label;
    private int color = 0xFF8CEAFF;

    public BarDataSet(List<BarEntry> values, String label) { this.values = values; this.label = label; }

    public List<BarEntry> getValues() { return values; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }
}
