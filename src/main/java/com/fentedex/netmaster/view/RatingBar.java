package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Row of five stars. While clickable, a touch or drag sets the rating to the star under the
 * finger, rounded up to the step size, and tells the listener.
 */
public class RatingBar extends BaseView {

    public enum StepSize {
        Half(0.5f), Full(1f);

        final float step;

        StepSize(float step) {
            this.step = step;
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private float star = 0;
    private StepSize stepSize = StepSize.Full;
    private OnRatingChangeListener listener;
    private final Path starPath = new Path();

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given rating without telling the listener. Values are clamped to 0 to 5.
     */
    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || width <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width - event.getX() : event.getX();
            float raw = x / (width / STAR_COUNT);
            // Rounded up to the step, so a touch on the left half of the third star gives 2.5 for
            // Half and 3 for Full.
            float rating = (float) Math.ceil(raw / stepSize.step) * stepSize.step;
            rating = Math.max(stepSize.step, Math.min(STAR_COUNT, rating));
            if (rating != star) {
                star = rating;
                invalidate();
                if (listener != null) {
                    listener.onRatingChange(star);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = width / STAR_COUNT;
        float radius = Math.min(slot, height) / 2 * 0.9f;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = slot * i + slot / 2;
            if (rtl) cx = width - cx;
            buildStar(cx, height / 2, radius);
            paint.setColor(0xffdcdcdc);
            canvas.drawPath(starPath, paint);
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                paint.setColor(0xfffab533);
                canvas.save();
                if (rtl) {
                    canvas.clipRect(cx + radius - 2 * radius * fill, 0, cx + radius, height);
                } else {
                    canvas.clipRect(cx - radius, 0, cx - radius + 2 * radius * fill, height);
                }
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        float inner = radius * 0.45f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? radius : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }
}
