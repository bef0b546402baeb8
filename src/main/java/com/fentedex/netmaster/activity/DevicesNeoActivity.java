/*
 * Shows the devices found on the current Wi-Fi network, runs a device scan on demand or
 * automatically, and stores the results through DeviceDatabase. Startup has two parallel parts: a
 * background thread loads the MAC vendor database, and a 100 ms post in findViews marks the list
 * ready. Whichever finishes last calls initConnectionState. That method feeds the current network
 * into the connection-type handler, which picks one of three screen states. Once location
 * permission is granted and Wi-Fi is connected, stored devices are loaded and a scan may start.
 * Scan progress then arrives as EventScanWifiDeviceUpdate events, which are checked against
 * scanState, scanType 37 and the scanResultCode sequence before the list and database are updated.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventDeviceInfoChanged;
import com.fentedex.netmaster.eventbus.message.EventDeviceRefresh;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.DeviceListHeaderView;
import com.fentedex.netmaster.view.SignalView;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.SignalLevelUtils;
import unnamed.DevicePromptController;
import unnamed.LayoutUtils;
import unnamed.WifiScanner;
import unnamed.NewUserRecorder;
import unnamed.NotificationStatistics;
import de.greenrobot.event.EventBus;
import javax.jmdns.ServiceEvent;
import unnamed.FamilyNavigator;
import unnamed.StatusBarUtil;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.VipUtils;
import unnamed.DeviceDatabase;
import unnamed.MacVendorLookup;
import unnamed.EventOpenWifiRequest;
import unnamed.StickyEvent;
import unnamed.DeviceNameScanner;
import unnamed.SettingsManager;
import unnamed.TaskExecutor;
import unnamed.PermissionRequester;
import unnamed.PermissionHintRequester;
import unnamed.OnlineWifiCheck;

/**
 * Acts as the click listener for its own views and receives per-device completion callbacks from
 * the DeviceNameScanner it creates.
 */
public class DevicesNeoActivity extends BaseActivity implements View.OnClickListener, DeviceNameScanner.DeviceQueryListener {

    private TextView detectText;
    private ListView listView;

    private SignalView signalView;

    private View loadingLayout, flightView;

    private LinearLayout notConnectionLayout, wifiDevicesInfoLayout;
    private RelativeLayout openWifiButton;
    
    /**
     * Non-null only while the periodic signal ticks run; startSignalTimer and stopSignalTimer keep
     * at most one Timer alive.
     */
    private Timer signalTimer;
    private ActionBar actionBar;
    /**
     * The list adapter that holds the device rows; it shares promptController with the header.
     */
    private OnlineWifiCheck deviceAdapter;

    private DeviceNameScanner deviceQuery;
    private TaskExecutor taskExecutor;
    private NativeAdManager adHelper;

    private View footerView;
    private DeviceListHeaderView listHeaderView;
    private View permissionLayout;
    private TextView enablePermissionText;

    WifiScanner wifiScanner;
    DevicePromptController promptController;

    /**
     * Copied from each accepted scan event and drawn by handler message 0.
     */
    private int maxProgress = 100, progress = 0;
    /**
     * databaseInited is set by the vendor-database thread. wifiReady becomes true in
     * onPermissionGranted and false again in resetWifiState, and it gates every scan start.
     */
    private boolean databaseInited = false, wifiReady = false;

    private final static int SCAN_STATE_NONE = 0, SCAN_STATE_SCANNING = 1;
    private int scanState = SCAN_STATE_NONE;
    /**
     * ssid is "" when the connection info is missing or unknown, and null after resetWifiState
     * clears it.
     */
    private String ssid = null, macAddress = null;
    /**
     * Ensures initConnectionState does its work only once, even though both startup paths can call
     * it.
     */
    boolean connectionHandled = false;
    boolean listReady = false;

