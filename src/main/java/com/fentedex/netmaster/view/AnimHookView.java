package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

/**
 * HookView that pops in: readyAnim hides it, startAnimation grows it from nothing to full size
 * with a slight overshoot over 600 ms and then tells the listener.
 */
public class AnimHookView extends HookView {

    public interface HookAnimListener {
        void onHookAnimEnd();
    }

    private HookAnimListener listener;

    public AnimHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimHookListener(HookAnimListener listener) {
        this.listener = listener;
    }

    public void readyAnim() {
        animate().cancel();
        setScaleX(0f);
        setScaleY(0f);
        setAlpha(0f);
    }

    public void startAnimation() {
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(600)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        if (!cancelled && listener != null) {
                            listener.onHookAnimEnd();
                        }
                    }
                }).start();
    }
}
