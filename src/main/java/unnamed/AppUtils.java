package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide switches and records kept in the settings store (smart lock, protections, boosts) and
 * helpers about installed and running apps.
 */
public class AppUtils {

    /**
     * Receives the size of a package once it has been measured, on a background thread.
     */
    public interface PackageSizeCallback {
        void onSuccess(long size);
    }

    private static SettingsManager settings(Context context) {
        return SettingsManager.getSettingInstance(context);
    }

    /**
     * True when traffic is read from the system's network statistics (API 23 and usage access
     * granted) rather than from the per-uid counters.
     */
    public static boolean isUseNetworkStats() {
        Context context = ApplicationEx.getInstance();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && PermissionUtils.isUsageStatsPermissionGranted(context);
    }

    /**
     * The smart lock switch, the same "is_smartlock_open" the smart lock settings screen toggles.
     */
    public static boolean isSmartlockOpen(Context context) {
        return settings(context).getBoolean("is_smartlock_open", false);
    }

    public static void setSmartlockOpen(Context context, boolean open) {
        settings(context).setBoolean("is_smartlock_open", open);
    }

    /**
     * Marks whether a smart lock screen is on display; the lock screens set it while they live.
     */
    public static void setSmartlockShown(Context context, boolean shown) {
        settings(context).setBoolean("smartlock_is_showing", shown);
    }

    public static boolean isSmartlockShowing(Context context) {
        return settings(context).getBoolean("smartlock_is_showing", false);
    }

    public static void setSmartlockLastShowTime(Context context, long time) {
        settings(context).setLong("smartlock_last_show_time", time);
    }

    public static long getSmartlockLastShowTime(Context context) {
        return settings(context).getLong("smartlock_last_show_time", 0);
    }

    /**
     * Counts one presentation of the smart lock now: the count starts again at 1 on a new day.
     */
    public static void writeSmartlockLastPresentFrequency(Context context) {
        countToday(context, "smartlock_present_frequency", "smartlock_last_present_time");
    }

    /**
     * Adds one to the count kept under countKey, starting again from 1 when the time kept under
     * timeKey is not today, and stores now as that time.
     */
    private static void countToday(Context context, String countKey, String timeKey) {
        SettingsManager store = settings(context);
        int count = DateUtils.isSameToady(store.getLong(timeKey, 0)) ? store.getInt(countKey, 0) : 0;
        store.setInt(countKey, count + 1);
        store.setLong(timeKey, System.currentTimeMillis());
    }

    public static long getSmartlockLastPresentTime(Context context) {
        return settings(context).getLong("smartlock_last_present_time", 0);
    }

    /**
     * Presentations counted on the day of lastPresentTime, when that day is today; 0 otherwise.
     */
    public static int getSmartlockLastPresentFrequency(Context context, long lastPresentTime) {
        if (!DateUtils.isSameToady(lastPresentTime)) {
            return 0;
        }
        return settings(context).getInt("smartlock_present_frequency", 0);
    }

    /**
     * True while the system lock screen is up, when a VPN consent or a smart lock must not be put
     * over it.
     */
    public static boolean isScreenLockShowing(Context context) {
        return KeyguardHelper.isKeyguardLocked(context);
    }

    public static boolean isDeviceProtectEnabled(Context context) {
        return settings(context).getBoolean("device_protect_switch", false);
    }

    public static boolean isNetworkProtectEnabled(Context context) {
        return settings(context).getBoolean("network_protect_switch", false);
    }

    public static void setNetworkProtectStatus(Context context, boolean enabled) {
        settings(context).setBoolean("network_protect_switch", enabled);
    }

    public static void setRealTimeProtectState(Context context, boolean state) {
        ServerConfig.setRealTimeProtectState(context, state);
    }

    /**
     * Notification access, which the repair screen asks for.
     */
    public static boolean isEnabledNotification(Context context) {
        return PermissionUtils.isNotificationPermissionEnable(context);
    }

