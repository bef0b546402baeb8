package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * Ripples spreading from a filled source circle in the middle while the view is attached: three
 * rings, a third of a period apart, grow to the view's edge and fade out every 3 s.
 */
public class WaterWaveView extends BaseView {

    private static final long PERIOD = 3000;
    private static final int RINGS = 3;

    private int waveColor = 0xff80bc20;
    private float sourceRadius;
    private long startTime;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceRadius = 24 * density;
        startTime = SystemClock.uptimeMillis();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    /**
     * radius is in pixels.
     */
    public void setFillWaveSourceShapeRadius(float radius) {
        sourceRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(width, height) / 2;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < RINGS; i++) {
            float phase = ((elapsed + i * PERIOD / RINGS) % PERIOD) / (float) PERIOD;
            float radius = sourceRadius + (maxRadius - sourceRadius) * phase;
            paint.setColor(waveColor);
            paint.setAlpha((int) (0x66 * (1 - phase)));
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        }
        paint.setColor(waveColor);
        canvas.drawCircle(width / 2, height / 2, sourceRadius, paint);
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
