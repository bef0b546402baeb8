/*
 * Decides when to launch a lock-screen activity from a running WifiRemoteService, driven by
 * screen, system-dialog, flip-cover and call-state events. initInstance creates one shared
 * instance whose constructor registers the receiver and the call listener and starts a background
 * handler thread. SCREEN_OFF posts message 0 to that thread, whose handler runs tryShowLock
 * through a chain of server, VIP, call, charging, cover, cooldown, daily-count and hour-slot
 * checks before starting the activity. SCREEN_ON schedules presentRunnable to bring a showing lock
 * screen forward, while home-key presses, closed covers and calls broadcast the finish action.
 * unregister undoes the registrations and quits the thread.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.SmartLockActivity;
import com.fentedex.netmaster.activity.SmartLockNewActivity;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SmartLockManager {
    /**
     * Set once by initInstance and cleared by unregister.
     */
    private static SmartLockManager instance = null;
    /**
     * Built without a Looper argument, so it runs its delayed runnables on the Looper of the
     * thread that called initInstance.
     */
    private final SmartLockManager.LockHandler lockHandler;
    /**
     * Bound to the background thread created in startHandlerThread; SCREEN_OFF messages go through
     * it.
     */
    private Handler handler;
    /**
     * Chosen only in tryShowLock and reused by both runnables when they restart the lock screen.
     */
    private Class lockActivityClass;
    private WifiRemoteService service;
    private View overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    /**
     * Starts true and becomes false only when a cover event reports closed; while false
     * tryShowLock shows nothing.
     */
    private boolean coverOpen = true;
    public boolean calling = false;
    private boolean userPresentPending = false;
    private boolean legacyVersion = false;
    private boolean lockEnabled = false;
    private SettingsManager settingManager;
    /**
     * The Samsung and Huawei cover extras default to false, so a cover intent without the extra
     * counts as a closed cover and dismisses the lock screen.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                SmartLockManager.this.userPresentPending = false;
                if (!SmartLockManager.this.isCalling()) {
                    SmartLockManager.this.scheduleLockPresent();
                }
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                // The show decision runs on the handler thread rather than inside the receiver.
                SmartLockManager.this.handler.sendEmptyMessage(0);
            } else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason dismisses the lock screen; other dialog-closing
                // reasons are ignored.
                if (reason != null && reason.equals("homekey")) {
                    SmartLockManager.this.sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                }
            } else if (action.equals("com.samsung.cover.OPEN")) {
                SmartLockManager.this.coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!SmartLockManager.this.coverOpen) {
                    SmartLockManager.this.sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                SmartLockManager.this.coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!SmartLockManager.this.coverOpen) {
                    SmartLockManager.this.sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                SmartLockManager.this.coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!SmartLockManager.this.coverOpen) {
                    SmartLockManager.this.sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                int i = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                // The LG state value 0 means open, and any other value means closed.
                SmartLockManager.this.coverOpen = i == 0;
                if (!SmartLockManager.this.coverOpen) {
                    SmartLockManager.this.sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                }
            }
        }
    };
    /**
     * Posted 5 seconds after tryShowLock launches the lock screen, and relaunches it only if the
     * lock is still enabled, the screen is still off, no call is active and the last present is at
     * least 3 seconds old.
     */
    private Runnable lockRunnable = new Runnable() {
        public void run() {
            // 如果显示条件不满足取消显示
            if (!lockEnabled) {
                return;
            }

            if (!isScreenOff(service)) {
                return;
            }

            if (isCalling()) {
                return;
            }

            // Same exception as in tryShowLock: while PC or PB runs and the device is charging, no
            // lock screen is started.
            if (AppRunningUtils.isPCorPBRunning(service) && ChargingMonitor.getInstance().isCharging()) {
                return;
            }

            // 3秒内不显示
            long time = AppUtils.getSmartlockLastPresentTime(service);
            if (System.currentTimeMillis() - time < 3 * 1000) {
                return;
            }

            try {
                recordLockShown();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(service, lockActivityClass);
                service.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted 1.5 seconds after SCREEN_ON; unlike lockRunnable it does not require the screen to be
     * off, since it brings a lock screen the user is about to see to the front.
     */
    private Runnable presentRunnable = new Runnable() {
        public void run() {
            if (!lockEnabled) {
                return;
            }

            if (isCalling()) {
                return;
            }

            if (AppRunningUtils.isPCorPBRunning(service) && ChargingMonitor.getInstance().isCharging()) {
                return;
            }

            long time = AppUtils.getSmartlockLastPresentTime(service);
            if (System.currentTimeMillis() - time < 3 * 1000) {
                return;
            }

            try {
                recordLockShown();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setClass(service, lockActivityClass);
                service.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TelephonyManager telephonyManager;

    /**
     * Settings and lockEnabled are loaded before the receiver and listener are registered, so the
     * first events already see the server switch; 32 is PhoneStateListener.LISTEN_CALL_STATE.
     */
    private SmartLockManager(WifiRemoteService service) {
        this.service = service;
        this.coverOpen = true;
        this.calling = false;
        this.legacyVersion = (Build.VERSION.SDK_INT < 21);
        settingManager = SettingsManager.getSettingInstance(service);
        refreshLockEnabled();
        this.lockHandler = new SmartLockManager.LockHandler(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("com.samsung.cover.OPEN");
        intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        intentFilter.addAction("com.huawei.android.cover.STATE");
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        this.service.registerReceiver(this.screenReceiver, intentFilter);
        telephonyManager = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyManager.listen(this.phoneStateListener, 32);
        startHandlerThread();
    }

    /**
     * Not synchronized, and once an instance exists the service argument of later calls is
     * ignored.
     */
    public static SmartLockManager initInstance(WifiRemoteService service) {
        if (instance != null) return instance;
        instance = new SmartLockManager(service);
        return instance;
    }

    private void refreshLockEnabled() {
        lockEnabled = ServerConfig.isAllLockEnable(service.getApplicationContext());
    }

    public static void reloadParams() {
        if (instance != null) {
            instance.refreshLockEnabled();
        }
    }

    /**
     * Sent as the screen_type extra of the boost broadcast: high when PC or PB runs while
     * charging, medium when the VPN request shows over the keyguard, low after the lock screen is
     * launched.
     */
    public static int boostLevelHigh = 100;
    public static int boostLevelMedium = 90;
    public static int boostLevelLow = 80;

    /**
     * The thread object doubles as the Handler callback, so message 0 reaches its handleMessage,
     * which marks a pending present and runs tryShowLock off the main thread.
     */
    private void startHandlerThread() {
        TimestampHandlerThread timestampHandlerThread;
        (timestampHandlerThread = new TimestampHandlerThread("BaseFragmentHandler") {
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        userPresentPending = true;
                        tryShowLock(service);
                        break;
                    default:
                        break;
                }

                return super.handleMessage(message);
            }
        }).start();
        this.handler = new Handler(timestampHandlerThread
                .getLooper(), timestampHandlerThread);
    }

    /**
     * Clearing instance first lets a later initInstance build a fresh manager; an exception from
     * unregistering the receiver is swallowed.
     */
    public void unregister() {
        instance = null;
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        this.handler.getLooper().quit();
        try {
            this.service.unregisterReceiver(this.screenReceiver);
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Beyond the listener flag, a call counts as active when the first running process (API 21+)
     * or the top task's package is one of the packages that resolve ACTION_CALL.
     */
    public boolean isCalling() {
        if (calling) return true;

        final Intent intent = new Intent(Intent.ACTION_CALL);
        final List<ResolveInfo> resolveInfo = service.getPackageManager().queryIntentActivities(intent, 1);

        if (service == null || resolveInfo == null) {
            return false;
        }

        final List<String> packageNames = new ArrayList<String>();

        for (final ResolveInfo info : resolveInfo) {
            packageNames.add(info.activityInfo.packageName);
        }

        boolean foreground = false;
        if (Build.VERSION.SDK_INT > 20) {
            final List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            foreground = appProcesses != null && appProcesses.size() != 0 && packageNames.contains(appProcesses.get(0).processName);
        } else {
            final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            foreground = runningTasks != null && runningTasks.size() != 0 && packageNames.contains(runningTasks.get(0).topActivity.getPackageName());
        }

        return foreground;
    }

    /**
     * A failed broadcast is reported to Flurry with the action name instead of being thrown.
     */
    private void sendActionBroadcast(String action) {
        try {
            if (this.service != null) this.service.sendBroadcast(new Intent(action));
            return;
        } catch (Exception e) {
            FlurryHelper.flurryParamsByService(this.service, "broadcast exception", "action", action);
        }
    }

    /**
     * Ringing and off-hook both mark a call and dismiss the lock screen; idle clears the flag.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int event, String incomingNumber) {
            switch (event) {
                case TelephonyManager.CALL_STATE_RINGING:
                    calling = true;
                    sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    calling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    calling = true;
                    sendActionBroadcast("com.fentedex.netmaster.action_finish_lock_screen");
                    break;
                default:
                    break;
            }
        }
    };

    private void logSmartLock(String msg) {
    }

    /**
     * Checks run in a fixed order, and most return silently; two of them (PC or PB while charging,
     * and the VPN request over the keyguard) still send a boost broadcast.
     */
    private void tryShowLock(final Context context) {
        // 显示条件不满足直接取消显示
        if (!lockEnabled) {
            return;
        }
        if (!AppUtils.isSmartlockOpen(context)) {
            return;
        }
        if (VipUtils.getIsVip(context)) {
            return;
        }

        if (isCalling()) {
            return;
        }

        // PC或PB运行且正在充电时只发送加速广播
        if (AppRunningUtils.isPCorPBRunning(service) && ChargingMonitor.getInstance().isCharging()) {
            sendScreenBoost(context, boostLevelHigh);
            return;
        }

        if (!coverOpen) {
            return;
        }

        // 正在显示不显示
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null && applicationEx.hasLockIntent()) {
            return;
        }
        // 控制显示，首次安装24小时内不显示
        if (!ServerConfig.isSmartlockFirstdayShow(service)) {
            final long time = DateUtils.getInStallTime(0);
            // 24·60·60·1000 is 86,400,000 ms, so an install one hour old returns here unless the
            // server allows first-day display.
            if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
                return;
            }
        }
        // 锁屏上显示vpn请求时，只发送加速广播
        if (VpnManager.getInstance(context).isEnableNMVPN() && AppUtils.isScreenLockShowing(context)) {
            sendScreenBoost(context, boostLevelMedium);
            return;
        }

        // 检查是否满足显示时间间隔冷却期。
        long currentTimestamp = System.currentTimeMillis();
        // Shared cooldown with other popups: the last-shown time stored by recordLockShown under
        // this key is checked against a server interval that defaults to 30 minutes.
        if (!PopupWindowManager.getInstance(service).isPopupWindowShowIntervalMeet("all_popup_window_last_show_time", 0, "server_all_popup_window_show_interval", 30 * 60 * 1000, currentTimestamp)) {
            return;
        }

        if (PopupWindowManager.getInstance(service).canShowPopup()) {
            return;
        }

        // 距上次显示需超过显示间隔（秒）
        if ((currentTimestamp - AppUtils.getSmartlockLastShowTime(context)) < getSmartlockShowGap() * 1000) {
            return;
        }

        // 当日显示次数未达上限
        long lastUnlockTime = AppUtils.getSmartlockLastPresentTime(context);
        // With the default of 5 per day on API 21+, a fifth present today blocks further shows.
        if (AppUtils.getSmartlockLastPresentFrequency(context, lastUnlockTime) < getSmartlockTimesDay()) {

            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            if (!isSmartlockBetweenShowSlot(nowHour)) {
                return;
            }

            Long[] array = (Long[]) TrafficDataManager.getInstance(context).getTodayWeekMonthMobileFlowValue(context).first;
            // Requires a positive first element, today's mobile flow, before showing.
            if (array == null || array[0] <= 0) {
                return;
            }

            if (!SmartLockFragment.hasAds(context)) {
                return;
            }

            try {
                recordLockShown();
                // 显示
                lockActivityClass = canAddOverlayWindow() ? SmartLockNewActivity.class : SmartLockActivity.class;
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(context, lockActivityClass);
                context.startActivity(intent);
                AppUtils.setSmartlockShown(context, true);
                sendScreenBoost(context,boostLevelLow);
                AppUtils.setSmartlockLastShowTime(context, System.currentTimeMillis());
                logSmartLock("SmartLock(Service) -显示成功");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even if starting the activity threw; removing first keeps at most one
            // lockRunnable pending.
            lockHandler.removeCallbacks(lockRunnable);
            lockHandler.postDelayed(lockRunnable, 5 * 1000);
        }
    }

    /**
     * Probes the overlay permission by adding and removing a zero-size view of type
     * AppUtils.getWindowType(); any exception turns the result false. The view, manager and params
     * are created once and reused.
     */
    private boolean canAddOverlayWindow() {
        boolean result = OverlayPermissionChecker.canDrawOverlays(service);
        if (result) {
            try {
                if (overlayView == null) {
                    overlayView = new View(service);
                }
                if (windowManager == null) {
                    windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                }
                if (overlayParams == null) {
                    overlayParams = new WindowManager.LayoutParams(0, 0);
                    overlayParams.type = AppUtils.getWindowType();
                }
                windowManager.addView(overlayView, overlayParams);
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    // 延时1.5秒显示锁屏
    private void scheduleLockPresent() {
        // 没有处于显示状态不显示
        if (!AppUtils.isSmartlockShowing(service)) {
            return;
        }
        // vpn请求时不显示
        if (VpnManager.getInstance(service).isEnableNMVPN() && AppUtils.isScreenLockShowing(service)) {
            return;
        }
        // 准备显示
        lockHandler.removeCallbacks(presentRunnable);
        // Both runnables are cleared so that a pending lockRunnable from tryShowLock cannot fire
        // after the screen has turned on; only presentRunnable remains queued.
        lockHandler.removeCallbacks(lockRunnable);
        long delay = 1500;
        lockHandler.postDelayed(presentRunnable, delay);
    }

    public static void sendScreenBoost(Context context, int screen_type) {
        try {
            Intent intent = new Intent("com.fentedex.netmaster.ACTION_SCREEN_BOOST");
            intent.putExtra("screen_type", screen_type);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            FlurryHelper.flurryParamsByService(context, "broadcast exception", "action", "com.fentedex.netmaster.ACTION_SCREEN_BOOST");
        }
    }

    /**
     * Writes the shared popup timestamp that the PopupWindowManager interval check in tryShowLock
     * reads back.
     */
    private void recordLockShown() {
        SettingsManager.updatePopupWindowShowTime(service, System.currentTimeMillis(), "all_popup_window_last_show_time");
    }

    /**
     * Compares year and day of year in the default time zone; an argument of 0 falls in 1970 and
     * so never counts as today.
     */
    public static boolean isToday(long value) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(value);
        return year == calendar.get(Calendar.YEAR) && day == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 格式 [long,int]
     */
    public static Object[] getLastLockDataFlow(VpnManager firewallManager, Context context) {
        if (firewallManager == null) {
            firewallManager = VpnManager.getInstance(context.getApplicationContext());
        }
        final Map<String, Long> appNetworkdata = firewallManager.getAppData();
        int count = 0;
        long dataFlow = 0;
        if (appNetworkdata != null) {
            count = appNetworkdata.size();
            for (Long value : appNetworkdata.values()) {
                if (value != null) {
                    dataFlow += value;
                }
            }
        }

        return new Object[]{dataFlow, count};
    }

    public static boolean isScreenOff(final Context context) {
        // isInteractive is used from API 20 upward and isScreenOn below that.
        if (Build.VERSION.SDK_INT > 19) {
            return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        }

        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static long[] getLockSetting(Context context) {
        // Defaults returned when no ApplicationEx or SettingsManager exists; element 1 is stored
        // as an int and widened.
        long[] setting = new long[]{500 * 1000, 1, 50 * 1000};

        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null) {
            SettingsManager settingManager = applicationEx.getSettingManagerInstance(context);
            if (settingManager != null) {
                setting[0] = settingManager.getLong("lock_controller_flow", setting[0]);
                setting[1] = settingManager.getInt("lock_controller_prevent_times", (int) setting[1]);
                setting[2] = settingManager.getLong("lock_controller_flow_disable", setting[2]);
            }
        }

        return setting;
    }

    public static int getProtectKill(Context context) {
        int protect = 1;

        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null) {
            SettingsManager settingManager = applicationEx.getSettingManagerInstance(context);
            if (settingManager != null) {
                protect = settingManager.getInt("lock_controller_protectkill", protect);
            }
        }

        return protect;
    }

    /**
     * Holds the manager only through a weak reference and does nothing with messages; it is used
     * for its delayed runnables.
     */
    static class LockHandler extends Handler {
        private WeakReference<SmartLockManager> ownerRef;

        private LockHandler(SmartLockManager activity) {
            this.ownerRef = new WeakReference<SmartLockManager>(activity);
        }

        public void handleMessage(Message msg) {
        }

    }


    /**
     * Returns seconds: 7200 by default, or 5400 below API 21, where the separate _4x setting key
     * is read.
     */
    public int getSmartlockShowGap() {
        int result = 2 * 3600;
        if (settingManager != null) {
            if (legacyVersion) {
                result = settingManager.getInt("smartlock_show_gap_4x", 90 * 60);
            } else {
                result = settingManager.getInt("smartlock_show_gap", 2 * 3600);
            }
        } else {
            if (!legacyVersion) {
                result = 2 * 3600;
            } else {
                result = 90 * 60;
            }
        }
        return result;
    }

    /**
     * Defaults to 5 shows per day, or 8 below API 21, where the _4x key is read.
     */
    public int getSmartlockTimesDay() {
        int result = 5;
        if (settingManager != null) {
            if (legacyVersion) {
                result = settingManager.getInt("smartlock_times_day_4x", 8);
            } else {
                result = settingManager.getInt("smartlock_times_day", 5);
            }
        } else {
            if (!legacyVersion) {
                result = 5;
            } else {
                result = 8;
            }
        }
        return result;
    }

    /**
     * Without a SettingsManager the slot string is null, and TimeRange alone decides how the hour
     * is judged.
     */
    public boolean isSmartlockBetweenShowSlot(int hour) {
        String timeSlot = null;
        if (settingManager != null) {
            timeSlot = settingManager.getString("smartlock_time_show", null);
        }
        TimeRange smartLockTimeSlot = new TimeRange(timeSlot, ProtectConstants.protectOffIds);
        return smartLockTimeSlot.isBetween(hour);
    }

}
