/*
 * Per-frame callback for RiseNumberTextView's animator: it shows the current integer with an "MB"
 * suffix and, once the fraction reaches 1, marks the view stopped and notifies its end listener.
 */
package com.ralvitec.powerwifi.powerApp;

import android.animation.ValueAnimator;

class RiseNumberTextViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  final   RiseNumberTextView textView;

    RiseNumberTextViewUpdateListener(RiseNumberTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        textView.setText(animation.getAnimatedValue().toString() + "MB");
        if (animation.getAnimatedFraction() >= 1.0f) {
            // 0 is the ANIM_STOPPED value, and resetting to it lets start() launch a new run.
            textView.runningState = 0;
            if (textView.endListener != null) {
                textView.endListener.onEndFinish();
            }
        }
    }
}
