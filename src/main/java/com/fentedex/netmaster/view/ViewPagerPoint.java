/*
 * Draws a page indicator with two faint dots at the left and right ends and a slightly smaller
 * white dot that slides between them as setOffset goes from 0 to 1.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ViewPagerPoint extends BaseView {
    private float offset=0;

    public ViewPagerPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * set the offset base on the left to be drawn
     *
     * @param offset between(0 - 1)
     */
    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x40ffffff);
        canvas.drawCircle(height/2.0F, height/2.0F, height / 2.0F, paint);
        canvas.drawCircle(width-height/2.0F, height/2.0F, height / 2.0F, paint);
        paint.setColor(0xffffffff);
        // The white dot's centre moves from height/2 to width - height/2. In a 100 by 20 view,
        // offset 0.5 puts it at 10 + 80 * 0.5 = 50, and its radius 3 px smaller leaves a faint rim
        // at each end.
        canvas.drawCircle(height/2.0F+(width-height)*offset, height/2.0F, height / 2.0F-3.0F, paint);
    }
}
