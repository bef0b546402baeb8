/*
 * Draws a row of vertical bars that rise in height, like a signal meter, centred in the view. The
 * bar area (signalSize) is worked out on the first draw and then kept. Bars whose index is below
 * level get fillColor and the rest get backColor. setState stores the level and requests a redraw;
 * the colour and count setters take effect only on the next draw.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SignalView extends View {
    Paint paint;
    private int backColor;
    private int fillColor;
    private int level;

    private int barCount = 3;
    private float viewWidth;
    private float viewHeight;
    private float signalSize;
    private final float ratio = 1.5f;
    private final float barRatio = 0.8888889f;
    private final float offsetRatio = 1.0f / 3;

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        level = 0;
        backColor = 0xff888888;
        fillColor = Color.GREEN;
        paint = new Paint();
    }

    @Override protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Runs once only, so a later resize or setNUMBER call changes neither signalSize nor the
        // stroke width. Example at 300x100 px: 300/1.5 = 200 exceeds 100, so signalSize = 100*1.5
        // = 150.
        if (signalSize == 0) { // Just do at first time
            if (viewWidth / ratio > viewHeight) {
                signalSize = viewHeight * ratio;
            } else {
                signalSize = viewWidth;
            }

            paint.setStrokeWidth(signalSize / barCount / (1 + barRatio));
        }

        for (int i = 0; i < barCount; i++) {
            if (i < level) {
                paint.setColor(fillColor);
            } else {
                paint.setColor(backColor);
            }
            // Bar i stands at the area's left edge plus half a stroke plus i*signalSize/barCount,
            // and every bar shares a bottom at centre + signalSize/3. With barCount 3 and
            // signalSize 150 the bars are 50 px apart and 33.3, 66.7 and 100 px tall.
            canvas.drawLine(viewWidth / 2 - signalSize / 2 + (signalSize / barCount / (1 + barRatio)) / 2
                    + ((signalSize / barCount) * i),
                viewHeight / 2 + signalSize / 1.5f / 2,
                viewWidth / 2 - signalSize / 2 + (signalSize / barCount / (1 + barRatio)) / 2
                    + ((signalSize / barCount) * i),
                viewHeight / 2 + signalSize / 1.5f / 2
                    - signalSize / 1.5f * offsetRatio
                    - signalSize / 1.5f / (barCount - 1) * (1 - offsetRatio) * i, paint);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setNUMBER(int number) {
        this.barCount = number;
    }

    public void setState(int level) {
        this.level = level;
        invalidate();
    }
}
