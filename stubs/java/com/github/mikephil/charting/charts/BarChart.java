// Stands in for MPAndroidChart (not on Maven Central); written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private BarData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private boolean mScaleEnabled = true, mTouchEnabled = true;
    private String mNoDataText = "No chart data available.";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNoDataTextColor = 0xFFF7BD33;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(BarData data) { mData = data; invalidate(); }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /**
     * This and setTouchEnabled are stored but never read, unlike MPAndroidChart, where they switch
     * zoom and touch handling.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setNoDataText(String text) { mNoDataText = text; invalidate(); }

    public void setNoDataTextColor(int color) { mNoDataTextColor = color; invalidate(); }

    /**
     * Draws only the first data set as bars scaled to its maximum, never the description, legend
     * or axes, unlike MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        List<BarEntry> entries = mData == null ? null : mData.getDataSetByIndex(0).getValues();
        if (entries == null || entries.isEmpty()) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getY());
        float slot = getWidth() / (float) entries.size();
        float half = slot * mData.getBarWidth() / 2;
        mPaint.setColor(mData.getDataSetByIndex(0).getColor());
        for (int i = 0; i < entries.size(); i++) {
            float top = max <= 0 ? getHeight() : getHeight() * (1 - entries.get(i).getY() / max);
            float mid = slot * i + slot / 2;
            canvas.drawRect(mid - half, top, mid + half, getHeight(), mPaint);
        }
    }
}
