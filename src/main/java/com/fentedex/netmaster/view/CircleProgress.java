package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Ring progress of a share (0 to 100 percent), filled clockwise from twelve o'clock over a grey
 * track.
 */
public class CircleProgress extends BaseView {

    private float percent = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(canvas, 4 * density, 0xffe6e6e6, 0xff80bc20, 360 * percent / 100f);
    }
}
