package unnamed;

import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.ScreenLockBoostActivity;
import com.fentedex.netmaster.view.AnimHookView;

/**
 * The boost result header of the lock-screen boost page: the circle, title and percentage of
 * BoostResultView in that page's own layout. When the ad arrives the ad layout slides up by
 * adTopOffset while the page's white background fades in.
 */
public class BoostResultView2 extends BaseResultView {

    private final ScreenLockBoostActivity activity;
    private ViewGroup contentGroup;
    private AnimHookView circleView;
    private TextView titleText;
    private TextView percentText;

    public boolean adAnimStarted = false;
    public boolean adAnimDone = false;
    /**
     * How far the ad layout moves up, so the page can make room below for it.
     */
    public int adTopOffset;

    public BoostResultView2(ScreenLockBoostActivity activity) {
        super(activity);
        this.activity = activity;
        adTopOffset = distance;
    }

    public boolean enable() {
        if (activity == null) {
            return false;
        }
        if (contentGroup == null) {
            ViewStub stub = (ViewStub) activity.findViewById(R.id.vstub_result_boost);
            contentGroup = (ViewGroup) stub.inflate();
            circleView = (AnimHookView) contentGroup.findViewById(R.id.boost_result_circle);
            titleText = (TextView) contentGroup.findViewById(R.id.description_text);
            percentText = (TextView) contentGroup.findViewById(R.id.description_percent);
        }
        return true;
    }

    /**
     * type 1: nothing needed boosting (100%); 3: boosted, boostImprove being the raw value that
     * AppRunningUtils.computeSpeedimprove turns into a percentage. Other types keep the texts.
     */
    public void setContent(int type, long boostImprove) {
        if (!enable()) {
            return;
        }
        switch (type) {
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

    @Override
    public void startAdAnimation() {
        if (adAnimStarted || contentGroup == null) {
            return;
        }
        adAnimStarted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                circleView.hideCircle();
                slideAdLayout(activity.getAdLayout(), adTopOffset, activity.getContentsWhite());
            }
        }, 200);
    }

    @Override
    protected void onAdSlideEnd() {
        adAnimDone = true;
    }

    @Override
    public int getResultHeadHeight() {
        return contentGroup == null ? 0 : contentGroup.getMeasuredHeight();
    }

    @Override
    protected int calculateDisTance() {
        return context.getResources().getDimensionPixelSize(R.dimen.dp235);
    }
}