    /**
     * True while a permission the functions rely on is missing: notification access, usage access
     * with the phone state, or drawing over other apps.
     */
    public static boolean needAuthor(Context context) {
        return !isEnabledNotification(context)
                || !(PermissionUtils.isUsageStatsPermissionGranted(context)
                && PermissionRequester.isGrantedPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}))
                || !OverlayPermissionChecker.canDrawOverlays(context);
    }

    /**
     * Window type for views added over other apps.
     */
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Records a boost finished now. A boost that stopped nothing (counted false) leaves the last
     * time alone. The toolbar is told to read the time again.
     */
    public static void saveBoostTime(Context context, boolean counted) {
        if (!counted) {
            return;
        }
        settings(context).setLong("last_boost_time", System.currentTimeMillis());
        EventRefreshToolbarWarningState event = new EventRefreshToolbarWarningState();
        event.refreshBoostTime = true;
        StickyEvent.postRemoteAndLoal(event, false);
    }

    public static long getBoostTime(Context context) {
        return settings(context).getLong("last_boost_time", 0);
    }

    /**
     * Boosts done today; the count starts again on a new day.
     */
    public static void countBoostFrequency(Context context) {
        countToday(context, "boost_frequency", "boost_frequency_day");
    }

    /**
     * A boost is recommended when none ran in the last 24 hours.
     */
    public static boolean isRecommendBoost(Context context) {
        return System.currentTimeMillis() - getBoostTime(context) > 24 * 60 * 60 * 1000L;
    }

    /**
     * Packages on the user's ignore list, each mapped to itself.
     */
    public static HashMap<String, String> getWhiteListAppIgnorePg() {
        HashMap<String, String> packages = new HashMap<String, String>();
        try {
            List<IgnoreRecord> records = new AppItemQuery().findAllItems();
            if (records != null) {
                for (IgnoreRecord record : records) {
                    String pkg = record.getPackageinfo().getPackagsname();
                    packages.put(pkg, pkg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    public static void killApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && packageName != null && !packageName.equals(context.getPackageName())) {
            try {
                am.killBackgroundProcesses(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isUserApp(String packageName, Context context) {
        return isUserApp(packageName, context, true);
    }

    /**
     * True for an installed app that is not part of the system image. With excludeSelf this app
     * does not count.
     */
    public static boolean isUserApp(String packageName, Context context, boolean excludeSelf) {
        if (packageName == null || context == null || (excludeSelf && packageName.equals(context.getPackageName()))) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return packageInfo != null && packageInfo.applicationInfo != null
                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isInputMethodApp(Context context, String packageName) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getInputMethodList()) {
                if (info.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False when the package is no longer installed.
     */
    public static boolean checkPackage(String packageName, Context context) {
        return AppRunningUtils.isAppInstalled(context, packageName);
    }

    public static String getAppNameByPackageName(Context context, String packageName) {
        String name = AppRunningUtils.getNameByPackage(context, packageName);
        return name != null ? name : packageName;
    }

    public static boolean isServiceRuning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (service.service.getClassName().equals(className)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isActivityExist(Context context, Class<?>... activities) {
        return isActivityExist(context, Arrays.asList(activities));
    }

    /**
     * True when one of the activities heads or tops a task of this app.
     */
    public static boolean isActivityExist(Context context, List<? extends Class> activities) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            for (Class<?> activity : activities) {
                if (isActivity(info.baseActivity, activity) || isActivity(info.topActivity, activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isActivity(ComponentName component, Class<?> activity) {
        return component != null && component.getClassName().equals(activity.getName());
    }

    /**
     * Drawable of this app by name, 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Memory of the process in bytes (its proportional set size).
     */
    public static long getMemorySizebyPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos == null || infos.length == 0 ? 0 : infos[0].getTotalPss() * 1024L;
    }

    /**
     * Measures the installed package (its APK files) off the main thread and hands the bytes to
     * the callback; nothing is reported for a package that is not installed.
     */
    public static void setPacakgeSize(final String packageName, Object target, final PackageManager pm, final PackageSizeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    long size = new File(info.sourceDir).length();
                    if (info.splitSourceDirs != null) {
                        for (String split : info.splitSourceDirs) {
                            size += new File(split).length();
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(size);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, "package-size").start();
    }

    public static boolean isClickLionFamily(Context context) {
        return settings(context).getBoolean("lion_family_clicked", false);
    }

    public static void setLastLionFamilyClick(Context context, boolean clicked) {
        settings(context).setBoolean("lion_family_clicked", clicked);
    }

    /**
     * The privacy policy page: the address the server config gave, else the default one.
     */
    public static String getFinalPrivacyUrl(Context context) {
        String url = ServerConfig.getPrivacyUrl(context);
        return ServerHost.url(url != null && url.length() > 0 ? url : "https://config.example/privacy.html");
    }

    /**
     * Opens a promoted app of the maker (type 1 the cleaner, 2 the battery saver), or its store
     * page when it is not installed.
     */
    public static void switchPreomoteApp(Activity activity, int type, boolean fromHome) {
        if (activity == null) {
            return;
        }
        String pkg = type == 2 ? "com.fentedex.battery" : "com.fentedex.powerclean";
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(launch);
            return;
        }
        String referrer = "&referrer=channel%3Dnetwork_master%26sub_ch%3D" + (fromHome ? "home" : "other");
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg + referrer));
            if (AppRunningUtils.isAppInstalled(activity, "com.android.vending")) {
                market.setPackage("com.android.vending");
            }
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GooglePlayLinks.getGooglePlay(pkg) + referrer)));
            } catch (Exception ignored) {
            }
        }
    }
}
