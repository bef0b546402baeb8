/*
 * Draws one ring stroked with a sweep gradient that goes from transparent to opaque white around
 * the circle. It spins the whole view with an endless one-second linear animation, so the bright
 * end chases the faded tail. The gradient and stroke width are rebuilt on each measure from the
 * inherited width, height, density and paint. start must be called for rotation to begin, and stop
 * cancels it.
 */
package com.fentedex.netmaster.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class SpeedBoostCleanRote extends BaseView {

    private Shader shader;
    private ValueAnimator animator;

    public SpeedBoostCleanRote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With null positions the five colours are spaced evenly around the sweep from the 3
        // o'clock direction. The first quarter turn is fully transparent, and opacity then climbs
        // to full white at the end of the turn.
        shader = new SweepGradient(width / 2.0F, height / 2.0F, new int[]{0x00ffffff, 0x00ffffff, 0x40ffffff, 0x80ffffff, 0xffffffff}, null);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.STROKE);
        // For example, a view 400 px wide gets a 10 px stroke.
        paint.setStrokeWidth(width / 40.0F);

        invalidate();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void start() {
        // Each call creates a fresh animator and replaces the reference, so stop reaches only the
        // most recent one.
        animator = new ValueAnimator();
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        // The animated value is a placeholder, and the evaluator below serves only as a per-frame
        // callback.
        animator.setObjectValues("");
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // This rotates the whole view about its pivot, which is the centre by default;
                // fraction 0.25 gives 90 degrees.
                setRotation(360 * fraction);
                return null;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is fixed at 62 dp whatever the view size, while the stroke width scales with
        // width.
        canvas.drawCircle(width / 2.0F, height / 2.0F, 62 * density, paint);
    }

}
