/*
 * Tracks download speed per running app, collects fast apps into a shared boost map, and keeps a
 * running total of protection time in settings. The constructor folds any pending protect_time
 * into the stored length and builds a package-to-uid map. Each refreshSpeed call prunes, measures,
 * appends to and sorts appSpeedList, and getShowApp reads the head of that list. addBoostAppToMap
 * writes into the static boostAppMap, which every instance shares.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.RealTimeProtectBoostAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealTimeProtectManager {
    /**
     * Keyed by package name; holds the highest download speed seen for each app that crossed the
     * boost threshold.
     */
    public static HashMap<String, RealTimeProtectBoostAppBean> boostAppMap = new HashMap<String, RealTimeProtectBoostAppBean>();

    private ActivityManager activityManager;

    private List<AppSpeedBean> appSpeedList;
    private Map<String, Integer> packageUidMap;
    private Context context;

    private boolean manualMode = false;
    /**
     * Accumulated protection time in milliseconds, not counting the stretch since
     * real_time_protect_start_time.
     */
    private long protectTimeMs = 0;


    public RealTimeProtectManager(Context context, ActivityManager activityManager, boolean manualMode) {
        this.activityManager = activityManager;
        this.context = context;
        this.manualMode = manualMode;

        appSpeedList = new ArrayList<AppSpeedBean>();
        packageUidMap = new HashMap<String, Integer>();

        protectTimeMs = SettingsManager.getSettingInstance(context).getLong("real_time_protect_time_length", 0);
        long lastProtectTime = SettingsManager.getSettingInstance(context).getLong("protect_time", 0);

        // A non-zero protect_time is a start timestamp still to be counted. With a stored length
        // of 60000 and protect_time 30000 ms ago, the result is 90000. The start time is then set
        // to now and protect_time cleared, so the stretch is not added twice.
        if (lastProtectTime != 0) {
            protectTimeMs = System.currentTimeMillis() - lastProtectTime + protectTimeMs;
            SettingsManager.getSettingInstance(context).setLong("real_time_protect_time_length", protectTimeMs);
            SettingsManager.getSettingInstance(context).setLong("real_time_protect_start_time", System.currentTimeMillis());
            SettingsManager.getSettingInstance(context).setLong("protect_time", 0);
        }

        // If listing packages fails, the uid map stays partial or empty, and apps without a uid
        // are later reported at speed 0.
        try {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                packageUidMap.put(packageInfo.packageName, packageInfo.applicationInfo.uid);
            }

        } catch (Exception e) {

        }


    }


    /**
     * Synchronized because it removes from and appends to appSpeedList in place. Each speed is
     * measured against the byte count and time stored by the previous call.
     */
    public synchronized void refreshSpeed() {
        List<RunningAppInfo> runningApps = RunningAppsFinder.getRunningAppList(context);

        Set<String> runningAppSet = new HashSet<>();
        for (RunningAppInfo app : runningApps) {
            runningAppSet.add(app.getPackageName());
        }

        Iterator<AppSpeedBean> iterator = appSpeedList.iterator();

        Set<String> refreshedSet = new HashSet<>();

        while (iterator.hasNext()) {
            AppSpeedBean appSpeedBean = iterator.next();

            // Entries for apps that are no longer running are dropped, so a relaunched app starts
            // again as a new entry.
            if (!runningAppSet.contains(appSpeedBean.getPackageName())) {
                iterator.remove();
                continue;
            }

            long speed;

            if (packageUidMap.get(appSpeedBean.getPackageName()) != null) {
                // Bytes received since the last call, turned into a per-second rate with integer
                // division first: 300000 bytes over 2000 ms gives 150, then 150000.
                speed = FileSizeFormatter.getRxBytesManual(packageUidMap.get(appSpeedBean.getPackageName()), manualMode) - appSpeedBean.getLastDownData();
                speed = speed / (System.currentTimeMillis() - appSpeedBean.getLastRefreshTime()) * 1000;
                appSpeedBean.setLastDownData(FileSizeFormatter.getRxBytesManual(packageUidMap.get(appSpeedBean.getPackageName()), manualMode));
            } else
                speed = 0;

            appSpeedBean.setDownSpeedLong(speed);

            // The boost threshold is 102400 bytes per second.
            if (speed > 100 * 1024)
                addBoostAppToMap(appSpeedBean.getPackageName(), speed);

            appSpeedBean.setLastRefreshTime(System.currentTimeMillis());
            refreshedSet.add(appSpeedBean.getPackageName());
        }


        // append new
        for (String packageName : runningAppSet) {
            // New running apps get speed 0 and a baseline byte count, so their first real speed
            // appears on the next call. Apps on the ignored list are not added.
            if (!refreshedSet.contains(packageName) && !BoostWhiteList.ignoredApps.contains(packageName)) {
                AppSpeedBean appSpeedBean = new AppSpeedBean();
                appSpeedBean.setPackageName(packageName);
                appSpeedBean.setDownSpeedLong(0);

                if (packageUidMap.get(packageName) != null) {
                    appSpeedBean.setLastDownData(FileSizeFormatter.getRxBytesManual(packageUidMap.get(packageName), manualMode));
                }

                appSpeedList.add(appSpeedBean);
            }
        }

        // Order comes from AppSpeedBean's natural ordering, and getShowApp relies on it to pick
        // the head.
        Collections.sort(appSpeedList);

    }

    /**
     * Returns the head of the sorted list and bumps its show count, or returns null when the list
     * is empty.
     */
    public AppSpeedBean getShowApp() {
        AppSpeedBean showApp = null;

        if (appSpeedList != null && appSpeedList.size() > 0) {

            appSpeedList.get(0).setShowTimes(appSpeedList.get(0).getShowTimes() + 1);
            showApp = appSpeedList.get(0);

        }

        return showApp;
    }

    public String getProtectTimeString(Context context) {
        String protectTimeString = "";
        long startTime = System.currentTimeMillis();
        startTime = SettingsManager.getSettingInstance(context).getLong("real_time_protect_start_time", startTime);

        long protectTime = protectTimeMs;


        // While real-time protection is on and the stored start time is in the past, the time
        // since that start is added to the accumulated total.
        if (SettingsManager.getSettingInstance(context).getRealTimeProtect(false) && System.currentTimeMillis() > startTime) {
            protectTime = protectTimeMs + System.currentTimeMillis() - startTime;
        }

        // Under an hour shows minutes, under a day shows hours and minutes, otherwise days, hours
        // and minutes. For example, 90061000 ms gives 1 day, 1 hour, 1 min.
        if (protectTime < 3600000) {

            protectTimeString = String.format(context.getString(R.string.real_time_protect_protect_time_min), protectTime / 60 / 1000 + "");

        } else if (protectTime < 86400000) {

            String hours = protectTime / 3600000 + "";
            String mins = protectTime % 3600000 / 60 / 1000 + "";

            protectTimeString = String.format(context.getString(R.string.real_time_protect_protect_time_hour), hours, mins);

        } else {
            String days = protectTime / 86400000 + "";
            String hours = protectTime % 86400000 / 3600000 + "";
            // The hour remainder also works here because a day is a whole number of hours.
            String mins = protectTime % 3600000 / 60 / 1000 + "";
            protectTimeString = String.format(context.getString(R.string.real_time_protect_protect_time_day), days, hours, mins);
        }

        return protectTimeString;
    }

    /**
     * Skips packages on either ignore list and keeps only the highest speed per package.
     */
    public static void addBoostAppToMap(String packageName, long downSpeed) {
        if (!BoostWhiteList.ignoredApps.contains(packageName) && !BoostWhiteList.boostIgnoredApps.contains(packageName)) {
            if (boostAppMap.get(packageName) != null) {
                if (boostAppMap.get(packageName).getDownSpeedLong() < downSpeed)
                    boostAppMap.get(packageName).setDownSpeedLong(downSpeed);
            } else {
                boostAppMap.put(packageName, new RealTimeProtectBoostAppBean(packageName, downSpeed));
            }
        }
    }


}
