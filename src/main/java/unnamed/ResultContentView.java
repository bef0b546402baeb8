package unnamed;

import android.view.View;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultFullActivity;

/**
 * Result header of the full result page for the checks and boosts other than the plain speed
 * boost: the same circle, title and figure as BoostResultView, with the texts of each result. For
 * the check-all result the three result bars of AllBarResultView come first, then the circle.
 */
public class ResultContentView extends BoostResultView {

    private final SaveResultFullActivity activity;
    private final boolean allBars;
    private AllBarResultView allBarView;

    public ResultContentView(SaveResultFullActivity activity, boolean allBars, int screenWidth, boolean animate) {
        super(activity, animate);
        this.activity = activity;
        this.allBars = allBars;
    }

    @Override
    public boolean enable() {
        boolean firstTime = contentGroup == null;
        if (!super.enable()) {
            return false;
        }
        if (firstTime && allBars) {
            allBarView = new AllBarResultView(activity);
            allBarView.enable();
            // The bars animate first, and the circle follows when they are done.
            if (animate) {
                waitAnim = new SaveResultAnimController(activity, circleView, new View[]{titleText, percentText}, allBarView);
            }
        }
        return true;
    }

    /**
     * boostPercent is the raw boost value that AppRunningUtils.computeSpeedimprove turns into a
     * percentage.
     */
    public void setContentSpeedBoost(long boostPercent, int apps, int connects, SaveResultFullActivity activity) {
        if (!enable()) {
            return;
        }
        titleText.setText(activity.getString(R.string.boost_describe2, apps, connects));
        percentText.setText(AppRunningUtils.formatNumber(activity, AppRunningUtils.computeSpeedimprove(boostPercent))
                + activity.getString(R.string.percent));
    }

    /**
     * speed is in bytes per second, dnsSpeed the resolve time in ms (0 when unknown).
     */
    public void setContentSpeed(long speed, long dnsSpeed) {
        if (!enable()) {
            return;
        }
        if (dnsSpeed > 0) {
            titleText.setText(activity.getString(R.string.namespace_resolve_speed, dnsSpeed));
        } else {
            titleText.setText(R.string.speed_http_result);
        }
        percentText.setText(AppRunningUtils.formatSpeed(speed));
    }

    public void setContentSecurity() {
        if (!enable()) {
            return;
        }
        titleText.setText(R.string.security_check_success);
        percentText.setText(AppRunningUtils.formatNumber(activity, 100) + activity.getString(R.string.percent));
    }

    /**
     * level 1: the signal was already at its best (strength shown), 2: this network was improved
     * before, 3: improved now by WifiBoost.percentLevelImprove(strength).
     */
    public void setContentAccel(int level, int strength) {
        if (!enable()) {
            return;
        }
        switch (level) {
            case 1:
                titleText.setText(R.string.best_state);
                percentText.setText(AppRunningUtils.formatNumber(activity, strength) + activity.getString(R.string.percent));
                break;
            case 2:
                titleText.setText(R.string.best_state);
                percentText.setText(AppRunningUtils.formatNumber(activity, 100) + activity.getString(R.string.percent));
                break;
            default:
                titleText.setText(R.string.has_been_improve);
                percentText.setText("+" + AppRunningUtils.formatNumber(activity, WifiBoost.percentLevelImprove(strength))
                        + activity.getString(R.string.percent));
                break;
        }
    }

    /**
     * speed is the download speed of the check, in bytes per second.
     */
    public void setContentAll(long speed) {
        if (!enable()) {
            return;
        }
        if (allBarView != null) {
            allBarView.setContent(speed);
        }
        titleText.setText(R.string.check_guide_result_page);
        percentText.setText(AppRunningUtils.formatSpeed(speed));
    }

    /**
     * memSize is the memory freed, in bytes.
     */
    public void setCpuBoost(int apps, int cpuPercent, long memSize) {
        if (!enable()) {
            return;
        }
        titleText.setText(activity.getString(R.string.result_cpu_boost, apps,
                FileSizeFormatter.formatFileSize(activity, memSize)));
        percentText.setText(activity.getString(R.string.cpu_percent, cpuPercent));
    }

    public void setRealTimeProtectBoost(int apps) {
        if (!enable()) {
            return;
        }
        titleText.setText(R.string.real_time_protect_history_good_title);
        percentText.setText(activity.getString(R.string.result_real_time_protect_boost, apps));
    }
}
