/*
 * Draws a horizontal bar: a background rectangle covering the whole view, overlaid from the left
 * edge by a second rectangle whose width is the current progress's share of the maximum. The two
 * colors are read from XML attributes once, in the constructor. setProgress stores the value and
 * requests a redraw, and onDraw converts it to pixels each time it runs.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.netmaster.R;

public class BatteryProgressBar extends View {

    private float maxProgress = 10000;
    private float progress = 500;
    private float currentProgress = 0;
    private boolean enabled = true;
    private final int backgroundColor;
    private final int progressColor;

    public BatteryProgressBar(Context context, AttributeSet set) {
        super(context, set);
        // Indices 0 and 1 follow the order of the R.styleable.BatteryProgressBar array. Each
        // color falls back to its default resource.
        TypedArray a = getContext().obtainStyledAttributes(set, R.styleable.BatteryProgressBar);
        backgroundColor = a.getColor(0, getResources().getColor(R.color.progress_bg_default_color));
        progressColor = a.getColor(1, getResources().getColor(R.color.progress_default_color));
        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = this.getWidth();
        float h = this.getHeight();

        RectF rectBgd = new RectF(0, 0, w, h);
        Paint bgdPaint = new Paint();
        bgdPaint.setColor(backgroundColor);
        canvas.drawRect(rectBgd, bgdPaint);

        // Width scales linearly with progress: a 300 px wide view with currentProgress 2500 and
        // maxProgress 10000 gives a 75 px bar. Nothing clamps the value, so progress above the
        // maximum makes the rectangle wider than the view.
        float progressWidth = w * currentProgress / maxProgress;

        RectF rectProgress = new RectF(0, 0, progressWidth, h);
        Paint progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        canvas.drawRect(rectProgress, progressPaint);
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * Only stores the value. The bar reflects it on the next redraw, such as the one setProgress
     * requests.
     */
    public void setMaxProgress(float max) {
        this.maxProgress = max;
    }

    /**
     * invalidate schedules onDraw, which reads currentProgress. As with any invalidate call, this
     * runs on the UI thread.
     */
    public void setProgress(float progress) {
        this.currentProgress = progress;
        this.invalidate();
    }

    /**
     * Returns the same field as getCurrentProgress.
     */
    public float getProgress() {
        return currentProgress;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }
}
