/*
 * Base class for the splash-screen ad variants. Subclasses implement enable, startUpdateProgress,
 * toNormalMain and onDestroy, and report navigation through the SplashCallback given to
 * setCallBack. The shared mainRunnable calls toMian on that callback, and subclasses post or
 * remove it on mainHandler. Counters kept in the application's global SharedPreferences decide
 * whether an ad closes by itself and how many splash ads were shown on the current day.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.SplashActivity;

public abstract class SplashAdController {
    final SplashActivity activity;
    protected SplashCallback callback;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so
     * delayed subclass work and mainRunnable run on that thread.
     */
    protected Handler mainHandler = new Handler();
    protected View rootView;

    public boolean adLoaded = false;

    public SplashAdController(SplashActivity activity) {
        this.activity = activity;
    }

    public void setCallBack(SplashCallback cb) {
        this.callback = cb;
    }

    public abstract void enable();

    public abstract void onDestroy();

    public abstract void startUpdateProgress();

    public abstract void toNormalMain();

    Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.toMian();
            }
        }
    };

    /**
     * Returns true, meaning the ad closes itself, when there is no application, on the first
     * launch, or when no manual close applies. It returns false only when the server maximum is
     * positive, fewer manual closes are counted than that maximum, and the install-time interval
     * check passes; that path also stores the close time and bumps the count. Example: maximum 2
     * and a stored count of 1 that isSameToady accepts gives 1 < 2, so the count becomes 2 and the
     * method returns false.
     */
    protected boolean isAdAutoClose() {
        ApplicationEx application = ApplicationEx.getInstance();
        if (null == application) {
            return true;
        }
        SharedPreferences sp = application.getGlobalSettingPreference();
        if (SplashActivity.isFirstLaunchSplash(sp)) {
            return true;
        }

        int maxTime = ServerConfig.getSplashManualCloseMaxtime(activity);
        if (maxTime > 0) {
            long last = sp.getLong("splash_last_manual_close_time", 0L);
            int lastClickTimes = sp.getInt("splash_last_manual_close_count", 0);
            if (!DateUtils.isSameToady(last)) {
                lastClickTimes = 0;
            }
            if (lastClickTimes < maxTime) {
                int dayNum = ServerConfig.getPredayEnableSplashManualClose(activity);
                if (DateUtils.isMeetTimeHourInterval(DateUtils.getInStallTime(), dayNum)) {
                    sp.edit().putLong("splash_last_manual_close_time", System.currentTimeMillis()).apply();
                    sp.edit().putInt("splash_last_manual_close_count", lastClickTimes + 1).apply();
                    return false;
                }
            }
        }

        return true;
    }

    public static int getShowCountToday(ApplicationEx application) {
        if (null == application) {
            return 0;
        }
        SharedPreferences sp = application.getGlobalSettingPreference();
        int todayCount = 0;
        if (DateUtils.isSameToady(sp.getLong("splash_ad_last_show_time",
                0L))) {
            todayCount = sp.getInt("splash_ad_show_count_today",
                    0);
        }
        return todayCount;
    }

    protected void recordSplashAdShowed() {
        ApplicationEx application = ApplicationEx.getInstance();
        if (null == application) {
            return;
        }
        SharedPreferences sp = application.getGlobalSettingPreference();
        SharedPreferences.Editor edit = sp.edit();

        // The stored time is rewritten only when isSameToady rejects it, so the time marks the
        // first show of a new day, and the count restarts from 0 and is saved as 1. Otherwise the
        // stored count is incremented, for example from 3 to 4.
        int todayCount = 0;
        if (DateUtils.isSameToady(sp.getLong("splash_ad_last_show_time",
                0L))) {
            todayCount = sp.getInt("splash_ad_show_count_today",
                    0);
        } else {
            edit.putLong("splash_ad_last_show_time",
                    System.currentTimeMillis());
        }

        edit.putInt("splash_ad_show_count_today",
                ++todayCount).apply();
    }

    public interface SplashCallback {
        void toMian();

        void adsClick();

        void onAdShowEnd();

        void setBackable(boolean status);
    }
}
