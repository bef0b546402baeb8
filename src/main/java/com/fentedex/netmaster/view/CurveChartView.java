package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooth curve of one value per day, left to right, scaled so the largest value reaches the top
 * padding. The area under the curve is filled faintly.
 */
public class CurveChartView extends BaseView {

    private final List<Long> values = new ArrayList<>();
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    public CurveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The list is copied, so later changes to it don't show.
     */
    public void setData(List<Long> data) {
        values.clear();
        if (data != null) {
            values.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 6 * density;
        float bottom = height - pad;
        float top = pad;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setColor(0x40ffffff);
        canvas.drawLine(0, bottom, width, bottom, paint);
        if (values.isEmpty()) {
            return;
        }
        long max = 0;
        for (Long v : values) {
            if (v != null && v > max) max = v;
        }
        int n = values.size();
        float step = n > 1 ? (width - 2 * pad) / (n - 1) : 0;
        linePath.reset();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < n; i++) {
            Long v = values.get(i);
            float x = pad + step * i;
            float y = max == 0 ? bottom : bottom - (bottom - top) * (v == null ? 0 : v) / (float) max;
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                // Control points halfway between the two days give a smooth curve through every
                // point.
                float midX = (prevX + x) / 2;
                linePath.cubicTo(midX, prevY, midX, y, x, y);
            }
            prevX = x;
            prevY = y;
        }
        fillPath.set(linePath);
        fillPath.lineTo(prevX, bottom);
        fillPath.lineTo(pad, bottom);
        fillPath.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33ffffff);
        canvas.drawPath(fillPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xffffffff);
        canvas.drawPath(linePath, paint);
    }
}
