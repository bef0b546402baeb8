/*
 * Draws a filled disc, a faint larger disc unless hideCircle was called, then a check mark when
 * checked or an X otherwise. Every setter stores its value and invalidates, and onDraw derives all
 * sizes from circleSize, centred in the view.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

public class HookView extends View {
    private Context context;
    private float circleSize;
    private Paint paint;
    private float viewWidth, viewHeight;
    private float density;
    /**
     * Design size in dp; while it is non-zero, as it starts, circleSize comes from it rather than
     * from the view bounds.
     */
    private float designSize = 160;

    private boolean circleHidden = false;
    private boolean checked = true;
    private int circleColor = getResources().getColor(R.color.button_green_color);
    private int hookColor = Color.WHITE;
    private int forkColor = Color.WHITE;
    private int paintWidth;
    private float hookForkScale = 0.4f;

    public HookView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);

    }

    public void hideCircle() {
        circleHidden = true;
        invalidate();
    }

    public void setState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    public void setHookColor(int color) {
        this.hookColor = color;
        invalidate();
    }

    public void setForkColor(int color) {
        this.forkColor = color;
        invalidate();
    }

    public void setPaintWidth(int width) {
        // Takes dp: 3 at density 2 gives 6 px. Zero keeps the default of circleSize / 20.
        paintWidth = (int) (width * density);
        invalidate();
    }

    public void setHookForkSize(float size) {
        this.hookForkScale = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (designSize == 0) {
            if (viewWidth > viewHeight) {
                circleSize = viewHeight - 2 * density;
            } else {
                circleSize = viewWidth - 2 * density;
            }
        } else {
            // With designSize 160 and density 2 this is 158 dp = 316 px, so the disc radius is 316
            // × 7/20 = 110.6 px and the outer disc radius is 158 px, whatever the view size.
            circleSize = (designSize - 2) * density;
        }

        paint.setColor(circleColor);
        paint.setStyle(Style.FILL);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleSize * 7 / 20, paint);

        paint.setStyle(Style.FILL);

        if (!circleHidden) {
            paint.setStrokeWidth(2 * density);
            // White at alpha 0x20 of 0xff, so the larger disc only lightly tints whatever it
            // covers, including the first disc. Its style is FILL, so the stroke width set just
            // before does not shape it.
            paint.setColor(0x20ffffff);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleSize / 2, paint);
        }

        paint.setStyle(Style.STROKE);
        if (paintWidth == 0) {
            // Default stroke width: 15.8 px for the 316 px circle above.
            paint.setStrokeWidth(circleSize / 20);
        } else {
            paint.setStrokeWidth(paintWidth);
        }

        if (checked) {

            paint.setColor(hookColor);
            Path p = new Path();
            // The check runs from 9/80 of circleSize left of centre, down to 7/80 below centre,
            // then up to 6/40 right and 7/80 above. For 316 px these points are (-35.55, 0),
            // (-7.9, 27.65) and (47.4, -27.65) from the centre.
            p.moveTo(viewWidth / 2 - 9 * circleSize / 80,
                    viewHeight / 2);
            p.lineTo(viewWidth / 2 - circleSize / 40,
                    viewHeight / 2 + 7 * circleSize / 80);
            p.lineTo(viewWidth / 2 + 6 * circleSize / 40,
                    viewHeight / 2 - 7 * circleSize / 80);
            canvas.drawPath(p, paint);

        } else {
            // Half the side of the X's square: the disc radius times hookForkScale, 110.6 × 0.4 ≈
            // 44 px by default at density 2.
            float forkWidth = (circleSize * 7 / 20) * hookForkScale;
            paint.setColor(forkColor);
            canvas.drawLine(viewWidth / 2 - forkWidth,
                    viewHeight / 2 - forkWidth, viewWidth / 2
                            + forkWidth, viewHeight / 2 + forkWidth,
                    paint);
            canvas.drawLine(viewWidth / 2 - forkWidth,
                    viewHeight / 2 + forkWidth, viewWidth / 2
                            + forkWidth, viewHeight / 2 - forkWidth,
                    paint);
        }

    }

}
