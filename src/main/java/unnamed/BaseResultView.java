package unnamed;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

public abstract class BaseResultView {
    public final int distance;
    /**
     * How far the result body scrolls up when the ad slides in; the page makes room for it.
     */
    public int adScrollY = 0;
    public boolean offsetForMinHeight = false;
    public boolean animRunning = false;
    public boolean animFinished = false;
    public boolean cardsEnabled = false;
    SaveResultAnimController waitAnim;
    protected SaveResultListener saveResultListener;
    final Context context;

    public BaseResultView(Context context) {
        this.context = context;
        // calculateDisTance runs inside this constructor, before any subclass field is assigned.
        // Implementations may rely only on context.
        this.distance = calculateDisTance();
    }

    protected abstract int calculateDisTance();

    public interface SaveResultListener {
        void onAnimEnd();
    }

    public boolean isAnimRunning() {
        return animRunning;
    }

    public boolean isAnimRunned() {
        return animFinished;
    }

    public void setSaveResultListener(SaveResultListener saveResultListener) {
        this.saveResultListener = saveResultListener;
    }

    public abstract void startAdAnimation();

    public void startWaitAnim() {
        if (waitAnim != null)
            waitAnim.startWaitAnim();
    }

    public boolean isWaitAnimRunning() {
        // False when the subclass never created a wait controller.
        return waitAnim != null ? waitAnim.animRunning : false;
    }

    public abstract int getResultHeadHeight();

    /**
     * Slides adLayout up by offset over 800 ms while fadeView (may be null) fades in from 0.3,
     * then marks the animation finished and tells the listener. Runs once per view.
     */
    protected void slideAdLayout(final View adLayout, final int offset, final View fadeView) {
        if (animRunning || animFinished) {
            return;
        }
        animRunning = true;
        final float startY = adLayout.getY();
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(800);
        animator.setObjectValues(new Object());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                adLayout.setY(startY - offset * fraction);
                if (fadeView != null) {
                    fadeView.setAlpha(0.3f + 0.7f * fraction);
                }
                // As in the other result views, the end is the frame with fraction exactly 1.
                if (fraction == 1) {
                    animRunning = false;
                    animFinished = true;
                    onAdSlideEnd();
                    if (saveResultListener != null) {
                        saveResultListener.onAnimEnd();
                    }
                }
                return null;
            }
        });
        animator.start();
    }

    /**
     * Called when slideAdLayout has finished, before the listener.
     */
    protected void onAdSlideEnd() {
    }
}
