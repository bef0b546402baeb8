/*
 * Runs a long-lived Android service that listens for network, Wi-Fi, hotspot, airplane-mode,
 * screen, dreaming and package broadcasts, turns them into EventBus events and forwards selected
 * ones to a bound client through the ParcelableTransfer binder. A HandlerThread created in
 * onCreate runs handleMessage, which is fed numbered messages by the receiver, the REPEATING alarm
 * and a 2-second Timer that drives toolbar speed and CPU refreshes. Three repeating alarms send
 * intents back into onStartCommand; screen on and off switch the REPEATING period between 60 s,
 * 300 s and 6,000,000 ms and persist a matching check_multipler that onStartCommand uses to space
 * out its periodic work. onCreate has to run before anything else, because the receiver, the
 * handler messages and the event handlers all rely on the handler, managers and alarms it builds;
 * onDestroy cancels the alarms, listeners, threads and registrations again.
 */
package com.fentedex.netmaster.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.beans.CpuInfoMapBean;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.database.HubiiDatabase;
import com.fentedex.netmaster.eventbus.message.EventHubiiRequest;
import com.fentedex.netmaster.eventbus.message.EventBoostMapAddPackage;
import com.fentedex.netmaster.eventbus.message.EventClearRealTimeProtectHistTory;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventConnectivityChanged;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;
import com.fentedex.netmaster.eventbus.message.EventFlightmodeChanged;
import com.fentedex.netmaster.eventbus.message.EventForeground;
import com.fentedex.netmaster.eventbus.message.EventGetBoostData;
import com.fentedex.netmaster.eventbus.message.EventGetRealTimeProtectHistory;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventNetworkStateChanged;
import com.fentedex.netmaster.eventbus.message.EventNextTimeForceRefreshList;
import com.fentedex.netmaster.eventbus.message.EventNormalBoost;
import com.fentedex.netmaster.eventbus.message.EventNormalBoostResult;
import com.fentedex.netmaster.eventbus.message.EventNotificationCpuInfo;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.fentedex.netmaster.eventbus.message.EventPackageAdd;
import com.fentedex.netmaster.eventbus.message.EventPackageRemove;
import com.fentedex.netmaster.eventbus.message.EventReaTimeProtectData;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.eventbus.message.EventRefreshWifiList;
import com.fentedex.netmaster.eventbus.message.EventRepeatingTask;
import com.fentedex.netmaster.eventbus.message.EventReturnBoostData;
import com.fentedex.netmaster.eventbus.message.EventSpeedBoost;
import com.fentedex.netmaster.eventbus.message.EventUpdateDataPlanActivity;
import com.fentedex.netmaster.eventbus.message.EventUpdateTrafficDataModel;
import com.fentedex.netmaster.eventbus.message.EventVpnFirewall;
import com.fentedex.netmaster.eventbus.message.EventVpnShowLock;
import com.fentedex.netmaster.eventbus.message.EventWifiApClientsChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiApStateChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiScanMode;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActionRegistry;
import unnamed.FamilyNavigator;
import unnamed.AppUtils;
import unnamed.BoostWhiteList;
import unnamed.BoostAppManager;
import unnamed.AppTracker;
import unnamed.AppRunningUtils;
import unnamed.SystemStatsMonitor;
import unnamed.DataPlanCalculator;
import unnamed.DateUtils;
import unnamed.DeviceScanner;
import de.greenrobot.event.EventBus;
import unnamed.EventRepeatingCheck;
import unnamed.EventShowProtectNotification;
import unnamed.FileUtils;
import unnamed.FirewallAppManager;
import unnamed.FlurryHelper;
import unnamed.GrayListManager;
import unnamed.NetworkProtectManager;
import unnamed.ParcelableTransfer;
import unnamed.PopupWindowManager;
import unnamed.PushToolsManager;
import unnamed.RealTimeProtectManager;
import unnamed.ServerConfigManager;
import unnamed.SettingsManager;
import unnamed.SmartLockManager;
import unnamed.StickyEvent;
import unnamed.StatusBarUtil;
import unnamed.SystemHelper;
import unnamed.NetworkToolbarController;
import unnamed.TrafficMonitor2;
import unnamed.TrafficDataManager;
import unnamed.TrafficUtils;
import unnamed.PermissionUtils;
import unnamed.VpnLockHolder;
import unnamed.VpnManager;
import unnamed.WifiApManager;
import unnamed.WifiConfigManager;
import unnamed.WifiConnectPopup;
import unnamed.ServerConfig;

/**
 * Acts as the Handler.Callback for its own background looper, so each numbered message from 1 to 7
 * is handled by handleMessage on that thread rather than on the main thread.
 */
public class WifiRemoteService extends Service implements Handler.Callback {
    /**
     * Set in onCreate and returned by getInstance, so other code can reach the running service
     * object.
     */
    private static WifiRemoteService instance;
    /**
     * Static, so it outlives a single service instance in the process; CONNECTIVITY_ACTION posts a
     * connection-type event only when the new event is not equal to this one.
     */
    private static EventConnectionTypeChanged lastConnectionEvent = null;
    private Handler handler;
    /**
     * Client callback given to the binder's onConnect and set back to null in onUnbind;
     * onEvent(StickyEvent) forwards events only while it is non-null.
     */
    private ParcelableTransfer remoteService;
    /**
     * Created on first use by showWifiPopup and reused afterwards; the DISCONNECTED branch
     * dismisses it if it is showing.
     */
    WifiConnectPopup wifiPopup;

    /**
     * Set in onCreate; the Wi-Fi connect popup is held back until more than 60,000 ms have passed
     * since this time.
     */
    public long createTime;
    private GrayListManager grayListManager;
    private TelephonyManager telephonyManager;
    private PhoneStateListener signalListener;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private AlarmManager alarmManager;
    private PendingIntent repeatPendingIntent;
    /**
     * 1 while the screen is on, 5 or 100 while it is off; each value equals the REPEATING alarm
     * period divided by 60,000 ms (300,000 / 60,000 = 5, 6,000,000 / 60,000 = 100). It is
     * persisted as check_multipler and onStartCommand reads it back to scale its thresholds.
     */
    private static long checkMultiplier = 1;

    private AlarmManager checkAlarmManager;
    private PendingIntent checkPendingIntent;
    private PendingIntent newsPendingIntent;
    private AlarmManager newsAlarmManager;

    /**
     * Refreshed from the active network on every broadcast the receiver handles; fillTrafficSpeed
     * reports zero speed for two particular values of it.
     */
    private int networkType;

