/*
 * Shows a failure result, made up of a circle, a message and an action text, and then animates it
 * into place. Each of the two setContent methods calls enable, which inflates the ViewStub and
 * binds views by searching the whole activity. Each then picks the message and button text from an
 * error code and makes the button open the main screen and finish the activity. startAdAnimation
 * waits 200 ms, then runFailedAnimation moves each real view toward its fake view through
 * ViewPairTransition while sliding the ad layout up by distance.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.view.HookView;

public class SpeedFailedResultView extends BaseResultView {
    final SaveResultActivity activity;
    View rootView;
    HookView circleView;
    TextView failedText;
    TextView optimizeText;
    View circleFakeView;
    View failedTextFakeView;
    View optimizeTextFakeView;

    public SpeedFailedResultView(SaveResultActivity activity) {
        super(activity);
        this.activity = activity;
    }


    public boolean enable() {
        if (activity == null)
            return false;
        ViewStub viewStub = (ViewStub) activity.findViewById(R.id.vstub_result_speedfailed);
        rootView = viewStub.inflate();
            // Views are looked up on the activity rather than on rootView.
            circleView = (HookView) activity.findViewById(R.id.speedtest_failed_circle);
            failedText = (TextView) activity.findViewById(R.id.speed_test_failed_text);
            optimizeText = (TextView) activity.findViewById(R.id.optimize_text);
            // The circle starts in its false state and takes the yellow button colour.
            circleView.setState(false);
            circleView.setCircleColor(activity.getResources().getColor(R.color.button_yellow_color));
            circleFakeView = activity.findViewById(R.id.speedtest_failed_circle_fake);
            failedTextFakeView = activity.findViewById(R.id.speed_test_failed_text_fake);
            optimizeTextFakeView = activity.findViewById(R.id.optimize_text_fake);
        return true;
    }

    public void setContentAccel(int error) {
        if (!enable())
            return;
        // Clearing the stored BSSID means AllBarResultView no longer finds the current network's
        // BSSID stored there and shows the estimated improvement again.
        SharedPreferences preferences = activity.getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BSSID", "");
        editor.putInt("improve", 0);
        editor.apply();

        // Codes 6, 7 and 8 choose the message. Any other code keeps the layout's default text.
        switch (error) {
            case 6:
                failedText.setText(R.string.network_3g);
                break;
            case 7:
                failedText.setText(R.string.not_connect);
                break;
            case 8:
                failedText.setText(R.string.singer_instable);
                break;
        }
        optimizeText.setText(R.string.connect_wifi);
        optimizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyNavigator.toMain(activity, 2, 1);
                activity.finish();
            }
        });

    }

    public void setContentSecurity(int error) {
        if (!enable())
            return;
        // Negative codes return after the views are inflated, leaving the layout's defaults and no
        // click handler.
        if(error <= -1)
            return;
        // The retry label is the default. Only codes 6 and 7 replace it with a connect label or an
        // open-Wi-Fi label, while codes 1, 2 and 3 change only the message.
        optimizeText.setText(activity.getString(R.string.security_check_retry_button));
        switch (error) {
            case 6:
                // Each handled code logs its own FlurryAgent event before setting the message.
                FlurryAgent.logEvent("安全检测-3G/4G模式");
                failedText.setText(R.string.network_3g);
                optimizeText.setText(R.string.connect_wifi);
                break;
            case 7:
                FlurryAgent.logEvent("安全检测-网络断开");
                failedText.setText(R.string.not_connect);
                optimizeText.setText(R.string.open_wifi);
                break;
            case 1:
                FlurryAgent.logEvent("安全检测-未进行加密");
                failedText.setText(activity.getString(R.string.result_encyption_none));
                break;
            case 3:
                FlurryAgent.logEvent("安全检测-发现ARP欺骗");
                failedText.setText(activity.getString(R.string.result_arp_danger));
                break;
            case 2:
                FlurryAgent.logEvent("安全检测-发现DNS劫持");
                failedText.setText(activity.getString(R.string.result_dns_danger));
                break;
        }
        optimizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the handler in setContentAccel, this navigation passes no third argument.
                FamilyNavigator.toMain(activity, 2);
                activity.finish();
            }
        });

    }


    @Override
    public void startAdAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runFailedAnimation();
            }
        }, 200);
    }

    @Override
    public int getResultHeadHeight() {
        return rootView == null ? 0 : rootView.getMeasuredHeight();
    }

    @Override
    protected int calculateDisTance() {
        // The pixel size of the dp222 dimension. The base constructor stores it as distance, which
        // is how far runFailedAnimation moves the ad layout.
        return context.getResources().getDimensionPixelSize(R.dimen.dp222);
    }

    private void runFailedAnimation() {
        if (activity == null || rootView == null)
            return;
        circleView.hideCircle();
        final float startY = activity.getAdLayout().getY();
        final float oTextSize = optimizeText.getTextSize();
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        valueAnimator.setObjectValues(new Object());
        final ViewPairTransition circleTransition = new ViewPairTransition(circleView, circleFakeView);
        final ViewPairTransition fTextTransition = new ViewPairTransition(failedText, failedTextFakeView);
        final ViewPairTransition oTextTransition = new ViewPairTransition(optimizeText, optimizeTextFakeView);
        circleTransition.prepareValues();
        fTextTransition.prepareValues();
        oTextTransition.prepareValues();
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // The circle ends at half size, and the optimize text's transition scale ends at
                // 0.7.
                circleTransition.setTransScale((float) (1 - 0.5 * fraction));
                circleTransition.setEvaluator(fraction);
                fTextTransition.setEvaluator(fraction);
                oTextTransition.setTransScale((float) (1 - 0.3 * fraction));
                oTextTransition.setEvaluator(fraction);
                // The ad layout moves on every frame, from startY up by the full distance at
                // fraction 1.
                activity.getAdLayout().setY(startY - distance * fraction);
                // The text size grows in pixels to 1.5 times its start value. For example, 30 px
                // becomes 45 px at the end.
                optimizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oTextSize * (1 + 0.5f * fraction));
                return null;
            }
        });
        valueAnimator.start();
    }


}
