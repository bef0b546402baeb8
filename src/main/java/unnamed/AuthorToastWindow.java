/*
 * Shows a floating tutorial panel through the WindowManager and plays a looping finger animation
 * inside it. show waits 500 ms, attaches the view at the bottom right and calls nextAnimationStep.
 * That starts seven timed steps, each begun from the previous step's end listener; the last step
 * calls nextAnimationStep again. All steps share the one animator field, so cancelling it stops
 * whichever step is running. Buttons switch between a big and a small layout or dismiss the panel,
 * and on the third loop the panel shrinks to the small layout by itself.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.AuthorWaveView;

public class AuthorToastWindow implements View.OnClickListener {

    /**
     * Used for addView and removeView; obtained from the application context, while the screen
     * size in the constructor is read through the activity's own WindowManager.
     */
    private WindowManager windowManager;
    private View rootView;

    private View bigLayout;
    private View smallLayout;
    private View animationLayout;
    private TextView nmTitle1;
    private TextView nmTitle2;

    private View fingerView;
    private View myItemView;
    private View listView;
    private View itemInside;
    private View checkView;
    private AuthorWaveView waveView;

    /**
     * Holds the running step's animator; each step overwrites it, so only the latest step can be
     * cancelled.
     */
    private ValueAnimator animator;

    /**
     * Counts calls to nextAnimationStep; only the value 3 triggers the automatic switch to the
     * small layout.
     */
    private int loopCount;

    /**
     * Kept so dismiss can drop a show that is still waiting out its 500 ms delay.
     */
    private Handler showHandler;

    public AuthorToastWindow(Activity activity) {
        Context context = activity.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the view becomes the root of its own window rather
        // than joining the activity's hierarchy.
        rootView = inflater.inflate(R.layout.toast_author_window, null);

        rootView.findViewById(R.id.to_big).setOnClickListener(this);
        rootView.findViewById(R.id.to_small).setOnClickListener(this);
        rootView.findViewById(R.id.to_dismiss).setOnClickListener(this);

        bigLayout = rootView.findViewById(R.id.big_layout);
        smallLayout = rootView.findViewById(R.id.small_layout);
        animationLayout = rootView.findViewById(R.id.animation_layout);
        nmTitle1 = (TextView) rootView.findViewById(R.id.nm_title1);
        nmTitle2 = (TextView) rootView.findViewById(R.id.nm_title2);
        fingerView = rootView.findViewById(R.id.iv_finger);
        myItemView = rootView.findViewById(R.id.my_item);
        listView = rootView.findViewById(R.id.list);
        itemInside = rootView.findViewById(R.id.item_inside);
        checkView = rootView.findViewById(R.id.check);
        waveView = (AuthorWaveView) rootView.findViewById(R.id.author_wave_view);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        ViewGroup.LayoutParams layoutparams = bigLayout
                .getLayoutParams();
        // The big layout is as wide as the screen minus 32 dp; at 1080 px and density 3 that is
        // 1080 - 96 = 984 px.
        layoutparams.width = (int) (outMetrics.widthPixels - outMetrics.density * 32);
        bigLayout.setLayoutParams(layoutparams);
    }

    public void show() {
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, and the delayed task then runs there too.
        showHandler = new Handler();
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from addView or the first step is swallowed, leaving the panel
                // unshown.
                try {
                    windowManager.addView(rootView, createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity
                            .BOTTOM));
                    nextAnimationStep();
                } catch (Exception e) {
                }
            }
        }, 500);

    }

    public void dismiss() {
        if (showHandler != null) {
            // Clears a pending show, otherwise it could still add the view after this dismissal.
            showHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (animator != null) {
                // Listeners are detached before cancel because an Android ValueAnimator also
                // reports end on cancel, which would start the next step.
                animator.removeAllListeners();
                animator.cancel();
            }
            // removeView throws when the view is not attached, for example when dismiss comes
            // before the delayed show; the reset below is then skipped. Otherwise the big layout
            // is restored so a later show starts expanded.
            windowManager.removeView(rootView);
            bigLayout.setVisibility(View.VISIBLE);
            smallLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds window params with the given width, wrapped height, the window type from AppUtils and
     * the given gravity. FLAG_NOT_FOCUSABLE keeps key input going to the window behind, and
     * FLAG_WATCH_OUTSIDE_TOUCH asks for touches outside to be reported. The translucent status
     * flag only exists from KitKat on, hence the version split.
     */
    private WindowManager.LayoutParams createLayoutParams(int width, int gravity) {
        int type = AppUtils.getWindowType();
        WindowManager.LayoutParams lp;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            lp = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    PixelFormat.TRANSLUCENT);
        } else {
            lp = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        lp.gravity = gravity;
        return lp;
    }

    /**
     * Both layouts carry a title, so both get the same text and it stays correct after switching.
     */
    public void setNMtitle(int resId) {
        nmTitle1.setText(resId);
        nmTitle2.setText(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_small:
                switchLayout(false);
                break;
            case R.id.to_big:
                switchLayout(true);
                break;
            case R.id.to_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * Starts one loop: stops the current step without letting its end listener chain on, bumps
     * loopCount, undoes what the last loop changed and begins with the finger moving up. On the
     * third call the panel collapses to the small layout, and the new loop still starts behind it.
     */
    private void nextAnimationStep() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        loopCount++;
        if (loopCount == 3) {
            switchLayout(false);
        }
        resetViews();
        animateFingerUp();
    }

    /**
     * Expanding sets loopCount to 30, so after nextAnimationStep raises it to 31 it never equals 3
     * again and the panel does not shrink by itself a second time. Collapsing only stops the
     * current step, so the loop stays halted until the user expands the panel.
     */
    private void switchLayout(boolean big) {
        if (big) {
            bigLayout.setVisibility(View.VISIBLE);
            smallLayout.setVisibility(View.GONE);
            loopCount = 30;
            nextAnimationStep();
        } else {
            bigLayout.setVisibility(View.GONE);
            smallLayout.setVisibility(View.VISIBLE);
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
    }

    /**
     * Step 1, 1000 ms: the finger rises 94 dp from the bottom right corner of animationLayout
     * while the list moves up by the same amount, so both appear to move together. The evaluator
     * is used only for its effect on the views and returns null. At the end the item gets a green
     * stroke.
     */
    private void animateFingerUp() {
        final int distance = DensityUtil.dp2Px(94);

        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                fingerView.setY(animationLayout.getMeasuredHeight() - fingerView.getMeasuredHeight() - distance * fraction);
                fingerView.setX(animationLayout.getMeasuredWidth() - fingerView.getMeasuredWidth());
                listView.setY(-distance * fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                myItemView.setBackgroundResource(R.drawable.shape_green_stroke);
                animateFingerSlide();
            }
        };
        animator = AnimatorUtil.newValueAnimator(1000, evaluator, endListener);
        animator.start();

    }

    /**
     * Step 2, 1000 ms: starts where step 1 stopped (94 dp above the bottom) and moves 64 dp left
     * and 78 dp down, ending 16 dp above the bottom.
     */
    private void animateFingerSlide() {
        final int xShrink = DensityUtil.dp2Px(64);
        final int yGrow = DensityUtil.dp2Px(78);
        final int startX = animationLayout.getMeasuredWidth() - fingerView.getMeasuredWidth();
        final int startY = animationLayout.getMeasuredHeight() - fingerView.getMeasuredHeight() - DensityUtil.dp2Px(94);
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                fingerView.setX(startX - xShrink * fraction);
                fingerView.setY(startY + yGrow * fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                animateProgress();
            }
        };
        animator = AnimatorUtil.newValueAnimator(1000, evaluator, endListener);
        animator.start();
    }

    /**
     * Step 3, 500 ms: fills the wave view from progress 0 to 1.
     */
    private void animateProgress() {
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                waveView.setProgress(fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                crossFadeItems();
            }
        };
        animator = AnimatorUtil.newValueAnimator(500, evaluator, endListener);
        animator.start();
    }

    /**
     * Step 4, 500 ms: fades the inner item in while the list fades out, so their alphas always add
     * up to 1.
     */
    private void crossFadeItems() {
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                itemInside.setAlpha(fraction);
                listView.setAlpha(1 - fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                moveFingerToItem();
            }
        };
        animator = AnimatorUtil.newValueAnimator(500, evaluator, endListener);
        animator.start();
    }

    /**
     * Step 5, 1000 ms: its start matches step 2's end (64 dp left of and 16 dp above the corner
     * position), then it moves 56 dp right and 64 dp up.
     */
    private void moveFingerToItem() {
        final int xStep = DensityUtil.dp2Px(56);
        final int yStep = DensityUtil.dp2Px(64);
        final int startX = animationLayout.getMeasuredWidth() - fingerView.getMeasuredWidth() - DensityUtil.dp2Px(64);
        final int startY = animationLayout.getMeasuredHeight() - fingerView.getMeasuredHeight() - DensityUtil.dp2Px(16);
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                fingerView.setX(startX + xStep * fraction);
                fingerView.setY(startY - yStep * fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                animateCheckSwitch();
            }
        };
        animator = AnimatorUtil.newValueAnimator(1000, evaluator, endListener);
        animator.start();
    }

    /**
     * Step 6, 500 ms: runs the wave progress from 0 to 1 again, so it jumps back from the full
     * state step 3 left, then shows the switch as on.
     */
    private void animateCheckSwitch() {
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                waveView.setProgress(fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                checkView.setBackgroundResource(R.drawable.ic_switch_on);
                fadeOutFinger();
            }
        };
        animator = AnimatorUtil.newValueAnimator(500, evaluator, endListener);
        animator.start();
    }

    /**
     * Step 7, 1000 ms: fades out both the finger and the inner item, then calls nextAnimationStep
     * to close the loop; one full loop takes 1000 + 1000 + 500 + 500 + 1000 + 500 + 1000 = 5500
     * ms.
     */
    private void fadeOutFinger() {
        TypeEvaluator<Object> evaluator = new TypeEvaluator<Object>() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                fingerView.setAlpha(1 - fraction);
                itemInside.setAlpha(1 - fraction);
                return null;
            }
        };
        AnimatorUtil.AnimatorEndListener endListener = new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                nextAnimationStep();
            }
        };
        animator = AnimatorUtil.newValueAnimator(1000, evaluator, endListener);
        animator.start();
    }

    /**
     * Undoes what the previous loop changed: finger and list fully visible, inner item hidden,
     * wave empty, no stroke on the item and the switch off.
     */
    private void resetViews() {
        fingerView.setAlpha(1);
        itemInside.setAlpha(0);
        listView.setAlpha(1);
        waveView.setProgress(0);
        myItemView.setBackgroundResource(0);
        checkView.setBackgroundResource(R.drawable.ic_switch_off);
    }

}
