package com.fentedex.netmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Base for the custom-drawn views: one anti-aliased paint, the screen density and the measured
 * size, refreshed on every measure pass. It can also keep the view redrawing in a loop.
 */
public class BaseView extends View {

    protected Paint paint;
    protected float density;
    protected float width;
    protected float height;

    /**
     * Runs from 0 to 1 once every loop period while a loop runs.
     */
    protected float loopFraction;
    private ValueAnimator loopAnimator;
    private final RectF ringBounds = new RectF();

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * The largest square centred in the view that a ring of the given stroke width fits in, for
     * drawArc.
     */
    protected RectF ringBounds(float stroke) {
        float diameter = Math.min(width, height) - stroke;
        ringBounds.set((width - diameter) / 2, (height - diameter) / 2, (width + diameter) / 2, (height + diameter) / 2);
        return ringBounds;
    }

    /**
     * A ring of the given stroke in trackColor with, over it, an arc of sweepAngle degrees in
     * progressColor running clockwise from twelve o'clock.
     */
    protected void drawRing(Canvas canvas, float stroke, int trackColor, int progressColor, float sweepAngle) {
        RectF bounds = ringBounds(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(trackColor);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, -90, sweepAngle, false, paint);
    }

    /**
     * Redraws the view continuously, loopFraction going from 0 to 1 every period ms. A call while
     * a loop runs does nothing.
     */
    protected void startLoop(long period) {
        if (isLooping()) {
            return;
        }
        loopAnimator = ValueAnimator.ofFloat(0, 1);
        loopAnimator.setDuration(period);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loopFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        loopAnimator.start();
    }

    protected void stopLoop() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
        loopFraction = 0;
        invalidate();
    }

    protected boolean isLooping() {
        return loopAnimator != null && loopAnimator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
    }
}
