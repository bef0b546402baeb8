/*
 * Keeps an ongoing foreground notification for a WifiRemoteService that shows upload and download
 * speed, a CPU percentage ring, a boost reminder and either a Wi-Fi device count or a data plan
 * warning. onCreate must run first: it binds the service, creates the shared NetworkStatus,
 * registers for sticky EventBus events and a locale broadcast, and draws the first notification
 * through displayToolBar. The network, scan and data handlers update NetworkStatus, rebuild a
 * RemoteViews tree from scratch through buildBaseView and the Wi-Fi or mobile builders, and hand
 * it to pushToolbarUpdate or pushIconUpdate. Those re-post only while a builder from
 * displayToolBar exists. onDestroy removes the notification and both registrations.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import de.greenrobot.event.EventBus;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.DevicesNeoActivity;
import com.fentedex.netmaster.beans.CpuInfoMapBean;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventNetworkStateChanged;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBar;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventToosBarIsShow;
import com.fentedex.netmaster.service.WifiRemoteService;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.ToolbarCircleProgressBar;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkToolbarController {

    /**
     * Host service used for resources, preferences, system services and PendingIntents; onCreate
     * sets it before anything else runs.
     */
    private WifiRemoteService service = null;
    /**
     * Fetched lazily by displayToolBar or the push methods, so cancelAllNotification cancels
     * through it only after one of those has run.
     */
    protected NotificationManager notificationManager;
    /**
     * Last tree built by buildWifiToolbar or buildMobileToolbar; displayToolBar and the handlers
     * post the returned value rather than reading this field.
     */
    private RemoteViews remoteViews = null;
    private int lastViewType = 0;
    /**
     * Current connection snapshot. Network type 0 selects the fallback builder, 1 the Wi-Fi one
     * and 2 the mobile one; it also holds speeds, devices, SSID and CPU data.
     */
    private NetworkStatus toolbarState;
    /**
     * Non-null only between displayToolBar and cancelAllNotification; the push methods and
     * rebindService do nothing while it is null.
     */
    private NotificationCompat.Builder notificationBuilder;
    private String speedSuffix = "0";
    /**
     * Time in ms from AppUtils. buildBaseView shows the boost warning once more than 24 hours have
     * passed since it, so a value of 0 always warns.
     */
    private long boostTime = 0;
    /**
     * True while no device-list update time has been stored (see isFirstUpdate); drives the
     * warning on the Wi-Fi spy tile.
     */
    private boolean spyWarning = false;
    /**
     * Set when a data plan exists and usage has reached it; the mobile tile warns only if
     * simNormal is also true.
     */
    private boolean dataPlanExceeded = false;
    /**
     * Read once in onCreate; no handler here refreshes it.
     */
    private boolean simNormal = true;

    /**
     * Offscreen view tree for the CPU ring bitmap. createPercentageBitmapByLayout inflates it once
     * and then reuses it, together with the three views and the measured size below.
     */
    RelativeLayout measureLayout;
    ToolbarCircleProgressBar circleProgressBar;
    TextView cpuPercentView;
    TextView cpuPercentFlagView;
    int layoutWidth;
    int layoutHeight;
    /**
     * Set by applyLanguage; buildBaseView turns it into RTL or LTR on the root layout.
     */
    boolean layoutReversed = false;

    public void onCreate(WifiRemoteService service) {
        this.service = service;
        boostTime = AppUtils.getBoostTime(service);
        spyWarning = isFirstUpdate();
        // NetworkStatus has to exist before registerSticky, because greenrobot EventBus delivers
        // stored sticky events to the onEvent methods during registration. Those handlers only
        // update state then, since no builder exists until displayToolBar at the end.
        toolbarState = new NetworkStatus();
        dataPlanExceeded = isDataPlanExceeded();
        simNormal = NetworkUtils.isSimNormal(service);
        speedSuffix = buildZeroSpeedLabel();

        // The isRegistered check keeps a repeated onCreate from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        registerLocaleReceiver();
        SettingsManager setting = SettingsManager.getSettingInstance(this.service);
        String language = setting.getString("language", "auto");
        // applyLanguage sets layoutReversed, which every built layout reads, so it must run before
        // displayToolBar.
        applyLanguage(language);

        // Code 4096 is the value onEvent(EventConnectionTypeChanged) maps to network type 1, so a
        // stored event of that kind starts the toolbar in its Wi-Fi form.
        EventConnectionTypeChanged e = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        if (e != null) {
            if (e.networkType == 4096) {
                toolbarState.setNetworkType(1);
            }
        }

        displayToolBar();
    }

    /**
     * On a system locale change, replays the stored language setting through the
     * EventRefreshToolsBar path, so language setup and the whole notification are redone.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                Locale locale = Locale.getDefault();
                SettingsManager setting = SettingsManager.getSettingInstance(service);
                String language = setting.getString("language", "auto");
                onEvent(new EventRefreshToolsBar(language));

            }
        }
    };


    /**
     * Unregistering stops handlers such as onEvent(EventToosBarIsShow) from calling displayToolBar
     * again after teardown.
     */
    public void onDestroy() {
        cancelAllNotification();
        EventBus.getDefault().unregister(this);
        unregisterLocaleReceiver();
    }

    /**
     * Returns true when DevicesNeoActivity has no stored update time (0); the Wi-Fi tile shows
     * this as a warning.
     */
    private boolean isFirstUpdate() {
        long lastUpdateTime = DevicesNeoActivity.getLastUpdateTime(service);
        boolean firstExec;
        firstExec = (lastUpdateTime == 0);
        return firstExec;
    }

    /**
     * A total of 0 or less means there is no plan, so it never counts as exceeded. With total 1000
     * and used 1000 the result is true.
     */
    private boolean isDataPlanExceeded() {
        DataPlanBean dataPlan = DataPlanCalculator.getDataPlanData(service);
        return (dataPlan.getTotalDataPlan() > 0) && dataPlan.getUsedDataPlan() >= dataPlan.getTotalDataPlan();
    }

    /**
     * stopForeground(true) also removes the foreground notification. Nulling the builder makes
     * pushToolbarUpdate, pushIconUpdate and rebindService no-ops until displayToolBar runs again.
     * Failures are only printed.
     */
    public void cancelAllNotification() {
        try {
            if (service != null) {
                service.stopForeground(true);
            }
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            notificationBuilder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh builder and starts the service in the foreground with it, unless the
     * "is_show_tools" setting (default true) is off.
     */
    public void displayToolBar() {
        SettingsManager global = SettingsManager.getSettingInstance(service);
        boolean isShowToolsBar = global.getBoolean("is_show_tools", true);
        if (isShowToolsBar) {
            RemoteViews remoteViews = null;
            // Type 0 gets the fallback tree, 1 the Wi-Fi tree and 2 the mobile tree. Any other
            // value leaves remoteViews null, and nothing is posted.
            switch (toolbarState.getNetworkType()) {
                case 0:
                    remoteViews = buildFallbackToolbar();
                    break;

                case 1:
                    remoteViews = buildWifiToolbar();
                    break;

                case 2:
                    remoteViews = buildMobileToolbar();
                    break;
            }

            if (remoteViews != null) {
                notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(service, "Network Master");
                notificationBuilder.setCustomContentView(remoteViews).setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX).setOngoing(true).setGroup("com.fentedex.netmaster.custom_notifi")
                        .setSmallIcon(R.drawable.wifi_icon);

                // On Android O and later a notification without a registered channel is not shown.
                // The low-importance channel is therefore created and attached here, and it uses
                // the same id the builder was given above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("Network Master", "Network Master",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setShowBadge(false);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }

                    notificationBuilder.setChannelId(channel.getId());
                }
                Notification notification = notificationBuilder.build();
                // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from dismissing it.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                if (service != null) {
                    try {
                        // Id 12003 is shared with the notify calls in the push methods, so later
                        // updates replace this same notification. A failure is reported to Flurry
                        // instead of being thrown, and the builder stays set.
                        service.startForeground(12003, notification);
                    } catch (Exception ex) {
                        Map<String, String> params = new HashMap<>();
                        params.put("where", "displayToolBar");
                        params.put("android", Build.VERSION.RELEASE);
                        FlurryHelper.flurryParamsByService(service.getApplicationContext(), "ForegroundFail!",
                                params);
                    }
                }
            }
        }
    }

    /**
     * Fills the Wi-Fi tree with the current speeds and keeps it in the remoteViews field;
     * lastViewType 1 records the Wi-Fi form.
     */
    private RemoteViews buildWifiToolbar() {
        remoteViews = buildWifiContent();
        lastViewType = 1;
        updateSpeedTexts(remoteViews);
        return remoteViews;
    }

    /**
     * Adds to the base layout the spy warning, the device count from NetworkStatus formatted into
     * tools_bar_device_data, and a tap on the spy tile that opens the devices screen. Request code
     * 8 keeps this PendingIntent apart from those of the other tiles, because FLAG_UPDATE_CURRENT
     * reuses an existing match.
     */
    private RemoteViews buildWifiContent() {
        RemoteViews remoteViews = buildBaseView();
        updateSpyIcon(remoteViews);
        remoteViews.setTextViewText(R.id.text_boost, service.getString(R.string.toolbar_boost));
        remoteViews.setTextViewText(R.id.tv_tools_check, String.format(service.getString(R.string.tools_bar_device_data),
                toolbarState.getDevices()));
        Intent toolbarSpyIntent = FamilyNavigator.getDevicesIntent(service, 2, "click_toolbar_spy");
        toolbarSpyIntent.putExtra("show_splash_page",true);
        PendingIntent toolbarSpy = PendingIntent.getActivity(service, 8, toolbarSpyIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.toolbar_spy_layout, toolbarSpy);
        return remoteViews;
    }

    /**
     * The detailed process view, carrying the process map and the total percent, is linked only
     * when CPU data exists, reaches 60 percent and has a map. Otherwise the plain process screen
     * is linked. Both branches use request code 11 on the same tile.
     */
    private void setCpuClickIntent(RemoteViews remoteViews) {
        if (toolbarState.getCpuInfoMapBean() != null && toolbarState.getCpuInfoMapBean()
                .getTotalCpuPercent() >= 60 && toolbarState.getCpuInfoMapBean().getMap() != null) {
            Intent toolbarIntent = FamilyNavigator.getProcessInfoIntentNotify(service, "click_toolbar_cpu", true, toolbarState
                    .getCpuInfoMapBean().getMap(), toolbarState.getCpuInfoMapBean().getTotalCpuPercent());
            toolbarIntent.putExtra("show_splash_page",true);
            PendingIntent toolBarBoostPi = PendingIntent.getActivity(service, 11, toolbarIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.toolbar_cpu_layout, toolBarBoostPi);
        } else {
            Intent toolbarIntent = FamilyNavigator.getProcessInfoIntent(service, true, "click_toolbar_cpu");
            toolbarIntent.putExtra("show_splash_page",true);
            PendingIntent toolBarBoostPi = PendingIntent.getActivity(service, 11, toolbarIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.toolbar_cpu_layout, toolBarBoostPi);
        }
    }

    /**
     * needBoost selects the warning color with the error badge shown, or green with the badge
     * gone.
     */
    private void updateBoostIcon(RemoteViews remoteViews, boolean needBoost) {
        if (needBoost) {
            setIconBitmap(remoteViews, R.id.boost_icon, R.string.icon_tool_bar_boost, R.color.toolbar_icon_warning);
            remoteViews.setViewVisibility(R.id.boost_err_icon, View.VISIBLE);
        } else {
            setIconBitmap(remoteViews, R.id.boost_icon, R.string.icon_tool_bar_boost, R.color.toolbar_icon_green);
            remoteViews.setViewVisibility(R.id.boost_err_icon, View.GONE);
        }
    }

    /**
     * Same scheme as updateBoostIcon, but drawn from the "squatters" font and driven by
     * spyWarning.
     */
    private void updateSpyIcon(RemoteViews remoteViews) {
        if (spyWarning) {
            setSquattersIconBitmap(remoteViews, R.id.spy_icon, R.string.icon_squatters_other, R.color.toolbar_icon_warning);
            remoteViews.setViewVisibility(R.id.spy_err_icon, View.VISIBLE);
        } else {
            setSquattersIconBitmap(remoteViews, R.id.spy_icon, R.string.icon_squatters_other, R.color.toolbar_icon_green);
            remoteViews.setViewVisibility(R.id.spy_err_icon, View.GONE);
        }
    }

    /**
     * Reuses the spy_icon and spy_err_icon slots for the data glyph; it warns only when the plan
     * is exceeded and simNormal holds.
     */
    private void updateDataIcon(RemoteViews remoteViews) {
        if (dataPlanExceeded && simNormal) {
            setIconBitmap(remoteViews, R.id.spy_icon, R.string.icon_tool_bar_data, R.color.toolbar_icon_warning);
            remoteViews.setViewVisibility(R.id.spy_err_icon, View.VISIBLE);
        } else {
            setIconBitmap(remoteViews, R.id.spy_icon, R.string.icon_tool_bar_data, R.color.toolbar_icon_green);
            remoteViews.setViewVisibility(R.id.spy_err_icon, View.GONE);
        }
    }

    /**
     * Mobile counterpart of buildWifiToolbar: stores the tree, records type 2 and fills the speed
     * texts.
     */
    private RemoteViews buildMobileToolbar() {
        remoteViews = buildMobileContent();
        lastViewType = 2;
        updateSpeedTexts(remoteViews);
        return remoteViews;
    }

    /**
     * Shows the data tile in place of the device tile. Request code 12 separates its tap target
     * from the Wi-Fi one (8), which uses the same view id.
     */
    private RemoteViews buildMobileContent() {
        RemoteViews remoteViews = buildBaseView();
        updateDataIcon(remoteViews);
        remoteViews.setTextViewText(R.id.tv_tools_check, service.getString(R.string.toolbar_data));
        Intent toolbarSpyIntent = FamilyNavigator.getMainIntent(service, 3, true, "click_toolbar_data");
        toolbarSpyIntent.putExtra("show_splash_page",true);
        PendingIntent toolbarSpy = PendingIntent.getActivity(service, 12, toolbarSpyIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.toolbar_spy_layout, toolbarSpy);
        return remoteViews;
    }

    /**
     * Inflates toolbar_black_new anew on each call and wires the parts both forms share: layout
     * direction, arrow and logo glyphs, taps on speed (code 6), logo (7), CPU (11) and boost (1),
     * and the boost warning.
     */
    private RemoteViews buildBaseView() {
        RemoteViews toolbar = new RemoteViews(service.getPackageName(), R.layout.toolbar_black_new);

        // setLayoutDirection is invoked by name through RemoteViews, and layoutReversed must
        // already have been set by applyLanguage.
        toolbar.setInt(R.id.ll_root, "setLayoutDirection", layoutReversed ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);


        setIconBitmap(toolbar, R.id.iv_upload_content, R.string.network_speed_up_arrow, R.color.toolbar_update_color);
        setIconBitmap(toolbar, R.id.iv_download_content, R.string.network_speed_down_arrow, R.color.toolbar_icon_green);
        setIconBitmap(toolbar, R.id.toolbar_icon, R.string.icon_about, R.color.white);

        Intent speedIntent = FamilyNavigator.getNetworkSpeedIntent(service, true, "click_toolbar_speed");
        PendingIntent toolBarSpeedPi = PendingIntent.getActivity(service, 6, speedIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        toolbar.setOnClickPendingIntent(R.id.toolbar_speed_layout, toolBarSpeedPi);


        Intent aboutIntent = FamilyNavigator.getToSplashIntent(service, "click_toolbar_logo");
        PendingIntent aboutPi = PendingIntent.getActivity(service, 7, aboutIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        toolbar.setOnClickPendingIntent(R.id.toolbar_icon_layout, aboutPi);

        setCpuClickIntent(toolbar);

        Intent boostIntent = FamilyNavigator.getSpeedBoostIntent(service, "click_toolbar_boost", null, -1, true);
        PendingIntent toolBarBoostPi = PendingIntent.getActivity(service, 1, boostIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        toolbar.setOnClickPendingIntent(R.id.toolbar_boost_layout, toolBarBoostPi);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms. With now - boostTime at 90,000,000 the icon turns
        // to warning, and a boostTime of 0 always does.
        updateBoostIcon(toolbar, System.currentTimeMillis() - boostTime > 24 * 60 * 60 * 1000);

        return toolbar;
    }

    /**
     * Zeroes the speeds in NetworkStatus so later builds show 0. It then builds the mobile content
     * without filling speed texts and without touching the remoteViews field or lastViewType.
     */
    private RemoteViews buildFallbackToolbar() {
        toolbarState.setDownloadSpeed(0);
        toolbarState.setUploadSpeed(0);
        return buildMobileContent();
    }

    /**
     * The action string equals Intent.ACTION_LOCALE_CHANGED, which localeReceiver compares
     * against.
     */
    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        service.registerReceiver(localeReceiver, intentFilter);
    }

    /**
     * The exception is swallowed, so onDestroy still finishes when the receiver was never
     * registered or was already removed.
     */
    private void unregisterLocaleReceiver() {
        try {
            service.unregisterReceiver(localeReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * LayoutUtils.init must come before get(). layoutReversed is read back last so it reflects the
     * language just saved.
     */
    private void applyLanguage(String language) {
        LayoutUtils.init(service);
        LayoutUtils utils = LayoutUtils.get();
        utils.saveLanguage(language);
        utils.refreshLanguage(service);
        layoutReversed = LayoutUtils.isLayoutReverse(service);
    }


    /**
     * Type 0 shows or hides the toolbar according to the state flag; other types are ignored.
     */
    public void onEvent(EventToosBarIsShow isShow) {
        switch (isShow.getType()) {
            case 0: // set toolbar show

                if (isShow.isState()) {
                    displayToolBar();
                } else {
                    cancelAllNotification();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes only the flags the event selects. Nothing is redrawn here, so the new warnings
     * appear at the next rebuild.
     */
    public void onEvent(EventRefreshToolbarWarningState state) {
        if (state.refreshBoostTime) {
            boostTime = AppUtils.getBoostTime(service);
        }
        if (state.refreshDevices) {
            spyWarning = isFirstUpdate();
        }
        if (state.refreshDataPlan) {
            dataPlanExceeded = isDataPlanExceeded();
        }
    }

    /**
     * The zero-speed label is rebuilt after applyLanguage so it uses the new language's resources.
     * displayToolBar then posts a fresh notification with a new builder.
     */
    public void onEvent(EventRefreshToolsBar event) {
        String language = event.getLanguage();
        applyLanguage(language);
        speedSuffix = buildZeroSpeedLabel();
        displayToolBar();
    }

    public void onEvent(EventScanWifiDeviceUpdate event) {
        // Time of the last finished scan, kept in the "remote_service_config" preferences.
        long lastUpdateTime = service.getSharedPreferences("remote_service_config", Context.MODE_PRIVATE)
                .getLong("device_update_time", 0);
        long now = System.currentTimeMillis();
        // Updates are redrawn when the scan has finished (resultCode below 0) or when more than 800 ms
        // have passed since the last recorded time. Only finished scans record a time, so interim
        // updates within 800 ms of a finished scan are dropped.
        if (event.resultCode < 0 || now - lastUpdateTime > 800) {
            // The count is stored for any network type, but the toolbar is redrawn only in its
            // Wi-Fi form.
            int devices = event.devices.size();
            toolbarState.setDevices(devices);
            if (toolbarState.getNetworkType() == 1) {
                pushToolbarUpdate(buildWifiToolbar());
            }
            // commit writes synchronously, so the stored time is in place before the next update
            // is handled.
            if (event.resultCode < 0) {
                service.getSharedPreferences(
                        "remote_service_config", Context.MODE_PRIVATE).edit().putLong(
                        "device_update_time", now).commit();
            }
        }
    }

    /**
     * Refreshes both warning flags first, then maps the Wi-Fi detailed state into NetworkStatus. A
     * missing NetworkInfo leaves everything else untouched and redraws nothing.
     */
    public void onEvent(EventNetworkStateChanged event) {
        Intent intent = event.intent;
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        spyWarning = isFirstUpdate();
        dataPlanExceeded = isDataPlanExceeded();
        boolean updateToolBar = false;
        if (networkInfo != null) {
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();
            switch (state) {

                case CONNECTED:
                    // Connected: records the SSID, clears the mobile fields and takes the unread
                    // protect-record count for that SSID. The device count comes from the stored
                    // scan event, or is 0 if none is stored.
                    toolbarState.setWifiState(1);
                    WifiManager wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context
                            .WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            String currSSID = wifiInfo.getSSID();
                            // "<unknown ssid>" is the placeholder WifiManager returns when the
                            // SSID is unavailable; it is shown as empty.
                            if (currSSID.equals("<unknown ssid>")) {
                                currSSID = "";
                            }
                            toolbarState.setSsid(currSSID);
                        }
                    }
                    toolbarState.setMobiStat(0);
                    toolbarState.setIspName("");
                    toolbarState.setNetworkType(1);
                    int devicesProtectCount = DeviceDatabase.getInstance(service)
                            .getProtectRecordUnreadCount(toolbarState.getSsid(), 1);
                    toolbarState.setDevicesProtectCount(devicesProtectCount);
                    EventScanWifiDeviceUpdate scanUpdate = EventBus.getDefault().getStickyEvent
                            (EventScanWifiDeviceUpdate.class);
                    if (scanUpdate != null) {
                        int devices = scanUpdate.devices.size();
                        toolbarState.setDevices(devices);
                    } else {
                        toolbarState.setDevices(0);
                    }
                    updateToolBar = true;
                    break;

                // While an address is still being obtained, the toolbar takes the Wi-Fi form with
                // wifiState 0.
                case OBTAINING_IPADDR:
                    toolbarState.setWifiState(0);
                    toolbarState.setNetworkType(1);
                    updateToolBar = true;
                    break;

                case DISCONNECTED:
                    // Acts only if the toolbar was in Wi-Fi form, so a Wi-Fi disconnect while
                    // mobile data is shown does not switch to the fallback.
                    if (toolbarState.getNetworkType() == 1) {
                        toolbarState.setWifiState(-1);
                        toolbarState.setDevices(0);
                        toolbarState.setDevicesProtectCount(0);
                        toolbarState.setNetworkType(0);
                        updateToolBar = true;
                    }
                    break;

                default:
                    break;
            }
            // Type 1 redraws as Wi-Fi. The only other value possible here is 0 after a disconnect,
            // which uses the fallback tree.
            if (updateToolBar) {
                pushToolbarUpdate(toolbarState.getNetworkType() == 1 ?
                        buildWifiToolbar()
                        : buildFallbackToolbar());
            }
        }
    }

    /**
     * Maps the connection-type code into NetworkStatus. The two large codes reset every field to
     * the fallback state. 8193, 8194 and 8196 switch to mobile with mobiStat 1, 2 or 3 and the
     * event description as ISP name. 4096 only marks Wi-Fi and leaves the redraw to the network
     * state events. Other codes change nothing.
     */
    public void onEvent(EventConnectionTypeChanged event) {
        boolean updateRemoteV = false;
        boolean updateMobileV = true;
        switch (event.networkType) {
            case 268435457:
            case 268435458:
                toolbarState.setMobiStat(0);
                toolbarState.setIspName("");
                toolbarState.setSsid("");
                toolbarState.setDevices(0);
                toolbarState.setDevicesProtectCount(0);
                toolbarState.setWifiState(-1);
                toolbarState.setNetworkType(0);
                toolbarState.setDownloadSpeed(0);
                toolbarState.setUploadSpeed(0);
                updateRemoteV = true;
                updateMobileV = false;
                break;

            case 8193:
                toolbarState.setMobiStat(1);
                toolbarState.setIspName(event.description);
                toolbarState.setWifiState(-1);
                toolbarState.setNetworkType(2);
                updateRemoteV = true;
                break;

            case 8194:
                toolbarState.setMobiStat(2);
                toolbarState.setIspName(event.description);
                toolbarState.setWifiState(-1);
                toolbarState.setNetworkType(2);
                updateRemoteV = true;
                break;

            case 8196:
                toolbarState.setMobiStat(3);
                toolbarState.setIspName(event.description);
                toolbarState.setWifiState(-1);
                toolbarState.setNetworkType(2);
                updateRemoteV = true;
                break;

            case 4096:
                toolbarState.setNetworkType(1);
                break;

            default:
                break;
        }
        // updateMobileV selects the mobile tree, or the fallback tree after a reset.
        if (updateRemoteV) {
            pushToolbarUpdate(updateMobileV ?
                    buildMobileToolbar()
                    : buildFallbackToolbar());
        }
    }

    /**
     * A value of -1 in a field means there is no new reading, so the last value is kept. The
     * event's CPU object must not be null, because its percent is read directly.
     */
    public void onEvent(EventRefreshToolsBarData event) {
        CpuInfoMapBean cpuInfoMapBean = event.cpuInfo;
        long newDownloadSpeed = event.downloadSpeed;
        long newUploadSpeed = event.uploadSpeed;
        if (newDownloadSpeed != -1) {
            toolbarState.setDownloadSpeed(newDownloadSpeed);
        }
        if (newUploadSpeed != -1) {
            toolbarState.setUploadSpeed(newUploadSpeed);
        }
        if (cpuInfoMapBean.getTotalCpuPercent() != -1) {
            toolbarState.setCpuInfoMapBean(cpuInfoMapBean);
        }
        
        RemoteViews content;
        boolean forceFallbackIcon = false;
        // Network types 0 and 2 both use the mobile tree here, with speed texts. Type 0 is
        // remembered so that the status bar icon stays the default.
        if (toolbarState.getNetworkType() == 1) {
            content = buildWifiToolbar();
        } else {
            forceFallbackIcon = toolbarState.getNetworkType() == 0;
            content = buildMobileToolbar();
        }
        // The tree was just built fresh, so without a new CPU reading it carries no ring bitmap
        // this time.
        if (cpuInfoMapBean.getTotalCpuPercent() != -1) {
            updateCpuIcon(content);
        }
        // When the network type is 0 the small icon always stays the default. Otherwise it follows
        // the summed kept speeds. A resource id of 0 is treated as "no such
        // drawable" and also falls back to the default.
        int iconId = R.drawable.wifi_icon;
        if (!forceFallbackIcon) {
            // Download plus upload is fed to formatSpeedCode; a total of 3,145,728 bytes (3 MB)
            // yields "wmb030".
            iconId = AppUtils.getResourceId(service, formatSpeedCode(toolbarState.getDownloadSpeed() + toolbarState.getUploadSpeed()));
            if (iconId == 0) {
                iconId = R.drawable.wifi_icon;
            }
        }
        // Posts the tree and the small icon together. The icon stays on the builder for later
        // pushToolbarUpdate calls until displayToolBar makes a new builder.
        pushIconUpdate(content,iconId);
    }

    /**
     * RemoteViews cannot host the custom font view, so the glyph from the string resource is
     * rendered with the "icomoon" font into a bitmap at toolbar_icon_size, in the given color.
     */
    private void setIconBitmap(RemoteViews remoteView, int resId, int iconResString, int colorId) {
        int iconSize = (int) service.getResources().getDimension(R.dimen.toolbar_icon_size);
        Bitmap v = FontIconView.toBitmap(service, "icomoon", service.getString(iconResString), iconSize,
                service.getResources().getColor(colorId));
        remoteView.setImageViewBitmap(resId, v);
    }

    private void setSquattersIconBitmap(RemoteViews remoteView, int resId, int iconResString, int colorId) {
        int iconSize = (int) service.getResources().getDimension(R.dimen.toolbar_icon_size);
        Bitmap v = FontIconView.toBitmap(service, "squatters", service.getString(iconResString), iconSize,
                service.getResources().getColor(colorId));
        remoteView.setImageViewBitmap(resId, v);
    }

    /**
     * Re-posts with the existing builder under id 12003 and does nothing when the toolbar is
     * hidden or no builder exists. Notify failures go to Flurry tagged "UpdateToolbar".
     */
    private void pushToolbarUpdate(RemoteViews remoteViews) {
        boolean isShowToolsBar = SettingsManager.getSettingInstance(service).getBoolean("is_show_tools", true);
        if (isShowToolsBar && notificationBuilder != null) {
            notificationBuilder.setCustomContentView(remoteViews);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) service.getSystemService(Context
                        .NOTIFICATION_SERVICE);
            }
            try {
                notificationManager.notify(12003, notificationBuilder.build());
            } catch (Exception ex) {
                Map<String, String> params = new HashMap<>();
                params.put("where", "UpdateToolbar");
                params.put("android", Build.VERSION.RELEASE);
                FlurryHelper.flurryParamsByService(service.getApplicationContext(), "ForegroundFail!", params);
            }
        }
    }

    /**
     * Like pushToolbarUpdate, but also sets the small icon; notifId is a drawable id, not a
     * notification id.
     */
    private void pushIconUpdate(RemoteViews remoteViews,int notifId) {
        boolean isShowToolsBar = SettingsManager.getSettingInstance(service).getBoolean("is_show_tools", true);
        if (isShowToolsBar && notificationBuilder != null) {
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(notifId);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) service.getSystemService(Context
                        .NOTIFICATION_SERVICE);
            }
            try {
                notificationManager.notify(12003, notificationBuilder.build());
            } catch (Exception ex) {
                Map<String, String> params = new HashMap<>();
                params.put("where", "UpdateToolbar2");
                params.put("android", Build.VERSION.RELEASE);
                FlurryHelper.flurryParamsByService(service.getApplicationContext(), "ForegroundFail!", params);
            }
        }
    }

    /**
     * Re-enters the foreground with the current builder. Returns true on success, and false when
     * there is no builder or service or when startForeground throws.
     */
    public boolean rebindService() {
        if (notificationBuilder != null && service != null) {
            try {
                service.startForeground(12003, notificationBuilder.build());
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Callers must have stored a CPU object in NetworkStatus first.
     */
    private void updateCpuIcon(RemoteViews remoteViews) {
        Bitmap v = createPercentageBitmapByLayout(toolbarState.getCpuInfoMapBean().getTotalCpuPercent());
        remoteViews.setImageViewBitmap(R.id.cpu_icon, v);
    }

    private void updateSpeedTexts(RemoteViews remoteViews) {
        setSpeedTextPair(remoteViews, R.id.tv_upload_content, R.id.tv_upload_content_company, toolbarState.getUploadSpeed());
        setSpeedTextPair(remoteViews, R.id.tv_download_content, R.id.tv_download_content_company, toolbarState.getDownloadSpeed());
    }

    /**
     * Zero or less shows "0" with "B/s". Up to 900 the last character of the formatted size is
     * taken as the unit, and above 900 the last two, with "/s" appended. The split therefore
     * expects the formatter to end with a one- or two-character unit in those ranges.
     */
    private void setSpeedTextPair(RemoteViews remoteViews, int speedId, int unitId, long speedValue) {
        if (speedValue <= 0) {
            remoteViews.setTextViewText(speedId, "0");
            remoteViews.setTextViewText(unitId, "B/s");
        } else if (speedValue <= 900) {
            String speedText = FileSizeFormatter.formatFileSize(service, speedValue);
            remoteViews.setTextViewText(speedId, speedText.substring(0, speedText.length() - 1));
            remoteViews.setTextViewText(unitId, speedText.substring(speedText.length() - 1, speedText.length()) + "/s");
        } else {
            String speedText = FileSizeFormatter.formatFileSize(service, speedValue);
            remoteViews.setTextViewText(speedId, speedText.substring(0, speedText.length() - 2));
            remoteViews.setTextViewText(unitId, speedText.substring(speedText.length() - 2, speedText.length()) + "/s");
        }
    }

    /**
     * Formats zero through fileSizeSuffix with the byte abbreviation. It reads localized strings,
     * so it is re-run after a language change.
     */
    private String buildZeroSpeedLabel() {
        return service.getResources().getString(R.string
                .fileSizeSuffix, AppRunningUtils.formatNumber(service, 0f), service.getString(R.string.byteShort));
    }

    /**
     * Draws the CPU ring and percent into a bitmap for RemoteViews. The offscreen layout is
     * inflated, measured with UNSPECIFIED specs to its natural size and laid out once; it is
     * rebuilt only if any cached view is null.
     */
    protected Bitmap createPercentageBitmapByLayout(int progress) {
        if (cpuPercentFlagView == null || cpuPercentView == null || circleProgressBar == null || measureLayout == null) {
            measureLayout = new RelativeLayout(service);
            LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.toolbar_progress_layout, measureLayout, true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            measureLayout.setLayoutParams(lp);
            measureLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0,
                            View
                                    .MeasureSpec.UNSPECIFIED));

            layoutWidth = measureLayout.getMeasuredWidth();
            layoutHeight = measureLayout.getMeasuredHeight();

            circleProgressBar = (ToolbarCircleProgressBar) measureLayout.findViewById(R.id.circle_progressbar);
            cpuPercentView = (TextView) measureLayout.findViewById(R.id.cpu_percent);
            cpuPercentFlagView = (TextView) measureLayout.findViewById(R.id.cpu_percent_flag);
            measureLayout.requestLayout();
            measureLayout.layout(0, 0, layoutWidth, layoutHeight);
        }

        // Below 60 uses the green resource color, 60 to 89 one fixed ARGB color and 90 or more
        // another. At 75 the text reads "75" in the middle color and the ring shows 75.
        if (progress < 60) {
            cpuPercentView.setTextColor(service.getResources().getColor(R.color.toolbar_icon_green));
            cpuPercentFlagView.setTextColor(service.getResources().getColor(R.color.toolbar_icon_green));
        } else if (progress < 90) {
            cpuPercentView.setTextColor(0xFFF5A623);
            cpuPercentFlagView.setTextColor(0xFFF5A623);
        } else {
            cpuPercentView.setTextColor(0xFFF55223);
            cpuPercentFlagView.setTextColor(0xFFF55223);
        }
        cpuPercentView.setText(progress + "");
        circleProgressBar.setProgress(progress);

        // A new bitmap of the measured size is made on each call, and the cached layout is drawn
        // into it after its text and progress change.
        Bitmap bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        measureLayout.draw(canvas);

        return bitmap;
    }

    // Builds the name of the status bar icon resource that matches the given total speed.
    private String formatSpeedCode(long byteValue) {
        // Sizes are in bytes: 1 KB is 1024, 1 MB is 1,048,576, the middle bound is 10 MB
        // (10,485,760) and the big bound is 200 MB (209,715,200). The result is the kind followed
        // by a three-digit code.
        final long KB_VALUE = 1024L;
        final long MB_VALUE = KB_VALUE * KB_VALUE;
        final long MIDDLE_SPEED_VALUE = 10 * MB_VALUE;
        final long BIG_SPEED_VALUE = 20 * MIDDLE_SPEED_VALUE;
        float value = byteValue;
        String kind = "wmb";
        String ret;
        // Under 1024 bytes the result is "wkb000".
        if (value < KB_VALUE) {
            kind = "wkb";
            ret = "000";
        } else {
            if (value < MB_VALUE) {
                // From 1,024,000 bytes up to just below 1 MB the code jumps to "wmb010", the same
                // name 1.0 MB gives. Below that, whole KB are truncated and zero-padded, so 5000
                // gives 4 and "wkb004", and 500,000 gives "wkb488".
                if (value >= 1.024E06F) {
                    ret = "010";
                } else {
                    kind = "wkb";
                    ret = String.valueOf((int) (value / KB_VALUE));
                    int length = ret.length();
                    int leftLength = 3 - length;
                    for (int i = 0; i < leftLength; i++) {
                        ret = "0" + ret;
                    }
                }
            } else {
                // From 1 to 10 MB, the MB value is rounded half up to one decimal and multiplied
                // by ten. For example, 2,621,440 bytes is 2.5 MB, which gives 25 and "wmb025";
                // values that round to 10.0 give "wmb100".
                if (value < MIDDLE_SPEED_VALUE) {
                    BigDecimal decimal1 = new BigDecimal(value / MB_VALUE);
                    float one = decimal1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    int two = (int)(one * 10.0f);
                    ret = String.valueOf(two);
                    if (ret.length() < 3) {
                        ret = "0" + ret;
                    }

                } else {
                    // From 10 to 200 MB, the result is whole MB rounded half up plus 90, so 15 MB
                    // gives "wmb105" and 10 MB gives "wmb100". At 200 MB and above it is fixed at
                    // "wmb291".
                    if (value < BIG_SPEED_VALUE) {
                        BigDecimal decimal1 = new BigDecimal(value / MB_VALUE);
                        float one = decimal1.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        int two = (int)one + 90;
                        ret = String.valueOf(two);
                    } else {
                        ret = "291";
                    }
                }
            }
        }

        return kind + ret;
    }
}
