/*
 * Drives the splash intro animation and the startup progress bar. startAnim shows the rotating
 * layout and, after 800 ms, chains three steps: a 5000 ms icon rotation, a title slide-up and a
 * describe slide-up. Each step starts from the end callback of the one before, and the last calls
 * RotateAnimListener.onRotateLayoutAnimEnd. startFirstAnim reaches the same callback another way:
 * a main-looper handler advances the bar every 100 ms until it hits 100, and onFirstSplashAdLoaded
 * can enlarge the step so the bar finishes sooner. layoutNarrow shrinks the layout to nothing and
 * then hides it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SplashActivity;
import com.fentedex.netmaster.view.SizeChangeLinearLayout;

public class SplashAnimator {

    private final View rotateLayout;
    private final View icon;
    private final View title;
    private final SizeChangeLinearLayout titleLayout;
    private final TextView describe;
    private final SizeChangeLinearLayout describeLayout;
    private final ProgressBar progressBar;
    private RotateAnimListener listener;

    /**
     * progress is the bar value checked by the tick handler. progressStep is how much each 100 ms
     * tick adds; it starts at 1, so a full run takes about 100 ticks, roughly ten seconds.
     */
    private int progress = 0;
    private int progressStep = 1;

    public SplashAnimator(SplashActivity activity, RotateAnimListener listener){
        this.listener = listener;
        rotateLayout = activity.findViewById(R.id.rotate_animation_layout);
        icon = activity.findViewById(R.id.nm_icon);
        title = activity.findViewById(R.id.nm_title);
        titleLayout = (SizeChangeLinearLayout) activity.findViewById(R.id.nm_title_layout);
        describe = (TextView) activity.findViewById(R.id.nm_describe);
        describeLayout = (SizeChangeLinearLayout)activity.findViewById(R.id.nm_describe_layout);
        progressBar = (ProgressBar)activity.findViewById(R.id.pb_init);
    }

    public void startAnim(){
        // The size listeners place title and describe at their layouts' bottom edge, with y equal
        // to the layout height. The later slide-ups move them from that height up to 0.
        describeLayout.setOnsizeChangeListener(new SizeChangeLinearLayout.SizeChangeListener() {
            @Override
            public void onSizeChange(float w, float h) {
                describe.setY(h);
            }
        });
        titleLayout.setOnsizeChangeListener(new SizeChangeLinearLayout.SizeChangeListener() {
            @Override
            public void onSizeChange(float w, float h) {
                title.setY(h);
            }
        });

        rotateLayout.setVisibility(View.VISIBLE);

        //icon旋转动画，800ms后执行，监听结束后执行moveTitleUp方法
        rotateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIconAnimation();
            }
        }, 800) ;
    }

    public void startFirstAnim() {
        progressBar.setVisibility(View.VISIBLE);
        describe.setText(R.string.splash_init);
        progress = 0;
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        // This anonymous main-looper Handler reposts message 1 to itself every 100 ms while
        // progress is below 100. Once progress is at least 100, it calls onRotateLayoutAnimEnd and
        // stops reposting. Progress is increased after the check, so the callback fires on the
        // tick after the value reaches 100. The bar value is clamped to 100 when a large step
        // overshoots.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (progress >= 100) {
                        if (listener != null) {
                            listener.onRotateLayoutAnimEnd();
                        }
                    } else {
                        sendEmptyMessageDelayed(1, 100);
                    }
                    progress += progressStep;
                    progressBar.setProgress(progress <= 100 ? progress : 100);
                }
            }
        }.sendEmptyMessageDelayed(1, 100);
    }

    public void onFirstSplashAdLoaded() {
        // Spreads the remaining distance over five ticks but never lowers the step. Example: at
        // progress 40, (100 - 40) / 5 = 12, so the bar moves 12 per tick and reaches 100 in five
        // ticks, about half a second. At progress 98 the new step is 0, so the old step stays.
        int newStep = (100 - progress) / 5;
        if (newStep > progressStep) {
            progressStep = newStep;
        }
    }

    public void hide() {
        rotateLayout.setVisibility(View.GONE);
    }

    /**
     * icon的旋转动画
     * 动画结束后执行moveTitleUp
     */
    private void startIconAnimation() {
        RotateYAnimation animation = new RotateYAnimation();
        animation.setDuration(5000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveTitleUp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        icon.startAnimation(animation);
    }

    /**
     * 从下到上的方式移动
     * 移动结束后执行moveDescribeUp
     */
    private void moveTitleUp() {
        // The placeholder object value only gives the ValueAnimator something to run. The
        // evaluator ignores the start and end values and uses the fraction to move title from
        // titleLayout's measured height at fraction 0 to y 0 at fraction 1. The slide begins after
        // a 300 ms start delay.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        valueAnimator.setObjectValues("");
        valueAnimator.setEvaluator(new TypeEvaluator () {
            @Override
            public Object evaluate(float fraction, Object startValue,
                                   Object endValue) {
                title.setY(titleLayout.getMeasuredHeight() * (1 - fraction));
                return null;
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               moveDescribeUp();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setStartDelay(300);
        valueAnimator.start();
    }

    /**
     * 从下到上上移动
     * 移动结束后，执行监听的结束方法。
     */
    private void moveDescribeUp() {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        valueAnimator.setObjectValues("");
        // Same fraction-driven slide as in moveTitleUp, applied to describe with no start delay.
        // Its end callback is the last link of the startAnim chain.
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue,
                                   Object endValue) {
                describe.setY(describeLayout.getMeasuredHeight() * (1 - fraction));
                return null;
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onRotateLayoutAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public void layoutNarrow(final NarrowAnimListener listener){
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        valueAnimator.setObjectValues("");
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue,
                                   Object endValue) {
                // Scale runs from 1 at fraction 0 to 0 at fraction 1. The layout is set to GONE
                // only when the animation ends, and then the listener passed to this method is
                // told, not the one given to the constructor.
                rotateLayout.setScaleX(1 - fraction);
                rotateLayout.setScaleY(1 - fraction);
                return null;
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rotateLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public interface RotateAnimListener{
        void onRotateLayoutAnimEnd();
    }

    public interface NarrowAnimListener{
        void onAnimEnd();
    }
}
