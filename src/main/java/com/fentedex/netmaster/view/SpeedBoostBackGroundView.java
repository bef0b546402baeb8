/*
 * Draws three concentric translucent white rings centred in the view, sized in density-independent
 * units taken from the default display's metrics at construction. One stroke paint is reused, and
 * its width and colour are reset before each ring, so the drawing order decides which ring paints
 * over another where their strokes meet.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class SpeedBoostBackGroundView extends View {
    private Paint paint;
    private float density;
    private float viewHeight;
    private float viewWidth;

    public SpeedBoostBackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read on every draw, so the rings stay centred after any relayout without a
        // measure hook.
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onDraw(canvas);
        // A stroke is centred on its radius, so this ring covers 80 to 112 dp from the centre, and
        // the thin 80 dp ring below sits on its inner edge.
        paint.setStrokeWidth(32 * density);
        paint.setColor(0x15ffffff);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 96 * density, paint);

        paint.setStrokeWidth(2 * density);
        paint.setColor(0x60ffffff);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 80 * density, paint);

        // This ring spans 56 to 80 dp, so it meets the outer ring at the thin 80 dp line.
        paint.setStrokeWidth(24 * density);
        paint.setColor(0x40ffffff);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, 68 * density, paint);
    }

}
