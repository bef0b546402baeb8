/*
 * Tracks red-point and app-badge state for feature modules in SettingsManager and announces
 * changes with EventRedPointChange. The boost methods store code 1001 as the shown module and the
 * firewall method checks 1002, and each dismissal clears the code, stamps the dismiss time and
 * resets the badge. tryShowRedpointModBoost turns the boost point on only when no code is stored
 * and more than 24 hours have passed since the last dismissal. init() seeds that time on first use
 * so the wait starts from then.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.fentedex.netmaster.eventbus.message.EventRedPointChange;

/**
 * 管理功能模块小红点状态
 */
public class RedPointManager {
    private final Context context;
    private final SettingsManager mSettings;

    private static RedPointManager instance;

    /**
     * Lazily creates one shared instance holding the application context; whichever getInstance
     * variant runs first fixes the context, and later arguments are ignored.
     */
    public static RedPointManager getInstance(Context context) {
        if (null == instance) {
            instance = new RedPointManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Same as getInstance, but it keeps the given context unchanged.
     */
    public static RedPointManager getInstanceFromApplication(Context context) {
        if (null == instance) {
            instance = new RedPointManager(context);
        }
        return instance;
    }

    private RedPointManager(Context context) {
        this.context = context;
        mSettings = SettingsManager.getSettingInstance(context);
    }

    public void init() {
        // A stored dismiss time of 0 means it was never set, so the first init stamps the current
        // time and the boost red point cannot appear for the next 24 hours.
        if (mSettings.getLong(KEY_REDPOINT_LAST_DISMISSTIME, 0) == 0) {
            mSettings.setLong(KEY_REDPOINT_LAST_DISMISSTIME, System.currentTimeMillis());
            mSettings.setInt(KEY_REDPOINT_LAST_MODE, 1001);
        }

    }

    /**
     * Always returns false; the call is made for its side effect of dismissing a showing firewall
     * red point.
     */
    public boolean isShowFirewallTab() {
        //更新状态标志值
        tryDismissRedpointModFirewall();

        return false;
    }

    public void setShowFirewallTab(boolean value) {
        mSettings.setBoolean(KEY_REDPOINT_FIREWALL_TAB, value);
    }

    private static final String KEY_REDPOINT_SHOW_MODULE = "key_redpoint_show_module";
    private static final String KEY_REDPOINT_LAST_DISMISSTIME = "key_redpoint_last_dismiss_time";
    private static final String KEY_REDPOINT_LAST_MODE = "key_redpoint_last_module";
    private static final String KEY_REDPOINT_FIREWALL_TAB = "key_redpoint_firewall_tab";

    /**
     * 是否显示Boost模块的小红点
     */
    public boolean isShowModBoost(Activity activity, int size) {
        // True only when an activity is given, size is positive and code 1001 is stored as the
        // shown module.
        if (activity != null) {
            return (size > 0 && mSettings.getInt(KEY_REDPOINT_SHOW_MODULE, 0) == 1001);
        } else {
            return false;
        }
    }

    /**
     * 尝试开启需求
     */
    public void tryShowRedpointModBoost() {
        //没有正在展示的
        if (mSettings.getInt(KEY_REDPOINT_SHOW_MODULE, 0) == 0) {
            //没有设置过值，则使用默认值0
            long last_dismiss_time = mSettings.getLong(KEY_REDPOINT_LAST_DISMISSTIME, 0);
            //超过 24小时，则开启需求
            if (System.currentTimeMillis() - last_dismiss_time > 24 * 3600 * 1000) {
                //开启需求
                mSettings.setInt(KEY_REDPOINT_SHOW_MODULE, 1001);
                // Reached only when more than 86,400,000 ms (24 h) have passed since the stored
                // dismiss time, so a dismissal at time t allows the point again only after t +
                // 86,400,000; the badge is then set to 1.
                mSettings.setInt(KEY_REDPOINT_LAST_MODE, 1001);

                StickyEvent.postRemoteAndLoal(new EventRedPointChange(1001, true), false);
                BadgeUtil.setBadgeCount(context, 1);
            }
        }
    }

    /**
     * 尝试关闭这个需求
     */
    public void tryDismissRedpointModBoost() {
        // Acts only when the boost code is the one shown, so a showing firewall point is left in
        // place.
        int module = mSettings.getInt(KEY_REDPOINT_SHOW_MODULE, 0);
        if (1001 == module) {
            //关闭需求
            mSettings.setString(KEY_REDPOINT_SHOW_MODULE, "");
            //记录最后的时间
            mSettings.setLong(KEY_REDPOINT_LAST_DISMISSTIME, System.currentTimeMillis());
            StickyEvent.postRemoteAndLoal(new EventRedPointChange(1001, false), true);
            BadgeUtil.resetBadgeCount(context);
        }
    }

    public void tryDismissRedpointModFirewall() {
        int module = mSettings.getInt(KEY_REDPOINT_SHOW_MODULE, 0);
        if (1002 == module) {
            mSettings.setString(KEY_REDPOINT_SHOW_MODULE, "");
            //记录最后的时间
            mSettings.setLong(KEY_REDPOINT_LAST_DISMISSTIME, System.currentTimeMillis());
            // Dismissing the firewall point also resets the firewall tab flag.
            setShowFirewallTab(false);
            StickyEvent.postRemoteAndLoal(new EventRedPointChange(1002, false), false);
            BadgeUtil.resetBadgeCount(context);
        }
    }
}
