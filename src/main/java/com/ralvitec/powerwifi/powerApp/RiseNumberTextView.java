/*
 * TextView that counts an integer up from a start value to a target over a duration, using a
 * ValueAnimator whose update listener writes each value as text. Callers chain withNumber and
 * setDuration and then call start. RiseNumberTextViewUpdateListener clears runningState and calls
 * the optional end listener when the animated fraction reaches 1.
 */
package com.ralvitec.powerwifi.powerApp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RiseNumberTextView extends TextView {

    private int startNumber;
    private int targetNumber;
    /**
     * Package-private so that the update listener can reset it to 0, the ANIM_STOPPED value, when
     * the run completes.
     */
    int runningState = ANIM_STOPPED;
    private static final int ANIM_STOPPED = 0;
    private static final int ANIM_RUNNING = 1;
    private long duration = 1500;
    OnEndFinishListener endListener = null;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public boolean isRunning() {
        return runningState == ANIM_RUNNING;
    }


    /**
     * 开启动画
     */
    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(startNumber, targetNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(new RiseNumberTextViewUpdateListener(this));
        runningState = ANIM_RUNNING;
        animator.start();
    }


    public void start() {
        // A call made while a run is in progress is ignored, so no second animator is started.
        if (!isRunning()) {
            startAnimation();
        }
    }

    public RiseNumberTextView withNumber(int number) {
        this.targetNumber = number;
        // The count always restarts at 0, so withNumber(250) animates from 0 to 250.
        this.startNumber = 0;
        return this;
    }


    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setOnEnd(OnEndFinishListener onEnd) {
        this.endListener = onEnd;
    }

}
