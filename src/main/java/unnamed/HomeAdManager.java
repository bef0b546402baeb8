/*
 * Holds at most one cached native ad for the home screen and decides whether a home popup ad may
 * show. tryLoad starts a new loader only when no valid ad is cached and none is loading. tryShow
 * displays the cached ad once and then drops it. The static record methods write daily counters
 * and timestamps to the global preferences, and isEnablePopupHomeAds reads them back against
 * server-configured limits.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

/**
 * Home界面广告选择
 */
public class HomeAdManager {
    static HomeAdManager instance;

    private NativeAdLoader cachedAd;

    public static HomeAdManager getInstance() {
        if (instance == null) {
            instance = new HomeAdManager();
        }
        return instance;
    }

    /**
     * This check has a side effect: a loaded but expired ad is dropped, so the next tryLoad
     * creates a new loader.
     */
    public boolean isCachedAdValid() {
        boolean ret = false;
        if (cachedAd != null && cachedAd.isAdLoaded()) {
            if (!cachedAd.isTimeValid()) {
                cachedAd = null;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    public boolean isLoading() {
        return cachedAd != null ? cachedAd.isLoading() : false;
    }

    public void setCallback(NativeAdLoader.NativeAdListener callback) {
        if (cachedAd != null) {
            // The callback is attached only to the current loader; a loader created later by
            // tryLoad does not receive it.
            cachedAd.listener = callback;
        }
    }

    public boolean tryShow(Activity activity, View adContainer, NativeAdLoader.NativeAdListener callback) {
        boolean ret = false;
        if (isCachedAdValid()) {
            cachedAd.showAd(activity, adContainer, R.layout.facebook_result_native_card_ads, R.layout.admob_result_native_card_ads, R.layout.mopub_result_native_card_ads, callback, true, getCardPadding(activity));
            ret = true;
            // Each cached ad is shown at most once, so showing again needs a fresh load.
            cachedAd = null;
        }
        return ret;
    }

    private static int getCardPadding(Context context) {
        Resources resources = context.getResources();
        // Adds the dp8 and dp12 dimensions and doubles the sum. At density 2 that is (16 + 24) × 2
        // = 80 px.
        int leftPadding = resources.getDimensionPixelSize(R.dimen.dp8) + resources.getDimensionPixelSize(R.dimen.dp12);
        return leftPadding * 2;
    }

    public void tryLoad(Activity activity) {
        if (!isCachedAdValid()) {
            // A loader that is still loading is not replaced, so repeated calls while a load is in
            // progress start nothing new.
            if (cachedAd == null || !cachedAd.isLoading()) {
                cachedAd = new NativeAdLoader();
                cachedAd.initAd(activity, "HOME_SUS");
                cachedAd.loadAd(activity, null);
            }
        }
    }

    public static boolean isEnablePopupHomeAds(Context context, ApplicationEx app, boolean ignoreDelay) {
        boolean ret = false;
        // A threshold of zero or less disables the popup entirely.
        int curEnterHomeCount = ServerConfig.getHomesusFromCount(context);
        if (curEnterHomeCount > 0) {
            SharedPreferences preferences = app.getGlobalSettingPreference();
            // The stored show count is used only if the last show was today; otherwise the count
            // is treated as 0.
            int curShowSusCount = DateUtils.isSameToady(preferences.getLong("last_homesus_show_time", 0)) ? preferences.getInt("homesus_show_count", 0) : 0;
            int susMax = ServerConfig.getHomesusMaxCount(context);
            if (curShowSusCount < susMax) {
                // The gap comes in minutes and is converted to milliseconds: a gap of 30 means
                // 1,800,000 ms must have passed since the last start. ignoreDelay skips the gap
                // check.
                long susGap = ignoreDelay ? 0 : ServerConfig.getHomesusShowGap(context) * 60000;
                if (System.currentTimeMillis() - preferences.getLong("homesus_start_time", 0) > susGap) {
                    // Counts the current entry as one more than today's stored count, or as 1 on a
                    // new day. With a threshold of 3 and two entries stored today, loopCount
                    // becomes 3 and the popup is allowed.
                    int loopCount = preferences.getInt("home_enter_count", 0);
                    if (DateUtils.isSameToady(preferences.getLong("last_home_enter_time", 0))) {
                        loopCount++;
                    } else {
                        loopCount = 1;
                    }
                    if (loopCount >= curEnterHomeCount) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    public static void recordEnterHome(ApplicationEx app) {

        if (app != null) {
            SharedPreferences preferences = app.getGlobalSettingPreference();
            SharedPreferences.Editor editor = preferences.edit();
            int count = 1;
            // The count restarts at 1 on the first entry of a new day.
            if (DateUtils.isSameToady(preferences.getLong("last_home_enter_time", 0))) {
                count = preferences.getInt("home_enter_count", 0) + 1;
            }
            editor.putInt("home_enter_count", count);
            editor.putLong("last_home_enter_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    public static void recordShowHomeSus(ApplicationEx app) {
        if (app != null) {
            SharedPreferences preferences = app.getGlobalSettingPreference();
            SharedPreferences.Editor editor = preferences.edit();
            int count = 1;
            // The show count also restarts at 1 on a new day; isEnablePopupHomeAds compares it
            // with the daily maximum.
            if (DateUtils.isSameToady(preferences.getLong("last_homesus_show_time", 0))) {
                count = preferences.getInt("homesus_show_count", 0) + 1;
            }
            editor.putInt("homesus_show_count", count);
            editor.putLong("last_homesus_show_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    public static void recordStartHomeSus(ApplicationEx app) {
        if (app != null) {
            SharedPreferences preferences = app.getGlobalSettingPreference();
            SharedPreferences.Editor editor = preferences.edit();
            // This timestamp is the reference point for the show-gap check in
            // isEnablePopupHomeAds.
            editor.putLong("homesus_start_time", System.currentTimeMillis());
            editor.apply();
        }
    }
}
