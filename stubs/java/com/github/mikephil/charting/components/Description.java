// Stands in for MPAndroidChart (not on Maven Central); written from its callers.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
