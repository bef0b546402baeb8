package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Touch ripple of the permission guide: at progress 0 a small filled dot, growing into a ring that
 * fades out as progress reaches 1.
 */
public class AuthorWaveView extends BaseView {

    private float progress = 0;

    public AuthorWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    /**
     * progress runs from 0 to 1 and is clamped to that range.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(width, height) / 2;
        float dotRadius = maxRadius / 4;
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0x80);
        canvas.drawCircle(width / 2, height / 2, dotRadius, paint);

        float stroke = 2 * density;
        float radius = dotRadius + (maxRadius - dotRadius - stroke / 2) * progress;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setAlpha((int) (0xff * (1 - progress)));
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }
}
