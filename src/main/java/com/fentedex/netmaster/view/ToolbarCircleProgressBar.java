/*
 * Draws a 270-degree gauge arc open at the bottom: a half-transparent full track with an opaque
 * arc over it whose length follows setProgress. Both change colour with load: the normal colour
 * below 60 percent of the maximum, one fixed colour up to 90 percent, and another from there up.
 * onMeasure must run before onDraw, because it builds the bounds and stroke width from the
 * inherited size.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fentedex.netmaster.R;

public class ToolbarCircleProgressBar extends BaseView {

    /**
     * This holds 0 until setProgress first runs, so until then the arcs are drawn black at the
     * alpha set in onDraw.
     */
    private int progressColor;
    private int normalColor = getResources().getColor(R.color.toolbar_icon_green);
    private float diameter;
    private float strokeWidth;
    RectF bounds;
    private float maxProgress = 100f;
    private float sweep = 0;

    public ToolbarCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float loadPercentage) {
        // Progress 50 of 100 gives a 135-degree sweep; values above the maximum sweep past the
        // track's end.
        sweep = 270 * (loadPercentage / maxProgress);
        // With the default maximum of 100 the limits are 60 and 90, and exactly 90 falls in the
        // last band.
        if (loadPercentage < maxProgress * 0.6) {
            progressColor = normalColor;
        } else if (loadPercentage < maxProgress * 0.9) {
            progressColor = 0xfff5a623;
        } else {
            progressColor = 0xfff55223;
        }
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeWidth = width / 12f;
        // The arc uses the shorter side minus one stroke width, so the stroke's outer half stays
        // inside: a 48 by 48 view gets a 4 px stroke and a 44 px diameter.
        diameter = height > width ? width : height;
        diameter -= strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        bounds = new RectF((width - diameter) / 2, (height - diameter) / 2, (width + diameter) / 2, (height + diameter) / 2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(progressColor);
        // setAlpha after setColor changes only the alpha, so the track keeps progressColor's hue
        // at half opacity.
        paint.setAlpha(0x80);
        // The arc starts at 135, the lower-left, and ends at 45, the lower-right, leaving a
        // 90-degree gap at the bottom.
        canvas.drawArc(bounds, 135, 270, false, paint);
        paint.setAlpha(0xff);
        canvas.drawArc(bounds, 135, sweep, false, paint);
    }

}