    /**
     * While true, checkAutoScan skips the automatic scan and clears the flag after 500 ms.
     */
    boolean scanCooldown = false;
    /**
     * resumeTime is set in onStart; onStop adds the time since then to totalStayTime.
     */
    long totalStayTime = 0, resumeTime = 0;
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_neo);
        StatusBarUtil.translucentStatusBar(this);
        findViews();
        initListeners();

        // Must run after findViews, because the ad host view is the header's ad layout.
        initAd();

        deviceQuery = new DeviceNameScanner(this);
        deviceQuery.setOnDevicesQueryListener(this);

        taskExecutor = new TaskExecutor();
        // connectionInfo may be null, and getDevicesSSID below handles that case.
        WifiInfo connectionInfo = ((WifiManager) this
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (connectionInfo != null) {
            macAddress = connectionInfo.getMacAddress();
            DeviceDatabase.getInstance(this).checkMyDeviceInit(macAddress);
        }
        // Pairs with unregisterEvent in onDestroy, so the onEvent methods below only receive posts
        // while the activity exists.
        registerEvent(true);

        // Loads the vendor database off the UI thread. The UI part then hides the loading view and
        // continues startup only if the delayed list post in findViews has already run; otherwise
        // that post continues it.
        new Thread() {
            @Override
            public void run() {
                MacVendorLookup.getInstance(getApplicationContext()).initDatabsee();
                databaseInited = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        if (listReady) initConnectionState();
                    }
                });

            }
        }.start();
        ssid = getDevicesSSID(connectionInfo);

        // Stores devices that were queued as new for this SSID before the page opened.
        saveNewDevices(ssid);
        // For from 2, when protection is on and there are unread records for this SSID, the
        // protection screen opens and onCreate returns before the splash check. For from 5, the
        // protection dialog is shown only when Wi-Fi is ready, no scan is running and protection
        // is off.
        int from = getIntent().getIntExtra("from", -1);
        if (from == 2) {
            boolean isProgect = AppUtils.isDeviceProtectEnabled(this);
            int count = DeviceDatabase.getInstance(this).getProtectRecordUnreadCount(ssid, 1);
            if (isProgect && count > 0) {
                toSpyProtect();
                return;
            }
        } else if (from == 5 && wifiReady && scanState == SCAN_STATE_NONE
                && !AppUtils.isDeviceProtectEnabled(this)) {
            promptController.showProtectDialog(true);
        }

        FamilyNavigator.showSplash(getIntent(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time since the last onStart, which is the value held in resumeTime.
        NotificationStatistics.statisticsStayTime("DevicesNeoActivity", resumeTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Takes the pending new devices for the SSID out of the database and saves them. It passes
     * whether this SSID has finished a scan before, so the database can treat the first scan
     * differently.
     */
    private void saveNewDevices(String ssid) {
        Map<String, DeviceInfo> newDevices = DeviceDatabase.getInstance(this).popNewDevices(ssid);
        DeviceDatabase.getInstance(this).saveScanNewDevices(this, newDevices, ssid, isWifiScanInited(this, ssid));
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.list_view);
        detectText = (TextView) findViewById(R.id.tv_detect);
        LinearLayout ll_actionbar_detect = (LinearLayout) findViewById(R.id.ll_actionbar_detect);
        // With a reversed (right-to-left) layout the detect button aligns left, otherwise right,
        // so it stays at the outer edge.
        if (LayoutUtils.isLayoutReverse(this)) {
            detectText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ll_actionbar_detect.setGravity(Gravity.LEFT);
        } else {
            detectText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ll_actionbar_detect.setGravity(Gravity.RIGHT);
        }

        detectText.setVisibility(View.GONE);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        loadingLayout = findViewById(R.id.loading_layout);
        notConnectionLayout = (LinearLayout) this.findViewById(R.id.ll_not_connection_wifi);
        wifiDevicesInfoLayout = (LinearLayout) this.findViewById(R.id.ll_wifi_devices_info);
        openWifiButton = (RelativeLayout) this.findViewById(R.id.open_wifi_button);
        signalView = (SignalView) findViewById(R.id.signalView);
        signalView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        signalView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        // Sets three signal bars, starting at level 0 until a strength arrives.
        signalView.setNUMBER(3);
        signalView.setState(0);
        flightView = findViewById(R.id.flightView);

        // promptController is built over the header's prompt area and must exist before the
        // adapter, which takes it as an argument.
        listHeaderView = new DeviceListHeaderView(this);
        promptController = new DevicePromptController(this, listHeaderView.findViewById(R.id.ll_device_prompt_info));
        listView.addHeaderView(listHeaderView);

        // Holds the offline-devices button; it stays hidden until updateOfflineViewVisibility
        // finds offline devices.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_devices_list_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        deviceAdapter = new OnlineWifiCheck(this, promptController);
        listView.setAdapter(deviceAdapter);

        // The second startup path: after 100 ms the list counts as ready, and if the vendor
        // database already loaded, connection handling starts here.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listReady = true;
                if (databaseInited) initConnectionState();
            }
        }, 100);

        permissionLayout = this.findViewById(R.id.layout_permission_exception);
        enablePermissionText = (TextView) this.findViewById(R.id.tv_enable_permission);
        // Shows the permission banner if coarse location is not granted; a scan can't start
        // without it.
        checkLocationPermission();

    }

    private void initListeners() {

        openWifiButton.setOnClickListener(this);
        detectText.setOnClickListener(this);
        footerView.findViewById(R.id.btn_device_offline).setOnClickListener(this);
        enablePermissionText.setOnClickListener(this);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The scanner created here is used by startDeviceScan, stopScanRunnable, saveMdnsNames,
        // resetWifiState and onDestroy.
        wifiScanner = new WifiScanner(this);
    }

    private void initConnectionState() {
        if (!connectionHandled) {
            connectionHandled = true;
            // Makes the prompt area visible, then builds an event from the active network and
            // calls the handler directly. Startup therefore takes the same path as a connection
            // change posted on the bus.
            promptController.promptView.setVisibility(View.VISIBLE);

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            EventConnectionTypeChanged connectionTypeEvent = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
            onEventMainThread(connectionTypeEvent);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 29);
        adHelper.refreshAd();
        FlurryAgent.logEvent("踹网检测页面");
        // Logs one extra analytics event per known "from" value (2, 3, 5 and 6) on top of the page
        // event.
        switch (getIntent().getIntExtra("from", -1)) {
            case 2:
                FlurryAgent.logEvent("踹网检测页面--工具栏");
                break;
            case 3:
                FlurryAgent.logEvent("踹网检测页面--保护记录");
                break;
            case 5:
                FlurryAgent.logEvent("踹网检测页面--保护未开启通知");
                break;
            case 6:
                FlurryAgent.logEvent("踹网检测页面--widget");
                break;

            default:
                break;
        }
        listHeaderView.updateResultTime();
    }

    @SuppressWarnings("deprecation")
	private boolean isFromKnownSource() {
        int from = getIntent().getIntExtra("from", -1);
        return from == 1 || from == 2 ||
                from == 4 || from == 3 ||
                from == 5 || from == 6 || from == 7;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Writes the new "from" value into the current intent, so onResume and isFromKnownSource
        // see it instead of the launch value.
        int from = intent.getIntExtra("from", -1);
        getIntent().putExtra("from", from);
        switch (from) {
            case 1:

                break;
            case 2:
                promptController.updateRecordUnreadDisplay();
                if (promptController.protectEnabled && promptController.unreadRecordCount > 0) {
                    toSpyProtect();
                }
                break;
            case 3:
                // For from 3, refreshes the protection views, and re-evaluates the automatic scan
                // only once the vendor database is loaded.
                boolean isProgect = AppUtils.isDeviceProtectEnabled(this);
                promptController.setDeviceProtectView(isProgect);
                promptController.updateRecordUnreadDisplay();
                if (databaseInited) checkAutoScan();
                break;

            case 5:
                if (wifiReady && scanState == SCAN_STATE_NONE && !AppUtils.isDeviceProtectEnabled(this)) {
                    promptController.showProtectDialog(true);
                }
                break;
            default:
                break;
        }
        super.onNewIntent(intent);
    }

    /**
     * Request code 39 is matched in onActivityResult.
     */
    public void toSpyProtect() {
        if (!isFinishing())
            startActivityForResult(
                    FamilyNavigator.getSpyProtect(this, ssid, -1), 39);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from the protection screen, refreshes the protection state and unread
        // count, then closes any open device-info and protection dialogs.
        if (requestCode == 39) {
            boolean isProgect = AppUtils.isDeviceProtectEnabled(this);
            promptController.setDeviceProtectView(isProgect);
            promptController.updateRecordUnreadDisplay();
            deviceAdapter.closeInfoDialog();
            promptController.closeProtectDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detect:
                startDeviceScan();
                FlurryAgent.logEvent("踹网检测--刷新");
                break;


            // 开启wifi
            case R.id.open_wifi_button:
                // When airplane mode is on, opens the system settings; a failure to start them is
                // ignored. Otherwise it goes to the main screen and posts a request to open Wi-Fi.
                if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    } catch (Exception e) {
                    }
                } else {
                    FamilyNavigator.toMain(DevicesNeoActivity.this, 2);
                    EventBus.getDefault().post(new EventOpenWifiRequest());
                }
                break;
            case R.id.tv_enable_permission:
                // When the grant arrives, records it and continues Wi-Fi setup only if the active
                // network is Wi-Fi; the banner is hidden either way.
                PermissionHintRequester.with(this).permission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        .addGrantedSuccessCallBack(new PermissionHintRequester.GrantSuccessCallback() {

                            @Override
                            public void grantedSuccess(String permission) {
                                if (permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    locationPermitted = true;
                                    if (isWifiConnected()) onPermissionGranted();
                                    permissionLayout.setVisibility(View.GONE);
                                }
                            }
                        }).request();
                break;
            case R.id.btn_device_offline:
                FlurryAgent.logEvent("踹网检测--查看离线设备");
                FamilyNavigator.toDeviceOffline(this, ssid);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Activities opened from a known source go back to the main screen before this one
        // finishes.
        if (isFromKnownSource()) {
            FamilyNavigator.toMain(this, 0);
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        totalStayTime += System.currentTimeMillis() - resumeTime;
    }

    @Override
    protected void onDestroy() {
        // Unregisters events first, so no bus callback reaches the scanners and timer while they
        // are being shut down.
        unregisterEvent();
        deviceQuery.shutdown();
        wifiScanner.stopScan();
        taskExecutor.shutdown();
        stopSignalTimer();
        if (adHelper != null) adHelper.finitAd();
        super.onDestroy();
    }


    private boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when there is an active network, it is connected, and it is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Reads the connection again and refreshes ssid and macAddress. It then fills the list from
     * stored devices for that SSID (the query flag is true) and updates the footer, without
     * starting a scan.
     */
    private void reloadDevices() {

        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        ssid = getDevicesSSID(connectionInfo);
        if (connectionInfo != null) macAddress = connectionInfo.getMacAddress();
        promptController.setSSID(ssid);
        listHeaderView.setStatus(false);
        listHeaderView.reloadResultTime(macAddress, ssid);
        List<DeviceInfo> devices = DeviceDatabase.getInstance(this).queryDeviceInfoList(ssid, true);
        deviceAdapter.setData(devices);

        updateOfflineViewVisibility();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * A null connection or the platform's "<unknown ssid>" gives "". Otherwise the raw getSSID
     * value, including any quotes the platform adds, becomes the key for database and settings
     * lookups.
     */
    public static String getDevicesSSID(WifiInfo connectionInfo) {
        String ssid = null;
        if (connectionInfo == null) {
            ssid = "";
        } else {
            ssid = connectionInfo.getSSID();
            if ("<unknown ssid>".equals(ssid)) ssid = "";
        }
        return ssid;
    }

    /**
     * Message code for signal updates, shared by the timer and onEventAsync.
     */
    private static final int UPDATE_SIGNAL = 3;

    private void startSignalTimer() {
        if (signalTimer == null) {
            signalTimer = new Timer();
            // The first tick comes after 1 s and the next ones every 5 s; each tick only posts to
            // the handler, so the views are touched on the main thread.
            signalTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(UPDATE_SIGNAL);
                }
            }, 1000, 5000);
        }
    }

    private void stopSignalTimer() {
        if (signalTimer != null) {
            signalTimer.cancel();
            signalTimer = null;
        }
    }

    /**
     * 10 means that no scan event has been accepted yet. isScanResultAccepted accepts only code 0
     * from this state.
     */
    int scanResultCode = 10;

    private void startDeviceScan() {

        // Runs only with location permission, Wi-Fi ready and no scan in progress. This check
        // calls checkLocationPermission, which also shows the banner when permission is missing.
        if (checkLocationPermission() && wifiReady && scanState == SCAN_STATE_NONE) {
            scanState = SCAN_STATE_SCANNING;
            // Cancels a stop still pending from the previous scan, so it can't end the scanner
            // this scan has just started.
            handler.removeCallbacks(stopScanRunnable);
            wifiScanner.startScan();
            promptController.setHeaderProgressMode();
            listHeaderView.setStatus(true);
            footerView.setVisibility(View.GONE);
            detectText.setVisibility(View.GONE);
            // Clears the list, because accepted update events add new devices to it one batch at a
            // time.
            deviceAdapter.setData(null);
            deviceAdapter.notifyDataSetChanged();
            promptController.progressBar.setProgress(0);

            scanResultCode = 10;
            // 37 is the same scan type that the update handler requires, so only events for this
            // request are accepted.
            StickyEvent.postRemote(
                    new EventDeviceRefresh(37), true);
        }
    }

    /**
     * Returns to the idle state. The detect button comes back, and scanResultCode goes back to 10,
     * so stray late events are rejected until the next scan.
     */
    private void onScanFinished() {
        scanState = SCAN_STATE_NONE;
        promptController.setHeaderResultMode();
        listHeaderView.setStatus(false);
        listHeaderView.reloadResultTime(macAddress, ssid);
        updateOfflineViewVisibility();
        detectText.setVisibility(View.VISIBLE);
        scanResultCode = 10;

        // Shows the VPN hint only while Wi-Fi is still ready.
        if (wifiReady && StatusBarUtil.isVpnConnecting(this)) {
            promptController.showVpnHint();
        }

        // Tells other components to refresh their device warning state after a scan.
        EventRefreshToolbarWarningState e = new EventRefreshToolbarWarningState();
        e.refreshDevices = true;
        StickyEvent.postRemoteAndLoal(e, false);
    }

    /**
     * Shows the footer when the database has at least one offline device for the current SSID.
     */
    private void updateOfflineViewVisibility() {
        long offlineCount = DeviceDatabase.getInstance(this).queryOfflineDeviceCount(ssid);
        if (offlineCount > 0)
            footerView.setVisibility(View.VISIBLE);
        else
            footerView.setVisibility(View.GONE);
    }

    /**
     * No-network state with the flight view: the signal timer stops and the signal view is hidden.
     */
    private void showWifiDisabledState() {
        stopSignalTimer();
        loadingLayout.setVisibility(View.GONE);
        wifiDevicesInfoLayout.setVisibility(View.GONE);
        notConnectionLayout.setVisibility(View.VISIBLE);
        flightView.setVisibility(View.VISIBLE);
        signalView.setVisibility(View.GONE);
    }

    /**
     * No-Wi-Fi state with the signal view, kept updated by the timer and by mobile signal events.
     */
    private void showSignalState() {
        startSignalTimer();
        loadingLayout.setVisibility(View.GONE);
        wifiDevicesInfoLayout.setVisibility(View.GONE);
        notConnectionLayout.setVisibility(View.VISIBLE);
        flightView.setVisibility(View.GONE);
        signalView.setVisibility(View.VISIBLE);
    }

    /**
     * Wi-Fi state: the device list is shown and the signal timer stops.
     */
    private void showDevicesState() {
        stopSignalTimer();
        wifiDevicesInfoLayout.setVisibility(View.VISIBLE);
        notConnectionLayout.setVisibility(View.GONE);
        flightView.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);
    }

    /**
     * wifiReady is cleared before onScanFinished, so the VPN hint there is not shown. Then
     * scanning and device queries stop, and the list and SSID are cleared.
     */
    private void resetWifiState() {
        wifiReady = false;
        onScanFinished();
        wifiScanner.stopScan();
        deviceQuery.shutdown();
        taskExecutor.shutdown();
        ssid = null;
        promptController.setSSID(ssid);
        deviceAdapter.setData(null);
        footerView.setVisibility(View.GONE);
        deviceAdapter.closeInfoDialog();
        detectText.setVisibility(View.GONE);
    }

    /**
     * Does its work once per Wi-Fi session: wifiReady stays true until resetWifiState. If the
     * vendor database is still loading, the loading view stays visible, and the automatic scan is
     * not checked here.
     */
    private void onPermissionGranted() {
        if (!wifiReady && locationPermitted) {
            wifiReady = true;
            reloadDevices();

            if (databaseInited) {
                detectText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                checkAutoScan();
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Starts a scan when the database says this SSID and MAC need one. Otherwise the header shows
     * the last result, and an active cooldown is cleared after 500 ms.
     */
    private void checkAutoScan() {
        if (wifiReady && scanState == SCAN_STATE_NONE) {

            if (!scanCooldown && DeviceDatabase.getInstance(this).needAutoScan(ssid, macAddress)) {
                startDeviceScan();
            } else {
                promptController.setHeaderResultMode();
                if (scanCooldown) {
                    handler.removeCallbacks(cooldownResetRunnable);
                    handler.postDelayed(cooldownResetRunnable, 500);
                }
            }

        }
    }

    private Runnable cooldownResetRunnable = new Runnable() {

        @Override
        public void run() {
            scanCooldown = false;
        }
    };

    /**
     * Message codes: 3 updates the signal level from arg1, 0 draws scan progress, 1 fills the bar,
     * and 6 ends the scan and reports the online count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SIGNAL:
                    // Only positive strengths change the level; messages with arg1 of 0 leave the
                    // bars as they are.
                    if (msg.arg1 > 0)
                        signalView.setState(SignalLevelUtils.getSignalLevel(msg.arg1, 3));
                    break;
                // scan progress update
                case 0:
                    promptController.progressBar.setMax(maxProgress);
                    // The bar stops at 99 % until message 1. For example, max 100 and progress 120
                    // draw 99.
                    if (progress >= maxProgress) {
                        promptController.progressBar.setProgress((int) (maxProgress * 0.99f));
                    } else {
                        promptController.progressBar.setProgress(progress);
                    }
                    break;
                case 1:
                    promptController.progressBar.setProgress(maxProgress);
                    break;

                // scan finished
                case 6:
                    onScanFinished();
                    reportOnlineCount();

                    break;
            }
        }
    };

    /**
     * Runs off the main thread, so the strength travels in arg1 to the handler, which updates the
     * view.
     */
    public void onEventAsync(EventMobilSignalStrengthsChanged event) {
        Message msg = new Message();
        msg.what = UPDATE_SIGNAL;
        msg.arg1 = event.signalStrength;
        handler.sendMessage(msg);
    }

    public void onEventMainThread(EventConnectionTypeChanged event) {
        // Ignored until both startup paths finish; initConnectionState replays the current state
        // then. 4096 selects the device list, the 8193, 8194 and 8196 group selects the signal
        // view, and the 268435457 and 268435458 group selects the flight view.
        if (!databaseInited || !listReady) return;
        switch (event.networkType) {
            case 4096:
                showDevicesState();
                onPermissionGranted();

                break;
            case 8193:
            case 8194:
            case 8196:
                showSignalState();
                resetWifiState();
                break;
            case 268435457:
            case 268435458:
                showWifiDisabledState();
                resetWifiState();
                break;
            default:
                break;
        }

    }

    public void onEventMainThread(EventScanWifiDeviceUpdate event) {
        if (event == null)
            return;

        int resultCode = event.resultCode;

        // Drops events for other scan types, events arriving when no scan runs, and events before
        // the vendor database loads.
        if (event.scanType != 37 || scanState == SCAN_STATE_NONE
                || !databaseInited) return;
        if (!isScanResultAccepted(resultCode)) return;
        scanResultCode = resultCode;


        // Applies the devices only when they belong to the SSID this page shows; an empty SSID
        // never matches.
        boolean currentWifiResult = !TextUtils.isEmpty(ssid) ? ssid.equals(event.ssid) : false;

        if (currentWifiResult) {
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);
            HashMap<String, DeviceInfo> deviceMap = event.newDevices;
            if (deviceMap != null) {
                Set<String> keys = deviceMap.keySet();
                List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
                // Fills each new device from the stored record. A device with no name gets its
                // vendor name from the MAC key, and its category is derived again.
                for (String key : keys) {
                    DeviceInfo deviceInfo = deviceMap.get(key);
                    deviceDatabase.queryDeviceInfo(key, deviceInfo);
                    if (TextUtils.isEmpty(deviceInfo.name)) {
                        deviceInfo.name = MacVendorLookup.getInstance(this).queryName(key);
                        deviceInfo.category = DeviceNameScanner.deviceClassify(deviceInfo);
                    }
                    deviceInfos.add(deviceInfo);
                }
                deviceAdapter.addData(deviceInfos);
                deviceAdapter.notifyDataSetChanged();
            }

            // Device names are looked up in the background; each finished lookup comes back
            // through onDeviceQueryFinish.
            taskExecutor.submit(
                    new TaskExecutor.DeviceQueryTask(event.newDevices, deviceQuery, macAddress, event.gateway, this));
            // -1 is the final result: the full device set is saved, the SSID is marked as scanned,
            // mDNS names are collected after 2 s, and message 6 ends the scan.
            if (resultCode == -1) {
                DeviceDatabase.getInstance(this).saveWifiScanResult(event.devices, ssid, macAddress, this, isWifiScanInited(this, ssid));

                promptController.updateRecordUnreadDisplay();
                setWifiScanInited(this, ssid, true);

                handler.postDelayed(stopScanRunnable, 2000);
                handler.sendEmptyMessage(6);
            }
        }

        // Progress is applied for every accepted event, including the final one.
        if (resultCode != -2) {
            maxProgress = event.maxProgress;
            progress = event.progress;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Accepts a sequence: from 10 only 0, and from 0 either 0 or -1. For example, the codes 0, 0,
     * -1 are all accepted, then nothing more is accepted until onScanFinished resets to 10.
     */
    private boolean isScanResultAccepted(int newCode) {
        return scanResultCode == 10 && newCode == 0
                || scanResultCode == 0 && (newCode == 0 || newCode == -1);
    }

    Runnable stopScanRunnable = new Runnable() {
        public void run() {
            saveMdnsNames();
            // Stops the scanner only if no new scan started during the 2 s delay.
            if (scanState != SCAN_STATE_SCANNING) wifiScanner.stopScan();

        }

    };

    private void saveMdnsNames() {
        List<ServiceEvent> wifiServices = wifiScanner.getCurrentServiceEvents();
        List<DeviceInfo> devices = deviceAdapter.getData();
        List<DeviceInfo> saveDevices = new ArrayList<DeviceInfo>();

        for (ServiceEvent mdnsService : wifiServices) {
            try {
                Inet4Address[] ips = mdnsService.getInfo().getInet4Addresses();
                if (ips == null || ips.length == 0) continue;
                String address = ips[0].toString().replace("/", "");

                String server = mdnsService.getInfo().getServer();
                String[] split = server.split("\\.");
                String mdnsName = split[0];

                // Only the first device with that IP is updated.
                for (DeviceInfo deviceInfo : devices) {
                    if (address.equals(deviceInfo.ip)) {
                        deviceInfo.mdnsName = mdnsName;
                        saveDevices.add(deviceInfo);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DeviceDatabase.getInstance(this).saveMDnsName(saveDevices, macAddress);
        if (wifiServices != null) wifiServices.size();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceQueryFinish(DeviceInfo info) {
        // During a scan, update events already refresh the list, so here it refreshes only when
        // idle.
        if (scanState == SCAN_STATE_NONE) deviceAdapter.notifyDataSetChanged();


    }

    /**
     * Merges changed device details from elsewhere into the matching row.
     */
    public void onEventMainThread(EventDeviceInfoChanged event) {
        if (event != null) deviceAdapter.synchronData(event.deviceInfo);
    }

    private void initAd() {
        adHelper = new NativeAdManager();
        adHelper.context = this;
        adHelper.preloadEnabled = false;
        // Sets the ad id for this page; the ad is shown in the list header's ad layout.
        AdConfigurator.setAdId(adHelper, "SPOOF_NET", this);
        adHelper.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
        adHelper.facebookEnabled = true;


        adHelper.admobNativeLayoutId = R.layout.admob_listview_ads;
        adHelper.mopubNativeLayoutId = R.layout.mopub_listview_2lines_ad;
        adHelper.hostView = listHeaderView.adLayout;
        adHelper.setCallback(new NativeAdManager.AdCallback() {
        });
        adHelper.initAd();
        // Applies the current VIP state at once, so VIP users never see the ad slot.
        applyVipState(VipUtils.getIsVip(this), false);

    }

    /**
     * Returns false for a null or empty SSID without reading the settings.
     */
    public static boolean isWifiScanInited(Context context, final String ssid) {
        boolean inited = false;
        if (!TextUtils.isEmpty(ssid)) {
            inited = SettingsManager.getSettingInstance(context)
                    .getBoolean(buildWifiScanInitKey(ssid), false);
        }
        return inited;
    }

    /**
     * Does nothing for a null or empty SSID, so no shared key is written.
     */
    private void setWifiScanInited(Context context, final String ssid, boolean inited) {
        if (!TextUtils.isEmpty(ssid)) {
            SettingsManager.getSettingInstance(this).setBoolean(buildWifiScanInitKey(ssid), inited);
        }
    }

    // Setting key per SSID, with punctuation replaced by underscores
    private static String buildWifiScanInitKey(final String ssid) {
        // A null SSID gives the key "".
        return ssid != null ? "wifi_scan_init_"
                + ssid.replaceAll(
                "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：\"”“’。，、？|-]",
                "_") : "";
    }

    /**
     * Returns Long.MAX_VALUE when no context is given; otherwise it asks the database for the
     * current SSID and MAC.
     */
    public static long getLastUpdateTime(Context context) {
        long lastUpdatetime = Long.MAX_VALUE;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String macAddress = connectionInfo != null ? connectionInfo.getMacAddress() : null;
            lastUpdatetime = DeviceDatabase.getInstance(context).getLastUpdateTime(getDevicesSSID(connectionInfo), macAddress);
        }
        return lastUpdatetime;
    }

    public void onEventMainThread(EventNoAd event) {
        applyVipState(event.noAd, true);
    }

    /**
     * Forwards the VIP flag to the ad manager, hides the ad host view for VIP users and shows it
     * otherwise.
     */
    private void applyVipState(boolean isVip, boolean fromEventBus) {
        if (adHelper != null) {
            adHelper.setIsVip(isVip);
            if (isVip) {
                adHelper.hostView.setVisibility(View.GONE);
            } else {
                adHelper.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void reportOnlineCount() {
        Map<String, String> map = new HashMap<String, String>();
        String countRange = "less than 5";
        // Reports the online count as a range; for example, 12 devices report "10-19", and 100 or
        // more report the last bucket.
        if (promptController.onlineDeviceCount < 5) countRange = "less than 5";
        else if (promptController.onlineDeviceCount < 10) countRange = "5-9";
        else if (promptController.onlineDeviceCount < 20) countRange = "10-19";
        else if (promptController.onlineDeviceCount < 30) countRange = "20-29";
        else if (promptController.onlineDeviceCount < 50) countRange = "30-49";
        else if (promptController.onlineDeviceCount < 100) countRange = "50-100";
        else countRange = " greater than 100";

        map.put("DevicesOnlineCount", countRange);
        FlurryAgent.logEvent("踹网页面--在线设备数", map);
    }

    boolean locationPermitted = false;

    /**
     * Re-reads the grant each time and shows the banner when it is missing; only the grant
     * callback in onClick hides it.
     */
    private boolean checkLocationPermission() {
        locationPermitted = PermissionRequester.isGrantedPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION});
        if (!locationPermitted) {
            permissionLayout.setVisibility(View.VISIBLE);
        }
        return locationPermitted;
    }

}
