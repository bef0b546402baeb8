/*
 * Draws a square box centred in the view with three horizontal strokes over it, the last one half
 * as long. Two paints set up by ColorUtils.setColor from the integer state give their look, and
 * setState reapplies them and repaints.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvitec.powerwifi.utils.ColorUtils;

public class InfoIconView extends View {
    private int state = 0;
    private float viewWidth, viewHeight;
    private float density;
    private Paint boxPaint, strokePaint;
    float iconSize;

    public InfoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        boxPaint = new Paint();
        strokePaint = new Paint();
        ColorUtils.setColor(state, boxPaint, strokePaint);
    }

    public void setState(int state) {
        this.state = state;
        ColorUtils.setColor(state, boxPaint, strokePaint);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // iconSize is the shorter side in dp, and every use multiplies it back by density, so the
        // sizes below follow the shorter side in pixels. A 100 × 80 px view at density 2 gives
        // iconSize 40, i.e. 80 px, and an 8 px stroke.
        if (viewWidth > viewHeight) {
            iconSize = viewHeight / density;
        } else {
            iconSize = viewWidth / density;
        }

        strokePaint.setStrokeWidth(iconSize * density / 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The box spans 9/10 of the shorter side around the centre: 72 px for an 80 px side,
        // leaving 4 px on each side.
        canvas.drawRect(viewWidth / 2 - iconSize * density / 20 * 9,
                viewHeight / 2 - iconSize * density / 20 * 9, viewWidth / 2
                        + iconSize * density / 20 * 9, viewHeight / 2 + iconSize
                        * density / 20 * 9, boxPaint);

        // The strokes sit at 1/4, 1/2 and 3/4 of the shorter side measured from the top, not from
        // the vertical centre. They run from a quarter of it left of centre to a quarter right,
        // and the third stops at the centre. With 80 px that is y 20, 40 and 60, from centre-20 to
        // centre+20.
        canvas.drawLine(viewWidth / 2 - iconSize * density / 4, iconSize
                        * density / 2 - iconSize * density / 4, viewWidth / 2
                        + iconSize * density / 4, iconSize * density / 2 - iconSize
                        * density / 4,
                strokePaint);
        canvas.drawLine(viewWidth / 2 - iconSize * density / 4, iconSize
                        * density / 2, viewWidth / 2 + iconSize * density / 4, iconSize
                        * density / 2,
                strokePaint);
        canvas.drawLine(viewWidth / 2 - iconSize * density / 4, iconSize
                        * density / 4 + iconSize * density / 2, viewWidth / 2, iconSize * density / 4
                        + iconSize * density / 2,
                strokePaint);
    }
}