    private SettingsManager settings;
    private TrafficMonitor2 trafficMonitor;
    private DeviceScanner deviceScanner;
    private WifiConfigManager wifiConfigManager;
    private VpnManager vpnManager;
    private SmartLockManager smartLockManager;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by the REPEATING branch of onStartCommand once its interval has passed; the
            // connection check runs only when PushToolsManager.checkShowCondition accepts these
            // keys and the count 1.
            case 1:
                if (PushToolsManager.checkShowCondition(
                        "back_connections",
                        "back_connections_times",
                        1, this))
                    NetworkProtectManager.getInstance(getApplicationContext()).checkConnect();
                break;
            // Also sent by the REPEATING branch; checkCpuUsageNotify runs only when
            // checkShowCondition accepts the CPU keys and the count 3.
            case 2:
                if (PushToolsManager.checkShowCondition(
                        "last_cpu_time",
                        "cpu_usage",
                        3, this))
                    checkCpuUsageNotify();
                break;
            // Sent by SCREEN_ON with arg1 set to 1 after a delay; the sender removes any pending
            // message 3 first, so at most one of these waits in the queue.
            case 3:
                PopupWindowManager.getInstance(this).checkPopupWindow(msg.arg1);
                break;
            // Sent on SCREEN_OFF with obj holding whether the active network is mobile. The VPN
            // service is started only while the hotspot is off, and checkVpnLock(true) then runs
            // whether or not it was started.
            case 4:
                try {
                    // Unboxes the Boolean set by the receiver; a null or non-Boolean obj throws
                    // here and is caught and printed below.
                    boolean isMobile = (boolean) msg.obj;

                    if (wifiApManager != null && !wifiApManager.isWifiApEnabled()) {
                        if (vpnManager != null) {
                            vpnManager.startVpnService(this, isMobile);
                            // On a mobile network, background data mode 1 is set only when the VPN
                            // is supported but not enabled.
                            if (vpnManager.isSupportNMVPN() && !vpnManager.isEnableNMVPN() && isMobile) {
                                vpnManager.updateBgdata(1);
                            }
                        }
                    }

                    checkVpnLock(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sent on SCREEN_ON. The two checks below differ only in isEnableNMVPN, so for a value
            // that does not change between the calls at most one of them calls updateBgdata(2).
            case 5:
                try {
                    boolean isMobile = (boolean) msg.obj;
                    if (vpnManager != null) {

                        if (vpnManager.isEnableNMVPN() && isMobile) {
                            vpnManager.updateBgdata(2);
                        }

                        if (vpnManager.isSupportNMVPN() && !vpnManager.isEnableNMVPN() && isMobile) {
                            vpnManager.updateBgdata(2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sent on every CONNECTIVITY_ACTION. The VPN service is restarted with true only when
            // it is enabled, the screen is off, the hotspot is off, the network is mobile, no
            // smart lock is showing and no call is active.
            case 6:
                boolean isMobile = (boolean) msg.obj;

                if (vpnManager != null && vpnManager.isEnableNMVPN()) {
                    if (wifiApManager != null && smartLockManager != null && SmartLockManager.isScreenOff(this) && !wifiApManager.isWifiApEnabled()) {
                        if (isMobile) {
                            if (!AppUtils.isSmartlockShowing(this) && !smartLockManager.isCalling()) {
                                vpnManager.startVpnService(this, true);
                            }
                        }

                    }
                }
                break;

            // Sent about every 2,000 ms by refreshTimer while the screen is on and the device is
            // not dreaming.
            case 7:
                refreshToolsBar();
                updateRealTimeProtect();
                break;
        }
        return false;
    }

    /**
     * 0 for screen on, 1 for screen off, 2 for screen off when SystemHelper.isStopHighStat(1, 6)
     * holds; comparing against it means the REPEATING alarm and multiplier are rewritten only when
     * the mode actually changes.
     */
    private int protectMode = 0;

    /**
     * Runs on its own timer thread and does nothing but post message 7; null while refreshing is
     * stopped.
     */
    private Timer refreshTimer;

    /**
     * While true the Wi-Fi connect popup is not shown.
     */
    private boolean screenOff = false;
    /**
     * Recorded on SCREEN_OFF; on SCREEN_ON the time the screen was off is compared with
     * server_popup_window_lock_min_interval to decide on the popup check.
     */
    private long screenOffTime;

    /**
     * updateRealTimeProtect refreshes once the counter exceeds this value, that is on every 16th
     * tick, which at 2-second ticks is about every 32 seconds.
     */
    private static final int CPU_COUNTER = 15;
    /**
     * Previous traffic sample used by fillTrafficSpeed; a time of 0 means there is no earlier
     * sample yet, so the first reading reports zero speed.
     */
    private long lastTrafficTime;
    private long lastTxBytes;
    private long lastRxBytes;
    private int cpuCounter = 0;
    /**
     * Created on first use in updateRealTimeProtect, and only when the real-time protect setting
     * is on.
     */
    private RealTimeProtectManager realTimeManager;

    /**
     * Starts true, so the first message 7 after creation posts nothing; fillCpuInfo sets it again
     * after a successful full CPU read, so the tick after that is skipped too.
     */
    private boolean skipToolsRefresh = true;
    /**
     * Counts toolbar refreshes modulo 5; only round 0 does the full CPU read.
     */
    private int cpuRound = 0;

    /**
     * Counts real traffic samples; every fifth one triggers NetworkProtectManager.doNetworkBlock.
     */
    private int netBlockCounter;
    private String networkBlockTag = "NETWORKBLOCK";

    /**
     * Static copy of repeating_check_last_time; the REPEATING branch reloads it from remotePrefs
     * before using it, so the stored value is what counts.
     */
    private static long repeatingLastTime = 0;

    /**
     * Returned from every onBind; the client calls onConnect with its own ParcelableTransfer,
     * which is stored and then replayed the sticky events held by StickyEvent.
     */
    private final ParcelableTransfer.Stub binder = new ParcelableTransfer.Stub() {

        @Override
        public void onConnect(ParcelableTransfer iRemoteService) {
            remoteService = iRemoteService;
            StickyEvent
                    .sendStickyEvents(iRemoteService);
        }

    };

    /**
     * Registered in onCreate for the actions listed there. For every broadcast an
     * EventConnectionTypeChanged is built from the current active network first, so networkType
     * stays current whichever action arrived.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Null until the first SERVICE_STATE broadcast, so the first one always posts a
        // flight-mode event; after that only real changes post.
        private Boolean lastAirplaneState;

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                final EventConnectionTypeChanged event = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
                networkType = event.networkType;
                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        StickyEvent.postRemoteAndLoal(new EventWifiStateChanged(intent
                                .getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                        0)), true);
                        // Starting a scan when Wi-Fi turns on lets SCAN_RESULTS_AVAILABLE_ACTION
                        // deliver a fresh list soon after; scan errors are ignored.
                        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                0) == WifiManager.WIFI_STATE_ENABLED
                                && wifiManager != null) {
                            try {
                                wifiManager.startScan();
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        // wifiManager is normally set in onCreate; it is fetched again here if it
                        // is still null.
                        if (wifiManager == null)
                            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        if (wifiManager != null) {
                            try {
                                // The list is kept in scanResults and sent only to the remote
                                // client as a sticky event, not posted locally.
                                scanResults = wifiManager.getScanResults();
                                if (scanResults != null)
                                    StickyEvent
                                            .postRemote(new EventRefreshWifiList(scanResults), true);
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    // The state is read from the airplane_mode_on system setting rather than from
                    // the intent, and an event is posted only when it differs from the last state
                    // seen.
                    case "android.intent.action.SERVICE_STATE":
                        boolean newstate = Settings.System.getInt(getContentResolver(),
                                "airplane_mode_on", 0) != 0;
                        if (lastAirplaneState == null || lastAirplaneState.booleanValue() != newstate) {
                            lastAirplaneState = Boolean.valueOf(newstate);
                            StickyEvent.postRemoteAndLoal(
                                    new EventFlightmodeChanged(newstate), true);
                        }
                        break;
                    case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                        int wifiApState = intent.getIntExtra("wifi_state", -1);
                        // 12 or 13: the hotspot is enabling or enabled
                        apEnabled = wifiApState == 12 || wifiApState == 13;
                        // Wakes the hotspot client scan thread started in onCreate, which waits on
                        // this same service monitor while apEnabled is false.
                        if (apEnabled) {
                            synchronized (WifiRemoteService.this) {
                                WifiRemoteService.this.notifyAll();
                            }
                        }
                        StickyEvent.postRemoteAndLoal(new EventWifiApStateChanged(wifiApState), true);
                        break;
                    // While the device is dreaming the 2-second toolbar timer is stopped;
                    // DREAMING_STOPPED starts it again.
                    case "android.intent.action.DREAMING_STARTED":
                        setRefreshToolsBar(false);
                        break;
                    case "android.intent.action.DREAMING_STOPPED":
                        setRefreshToolsBar(true);
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                        boolean beAllowShowWifiPopup = false;
                        switch (state) {
                            // Shows the Wi-Fi connect popup only if all these hold: server
                            // switches and limits allow it, it is not the data report window, the
                            // active network is Wi-Fi, the app is not in the foreground, no call
                            // is active, the service is over 60 s old, the user has not hidden it
                            // today, the last popup was over 30 minutes ago and the screen is on.
                            // Example: service created at 10:00:00 and Wi-Fi connects at 10:00:45,
                            // 45,000 ms is under 60,000, so no popup.
                            case CONNECTED:
                                Calendar calendar = Calendar.getInstance();
                                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                                // The report window is hours 19 to 21 inclusive, i.e. 19:00–21:59.
                                // The same range is used in onEvent(EventOneHourMobileTrafficUpdate).
                                boolean issatisfyDataReportWindow = (hourOfDay >= 19
                                        && hourOfDay <= 21 && ServerConfig
                                        .getDataDailyReportWindowSwitch(getApplicationContext()));
                                // 数据日报不会和wifi连接同时弹窗，避免同时弹出两个窗口
                                if (ServerConfig.showWifiConnectWindow(getApplication())
                                        && !issatisfyDataReportWindow
                                        && ServerConfig.showWifiConnectWindowTimeLimit(getApplication())
                                        && ServerConfig.isShowWifiConnectWindow(getApplication(), false)
                                        && wifiManager != null
                                        && event
                                        .isWifi() && !foreground
                                        && !smartLockManager.isCalling() && System
                                        .currentTimeMillis() - getCreateTime() > 60000 && !AppRunningUtils
                                        .thisTimeIsToday(ServerConfig
                                                .getNotShowTodayTime(context)) &&
                                        // 30min
                                        System.currentTimeMillis()
                                                - ServerConfig.getWifiConnectTime(getApplicationContext()) > 1800000 && !screenOff) {
                                    beAllowShowWifiPopup = true;
                                    // The connect time is stored before showing, so a reconnect
                                    // within the next 1,800,000 ms does not show the popup again.
                                    ServerConfig.setWifiConnectTime(
                                            getApplicationContext(), System.currentTimeMillis());
                                    showWifiPopup(AppRunningUtils.removeQuotes(wifiManager
                                            .getConnectionInfo().getSSID()));
                                    NotificationManager notificationManager = (NotificationManager) getApplication()
                                            .getSystemService(NOTIFICATION_SERVICE);
                                    // Clears this app's notification with id 1 while the popup is
                                    // showing.
                                    notificationManager.cancel(1);
                                }

                                break;
                            case DISCONNECTED:
                                if (wifiPopup != null && wifiPopup.isShowing()) {
                                    wifiPopup.dismissImmediately();
                                }
                                break;
                            default:
                                break;
                        }

                        // popupNotShown is true whenever the popup branch did not run, including
                        // DISCONNECTED and every other state.
                        EventNetworkStateChanged eventNetworkStateChanged = new EventNetworkStateChanged(intent);
                        eventNetworkStateChanged.popupNotShown = !beAllowShowWifiPopup;
                        EventBus.getDefault()
                                .post(eventNetworkStateChanged);
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:

                        // EventRepeatingTask and EventConnectivityChanged are posted locally on
                        // every connectivity broadcast, before the duplicate check below.
                        EventBus.getDefault().post(new EventRepeatingTask());
                        EventBus.getDefault().post(
                                new EventConnectivityChanged(intent));

                        // Uses EventConnectionTypeChanged.equals to skip repeats, so listeners get
                        // the connection-type event only when it has changed.
                        if (!event.equals(lastConnectionEvent)) {
                            lastConnectionEvent = event;

                            // The operator is filled in only once the gray list is initialised;
                            // otherwise the startup thread in onCreate patches the sticky event
                            // later.
                            grayListManager = GrayListManager.getInstance(WifiRemoteService.this);

                            if (grayListManager.isMbInited()) {
                                event.operator = grayListManager.getOperator();
                            }

                            StickyEvent.postRemoteAndLoal(event, true);
                        }

                        // On mobile data the current mobile interface names are stored under
                        // traffic_utils_mobile_ifaces; a null or empty set is not written, so the
                        // last stored set stays.
                        if (event.isMobile()) {
                            Set<String> ifaces = TrafficUtils
                                    .getMobileIfacesNoCache();

                            if (ifaces != null && ifaces.size() != 0) {
                                SharedPreferences.Editor editor = remotePrefs.edit();
                                editor.putStringSet(
                                        "traffic_utils_mobile_ifaces",
                                        ifaces);
                                editor.apply();
                            }
                        }

                        // Message 6 carries whether the network is mobile, so the VPN restart
                        // check runs on the handler thread.
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = event.isMobile();
                            msg.what = 6;
                            handler.sendMessage(msg);
                        }
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        screenOff = true;
                        screenOffTime = System.currentTimeMillis();
                        // Message 4 hands the VPN start and checkVpnLock(true) to the handler
                        // thread.
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = event.isMobile();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                        setRefreshToolsBar(false);

                        try {
                            // Picks mode 2 with a 6,000,000 ms REPEATING period and multiplier 100
                            // when isStopHighStat(1, 6) holds, otherwise mode 1 with 300,000 ms
                            // and multiplier 5.
                            if (SystemHelper.isStopHighStat(1, 6)) {
                                if (protectMode != 2) {
                                    protectMode = 2;
                                    // setRepeating with the same PendingIntent replaces the
                                    // earlier schedule rather than adding a second alarm.
                                    alarmManager.setRepeating(
                                            AlarmManager.ELAPSED_REALTIME,
                                            SystemClock.elapsedRealtime(),
                                            6000000,
                                            repeatPendingIntent);
                                    // The upload interval on ApplicationEx is kept equal to the
                                    // REPEATING period.
                                    ApplicationEx.getInstance().uploadIntervalMs = 6000000;
                                    checkMultiplier = 100;
                                    if (remotePrefs != null) {
                                        SharedPreferences.Editor editor = remotePrefs.edit();
                                        editor.putLong("check_multipler",
                                                checkMultiplier);
                                        editor.apply();
                                    }
                                }
                                // The Wi-Fi check alarm is set to 30,000,000 ms every time the
                                // screen goes off in this mode, even when protectMode did not
                                // change.
                                checkAlarmManager.setRepeating(
                                        AlarmManager.ELAPSED_REALTIME,
                                        SystemClock.elapsedRealtime(), 30000000,
                                        checkPendingIntent);
                            } else {
                                if (protectMode != 1) {
                                    protectMode = 1;
                                    alarmManager.setRepeating(
                                            AlarmManager.ELAPSED_REALTIME,
                                            SystemClock.elapsedRealtime(),
                                            300000, repeatPendingIntent);
                                    ApplicationEx.getInstance().uploadIntervalMs = 300000;
                                    checkMultiplier = 5;
                                    if (remotePrefs != null) {
                                        SharedPreferences.Editor editor = remotePrefs.edit();
                                        editor.putLong("check_multipler",
                                                checkMultiplier);
                                        editor.apply();
                                    }
                                }
                                // In mode 1 the check alarm is set to 300,000 ms.
                                checkAlarmManager.setRepeating(
                                        AlarmManager.ELAPSED_REALTIME,
                                        SystemClock.elapsedRealtime(), 300000,
                                        checkPendingIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        screenOff = false;

                        // The popup check is scheduled when the speed display is forced on or the
                        // screen was off longer than the configured interval. Example: with the
                        // default 60,000 ms, a 30-second screen-off schedules nothing unless one
                        // of the forced flags is set.
                        if (PopupWindowManager.getInstance(WifiRemoteService.this).isMandatoryShowNetworkSpeed() || PopupWindowManager.getInstance(WifiRemoteService.this).isMandatoryShowNetworkSpeedProtect() || System.currentTimeMillis() - screenOffTime > settings.getLong("server_popup_window_lock_min_interval",
                                60000L)) {
                            Message msgPopupWindow = handler.obtainMessage();
                            msgPopupWindow.arg1 = 1;
                            msgPopupWindow.what = 3;
                            handler.removeMessages(3);
                            // Delay before message 3 is sent, 500 ms unless the server setting
                            // overrides it.
                            long delay = SettingsManager.getSettingInstance(WifiRemoteService.this).getLong("server_popup_window_screen_on_function_show_max_delay_time",
                                    500L);
                            handler.sendMessageDelayed(msgPopupWindow, delay);
                        }
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = event.isMobile();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }

                        setRefreshToolsBar(true);

                        ServerConfigManager serverConfig = ServerConfigManager.getInstance();
                        // at most once an hour, re-check whether the popup window is forced on
                        long currentTime = System.currentTimeMillis();
                        // Stores the time before checking, so this server check runs at most once
                        // per 3,600,000 ms of screen-on events.
                        if (currentTime - serverConfig.getLong(WifiRemoteService.this,
                                "last_screenon_check_time", 0) > 3600000L) {
                            serverConfig.setLong(WifiRemoteService.this,
                                    "last_screenon_check_time", currentTime);
                            ServerConfigManager.getInstance().checkPopupWindowForceOn(WifiRemoteService.this);
                        }

                        try {
                            // Back to the 60,000 ms REPEATING period and multiplier 1, but only
                            // when coming from mode 1 or 2.
                            if (protectMode != 0) {
                                protectMode = 0;
                                alarmManager.setRepeating(
                                        AlarmManager.ELAPSED_REALTIME,
                                        SystemClock.elapsedRealtime(), 60000,
                                        repeatPendingIntent);
                                ApplicationEx.getInstance().uploadIntervalMs = 60000;
                                checkMultiplier = 1;
                                if (remotePrefs != null) {
                                    SharedPreferences.Editor editor = remotePrefs.edit();
                                    editor.putLong("check_multipler",
                                            checkMultiplier);
                                    editor.apply();
                                }
                            }
                            // Reapplies the high-frequency flag, which moves the check alarm back
                            // to 30,000 or 300,000 ms and so undoes the longer screen-off period.
                            setHighFrequencyScanWifi(ApplicationEx
                                    .getInstance().highFrequencyScanWifi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Intent.ACTION_PACKAGE_ADDED:
                        // The data string has the form "package:<name>", and the prefix is
                        // stripped. Each event is posted locally and also wrapped in a
                        // StickyEvent, which onEvent(StickyEvent) forwards to the bound client.
                        String packageName = intent
                                .getDataString()
                                .substring("package:".length());
                        EventBus.getDefault().post(
                                new EventPackageAdd(packageName));
                        EventBus.getDefault().post(new StickyEvent(
                                new EventPackageAdd(packageName)));

                        break;
                    // Removals that are part of an app update carry EXTRA_REPLACING set to true
                    // and are ignored, so only real uninstalls are reported.
                    case Intent.ACTION_PACKAGE_REMOVED:
                        if (!intent.getBooleanExtra(
                                Intent.EXTRA_REPLACING, false)) {

                            String packageName2 = intent
                                    .getDataString()
                                    .substring("package:".length());
                            EventBus.getDefault().post(
                                    new EventPackageRemove(packageName2));
                            EventBus.getDefault().post(new StickyEvent(
                                    new EventPackageRemove(packageName2)));
                        }
                        break;
                    // Sent to the remote client only and not kept as a sticky event.
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        StickyEvent.postRemote(new EventOnHomeClick(false), false);
                        break;
                    // The channel memory value is refreshed first, then the server config is reset
                    // and fetched again in that order, so the refresh starts from a cleared
                    // config.
                    case "com.fentedex.netmaster.chchange":
                        try {
                            AppTracker.tmpRefreshMemoryValueOfChannel();
                        } catch (Exception ignored) {
                        }
                        ServerConfigManager.getInstance().resetServerConfig(WifiRemoteService.this);
                        ServerConfigManager.getInstance().tryRefreshServerConfig(WifiRemoteService.this);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Updated only by onEvent(EventForeground); while true the Wi-Fi connect popup is not shown.
     */
    private boolean foreground = false;
    private volatile boolean apEnabled;

    /**
     * Both start true and are read and set by other code through the getters and setters further
     * down; nothing in this class changes them itself.
     */
    private boolean trafficFileFinished = true;
    private boolean trafficStatsFinished = true;

    /**
     * Set when EventForeground reports a move to the background.
     */
    private long lastBackgroundTime = System.currentTimeMillis();

    /**
     * Collects firewall entries from action 1 events until a finishing event hands them all to
     * VpnManager at once.
     */
    private List<NetControlInfo> pendingBlockApps = new ArrayList<>();
    /**
     * Collects block counts per package from action 2 events; a repeated package keeps only its
     * latest count.
     */
    private HashMap<String, Integer> pendingBlockCounts = new HashMap<>();
    /**
     * Opened in onCreate under remote_service_config and shared by the traffic monitor, the screen
     * handling and the REPEATING branch.
     */
    private SharedPreferences remotePrefs;

    private NetworkToolbarController toolbarController;
    private PushToolsManager pushToolsManager;

    /**
     * Keeps a single popup object and shows it with the given SSID.
     */
    private void showWifiPopup(String wifiSsid) {
        if (wifiPopup == null) {
            wifiPopup = new WifiConnectPopup(
                    getApplication());
        }
        wifiPopup.show(wifiSsid);
    }

    /**
     * Cancels any old timer before making a new one, so only one timer runs. The first tick comes
     * after 10 ms and then every 2,000 ms; each tick removes a pending message 7 before sending,
     * so a slow handler thread never builds up a queue of refreshes.
     */
    public void setRefreshToolsBar(boolean refresh) {
        if (refresh) {
            if (refreshTimer != null)
                refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.removeMessages(7);
                        handler.sendEmptyMessage(7);
                    }
                }
            }, 10, 2000);
        } else {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    /**
     * Does nothing unless real-time protect is on. Each message 7 adds one to cpuCounter, and on
     * the 16th tick refreshSpeed runs.
     */
    private void updateRealTimeProtect() {
        if (SettingsManager.getSettingInstance(this).getRealTimeProtect(false)) {
            if (realTimeManager == null)
                realTimeManager = new RealTimeProtectManager(
                        this,
                        (ActivityManager) getSystemService(ACTIVITY_SERVICE),
                        SettingsManager.getSettingInstance(this).getBoolean("support", true));
            cpuCounter++;
            // The finally block resets the counter even when refreshSpeed throws, so a failure is
            // simply retried 16 ticks later.
            if (cpuCounter > CPU_COUNTER) {
                try {
                    realTimeManager.refreshSpeed();
                } catch (Exception ignored) {
                    return;
                } finally {
                    cpuCounter = 0;
                }
            }
        }
    }

    /**
     * When not skipping, builds one EventRefreshToolsBarData with traffic speed and CPU data and
     * posts it locally and to the client without keeping it sticky. When skipping, it only clears
     * the flag, so the next tick posts again.
     */
    private void refreshToolsBar() {
        if (!skipToolsRefresh) {
            EventRefreshToolsBarData event = new EventRefreshToolsBarData();
            fillTrafficSpeed(event);
            fillCpuInfo(event);
            StickyEvent.postRemoteAndLoal(event, false);
        } else {
            skipToolsRefresh = false;
        }
    }

    /**
     * Speed is bytes per second from the change in total counters. Example: rx grew by 300,000
     * bytes over 2,000 ms, so 300,000 * 1000 / 2,000 = 150,000 B/s. When no time has passed the
     * fields are left unchanged and the samples are not updated.
     */
    private void fillTrafficSpeed(EventRefreshToolsBarData refreshToolsBarData) {
        // For these two network types the speeds are zero and neither the samples nor the block
        // counter change.
        if (networkType != 268435458
                && networkType != 268435457) {
            long txBytes = TrafficStats.getTotalTxBytes();
            long rxBytes = TrafficStats.getTotalRxBytes();
            long timeDiff = System.currentTimeMillis() - lastTrafficTime;
            if (timeDiff != 0) {

                if (lastTrafficTime > 0) {
                    final long _sentSpeed = ((txBytes - lastTxBytes) * 1000)
                            / timeDiff;
                    final long _receivedSpeed = ((rxBytes - lastRxBytes) * 1000)
                            / timeDiff;
                    refreshToolsBarData.downloadSpeed = _receivedSpeed;
                    refreshToolsBarData.uploadSpeed = _sentSpeed;
                } else {
                    refreshToolsBarData.uploadSpeed = 0;
                    refreshToolsBarData.downloadSpeed = 0;
                }
                lastTrafficTime = System.currentTimeMillis();
                lastRxBytes = rxBytes;
                lastTxBytes = txBytes;

                // Counts only real samples, so doNetworkBlock runs about every 10 seconds at
                // 2-second ticks; the finally block resets the counter even on failure.
                netBlockCounter++;
                if (netBlockCounter >= 5) {
                    try {
                        NetworkProtectManager.getInstance(getApplicationContext()).doNetworkBlock();
                    } catch (Exception ignored) {
                        return;
                    } finally {
                        netBlockCounter = 0;
                    }
                }
            }
        } else {
            refreshToolsBarData.uploadSpeed = 0;
            refreshToolsBarData.downloadSpeed = 0;
        }
    }

    /**
     * Rounds 1 to 4 send only the average CPU ratio with a null map. In round 0 the full map is
     * read; if its total is 0 the average is used and cpuRound becomes 4, so after the increment
     * and the modulo the next call is round 0 again, which retries the full read. A nonzero total
     * sets skipToolsRefresh instead, and the next tick posts nothing.
     */
    private void fillCpuInfo(EventRefreshToolsBarData refreshToolsBarData) {
        // Keeps the round in 0 to 4 before it is tested.
        cpuRound %= 5;

        if (cpuRound == 0) {
            CpuInfoMapBean cpuInfoMapBean = SystemStatsMonitor.getInstance()
                    .getCpuInfo(true);

            if(cpuInfoMapBean.getTotalCpuPercent() == 0){
                cpuInfoMapBean.setTotalCpuPercent(SystemStatsMonitor.readCpuAverageRatio(true));
                cpuRound = 4;
            }else{
                skipToolsRefresh = true;
            }
            refreshToolsBarData.cpuInfo = cpuInfoMapBean;
        } else {
            int totalCpuPercent = SystemStatsMonitor.readCpuAverageRatio(true);
            refreshToolsBarData.cpuInfo = new CpuInfoMapBean(totalCpuPercent, null);
        }

        cpuRound++;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A dedicated HandlerThread gives handleMessage its own looper. The handler must exist
        // before setRefreshToolsBar and the receiver are started, because both send messages to
        // it.
        HandlerThread thread = new HandlerThread(
                WifiRemoteService.class.getSimpleName());
        thread.start();
        Looper looper = thread.getLooper();
        handler = new Handler(looper, this);
        StatusBarUtil.switchResourcesScale(getResources());
        settings = SettingsManager.getSettingInstance(this);
        ServerConfigManager.getInstance().checkVersionChanged(this);

        // Runs before the managers are built, so they read a config that has already been reset
        // once.
        resetConfigOnce();

        trafficMonitor = new TrafficMonitor2();
        deviceScanner = new DeviceScanner();
        toolbarController = new NetworkToolbarController();
        pushToolsManager = new PushToolsManager();
        vpnManager = VpnManager.getInstance(this);
        // Read back through getCreateTime for the 60-second delay before a Wi-Fi popup can show.
        createTime = System.currentTimeMillis();

        // while the hotspot is on, count the connected clients from the ARP table every 5 seconds
        scanThread = new Thread() {
            @Override
            public void run() {
                // One socket is made on the first round that runs, reused in later rounds, and
                // closed once the loop ends.
                DatagramSocket udp_socket = null;
                // A 32-byte zeroed payload sent to port 137 of every ARP entry that is counted.
                byte buf[]=new byte[32];
                while (true) {

                    // The thread waits on the service's own monitor while the hotspot is off. The
                    // WIFI_AP_STATE_CHANGED branch of the receiver calls notifyAll on the same
                    // monitor once the state is 12 or 13. apEnabled is volatile so this
                    // thread sees the receiver's write.
                    try {
                        synchronized (WifiRemoteService.this) {
                            // Blocks until the receiver's notifyAll; an interrupt from onDestroy
                            // while waiting ends the loop.
                            if (!apEnabled) {
                                WifiRemoteService.this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                    // Any exception in a round, such as an unreadable file, an unresolvable
                    // address or a failed send, skips the client count for that round.
                    try {
                        int counter=0;
                        if (udp_socket==null)
                            udp_socket = new DatagramSocket();
                        byte[] destArray = FileUtils.readFile("/proc/net/arp");
                            Scanner scanner=new Scanner(new String(destArray));
                            while (scanner.hasNextLine()) {
                                // Rows of /proc/net/arp split on whitespace give IP, hardware type
                                // and flags in columns 0 to 2; only rows whose flags are 0x2 are
                                // counted, so the header row, whose third column is text, never
                                // counts.
                                String[] arpInfo = scanner.nextLine().split("\\s+");
                                if (arpInfo.length > 2
                                        && "0x2".equals(arpInfo[2])) {
                                    counter++;
                                    InetAddress arpIp= InetAddress.getByName(arpInfo[0]);
                                    DatagramPacket packet = new DatagramPacket(buf, buf.length, arpIp,137);
                                    udp_socket.send(packet);
                                }
                            }
                            // Posted after every successful round, including a count of 0.
                            StickyEvent.postRemoteAndLoal(new EventWifiApClientsChanged(counter), true);
                    }catch (Exception ignored){

                    }


                        try {
                            // Waits 5,000 ms between rounds; an interrupt while sleeping also ends
                            // the loop.
                            sleep(5000);
                        } catch (InterruptedException e) {
                            break;
                        }
                }
                if (udp_socket != null)
                    udp_socket.close();
            }
        };
        scanThread.start();

        wifiConfigManager = WifiConfigManager.getInstance(getApplicationContext());
        // Opened before trafficMonitor.onCreate, which receives these preferences.
        remotePrefs = getSharedPreferences("remote_service_config",
                Context.MODE_PRIVATE);
        trafficMonitor.onCreate(this, false, remotePrefs);
        deviceScanner.onCreate(this);

        smartLockManager = SmartLockManager.initInstance(this);

        // Each of the three alarms sends an intent with its own action back to this service, where
        // onStartCommand handles it. They share request code 0, but their different actions keep
        // the PendingIntents apart.
        Intent repeatIntent = new Intent(
                "com.fentedex.powerwifi.action.REPEATING");
        repeatIntent.setClass(getApplicationContext(),
                WifiRemoteService.class);
        repeatIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        repeatPendingIntent = PendingIntent.getService(this, 0, repeatIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Starts at 60,000 ms, matching protectMode 0 and multiplier 1.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), 60000, repeatPendingIntent);

        Intent checkIntent = new Intent(
                "com.fentedex.powerwifi.action.CHECKINGWIFI");
        checkIntent.setClass(getApplicationContext(), WifiRemoteService.class);
        checkIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        checkPendingIntent = PendingIntent.getService(this, 0, checkIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        checkAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The Wi-Fi check alarm starts at 300,000 ms; screen changes and the high-frequency flag
        // change it later.
        checkAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), 300000, checkPendingIntent);

        Intent newsIntent = new Intent(
                "com.fentedex.powerwifi.action.REFRESHNEWS");
        newsIntent.setClass(getApplicationContext(), WifiRemoteService.class);
        newsIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        newsPendingIntent = PendingIntent.getService(this, 0, newsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        newsAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The news alarm fires every 7,200,000 ms and nothing else in the class reschedules it.
        newsAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), 7200000, newsPendingIntent);

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The toolbar timer starts right away only if the screen is on; otherwise SCREEN_ON starts
        // it.
        if (!SmartLockManager.isScreenOff(getApplicationContext())) {
            connectivityManager.getActiveNetworkInfo();
            new EventConnectionTypeChanged(null);
            setRefreshToolsBar(true);
        }

        // Posts the GSM signal level only when it changes; lastSignal starts at 0, so the first
        // nonzero reading is always posted.
        telephonyManager.listen(signalListener = new PhoneStateListener() {
            private int lastSignal = 0;

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                int level = signalStrength.getGsmSignalStrength();
                if (lastSignal != level) {
                    lastSignal = level;
                    StickyEvent
                            .postRemoteAndLoal(new EventMobilSignalStrengthsChanged(level), true);
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Sets up the gray list database off the main thread, then patches the sticky connection
        // event if its operator was still empty when it was posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    grayListManager = GrayListManager.getInstance(WifiRemoteService.this);
                    grayListManager.initDatabase();
                } catch (Exception ignored) {
                }
                EventConnectionTypeChanged lastEvent = EventBus
                        .getDefault().getStickyEvent(
                                EventConnectionTypeChanged.class);

                // Only a sticky event whose operator is empty is re-posted, so an event already
                // given an operator by CONNECTIVITY_ACTION is left alone.
                if (lastEvent != null && lastEvent.operator.equals("")) {
                    lastEvent.operator = grayListManager.getOperator();
                    StickyEvent.postRemoteAndLoal(
                            lastEvent, true);
                }
            }
        }.start();

        // The isRegistered check stops a second registration if onCreate runs again in the same
        // process.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        toolbarController.onCreate(this);
        pushToolsManager.onCreate(this);
        // Registered after the handler, connectivityManager and wifiManager are set, because
        // onReceive uses all three.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("android.intent.action.SERVICE_STATE");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("android.intent.action.DREAMING_STARTED");
        filter.addAction("android.intent.action.DREAMING_STOPPED");
        filter.addAction("com.fentedex.netmaster.chchange");
        registerReceiver(receiver, filter);
        ActionRegistry.getInstance().registerAction(this);

        try {
            // A failed broadcast is reported through FlurryHelper instead of being thrown out of
            // onCreate.
            sendBroadcast(new Intent("com.fentedex.netmaster.ian.test"));
        } catch (Exception e) {
            FlurryHelper.flurryParamsByService(this,
                    "broadcast exception", "action", "com.fentedex.netmaster.ian.test");
        }
        // Created last; until it exists handler cases 4 and 6 skip their VPN steps, since both
        // check it for null.
        wifiApManager = new WifiApManager(this);
    }

    /**
     * The flag is stored before the reset, so the reset runs only once for as long as the stored
     * flag stays true.
     */
    private void resetConfigOnce() {
        if (!ServerConfigManager.getInstance().getBoolean(this, "is_199_checked", false)) {
            ServerConfigManager.getInstance().setBoolean(this, "is_199_checked", true);
            ServerConfigManager.getInstance().resetServerConfig(this);
        }
    }

    @Override
    public void onDestroy() {

        trafficMonitor.onDestroy();
        deviceScanner.onDestroy();
        wifiConfigManager.onDestroy();

        if (EventBus.getDefault().isRegistered(
                this)) {
            EventBus.getDefault().unregister(
                    this);
        }
        alarmManager.cancel(repeatPendingIntent);
        checkAlarmManager.cancel(checkPendingIntent);
        newsAlarmManager.cancel(newsPendingIntent);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        // The interrupt wakes the scan thread from wait or sleep, which ends its loop and closes
        // its socket.
        scanThread.interrupt();
        setRefreshToolsBar(false);
        toolbarController.onDestroy();
        pushToolsManager.onDestroy();
        try {
            // Wrapped in try because unregisterReceiver throws if the receiver is not registered.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        ActionRegistry.getInstance().unregisterAction(this);
        if (smartLockManager != null) {
            smartLockManager.unregister();
        }
        if (vpnManager != null) {
            vpnManager.cleanUp();
        }
        if (handler != null) {
            // Pending messages are dropped before the looper quits, which ends the HandlerThread.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no client bound, onEvent(StickyEvent) drops events.
        remoteService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any exception while building or starting the foreground notification is reported with the OS
     * release instead of being thrown.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            Notification notice = new Notification(R.drawable.wifi_icon,
                    "Foreground Service Started.", System.currentTimeMillis());
            startForeground(0, notice);
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put("where", "r_service-onStart");
            params.put("android", Build.VERSION.RELEASE);
            FlurryHelper.flurryParamsByService(getApplicationContext(), "ForegroundFail!", params);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return super.onStartCommand(null, flags, startId);

        Log.d(WifiRemoteService.class.getSimpleName(), String.format("onStartCommand action = %s, flags = %s, startId = %s", intent.getAction(), flags, startId));

        // With the binds extra, the toolbar controller tries to rebind first; only if that fails
        // is a plain foreground notification started.
        if (intent.getBooleanExtra("com.fentedex.netmaster.binds", false)) {
            boolean isRebinded = false;
            if (toolbarController != null) {
                isRebinded = toolbarController.rebindService();
            }
            if (!isRebinded)
                try {
                    startForeground(1, new Notification());
                } catch (Exception ignored) {
                }
        }
        try {
            // Sent on every start command that has an intent, whatever its action.
            sendBroadcast(new Intent("com.fentedex.netmaster.action.analyze_resend"));
        } catch (Exception e) {
            FlurryHelper.flurryParamsByService(this,
                    "broadcast exception", "action", "com.fentedex.netmaster.action.analyze_resend");
        }

        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.fentedex.powerwifi.action.REPEATING":
                    // Last run time and multiplier are read from remotePrefs each time, so spacing
                    // survives a process restart.
                    synchronized (repeatPendingIntent) {
                        long currentTime = System.currentTimeMillis();
                        long multiplier = 1;

                        if (remotePrefs != null) {
                            repeatingLastTime = remotePrefs.getLong("repeating_check_last_time", 0);
                            multiplier = remotePrefs.getLong("check_multipler", 1);
                        }

                        long duration = currentTime - repeatingLastTime;
                        boolean pushToday = false;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(currentTime);
                        // At exactly minute 00:00 the body also runs once more than 60,000 *
                        // multiplier ms have passed. Example: multiplier 1, last run 90 s earlier
                        // at midnight, 90,000 > 60,000, so it runs even though it is under
                        // 300,000.
                        if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && duration > 60000 * multiplier) {
                            pushToday = true;
                        }
                        // The main threshold is 300,000 * multiplier ms. With multiplier 1 and
                        // 60-second alarms the body runs about every fifth to sixth alarm; with 5
                        // it needs more than 1,500,000 ms.
                        if (duration > 300000 * multiplier || pushToday) {
                            repeatingLastTime = currentTime;
                            if (remotePrefs != null) {
                                SharedPreferences.Editor editor = remotePrefs.edit();
                                editor.putLong("repeating_check_last_time",
                                        repeatingLastTime);
                                editor.apply();
                            }
                            EventBus.getDefault().post(
                                    new EventRepeatingCheck());
                            if (handler != null) {
                                // Messages 1 and 2 run the connection check and the CPU
                                // notification on the handler thread.
                                handler.sendEmptyMessage(1);
                                handler.sendEmptyMessage(2);
                            }
                            SharedPreferences preference = ApplicationEx.getInstance().getGlobalSettingPreference();
                            long lastBeatime = preference.getLong("last_beat_time", 0);
                            // The beat is reported once per day when DateUtils.isSameToady says
                            // the stored time is not today; a stored 0 means it never ran, so
                            // BaseBeat-New is also sent.
                            if (!DateUtils.isSameToady(lastBeatime)) {
                                boolean hasUsage = false, canOverDraw = false;
                                try {
                                    hasUsage = PermissionUtils.isUsageStatsPermissionGranted(this);
                                } catch (Exception ignored) {
                                }
                                // Before Android M overlays need no runtime grant, so canOverDraw
                                // is true there.
                                canOverDraw = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);

                                preference.edit().putLong("last_beat_time", System.currentTimeMillis()).apply();
                                Map<String, String> params = new HashMap<>();
                                params.put("hasUsage", hasUsage ? "true" : "false");
                                params.put("canOverDraw", canOverDraw ? "true" : "false");
                                FlurryHelper.flurryParamsByService(this, "BaseBeat", params);
                                if (lastBeatime == 0) {
                                    FlurryHelper.flurryParamsByService(this, "BaseBeat-New", params);
                                }
                            }
                        }
                        // EventRepeatingTask and checkVpnLock(false) run on every REPEATING alarm,
                        // even when the threshold above was not reached.
                        EventBus.getDefault().post(new EventRepeatingTask());
                        checkVpnLock(false);
                    }
                    break;
                case "com.fentedex.powerwifi.action.CHECKINGWIFI":
                    synchronized (checkPendingIntent) {
                        if (wifiManager != null) {
                            try {
                                // Only starts a scan; the results come in through
                                // SCAN_RESULTS_AVAILABLE_ACTION in the receiver.
                                wifiManager.startScan();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                case "com.fentedex.powerwifi.action.REFRESHNEWS":
                    // Refreshes the server config on every news alarm; the speed boost prompt is
                    // checked only if it has not been shown today.
                    ServerConfigManager.getInstance().tryRefreshServerConfig(this);
                    if (!PushToolsManager.isShowPushDay(this, "push_speedboost_day")) {
                        showSpeedBoostIfDue();
                    }
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                    // Same handling as the receiver's package branch, for package intents
                    // delivered as start commands.
                    String packageName = intent.getData().toString().substring("package:".length());
                    EventBus.getDefault().post(new EventPackageAdd(packageName));
                    EventBus.getDefault().post(new StickyEvent(new EventPackageAdd(packageName)));
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        packageName = intent.getData().toString().substring("package:".length());
                        EventBus.getDefault().post(new EventPackageRemove(packageName));
                        EventBus.getDefault().post(new StickyEvent(new EventPackageRemove(packageName)));
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * The default for an unset SPEED_BOOST_FLAG is the current time, so the difference is 0 and
     * nothing is posted until the flag is stored. Example: a flag 25 hours old gives 90,000,000 >
     * 86,400,000 ms, so the event is posted.
     */
    private void showSpeedBoostIfDue() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - settings.getLong("SPEED_BOOST_FLAG", currentTime) > 86400000L) {
            StickyEvent.postRemoteAndLoal(new EventSpeedBoost(), false);
        }
    }

    /**
     * The CPU limit is 80 plus a score that depends on how long ago last_cpu_time was: under 12 h
     * needs over 90 percent, under 24 h over 80, under 48 h over 70, else over 60. A stored 0
     * falls in the last bucket. The posted percent is capped at 100.
     */
    private void checkCpuUsageNotify() {
        final SharedPreferences remoteServicePrefs = this.getSharedPreferences(
                "remote_service_config", Context.MODE_PRIVATE);
        final long lastCpuTime = remoteServicePrefs.getLong("last_cpu_time", 0);

        int score = 0;

        if (System.currentTimeMillis() - lastCpuTime < 43200000) {
            score = 10;
        } else if (System.currentTimeMillis() - lastCpuTime < 86400000) {
            score = 0;
        } else if (System.currentTimeMillis() - lastCpuTime < 172800000) { // 48小时
            score = -10;
        } else {
            score = -20;
        }

        final CpuInfoMapBean cpuInfoMapBean = SystemStatsMonitor.getInstance()
                .getCpuInfo(true);
        int cpuPercent = cpuInfoMapBean.getTotalCpuPercent();
        if (cpuPercent > score + 80) {
            if (cpuInfoMapBean.getTotalCpuPercent() > 100) {
                cpuInfoMapBean.setTotalCpuPercent(100);
            }
            StickyEvent
                    .postRemoteAndLoal(new EventNotificationCpuInfo(cpuInfoMapBean), false);
        }
    }

    /**
     * Answers a boost data request with the current app list and boost percent, locally and to the
     * client, without keeping it sticky.
     */
    public void onEvent(EventGetBoostData event) {
        List<BatterySaverAppBean> list = BoostAppManager.getInstance(this).getBoostAppList();
        int boostPercent = BoostAppManager.getInstance(this).getBoostPercent();
        StickyEvent.postRemoteAndLoal(new EventReturnBoostData(list, boostPercent), false);
    }

    /**
     * The next boost list request rebuilds the list instead of reusing it.
     */
    public void onEvent(EventNextTimeForceRefreshList event) {
        BoostAppManager.getInstance(this).setForceRefresh(true);
    }

    /**
     * Records a boost time for a single package.
     */
    public void onEvent(EventBoostMapAddPackage event) {
        BoostAppManager.getInstance(this).recordBoostAppTime(
                event.packageName);
    }

    /**
     * News list requests of NewsActivity: HubiiDatabase asks the news server and answers with an
     * EventHubiiListResponse.
     */
    public void onEvent(EventHubiiRequest event) {
        HubiiDatabase.getInstance(this).requestArticles(event.country, event.language, event.requestCode);
    }

    /**
     * Forwards each wrapped event to the bound client with its sticky flag; a RemoteException,
     * such as a dead client process, is ignored and the event is lost.
     */
    public void onEvent(StickyEvent event) {
        if (remoteService != null) {
            try {
                remoteService.transact(event.sticky, event.event);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Sends the history map as JSON to the client only, not sticky.
     */
    public void onEvent(EventGetRealTimeProtectHistory event) {
        EventReaTimeProtectData eventReaTimeProtectData = new EventReaTimeProtectData();
        eventReaTimeProtectData.historyJson = AppRunningUtils.mapToJson(RealTimeProtectManager.boostAppMap);
        StickyEvent.postRemote(eventReaTimeProtectData, false);
    }

    /**
     * Clears the static map that onEvent(EventGetRealTimeProtectHistory) reads.
     */
    public void onEvent(EventClearRealTimeProtectHistTory event) {
        RealTimeProtectManager.boostAppMap.clear();
    }

    public long getCreateTime() {
        return createTime;
    }

    public static WifiRemoteService getInstance() {
        return instance;
    }

    /**
     * False when no client is bound, otherwise whether the client's binder still answers a ping.
     */
    public boolean pingLocalServie() {
        return remoteService == null ? false : remoteService.asBinder().pingBinder();
    }

    public boolean getIsForeground() {
        return foreground;
    }

    public boolean isUpdateTrafficDataReadFileFinish() {
        return trafficFileFinished;
    }

    public void setUpdateTrafficDataReadFileFinish(boolean finish) {
        this.trafficFileFinished = finish;
    }

    public boolean isUpdateTrafficDataNetworkStatsFinish() {
        return trafficStatsFinished;
    }

    public void setUpdateTrafficDataNetworkStatsFinish(boolean finish) {
        this.trafficStatsFinished = finish;
    }

    /**
     * Posts new data plan figures only when the traffic update has finished and the plan
     * recalculation reports success.
     */
    public void onEvent(EventUpdateTrafficDataModel event) {
        if (event.isFinishUpdateData()) {
            DataPlanBean dataPlanBean = DataPlanCalculator
                    .updateDataPlanData(this);
            if (dataPlanBean.isSuccess()) {
                StickyEvent
                        .postRemoteAndLoal(new EventUpdateDataPlanActivity(dataPlanBean), false);
            }
        }
    }

    /**
     * Acts only on a real change; a move to the background stamps lastBackgroundTime.
     */
    public void onEvent(EventForeground event) {
        if (event != null && foreground != event.isForeground) {
            if (!event.isForeground) {
                lastBackgroundTime = System.currentTimeMillis();
            }
            this.foreground = event.isForeground;
        }
    }

    /**
     * Stores the new scan mode and sets the check alarm to 30,000 or 300,000 ms right away.
     */
    public void onEvent(EventWifiScanMode event) {
        boolean wifiScanMode = event.isHighFrequencyScanWifi();
        setHighFrequencyScanWifi(wifiScanMode);
    }

    /**
     * Runs on the main thread because it shows a notification.
     */
    public void onEventMainThread(EventShowProtectNotification event) {
        String connectName = event.connectName;
        NetworkProtectManager.getInstance(getApplicationContext()).showProtectNotification(connectName);

    }

    /**
     * Kills every app in the boost list, sums their established and listening TCP counts and their
     * boost percents, and records each boost time. The reported app count is capped at 15, so with
     * 20 apps all 20 are killed but 15 is reported.
     */
    public void onEventBackgroundThread(EventNormalBoost event) {
        Map<String, String> data = new HashMap<>();

        List<BatterySaverAppBean> boostAppList = BoostAppManager
                .getInstance(WifiRemoteService.this)
                .getBoostAppList();

        int cleanMemory = 0;
        int totalBoostCount = 0;

        for (int i = 0, size = boostAppList.size(); i < size; i++) {
            BatterySaverAppBean app = boostAppList.get(i);
            AppUtils.killApp(WifiRemoteService.this, app.packageName);

            totalBoostCount += app.getTcpEstablishedCount() + app.getTcpListenCount();
            BoostAppManager.getInstance(this).recordBoostAppTime(app.packageName);
            cleanMemory += AppRunningUtils.getBoostPercent(app.traffic);
        }
        AppUtils.saveBoostTime(this, true);
        // Forces the next list request to rebuild, since the listed apps have just been killed.
        BoostAppManager
                .getInstance(this).setForceRefresh(true);
        StickyEvent.postRemote(new EventNormalBoostResult(cleanMemory, boostAppList.size() > 15 ? 15 : boostAppList.size(), totalBoostCount), true);

    }


    public void onEventBackgroundThread(final EventFirewallUpdataData event) {
        // Action 0 pushes the whole recommended list at once; actions 1 and 2 collect entries and
        // push them when an event with isFinish arrives.
        switch (event.action) {
            case 0:
                List<NetControlInfo> firewallApps = FirewallAppManager.getInstance(getApplicationContext()).getFirallRecommendAppList(event.listType);
                if (vpnManager != null) {
                    vpnManager.updateBlockApps(firewallApps);
                }
                break;
            case 1:
                if (!event.isFinish) {
                    NetControlInfo netControlInfo = event.netControlInfo;
                    if (netControlInfo != null && pendingBlockApps != null) {
                        pendingBlockApps.add(netControlInfo);
                    }
                } else {
                    // A finishing event with nothing collected does nothing; otherwise the buffer
                    // is handed over and then emptied.
                    if (pendingBlockApps != null && pendingBlockApps.size() > 0) {
                        VpnManager.getInstance(this).updateBlockApps(pendingBlockApps);
                        pendingBlockApps.clear();
                    }
                }
                break;
            case 2:
                if (!event.isFinish) {
                    // Entries with an empty package name are skipped.
                    if (!TextUtils.isEmpty(event.packageName) && pendingBlockCounts != null) {
                        pendingBlockCounts.put(event.packageName, event.blockCount);
                    }
                } else {
                    if (pendingBlockCounts != null && pendingBlockCounts.size() > 0) {
                        VpnManager.getInstance(this).updateBlockApp(pendingBlockCounts);
                        pendingBlockCounts.clear();
                    }
                }
                break;
        }

    }

    /**
     * Action 5 clears the VPN counts and resets vpnLockState to 0, which lets checkVpnLock(false)
     * run again on the next REPEATING alarm.
     */
    public void onEventBackgroundThread(EventVpnFirewall event) {
        if (event != null && event.action == 5) {
            VpnManager.getInstance(getApplicationContext()).clearLastCountAndData();
            VpnLockHolder.vpnLockState = 0;
        }
    }

    /**
     * Opens the daily data report once per day, between 19:00 and 21:59, when server switches
     * allow it, today's mobile data is positive, a user app used data and no call is active. It
     * then marks the day, so later hourly updates that day return early.
     */
    public void onEvent(EventOneHourMobileTrafficUpdate event) {
        // check push condition
        if (PushToolsManager.isShowPushDay(this, "push_datausage_day")) {
            return;
        }
        if (!ServerConfig.showDataDailytWindow(this)) {
            return;
        }
        if (!ServerConfig.showDataDailytWindowTimeLimit(this)) {
            return;
        }
        if (!ServerConfig.getDataDailyReportWindowSwitch(this)) {
            return;
        }
        Calendar dateCalendar = Calendar.getInstance();
        int hourOfDay = dateCalendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay < 19 || hourOfDay > 21) {
            return;
        }
        long dummyData = event.todayData;
        if (dummyData <= 0) {
            return;
        }
        // find the user app with the most traffic in the first report entry
        ArrayList<Integer> appState = new ArrayList<Integer>();
        appState.add(0);
        List<Map<String, Long>> listMap = TrafficDataManager
                .getInstance(this).getReportHis(appState);

        Map<String, Long> topAppDataMap = null;
        if (listMap.size() > 0) {
            topAppDataMap = listMap.get(0);
        }

        long max = 0;
        String packageName = null;
        if (listMap.size() > 0) {
            Set<Map.Entry<String, Long>> dataRx = topAppDataMap.entrySet();
            Iterator<Map.Entry<String, Long>> iterator = dataRx.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> appData = iterator.next();
                String apps = appData.getKey();
                // Whitelisted packages and non-user apps are skipped, so system traffic never
                // becomes the top app.
                if (BoostWhiteList.whiteList.contains(apps)) {
                    continue;
                }
                if (!AppUtils.isUserApp(apps, this)) {
                    continue;
                }
                // Strict greater-than means a tie keeps the first app found.
                if (appData.getValue() > max) {
                    max = appData.getValue();
                    packageName = apps;
                }
            }
        }

        // No report when no eligible app had positive traffic.
        if (max <= 0) {
            return;
        }

        // check if smartlock is calling
        if (smartLockManager.isCalling()) {
            return;
        }

        // open the data daily report
        DataPlanBean dataPlanBean = DataPlanCalculator
                .getDataPlanData(this);
        // -1 is passed when no data plan is set.
        long remainData = -1;
        if (dataPlanBean.isSetDataPlan()) {
            remainData = dataPlanBean.getRemainDataPlan();
        }

        FamilyNavigator.toDataDailyReportActivityForServer(this, dummyData, AppUtils
                .getAppNameByPackageName(this, packageName), remainData);

        PushToolsManager.setShowPushDay(this, "push_datausage_day");
    }

    /**
     * With connect true (screen-off path) it always checks; with false (REPEATING path) only while
     * vpnLockState is 0 or less. App data is summed until it reaches lockSettings[0], otherwise
     * block counts until they reach lockSettings[1]. Example: limit 10,000,000 and apps using
     * 6,000,000 and 5,000,000 reach 11,000,000 at the second app, so a lock is shown.
     */
    private void checkVpnLock(boolean connect) {
        if ((connect || VpnLockHolder.vpnLockState <= 0) && vpnManager.isSupportNMVPN()) {
            boolean isNmVpn = vpnManager.isEnableNMVPN();
            if (isNmVpn && AppUtils.isSmartlockOpen(this)) {
                long[] lockSettings = SmartLockManager
                        .getLockSetting(this);

                VpnManager vpnManager = VpnManager
                        .getInstance(this);
                Map<String, Long> appData = vpnManager.getAppData();
                boolean shouldLock = false;

                // Null entries are skipped, and summing stops as soon as a limit is reached.
                if (appData != null) {
                    Long tempData = 0L;
                    Collection<Long> values = appData.values();
                    Iterator<Long> iterator = values.iterator();

                    while (iterator.hasNext()) {
                        Long next = iterator.next();
                        if (next != null) {
                            tempData += next;
                            if (isNmVpn) {
                                if (tempData >= lockSettings[0]) {
                                    shouldLock = true;
                                    break;
                                }
                            } else {
                                if (tempData >= lockSettings[2]) {
                                    shouldLock = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!shouldLock && isNmVpn) {
                    int count = 0;
                    Map<String, Integer> blockAppAndCount = vpnManager.getBlockAppAndCount();
                    if (blockAppAndCount != null) {
                        Collection<Integer> blockCounts = blockAppAndCount.values();
                        Iterator<Integer> iteratorCount = blockCounts.iterator();
                        while (iteratorCount.hasNext()) {
                            Integer countItem = iteratorCount.next();
                            if (countItem != null) {
                                count += countItem;
                                if (count >= lockSettings[1]) {
                                    shouldLock = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The screen-off path posts TYPE_START; the periodic path posts TYPE_CHECK and
                // sets vpnLockState to 1, so later periodic checks are skipped until
                // EventVpnFirewall action 5 resets it.
                if (shouldLock) {
                    if (connect) {
                        EventBus.getDefault().post(new EventVpnShowLock(EventVpnShowLock.TYPE_START));
                    } else {
                        EventBus.getDefault().post(new EventVpnShowLock(EventVpnShowLock.TYPE_CHECK));
                        VpnLockHolder.vpnLockState = 1;
                    }
                }
            }
        }
    }

    /**
     * Last Wi-Fi scan list, overwritten on each SCAN_RESULTS_AVAILABLE_ACTION.
     */
    private List<ScanResult> scanResults;
    /**
     * Hotspot client counter thread started in onCreate and interrupted in onDestroy.
     */
    private Thread scanThread;
    /**
     * Null until the end of onCreate; handler cases 4 and 6 check it before using it.
     */
    private WifiApManager wifiApManager;

    /**
     * Stores the flag on ApplicationEx and reschedules the Wi-Fi check alarm to 30,000 ms when
     * high-frequency scanning is on, or 300,000 ms when it is off. Called on SCREEN_ON and by
     * EventWifiScanMode; SCREEN_OFF overrides it until the screen comes back on.
     */
    private void setHighFrequencyScanWifi(boolean highFrequency) {
        ApplicationEx.getInstance().highFrequencyScanWifi = highFrequency;
        if (ApplicationEx
                .getInstance().highFrequencyScanWifi) {
            checkAlarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), 30000,
                    checkPendingIntent);
        } else {
            checkAlarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), 300000,
                    checkPendingIntent);
        }
    }
}
