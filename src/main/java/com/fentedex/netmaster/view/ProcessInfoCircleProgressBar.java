package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Ring gauge for a usage percentage (0 to 100), filled clockwise from twelve o'clock over a faint
 * track. It uses the type colour up to 50%, yellow up to 80% and red above.
 */
public class ProcessInfoCircleProgressBar extends BaseView {

    private int typeColor = 0xff1f9bf0;
    private float progress = 0;

    public ProcessInfoCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The colour for a percentage: the given type colour below 50, yellow to 80, red above.
     */
    static int colorFor(int typeColor, float percent) {
        if (percent <= 50) {
            return typeColor;
        } else if (percent <= 80) {
            return 0xfff5a623;
        }
        return 0xfff55223;
    }

    public void setTypeColor(int color) {
        typeColor = color;
        invalidate();
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgess(float percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = colorFor(typeColor, progress);
        // The track is the same colour at a fifth of its alpha.
        drawRing(canvas, Math.min(width, height) / 12f, (color & 0x00ffffff) | 0x33000000, color, 360 * progress / 100f);
    }
}
