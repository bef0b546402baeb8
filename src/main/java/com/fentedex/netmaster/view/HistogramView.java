package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bar chart of a week's daily traffic. Each bar is labelled with its day of the month, taken from
 * its day offset (days before today). The largest bar reaches the top.
 */
public class HistogramView extends BaseView {

    private final List<Long> values = new ArrayList<>();
    private final List<Integer> dayOffsets = new ArrayList<>();

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * values and dayOffsets are read pairwise; a missing offset leaves its bar unlabelled.
     */
    public void setTrafficData(List<Long> values, List<Integer> dayOffsets) {
        this.values.clear();
        this.dayOffsets.clear();
        if (values != null) this.values.addAll(values);
        if (dayOffsets != null) this.dayOffsets.addAll(dayOffsets);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = values.size();
        if (n == 0) {
            return;
        }
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        float labelHeight = textSize * 1.6f;
        float chartBottom = height - labelHeight;
        long max = 0;
        for (Long v : values) {
            if (v != null && v > max) max = v;
        }
        float slot = width / n;
        float barWidth = slot / 2;
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < n; i++) {
            Long v = values.get(i);
            float barHeight = max == 0 ? 0 : chartBottom * (v == null ? 0 : v) / (float) max;
            float cx = slot * i + slot / 2;
            paint.setColor(0xff80bc20);
            // A day with traffic shows at least a 2dp stub.
            if (v != null && v > 0) {
                barHeight = Math.max(barHeight, 2 * density);
            }
            canvas.drawRect(cx - barWidth / 2, chartBottom - barHeight, cx + barWidth / 2, chartBottom, paint);
            if (i < dayOffsets.size() && dayOffsets.get(i) != null) {
                day.setTimeInMillis(System.currentTimeMillis());
                day.add(Calendar.DAY_OF_MONTH, -dayOffsets.get(i));
                paint.setColor(0xff8791a0);
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, height - textSize * 0.4f, paint);
            }
        }
    }
}
