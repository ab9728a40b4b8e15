/*
 * Stand-in for MPAndroidChart's PieChart (the library is not served by the registries): a View
 * that draws one slice per entry, its sweep proportional to the entry's value, in the data set's
 * colours, with each value written on its slice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas the library's chart writes its no-data
        // text in the view.
        if (data == null) return;

        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();

        float total = 0;
        for (PieEntry e : entries) total += e.getValue();
        if (total <= 0) return;

        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float start = -90;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            if (value <= 0) continue;

            float sweep = 360 * value / total;
            paint.setColor(set.getColor(i));
            // Each slice here is a full wedge, whereas the library's pie chart draws a hole in the
            // centre by default.
            canvas.drawArc(oval, start, sweep, true, paint);

            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(set.getValueTextColor());
            canvas.drawText(String.valueOf((int) value),
                    cx + (float) Math.cos(middle) * radius * 0.6f,
                    cy + (float) Math.sin(middle) * radius * 0.6f,
                    paint);

            start += sweep;
        }
    }
}
