// Stands in for MPAndroidChart (not on Maven Central); written from its callers.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = 0xFF000000;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public void setTextColor(int color) { mTextColor = color; }
}
