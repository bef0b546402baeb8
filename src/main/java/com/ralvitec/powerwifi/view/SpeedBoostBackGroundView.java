/*
 * Draws three concentric translucent white rings at the view's centre, with radii and strokes
 * given in dp and scaled by density.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeedBoostBackGroundView extends View {
    private Paint ringPaint;
    private float viewWidth;
    private float viewHeight;
    private float scale;

    public SpeedBoostBackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        scale = getResources().getDisplayMetrics().density;
    }

    @Override protected void onDraw(Canvas canvas) {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // 最外圈的灰色圈

        super.onDraw(canvas);
        // The rings touch: the outer band covers 80–112 dp from the centre, the thin ring lies on
        // 80 dp, and the inner band covers 56–80 dp. At density 2 the outer edge lies 224 px from
        // the centre.
        ringPaint.setStrokeWidth(32 * scale);
        ringPaint.setColor(0x15FFFFFF);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 96 * scale, ringPaint);

        // 中间的白色细圈
        ringPaint.setStrokeWidth(2 * scale);
        ringPaint.setColor(0x60FFFFFF);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 80 * scale, ringPaint);

        // 最里面的实心圈
        ringPaint.setStrokeWidth(24 * scale);
        ringPaint.setColor(0x40FFFFFF);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 68 * scale, ringPaint);
    }

}
