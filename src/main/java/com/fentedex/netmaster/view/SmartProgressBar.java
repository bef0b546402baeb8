/*
 * Draws progress either as a horizontal rounded bar (style 0) or as an open arc (style 1), with
 * colours, widths, cap and style read from XML attributes by position. initAttributes prepares one
 * shared Paint, and onMeasure derives the arc bounds from the view width. setCurrentProgress
 * clamps the value, computes the ratio, picks the bar or completion colour, notifies the listener
 * and redraws.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

import unnamed.StyleableIds;

public class SmartProgressBar extends View {
    private RectF arcRect;
    private Paint paint;
    private float width;
    private float height;
    private float trackWidth;
    private float progressWidth;
    private int barColor;
    private int trackColor;
    private int completeColor;
    private boolean roundCap;
    private boolean changeColorOnFull;
    /**
     * Angles run clockwise from 3 o'clock, so the arc starts at lower left and sweeps 270°,
     * leaving a 90° gap at the bottom.
     */
    private float startAngle = 135f;
    private float sweepAngle = 270f;
    private int centerX;
    private int centerY;
    private float radius;
    private long maxProgress = 100;
    private long currentProgress = 0;
    private float density;
    /**
     * Stays 0 (fully transparent) until setCurrentProgress or setMaxProgress is first called.
     */
    private int progressColor;
    private int style;
    private float progressRatio;

    public SmartProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Values are read by position in the styleable array, so the indices must follow its
        // attribute order; index 3 is not read, and both widths default to 6 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.SmartProgressBar);

        trackColor = typedArray.getColor(0, context.getResources().getColor(R.color.progress_bg_default_color));

        barColor = typedArray.getColor(1, context.getResources()
                .getColor(R.color.progress_default_color));
        completeColor = typedArray.getColor(2, Color.YELLOW);

        trackWidth = typedArray.getDimension(4, 6f);
        progressWidth = typedArray.getDimension(5, 6f);
        roundCap = typedArray.getBoolean(6, false);
        changeColorOnFull = typedArray.getBoolean(7, false);
        style = typedArray.getInt(8, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Style 0 fills rounded rectangles and style 1 strokes arcs; for any other value onDraw
        // draws nothing.
        switch (style) {
        case 0:
            paint.setStyle(Paint.Style.FILL);
            break;
        case 1:
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(trackWidth);
            break;
        }

        if (roundCap) {
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        centerX = (int) (width / 2);
        centerY = (int) (width / 2);
        // The radius is inset by half the progress stroke so the stroke stays inside the view.
        // Example: width 200 and stroke 6 give radius 97 and bounds 3 to 197.
        radius = (int) (width - progressWidth) / 2;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (style) {
        case 0:
            paint.setColor(trackColor);
            RectF trackRect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(trackRect, height / 4f, height / 4f, paint);
            RectF progressRect;
            // When the filled width is under a tenth of the height, only the middle half of the
            // height is filled. Example: width 300, height 40 and progress 1/100 give 3 px, which
            // is under 4, so the strip runs from y 10 to 30.
            if (width * currentProgress / maxProgress < height / 10f) {
                progressRect = new RectF(0, height / 4f, width * currentProgress / maxProgress, height / 4f * 3f);
            } else
                progressRect = new RectF(0, 0, width * currentProgress / maxProgress, height);
            paint.setColor(progressColor);
            canvas.drawRoundRect(progressRect, height / 4f, height / 4f, paint);
            break;
        case 1:
            paint.setColor(trackColor);
            paint.setStrokeWidth(trackWidth);
            // The track arc is always drawn at the full sweep; the progress arc follows on top at
            // sweep times ratio, for example 270 * 0.5 = 135°.
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);

            paint.setColor(progressColor);
            paint.setStrokeWidth(progressWidth);
            canvas.drawArc(arcRect, startAngle, sweepAngle * progressRatio, false, paint);
            break;
        }

    }

    /**
     * Re-applies the current value so the ratio and colour follow the new maximum.
     */
    public void setMaxProgress(long max) {
        maxProgress = max;
        setCurrentProgress(currentProgress);
    }

    public void setCurrentProgress(long current) {
        // Only values above the maximum are clamped. Example: max 100 and current 150 give 100 and
        // ratio 1.0, which selects completeColor when changeColorOnFull is set.
        if (current > maxProgress) {
            current = maxProgress;
        }
        currentProgress = current;
        progressRatio = (float) current / (float) maxProgress;

        if (changeColorOnFull) {
            if (progressRatio < 1.0) {
                this.progressColor = barColor;
            } else {
                this.progressColor = completeColor;
            }
        } else {
            this.progressColor = barColor;
        }
        if (listener != null)
            listener.getState(progressColor, progressRatio);

        invalidate();
    }

    private StateListener listener;

    /**
     * Called on every progress update with the chosen colour and the completed ratio.
     */
    public interface StateListener {
        /**
         * @param color {@link Color}
         * @param ratio 已完成比例
         */
        void getState(int color, float ratio);
    }
}
