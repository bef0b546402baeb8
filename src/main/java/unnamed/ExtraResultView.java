package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.view.HookView;

/**
 * Result header of the settings results (data plan, firewall switch, firewall suggestions): a
 * green check or a yellow cross with a title and a line of detail. When the ad arrives the ad
 * layout slides up over the room the header leaves below its texts.
 */
public class ExtraResultView extends BaseResultView {

    private final SaveResultActivity activity;
    private View rootView;
    private HookView circleView;
    private TextView titleText;
    private TextView descText;

    public ExtraResultView(SaveResultActivity activity, int screenWidth) {
        super(activity);
        this.activity = activity;
        adScrollY = distance;
    }

    private boolean enable() {
        if (activity == null) {
            return false;
        }
        if (rootView == null) {
            ViewStub stub = (ViewStub) activity.findViewById(R.id.vstub_result_extra);
            rootView = stub.inflate();
            circleView = (HookView) rootView.findViewById(R.id.extra_result_circle);
            titleText = (TextView) rootView.findViewById(R.id.tv_extra_result_title);
            descText = (TextView) rootView.findViewById(R.id.tv_extra_result_des);
        }
        return true;
    }

    /**
     * totalValue is the plan in bytes; 0 or less means the plan was cleared.
     */
    public void setContentDataPlan(long totalValue) {
        if (!enable()) {
            return;
        }
        titleText.setText(R.string.result_data_plan_saved);
        if (totalValue > 0) {
            descText.setText(activity.getString(R.string.data_plan_total,
                    FileSizeFormatter.formatFileSizeDataPlan(activity, totalValue)));
        } else {
            descText.setText(R.string.data_plan_noneset_title);
        }
    }

    public void setContentFirewall(boolean enabled) {
        if (!enable()) {
            return;
        }
        if (enabled) {
            titleText.setText(R.string.firewall_open_title);
            descText.setText(R.string.firewall_open_detail);
        } else {
            circleView.setState(false);
            circleView.setCircleColor(activity.getResources().getColor(R.color.button_yellow_color));
            titleText.setText(R.string.firewall_not_open_title);
            descText.setText(R.string.firewall_not_open_detail);
        }
    }

    public void setContentFirewallRecommend() {
        if (!enable()) {
            return;
        }
        titleText.setText(R.string.firewall_protected);
        descText.setText(R.string.firewall_protected_des);
    }

    @Override
    public void startAdAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad layout rises by distance while the circle's outer ring goes.
                if (rootView != null) {
                    circleView.hideCircle();
                    slideAdLayout(activity.getAdLayout(), distance, null);
                }
            }
        }, 200);
    }

    @Override
    public int getResultHeadHeight() {
        return rootView == null ? 0 : rootView.getMeasuredHeight();
    }

    @Override
    protected int calculateDisTance() {
        return context.getResources().getDimensionPixelSize(R.dimen.dp222);
    }
}
