/*
 * Draws a round status badge: a filled inner disc, an optional translucent outer disc, and either
 * a check mark or a cross on top. The size comes from the view bounds unless sizeDp is non-zero,
 * and all the mark geometry scales with the inner disc. The setters only store a value and call
 * invalidate, and onDraw recomputes every size on each pass.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

import unnamed.StyleableIds;

public class HookView extends View {

    private Context context;

    private Paint paint;
    private float viewWidth;
    private int strokeWidth;
    private float density;

    private float viewHeight;
    private boolean circleHidden = false;
    private boolean checked = true;
    private float sizeDp = 0f;
    private float circleDiameter;
    private float hookForkSize=0.4f;

    private float innerCircleRatio =0.7f;

    public void setHookForkSize(float hookForkSize) {
        this.hookForkSize = hookForkSize;
        invalidate();
    }

    /**
     * Field initialisers run inside the constructor after super returns, so getResources is
     * already available here.
     */
    private int circleColor = getResources().getColor(R.color.button_green_color);
    /**
     * -1 as an ARGB int is opaque white, so the mark and the cross default to white.
     */
    private int hookColor = -1;
    private int forkColor = -1;

    public void setForkColor(int forkColor) {
        this.forkColor = forkColor;
        invalidate();
    }

    public HookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The density converts dp to pixels for the 2 dp margin, the ring and setPaintWidth.
        density = outMetrics.density;

        // Attributes are read by index: 0 hides the circle, 1 gives the inner ratio (default 0.7),
        // and 2 gives the checked state (default true).
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.HookView);
        circleHidden = a.getBoolean(0, false);
        innerCircleRatio = a.getFloat(1, 0.7f);
        checked = a.getBoolean(2, true);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void hideCircle() {
        circleHidden = true;
        invalidate();
    }

    public void setState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Values outside 0 to 1 are ignored, and no redraw happens.
     */
    public void setInnerCircleRatio(float innerCircleRatio) {
        if (innerCircleRatio>=0&&innerCircleRatio<=1) {
            this.innerCircleRatio = innerCircleRatio;
            invalidate();
        }
    }


    public void setHookColor(int hookColor) {
        this.hookColor = hookColor;
        invalidate();
    }

    /**
     * Takes dp; for example, 3 at density 2 gives 6 px. Zero brings back the automatic width of
     * diameter / 20.
     */
    public void setPaintWidth(int paintWidth) {
        this.strokeWidth = (int) (paintWidth * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter fits the shorter side minus 2 dp. For example, a 100×80 px view at density
        // 2 gives 80 − 4 = 76 px.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (sizeDp == 0f) {
            if (viewWidth > viewHeight) {
                circleDiameter = viewHeight - density * 2;
            } else {
                circleDiameter = viewWidth - density * 2;
            }
        } else {
            circleDiameter = (sizeDp - 2) * density;
        }
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
        // Inner radius = ratio × diameter / 2, for example 0.7 × 76 / 2 = 26.6 px.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerCircleRatio*circleDiameter/2, paint);
        paint.setStyle(Paint.Style.FILL);
        if (!circleHidden) {
            paint.setStrokeWidth(density * 2);
            // Still in FILL style, so this draws a translucent white disc across the full
            // diameter, over the inner disc.
            paint.setColor(0x20ffffff);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleDiameter / 2, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        // The default mark width is diameter / 20, for example 76 / 20 = 3.8 px.
        if (strokeWidth == 0) {
            paint.setStrokeWidth(circleDiameter / 20);
        } else {
            paint.setStrokeWidth(strokeWidth);
        }
        if (checked) {
            paint.setColor(hookColor);
            Path path = new Path();
            // The points are offsets from the centre with d = ratio × diameter: (−9d/56, 0),
            // (−d/28, d/8) and (3d/14, −d/8). With d = 53.2 the start is about 8.55 px left of
            // centre.
            path.moveTo(viewWidth / 2 - 9*innerCircleRatio*circleDiameter / 56, (viewHeight / 2));
            path.lineTo(viewWidth / 2 - innerCircleRatio*circleDiameter / 28, viewHeight / 2 + innerCircleRatio*circleDiameter / 8);
            path.lineTo(viewWidth / 2 + 3*innerCircleRatio*circleDiameter / 14, (viewHeight / 2 - innerCircleRatio*circleDiameter / 8));
            // draw the check mark as a two-segment open path
            canvas.drawPath(path, paint);
        }else {
            // Cross half-size = inner radius × hookForkSize, for example 26.6 × 0.4 = 10.64 px, so
            // each diagonal spans twice that on both axes.
            float forkSize = innerCircleRatio * circleDiameter / 2 * hookForkSize;
            paint.setColor(forkColor);
            canvas.drawLine(viewWidth / 2 - forkSize, viewHeight / 2 - forkSize, viewWidth / 2 + forkSize, viewHeight / 2 + forkSize, paint);
            canvas.drawLine(viewWidth / 2 - forkSize, viewHeight / 2 + forkSize, viewWidth / 2 + forkSize, viewHeight / 2 - forkSize, paint);
        }
    }
}
