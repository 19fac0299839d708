// Stands in for MPAndroidChart (not on Maven Central); written from its callers.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) { this.dataSet = dataSet; }

    public BarDataSet getDataSetByIndex(int index) { return dataSet; }

    public float getBarWidth() { return barWidth; }

    public void setBarWidth(float width) { barWidth = width; }
}
