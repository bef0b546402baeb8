package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.CheckAllActivity;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.view.HookView;

/**
 * Failure panel at the head of the result page: a yellow cross, what went wrong and a button to
 * try again. Its views come from the page's vstub_result_panel on first use.
 * <p>
 * Panel types: 1 and 2 an unencrypted network found by the security check, 3 a speed test that
 * could not connect, 4 a speed test that resolved the test site but got no data, 5 any other
 * failed speed test.
 */
public class ResultPanelView {

    private final SaveResultActivity activity;
    private View rootView;
    private TextView titleText;
    private TextView descText;
    private TextView actionText;

    public ResultPanelView(SaveResultActivity activity) {
        this.activity = activity;
    }

    private boolean enable() {
        if (activity == null) {
            return false;
        }
        if (rootView == null) {
            ViewStub stub = (ViewStub) activity.findViewById(R.id.vstub_result_panel);
            rootView = stub.inflate();
            HookView circleView = (HookView) rootView.findViewById(R.id.result_panel_circle);
            circleView.setState(false);
            circleView.setCircleColor(activity.getResources().getColor(R.color.button_yellow_color));
            titleText = (TextView) rootView.findViewById(R.id.tv_result_panel_title);
            descText = (TextView) rootView.findViewById(R.id.tv_result_panel_des);
            actionText = (TextView) rootView.findViewById(R.id.tv_result_panel_action);
        }
        return true;
    }

    public void setVisibility(int visibility) {
        if (enable()) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * result may be null for the security types 1 and 2.
     */
    public void fillView(int type, SpeedTest.SpeedTestResult result) {
        if (!enable()) {
            return;
        }
        descText.setVisibility(View.GONE);
        switch (type) {
            case 1:
            case 2:
                titleText.setText(R.string.result_encyption_none);
                actionText.setText(R.string.security_check_retry_button);
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FamilyNavigator.toMain(activity, 2);
                        activity.finish();
                    }
                });
                return;
            case 3:
                titleText.setText(R.string.speed_test_failed);
                descText.setText(R.string.not_connect);
                descText.setVisibility(View.VISIBLE);
                break;
            case 4:
                titleText.setText(R.string.speed_test_failed);
                if (result != null && !TextUtils.isEmpty(result.url)) {
                    descText.setText(result.url);
                    descText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                titleText.setText(R.string.speed_test_failed);
                break;
        }
        actionText.setText(R.string.speed_test_retry_button);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the speed test again; this page goes so the new result does not stack on
                // it.
                Intent intent = new Intent(activity, CheckAllActivity.class);
                intent.putExtra("start", 1);
                intent.putExtra("checkTag", 1);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
