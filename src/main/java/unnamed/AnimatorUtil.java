package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/**
 * Animators driven by an evaluator: the evaluator gets the progress from 0 to 1 on every frame
 * and moves the views itself.
 */
public class AnimatorUtil {

    /**
     * Told once the animator has run to its end (not when cancelled).
     */
    public interface AnimatorEndListener {
        void onAnimatorEnd();
    }

    /**
     * Not started; the caller starts it.
     */
    public static ValueAnimator newValueAnimator(long duration, TypeEvaluator evaluator) {
        return newValueAnimator(duration, evaluator, null);
    }

    @SuppressWarnings("unchecked")
    public static ValueAnimator newValueAnimator(long duration, TypeEvaluator evaluator, final AnimatorEndListener endListener) {
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, 0f, 1f);
        animator.setDuration(duration);
        if (endListener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        endListener.onAnimatorEnd();
                    }
                }
            });
        }
        return animator;
    }
}
