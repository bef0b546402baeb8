/*
 * Shows the boost result header, made up of a circle view, a title and a percentage, inflated
 * lazily from a ViewStub, then animates it into place and slides the activity's ad layout up. Each
 * setContent overload calls enable before writing any text. startAdAnimation waits 200 ms, then
 * runBoostAnimation moves each real view toward its matching fake view through ViewPairTransition
 * while the white contents layer fades in. With cards enabled, the ad layout moves inside that
 * same animation; otherwise a second slide follows. The inherited animRunning and animFinished
 * flags make the sequence run at most once, and onAnimationFinished updates them and notifies the
 * SaveResultListener.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultFullActivity;
import com.fentedex.netmaster.view.AnimHookView;

public class BoostResultView extends BaseResultView {
    private SaveResultFullActivity activity;
    AnimHookView circleView;
    TextView percentText;
    TextView titleText;
    ViewGroup contentGroup;
    View circleFakeView;
    View titleFakeView;
    View percentFakeView;
    /**
     * Ensures that onResume shifts the texts left only once.
     */
    boolean layoutAdjusted = false;
    /**
     * When this is false, enable creates no waitAnim, so the base startWaitAnim does nothing and
     * isWaitAnimRunning reports false.
     */
    protected boolean animate = true;


    public BoostResultView(SaveResultFullActivity activity, boolean animate) {
        super(activity);
        this.activity = activity;
        this.animate = animate;
    }

    public boolean enable() {
        if (activity == null)
            return false;
        if (contentGroup == null) {
            ViewStub vstub = (ViewStub) activity.findViewById(R.id.vstub_result_boost);
            contentGroup = (ViewGroup) vstub.inflate();
            circleView = (AnimHookView) contentGroup.findViewById(R.id.boost_result_circle);
            titleText = (TextView) contentGroup.findViewById(R.id.description_text);
            percentText = (TextView) contentGroup.findViewById(R.id.description_percent);
            circleFakeView = contentGroup.findViewById(R.id.boost_result_circle_fake);
            titleFakeView = contentGroup.findViewById(R.id.description_text_fake);
            percentFakeView = contentGroup.findViewById(R.id.description_percent_fake);
            if (animate)
                waitAnim = new SaveResultAnimController(activity, circleView, new View[]{titleText, percentText}, null);
        }
        return true;
    }

    public void setContent(int percent, long boostImprove) {
        if (!enable())
            return;
        // Only codes 1 and 3 set any text: 1 shows a fixed 100 percent, and 3 shows the
        // improvement computed from boostImprove. Any other value leaves both texts as they were.
        switch (percent) {
            case 1:
                titleText.setText(R.string.speed_boost_result_perfect);
                percentText.setText(AppRunningUtils.formatNumber(activity, 100.0f) + activity.getString(R.string.percent));
                break;
            case 3:
                titleText.setText(R.string.speed_boost_result_optimized);
                percentText.setText(AppRunningUtils.formatNumber(activity, AppRunningUtils.computeSpeedimprove(boostImprove)) + activity.getString(R.string.percent));
                break;
            default:
                break;
        }
    }


    public void setContent(long ping) {
        if (!enable())
            return;
        titleText.setText(R.string.speed_boost_result_optimized);
        // The ping value fills the format argument of the wifi_signals string.
        String title = activity.getString(R.string.wifi_signals,ping);
        percentText.setText(title);
    }
    public void setContent(int percent) {
        if (!enable())
            return;
        titleText.setText(R.string.save_result_speed_boost_title);
        // String.format without a locale uses the default locale, so the digits follow the device
        // settings.
        percentText.setText(String.format("%d", percent));
    }
    @Override
    public void startAdAnimation() {
        // The Handler is tied to the calling thread's looper, so this must be called on a looper
        // thread such as the UI thread. The run starts 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runBoostAnimation();
            }
        }, 200);
    }

    @Override
    public int getResultHeadHeight() {
        return contentGroup == null ? 0 : contentGroup.getMeasuredHeight();
    }

    @Override
    protected int calculateDisTance() {
        // Called from the base constructor, when only context has been set. The pixel size becomes
        // the distance the ad layout moves up.
        return context.getResources().getDimensionPixelSize(R.dimen.dp235);
    }

    private void runBoostAnimation() {
        if (activity == null || contentGroup == null)
            return;
        // Once a run has started or finished, any later call does nothing.
        if (animFinished || animRunning)
            return;
        animRunning = true;

        circleView.hideCircle();
        final View adLayout = activity.getAdLayout();
        // Unless offsetForMinHeight is set, the ad layout is first pushed down by the minimum
        // content height and then has that much further to travel. For example, Y 500, min height
        // 100 and distance 300 give startY 600 and an offset of 400, ending at 200: the same end
        // point as with the flag set.
        final float startY = adLayout.getY() + (offsetForMinHeight ? 0 : activity.getMinContentHeight());
        final int distanceOffset = distance + (offsetForMinHeight ? 0 : activity.getMinContentHeight());
        // The white contents layer fades in from 0.3, or from fully transparent when
        // offsetForMinHeight is set.
        final float startAlpha = offsetForMinHeight ? 0f : 0.3f;

        adLayout.setY(startY);
        if (cardsEnabled)
            activity.showCards();

        ValueAnimator valueAnimator = new ValueAnimator();
        // With cards, this single animation also moves the ad layout, so it runs 1000 ms instead
        // of 800.
        valueAnimator.setDuration(cardsEnabled ? 1000 : 800);
        valueAnimator.setObjectValues(new Object());
        final ViewPairTransition circleTransition = new ViewPairTransition(circleView, circleFakeView);
        final ViewPairTransition titleTransition = new ViewPairTransition(titleText, titleFakeView);
        final ViewPairTransition percentTransition = new ViewPairTransition(percentText, percentFakeView);
        // Start and target values are captured before the animator starts, while the views are
        // still in their original places.
        circleTransition.prepareValues();
        titleTransition.prepareValues();
        percentTransition.prepareValues();
        final ColorEvaluator colorEvaluator = new ColorEvaluator(0xff, 0xff, 0xff, 0x46, 0x4b, 0x5a);
        final float alphaFrom = startAlpha;
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // The circle shrinks to 1 − 0.575 = 0.425 of its size by the end.
                circleTransition.setTransScale(1 - 0.575f * fraction);
                circleTransition.setEvaluator(fraction);
                titleTransition.setEvaluator(fraction);
                percentTransition.setEvaluator(fraction);
                titleText.setTextColor(colorEvaluator.getEvaluatorColor(fraction));
                if (cardsEnabled)
                    activity.getAdLayout().setY(startY - distanceOffset * fraction);
                activity.getContentsWhite().setAlpha(alphaFrom + (1 - alphaFrom) * fraction);
                // Back navigation is enabled only once the header has settled. Without cards, the
                // ad still has its separate slide to run after this.
                if (fraction == 1) {
                    activity.enableBackable();
                    if (cardsEnabled)
                        onAnimationFinished();
                    else
                        slideAdLayout(startY, distanceOffset);
                }
                return null;
            }
        });
        valueAnimator.start();
    }

    /**
     * This is not the base class's three-argument slideAdLayout. It relies on runBoostAnimation's
     * flags to run only once, then waits 200 ms and moves the ad layout over 1000 ms.
     */
    private void slideAdLayout(final float fromY, final float delta) {
        if (activity == null)
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final View adLayout = activity.getAdLayout();
                View adView = activity.getAdView();
                // If the ad view exists, it is made visible just before its container starts
                // moving.
                if (adView != null)
                    adView.setVisibility(View.VISIBLE);
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setDuration(1000);
                valueAnimator.setObjectValues(new Object());
                valueAnimator.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        adLayout.setY(fromY - delta * fraction);
                        if (fraction == 1) {
                            onAnimationFinished();
                        }
                        return null;
                    }
                });
                valueAnimator.start();
            }
        }, 200);
    }

    /**
     * Both end paths come here. It clears the running flag, sets the finished flag, then tells the
     * listener.
     */
    private void onAnimationFinished() {
        animRunning = false;
        animFinished = true;
        if (saveResultListener != null)
            saveResultListener.onAnimEnd();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the measured widths are the texts' natural
     * widths. When fromId is non-zero, both texts move left by half the percent text's width, and
     * only once. For example, a width of 81 px moves them 40 px because of integer division.
     */
    public void onResume(int fromId) {
        percentText.measure(0, 0);
        titleText.measure(0, 0);
        if (percentText.getMeasuredWidth() != 0 && fromId != 0 && layoutAdjusted == false) {
            layoutAdjusted = true;
            titleText.setX(titleText.getX() - percentText.getMeasuredWidth()/2);
            percentText.setX(percentText.getX() - percentText.getMeasuredWidth()/2);
        }
    }
}
