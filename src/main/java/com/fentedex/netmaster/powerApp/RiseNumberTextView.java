/*
 * Animates the view's number from a start value to a target, either as whole numbers followed by a
 * literal "MB" or as formatted floats followed by a unit. start() picks the int or float path from
 * useFloatAnimation and does nothing while state is RUNING. Each animator's update listener writes
 * the text. When the animated fraction reaches 1, that listener resets state to STOPED and calls
 * the end listener. On the float path, setting repeat chains a second tail animation after the
 * first. withNumber and setDuration return the view so they can be chained before start().
 */
package com.fentedex.netmaster.powerApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;

import com.fentedex.netmaster.view.CustomTextView;

public class RiseNumberTextView extends CustomTextView {

    private final static int RUNING = 1;
    private final static int STOPED = 0;

    /**
     * Guards start(): it is set to RUNING before an animation begins and back to STOPED by the
     * update listener on the final frame, so calling start() while one is running does nothing.
     */
    private int state = STOPED;

    /**
     * Animation length in milliseconds. The float path halves this field itself before the tail
     * animation, so the halved value stays for later runs; for example, 1500 becomes 750.
     */
    private long duration = 1500;
    private OnEndFinishListener endListener = null;

    // int
    private int startNumber;
    private int targetNumber;

    // float
    private float startValue;
    private float endValue;
    private float tailStartValue;
    private float tailEndValue;
    /**
     * Suffix for the first float animation; tailUnit is the suffix for the chained tail animation.
     */
    private String unit = "M";
    private String tailUnit;
    private boolean repeat;
    private boolean useFloatAnimation = false;
    /**
     * Float text keeps one decimal; for example, 12.56 with unit "M" shows as "12.6M".
     */
    private String format = "%.1f";

    public boolean isRunning() {
        return state == RUNING;
    }

    public interface OnEndFinishListener {
        public void onEndFinish();
    }

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void animateInt() {
        ValueAnimator animator = ValueAnimator.ofInt(startNumber, targetNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer here, so toString gives plain digits; for
                // example, 42 shows as "42MB" no matter what unit holds.
                RiseNumberTextView.this.setText(animation.getAnimatedValue()
                        .toString() + "MB");
                // The last frame is detected by fraction 1, so state is released and the end
                // listener is called only once the animation reaches its end.
                if (animation.getAnimatedFraction() >= 1) {
                    state = STOPED;
                    if (endListener != null) {
                        endListener.onEndFinish();
                    }
                }
            }

        });
        animator.start();
    }

    private void animateFloatRepeating() {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Float is passed through toString and parseFloat, formatted with
                // format, and then followed by unit.
                RiseNumberTextView.this.setText(String.format(format, Float.parseFloat(animation.getAnimatedValue()
                        .toString())) + unit);
                if (animation.getAnimatedFraction() >= 1) {
                    state = STOPED;
                    if (endListener != null) {
                        endListener.onEndFinish();
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With repeat set, the tail animation starts once the main one ends, after
                // duration is halved; for example, 1500 ms becomes a 750 ms tail.
                if (repeat) {
                    duration = duration / 2;
                    animateFloatTail();
                }
            }
        });
        animator.start();
    }

    private void animateFloatTail() {
        ValueAnimator animator = ValueAnimator.ofFloat(tailStartValue, tailEndValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RiseNumberTextView.this.setText(String.format(format, Float.parseFloat(animation.getAnimatedValue()
                        .toString())) + tailUnit);
                if (animation.getAnimatedFraction() >= 1) {
                    state = STOPED;
                    if (endListener != null) {
                        endListener.onEndFinish();
                    }
                }
            }

        });
        animator.start();
    }

    public void start() {
        if (useFloatAnimation) {
            if (!isRunning()) {
                state = RUNING;
                animateFloatRepeating();
            }
        } else {
            if (!isRunning()) {
                state = RUNING;
                animateInt();
            }
        }
    }

    public RiseNumberTextView withNumber(int number) {
        this.targetNumber = number;
        // Any nonzero number divided by itself is 1, so the count rises from 1 (for example, 1 to
        // 250). Zero both starts and ends at 0, and this also avoids dividing by zero.
        this.startNumber = number == 0 ? 0 : number / number;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setOnEnd(OnEndFinishListener listener) {
        this.endListener = listener;
    }
}
