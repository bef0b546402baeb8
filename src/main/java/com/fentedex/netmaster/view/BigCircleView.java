package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Large white ring around the app being boosted. The progress (0 to 1) is the part of the ring
 * drawn opaque, clockwise from twelve o'clock; the rest stays faint.
 */
public class BigCircleView extends BaseView {

    private float progress = 0;

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(canvas, 3 * density, 0x40ffffff, 0xffffffff, 360 * progress);
    }
}
