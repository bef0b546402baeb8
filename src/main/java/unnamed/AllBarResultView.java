/*
 * Builds and animates a three-row result panel (shield, signal info and speed) that is inflated
 * lazily from a ViewStub in the hosting activity. setContent calls enable to inflate and bind the
 * views on first use, then fills the signal-percentage and speed texts. startAdAnimation uses the
 * bound views without checking them, so enable, directly or through setContent, must have run
 * first. It hides the nine icon and text views and then plays nine 150 ms steps in order, calling
 * the listener from setAnimEndListener after the last one. The signal text reads the
 * wifiAcceleration preferences, whose KEY_BSSID entry SpeedFailedResultView clears.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultFullActivity;
import com.fentedex.netmaster.view.AnimHookView;
import com.fentedex.netmaster.view.CheckIconBackView;

import java.util.ArrayList;
import java.util.List;

public class AllBarResultView extends BaseResultView {
    /**
     * Assigned only after the base constructor has returned, so calculateDisTance, which that
     * constructor calls, must not read it. It is null only when a null activity was passed in, and
     * then enable returns false.
     */
    final SaveResultFullActivity activity;
    /**
     * Null until the first enable call inflates the stub. hide and getResultHeadHeight check it
     * for null, while the other methods rely on enable having already run.
     */
    public View rootView;
    TextView shieldIconView;
    TextView safeTextView;
    TextView infoIconView;
    TextView improveTextView;
    TextView speedTextView;
    TextView speedIconView;
    /**
     * The three backs behind the row icons. Right after inflation, enable gives them the state
     * values -1, 0 and 1.
     */
    CheckIconBackView safeBackView;
    CheckIconBackView signalBackView;
    CheckIconBackView speedBackView;

    /**
     * Called only when the ninth animation step ends. If it is left null, the sequence simply
     * stops there.
     */
    private AnimHookView.HookAnimListener animEndListener;

    public AllBarResultView(SaveResultFullActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setAnimEndListener(AnimHookView.HookAnimListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    /**
     * Returns false only when no activity is held. Otherwise it inflates and binds the views on
     * the first call and returns true, so later calls only repeat the null check.
     */
    public boolean enable() {
        if (activity == null)
            return false;
        // Inflating a ViewStub replaces it in the hierarchy, so it can be inflated only once. This
        // check keeps repeat calls from looking it up and inflating it again.
        if (rootView == null) {
            ViewStub vstub = (ViewStub) activity.findViewById(R.id.vstub_result_allbar);
            rootView = vstub.inflate();
            shieldIconView = (TextView) rootView.findViewById(R.id.shield_icon_view);
            safeTextView = (TextView) rootView.findViewById(R.id.safe_textview);
            infoIconView = (TextView) rootView.findViewById(R.id.infoiconview);
            improveTextView = (TextView) rootView.findViewById(R.id.improve_textview);
            speedIconView = (TextView) rootView.findViewById(R.id.speedIconView);
            speedTextView = (TextView) rootView.findViewById(R.id.speed_textview);
            safeBackView = (CheckIconBackView) rootView.findViewById(R.id.safe_back);
            signalBackView = (CheckIconBackView) rootView.findViewById(R.id.signal_back);
            speedBackView = (CheckIconBackView) rootView.findViewById(R.id.speed_back);
            safeBackView.setState(-1);
            signalBackView.setState(0);
            speedBackView.setState(1);
        }
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space in the layout. Before enable has run
     * there is nothing to hide, so the call does nothing.
     */
    public void hide() {
        if (rootView != null)
            rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * downByte goes straight to AppRunningUtils.formatSpeed for the speed row. The signal row is
     * worked out from the live Wi-Fi RSSI.
     */
    public void setContent(long downByte) {
        if (!enable())
            return;
        String improveText = "";
        WifiHelper stringUtil = new WifiHelper(activity);
        WifiInfo info = stringUtil.getConnectionInfo();
        // The RSSI is turned into a percentage, which is then compared against the 95 and 5
        // thresholds below.
        int level = AppRunningUtils.levelPercent(info.getRssi());
        // This is the same preference file and KEY_BSSID key that
        // SpeedFailedResultView.setContentAccel resets to an empty string, so after that reset no
        // real BSSID matches it here.
        SharedPreferences preferences = activity.getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
        // A network not yet accelerated shows the estimated improved signal level
        if (level >= 95 || preferences.getString("KEY_BSSID", "").equals(info.getBSSID())) {
            // The level is shown unchanged. For example, level 97 becomes the formatted 97
            // followed by the percent string, and the same happens on the stored BSSID whatever
            // the level.
            improveText = AppRunningUtils.formatNumber(activity, level) + activity.getString(R.string.percent);
        } else {
            // Only levels 6 to 94 get the WifiBoost estimate added. A level of 5 or lower leaves
            // improveText empty, so that row shows no number.
            if (level < 95 && level > 5)
                improveText = AppRunningUtils.formatNumber(activity, level + WifiBoost.percentLevelImprove(level)) + activity.getString(R.string.percent);
        }
        improveTextView.setText(improveText + "");
        safeTextView.setText(R.string.wifi_safe);
        // The speed text is written on every call, whichever branch above was taken.
        speedTextView.setText(AppRunningUtils.formatSpeed(downByte));
    }

    /**
     * Zero, so this panel asks for no scroll distance. The base constructor calls this before
     * activity is assigned, so it must not read any field of this class.
     */
    @Override
    protected int calculateDisTance() {
        return 0;
    }

    @Override
    public void startAdAnimation() {
        // Every animated view starts fully shrunk or fully transparent, so nothing shows during
        // the 200 ms start delay set below.
        shieldIconView.setScaleX(0);
        shieldIconView.setScaleY(0);
        safeTextView.setAlpha(0);
        infoIconView.setScaleX(0);
        infoIconView.setScaleY(0);
        improveTextView.setAlpha(0);
        speedIconView.setScaleX(0);
        speedIconView.setScaleY(0);
        speedTextView.setAlpha(0);

        // Each step starts the next one when it ends
        final List<Animator> animators = new ArrayList<>();
        // Nine steps, three per row: the icon grows, the icon settles, then the text fades in. The
        // value of i is the step's position in animators, and the end listeners use it to find the
        // step that follows.
        for (int i = 0; i < 9; i++) {
            ValueAnimator valueAnimator = new ValueAnimator();
            // With a single object value and a custom evaluator, the animator becomes a per-frame
            // callback. evaluate updates the views itself, and its return value is ignored, so it
            // returns null.
            valueAnimator.setObjectValues("");
            final int index = i;
            switch (index) {
                case 0:
                    // Every step lasts 150 ms, so with the 200 ms delay the whole sequence takes
                    // 200 + 9 × 150 = 1550 ms.
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // The icon overshoots, scaling from 0 up to 2. For example, fraction
                            // 0.5 gives scale 1.0 halfway through the step.
                            float scale = fraction * 2;
                            shieldIconView.setScaleX(scale);
                            shieldIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // For steps 0 to 7, index + 1 always exists, because the whole list is
                            // built before step 0 is started. Step 8 calls the listener instead.
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 1:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Brings the overshoot back from 2 to 1, so the icon ends at its
                            // natural size. Fraction 0.5 gives scale 1.5.
                            float scale = 2 - fraction;
                            shieldIconView.setScaleX(scale);
                            shieldIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 2:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Fades the safety text in from 0 to 1 once the shield icon has
                            // popped.
                            float alpha = fraction;
                            safeTextView.setAlpha(alpha);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 3:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // The same grow-to-double step as step 0, this time for the signal
                            // row's info icon.
                            float scale = fraction * 2;
                            infoIconView.setScaleX(scale);
                            infoIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 4:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Settles the info icon back from 2 to 1.
                            float scale = 2 - fraction;
                            infoIconView.setScaleX(scale);
                            infoIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 5:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Reveals the improvement percentage that setContent wrote.
                            float alpha = fraction;
                            improveTextView.setAlpha(alpha);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 6:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Third row: the speed icon grows to twice its size.
                            float scale = fraction * 2;
                            speedIconView.setScaleX(scale);
                            speedIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 7:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // Then the speed icon shrinks back to its natural size.
                            float scale = 2 - fraction;
                            speedIconView.setScaleX(scale);
                            speedIconView.setScaleY(scale);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animators.get(index + 1).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
                case 8:
                    valueAnimator.setDuration(150);
                    valueAnimator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            // The last fade, for the speed text. Nothing follows it in the list.
                            float alpha = fraction;
                            speedTextView.setAlpha(alpha);
                            return null;
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The end of the whole sequence, and the only place where the hook
                            // listener is called.
                            if (animEndListener != null)
                                animEndListener.onHookAnimEnd();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
            }
            // Steps are added in index order, so animators.get(i) is step i, which the end
            // listeners depend on.
            animators.add(valueAnimator);
        }
        // Only the first step is delayed. Each of the others starts from the end of the step
        // before it.
        animators.get(0).setStartDelay(200);
        animators.get(0).start();
    }

    @Override
    public int getResultHeadHeight() {
        // Zero before inflation, and also until layout has measured the panel.
        return rootView == null ? 0 : rootView.getMeasuredHeight();
    }

}
