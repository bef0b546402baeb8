/*
 * Shows live network speed. A background thread samples each running app's received and sent byte
 * counters about every two seconds while the activity is in the foreground. It turns the changes
 * into bytes-per-second speeds and posts the top three sorted apps and a device-wide total to the
 * UI thread. refreshAppList rebuilds the running-app list under the activity's monitor, and the
 * thread copies that list under the same monitor before sampling. A footer below the list holds
 * the protection toggle, whose views pass through opening or closing states before settling, plus
 * a history link and a native ad, while event bus handlers update the network name, a VIP dialog
 * and ad visibility.
 */
package com.fentedex.netmaster.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventNetworkProtectingChanged;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.RedTipTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.StatusBarUtil;
import unnamed.BoostWhiteList;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.PermissionUtils;
import unnamed.NotificationStatistics;
import unnamed.AppRunningUtils;
import unnamed.FileSizeFormatter;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.NetworkSpeedAdapter;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.VipUtils;
import unnamed.RunningAppInfo;
import unnamed.AppInfo;
import unnamed.AppItemQuery;
import unnamed.IgnoreRecord;
import unnamed.AppDetailDialog;
import unnamed.ToastEvent;
import unnamed.StickyEvent;
import unnamed.AuthorToastWindow;
import unnamed.TcpConnectionManager;
import unnamed.SettingsManager;
import unnamed.AdKeyInfo;
import unnamed.RunningAppsFinder;
import unnamed.AppUtils;

public class NetworkSpeedActivity extends BaseActivity implements
        View.OnClickListener, AppDetailDialog.IgnoreListener {

    private View sizeChangeLayout;
    /**
     * Time in milliseconds of the last TCP connection reload. refreshAppList reloads at most once
     * per 10 seconds, and the initial zero makes the first rebuild reload.
     */
    long lastTcpReloadTime = 0;
    private TextView networkNameText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView downloadUnitText;
    private TextView uploadUnitText;
    private WifiManager wifiManager;
    private View downloadImage;
    private View uploadImage;
    private TextView gettingSpeedText;
    private ListView listView;
    private View footerView;
    private TextView stateText;
    private TextView closeProtectButton;
    private TextView protectButtonText;
    private RedTipTextView cleanHistoryButton;
    private ProgressBar protectProgressBar;
    private LinearLayout protectButtonLayout;
    private LinearLayout cleanHistoryLayout;
    /**
     * Snapshot of installed packages taken on each rebuild; only those currently running become
     * list entries.
     */
    private List<PackageInfo> installedPackages;
    /**
     * All running apps not reported as in the firewall, each with its byte-counter baselines.
     * refreshAppList rebuilds it and SpeedRefreshThread copies it, both while holding the
     * activity's monitor.
     */
    private List<AppInfo> appList;
    /**
     * Holds at most three entries and is replaced on the UI thread each cycle. Access is
     * synchronized on the list itself because refreshAppList updates ignore flags on it from the
     * worker thread.
     */
    private List<AppInfo> appSpeedList;//合格应用列表，用于显示列表数据
    private PackageManager packageManager;
    private Handler handler;
    private NetworkSpeedAdapter appAdapter;
    /**
     * Recreated by startSpeedThread on a resume when the previous thread has ended.
     */
    private SpeedRefreshThread speedThread;

    /**
     * Device-wide TrafficStats byte totals and the time of the previous sample, from which
     * updateTotalSpeed derives the overall speed.
     */
    private long lastRxTotal, lastTxTotal, lastSampleTime;
    /**
     * Sum of per-app speeds in bytes per second for the current cycle. The worker thread adds to
     * it and updateTotalSpeed resets it to zero after use.
     */
    private long totalDownSpeed;
    private long totalUpSpeed;

    private ActivityManager activityManager;

    private AppDetailDialog appDialog;
    private AuthorToastWindow vipDialog;
    /**
     * Running-app count at the last rebuild. A non-forced refreshAppList rebuilds only when the
     * current count differs from this.
     */
    private int lastRunningAppCount;
    private NativeAdManager adManager;
    private LinearLayout adContainer;

    /**
     * Read from the "support" setting, default true, and passed to every per-uid byte counter
     * call.
     */
    private boolean supportEnabled;
    /**
     * Set in onResume and cleared in onPause; the worker loop exits once it is false.
     */
    private boolean isForeground = false;
    /**
     * Suffix passed to FileSizeFormatter. initSpeedList replaces it with a string built from a
     * formatted zero and the short byte label.
     */
    private String byteSuffix = "0";

    /**
     * The order matters. findViews binds the views and createHandler creates the handler,
     * and initSpeedList and initListeners use both of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed);
        // Records in settings when the user entered this screen.
        SettingsManager.getSettingInstance(this).setLong("networkProtectEntryTime", System.currentTimeMillis());
        StatusBarUtil.translucentStatusBar(this);
        findViews();
        createHandler();
        initSpeedList();
        stateText.setVisibility(View.VISIBLE);
        initListeners();
        initAd();
        // Subscribes to the event bus; the onEventMainThread methods below are its handlers.
        registerEvent(false);

        // Reads the last sticky connection event so the network name shows at once instead of
        // waiting for the next change.
        EventConnectionTypeChanged connectionType = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        if (null != connectionType) {
            networkNameText.setText(NetworkUtils.setNetworkState(this, connectionType.networkType, connectionType.description));
        }
        FamilyNavigator.showSplash(getIntent(), this);
    }

    /**
     * Binds the activity and footer views. The footer is inflated without a parent and is added to
     * the list only when the first speed data arrives.
     */
    private void findViews() {
        packageManager = getPackageManager();
        sizeChangeLayout = findViewById(R.id.sizeChangeLinearLayout);
        wifiManager = (WifiManager) ApplicationEx.getInstance()
                .getApplicationContext().getSystemService(WIFI_SERVICE);
        networkNameText = (TextView) findViewById(R.id.network_name);
        downloadSpeedText = (TextView) findViewById(R.id.network_speed_num);
        uploadSpeedText = (TextView) findViewById(R.id.network_upload_speed_num);
        downloadUnitText = (TextView) findViewById(R.id.network_speed_company);
        uploadUnitText = (TextView) findViewById(R.id.network_upload_speed_company);
        listView = (ListView) findViewById(R.id.listview);
        footerView = LayoutInflater.from(this).inflate(R.layout.network_speed_footer_view, null);

        stateText = (TextView) findViewById(R.id.state_text);
        protectButtonText = (TextView) footerView.findViewById(R.id.btn_open_protable);
        protectButtonLayout = (LinearLayout) footerView.findViewById(R.id.btn_open_protable_layout);
        protectProgressBar = (ProgressBar) footerView.findViewById(R.id.title_progressBar);
        cleanHistoryButton = (RedTipTextView) footerView.findViewById(R.id.view_clean_history);
        cleanHistoryLayout = (LinearLayout) footerView.findViewById(R.id.view_clean_history_layout);
        closeProtectButton = (TextView) footerView.findViewById(R.id.colose_protect);

        gettingSpeedText = (TextView) findViewById(R.id.getting_speed);
        downloadImage = findViewById(R.id.img_download);
        uploadImage = findViewById(R.id.img_upload);

        adContainer = (LinearLayout) footerView.findViewById(R.id.nativeAdContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 38);
        isForeground = true;
        // Restarts sampling. A thread from an earlier resume has left its loop once onPause
        // cleared isForeground, so a new one is created unless the old one is still alive.
        startSpeedThread();
        if (adManager != null) {
            adManager.refreshAd();
            adManager.showButtonFlashAnimation();
        }
        FlurryAgent.logEvent("实时网速页面");
        if (isEnterToolsbar()) {
            FlurryAgent.logEvent("实时网速页面--工具栏");
        }

        // Any open VIP dialog is dismissed on return to this screen.
        if (vipDialog != null)
            vipDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationStatistics.statisticsStayTime("NetworkSpeedActivity", lastResumeTime);
        // Clearing this flag stops the worker loop after its current cycle, so no sampling goes on
        // while the screen is hidden.
        isForeground = false;
        if (adManager != null) {
            adManager.stopButtonFlashAnimation();
        }
    }

    private void createHandler() {
        handler = new Handler();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When entered from the toolbar or smart lock, the main screen is opened before this one
        // finishes.
        if (isEnterToolsbar() || isEnterSmartLock()) {
            FamilyNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Overridden without calling super, so neither this activity nor its views write any instance
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Creates the lists and the adapter, then sets the footer and status text from the saved
     * protection state: type 0 when enabled, 2 when not. The adapter is bound to appSpeedList here
     * but attached to the ListView only in the worker's first posted update that has data.
     */
    private void initSpeedList() {
        supportEnabled = SettingsManager.getSettingInstance(this).getBoolean("support", true);
        byteSuffix = getResources().getString(R.string.fileSizeSuffix,
                AppRunningUtils.formatNumber(this, 0.0F), getString(R.string.byteShort));
        appSpeedList = new ArrayList<AppInfo>();
        appList = new ArrayList<AppInfo>();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        appAdapter = new NetworkSpeedAdapter(this, appSpeedList);
        boolean enabled = AppUtils.isNetworkProtectEnabled(this);
        updateProtectView(enabled ? 0 : 2);
        updateProtectStatus(enabled);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores taps on the footer, which comes after the entries and so has a position
                // at or beyond appSpeedList's size.
                if (position < appSpeedList.size()) {
                    // One dialog is reused. It is built on the first tap, and later taps dismiss
                    // it if it is open and refill it with the tapped app.
                    if (null == appDialog) {
                        appDialog = new AppDetailDialog(NetworkSpeedActivity.this,
                                appSpeedList.get(position));
                        appDialog.setIgnoreButtonClickListener(NetworkSpeedActivity.this);
                        appDialog.show();
                    } else {
                        if (appDialog.isShowing()) {
                            appDialog.dismiss();
                        }

                        appDialog.initData(appSpeedList.get(position));
                        appDialog.show();
                    }
                }
            }
        });

        protectButtonLayout.setOnClickListener(this);
        cleanHistoryButton.setOnClickListener(this);
        findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(this);
        closeProtectButton.setOnClickListener(this);

        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_saver_titleimg_add:
                // Opens the ignore list with request code 100; onActivityResult forces a list
                // rebuild when it returns.
                FamilyNavigator.toAppIgnoreList(this, 100);
                break;
            case R.id.btn_open_protable_layout:
                NewUserRecorder.pendAction(app, 93);

                Map<String, String> appSupportInfo1 = new HashMap<String, String>();
                // On API 21 and up, the analytics event records the manufacturer under a key that
                // says whether a usage-access settings screen exists.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    boolean isSupport = PermissionUtils.hasUsageAccessSetting(this);
                    if (isSupport) {
                        appSupportInfo1.put("Support the manufacturer", Build.MANUFACTURER);
                    } else {
                        appSupportInfo1.put("Does not support the manufacturer", Build.MANUFACTURER);
                    }
                }

                FlurryAgent.logEvent("实时网速--点击打开保护按钮", appSupportInfo1);

                // Without usage-stats permission, the permission is requested with code 4436 and
                // protection is set later in onActivityResult. Otherwise protection is turned on
                // at once.
                if (!PermissionUtils.isUsageStatsPermissionGranted(this)) {
                    getAuthority(this, 1, 4436);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= 21)
                        FlurryAgent.logEvent("实时网速--已授权");
                    setProtection(true);
                }

                break;
            case R.id.view_clean_history:
                FlurryAgent.logEvent("实时网速--点击查看历史按钮");
                FamilyNavigator.toCleanHistory(this);
                break;

            case R.id.colose_protect:
                NewUserRecorder.pendAction(app, 94);
                FlurryAgent.logEvent("实时网速--点击关闭保护按钮");
                setProtection(false);
                break;
            default:
                break;
        }

    }

    /**
     * Saves the new state and shows the transitional footer, 1 for opening or 3 for closing, which
     * makes the button unclickable. After 1000 ms when enabling or 500 ms when disabling, it shows
     * the settled state 0 or 2. It then broadcasts the change through StickyEvent.
     */
    private void setProtection(boolean protectingEnabled) {
        final boolean enabled = protectingEnabled;
        AppUtils.setNetworkProtectStatus(this, enabled);
        updateProtectView(enabled ? 1 : 3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProtectView(enabled ? 0 : 2);
            }
        }, enabled ? 1000 : 500);
        StickyEvent.postRemoteAndLoal(new EventNetworkProtectingChanged(enabled), false);
    }

    private void startSpeedThread() {
        // A new worker starts only when none exists or the last one has finished, so repeated
        // resumes do not start a second loop while one is alive.
        if (speedThread == null || !speedThread.isAlive()) {
            speedThread = new SpeedRefreshThread();
            speedThread.start();
        }
    }

    @Override
    public void onIgnoreButtonClick() {
        // A forced rebuild re-reads the ignore records so the changed app's flag is updated.
        refreshAppList(true);
    }

    /**
     * Synchronized on the activity, the same monitor the worker holds while copying appList, so a
     * copy never sees a half-built list. With refreshRunning false it rebuilds only when the
     * number of running apps differs from lastRunningAppCount.
     */
    synchronized private void refreshAppList(boolean refreshRunning) {
        final List<RunningAppInfo> runningAppList = RunningAppsFinder.getRunningAppList(NetworkSpeedActivity.this);

        if (refreshRunning || runningAppList.size() != lastRunningAppCount) {
            long now = System.currentTimeMillis();
            // TCP tables are reloaded at most every 10 seconds. For example, two forced refreshes
            // 4 seconds apart share the first reload.
            if ((now - lastTcpReloadTime) > 10000) {
                TcpConnectionManager.getInstance(getApplicationContext()).reloadActiveTcpConnections();
                lastTcpReloadTime = now;
            }
            // Package listing is serialized across all instances by the class lock. If it throws,
            // the method returns and appList keeps its previous entries.
            synchronized (NetworkSpeedActivity.class) {
                try {
                    installedPackages = packageManager.getInstalledPackages(0);
                } catch (Exception e) {
                    return;
                }
            }

            // Ignore flags are re-applied to the entries currently on screen, because the adapter
            // shows these AppInfo objects directly.
            Map<String, String> map = getIgnoredPackages();
            synchronized (appSpeedList) {
                for (int i = 0; i < appSpeedList.size(); i++) {
                    AppInfo info = appSpeedList.get(i);
                    if (map.containsKey(info.getpName())) {
                        info.setIgnoreApp(true);
                    } else {
                        info.setIgnoreApp(false);
                    }
                }
            }

            // notifyDataSetChanged has to run on the UI thread, and this method is also called
            // from the worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appAdapter.notifyDataSetChanged();
                }
            });

            lastRunningAppCount = runningAppList.size(); // 记录上一次监控到的运行应用数量
            // The rebuild replaces every AppInfo. Each new entry therefore takes its byte baseline
            // and refresh time now, and its first speed is measured on the next cycle.
            appList.clear();

            // A set of running package names gives a constant-time membership test for each
            // installed package.
            Set<String> runningSet = new HashSet<>();
            for (RunningAppInfo runningAppInfo : runningAppList) {
                runningSet.add(runningAppInfo.getPackageName());
            }

            for (PackageInfo info : installedPackages) {
                // Skips packages that are not running and those that BoostWhiteList reports as in
                // the firewall.
                if (!runningSet.contains(info.packageName) || BoostWhiteList.isPackageInFirewall(info.packageName)) {
                    continue;
                }

                AppInfo appInfo = new AppInfo();
                appInfo.setName(info.applicationInfo.loadLabel(packageManager)
                        + "");
                appInfo.setVersion(info.versionName);
                appInfo.setDate(info.firstInstallTime);
                appInfo.setSystemApp((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                appInfo.setpName(info.packageName);
                appInfo.setUid(info.applicationInfo.uid);
                // The current per-uid counters become the baseline the worker subtracts from, so
                // apps that share a uid each read the same counters.
                appInfo.setLastDownData(FileSizeFormatter.getRxBytesManual(
                        info.applicationInfo.uid,
                        supportEnabled));
                appInfo.setLastUpData(FileSizeFormatter.getTxBytesManual(
                        info.applicationInfo.uid,
                        supportEnabled));
                appInfo.setLastRefreshTime(System.currentTimeMillis());
                appInfo.setTcpEstablishedCount(TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(appInfo.getpName(), TcpConnectionManager.TCP_ESTABLISHED));
                appInfo.setTcpListenCount(TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(appInfo.getpName(), TcpConnectionManager.TCP_LISTEN));
                if (map.containsKey(info.packageName)) {
                    appInfo.setIgnoreApp(true);
                } else {
                    appInfo.setIgnoreApp(false);
                }

                // If the entry already reports traffic but no TCP connection was counted, it is
                // shown with at least one established connection.
                if (appInfo.getDownSpeedLong() + appInfo.getUpSpeedLong() > 0) {
                    if (appInfo.getTcpEstablishedCount() + appInfo.getTcpListenCount() <= 0) {
                        appInfo.setTcpEstablishedCount(1);
                    }
                }
                appList.add(appInfo);
            }
        }
    }

    /**
     * Builds a lookup of ignored package names, each mapped to itself, from all stored ignore
     * records. Duplicate records collapse to one key.
     */
    private HashMap<String, String> getIgnoredPackages() {
        final List<IgnoreRecord> list = new AppItemQuery().findAllItems();
        final HashMap<String, String> map = new HashMap<>();
        for (IgnoreRecord rx : list) {
            String packagesname = rx.getPackageinfo().getPackagsname();
            map.put(packagesname, packagesname);
        }

        return map;
    }

    /**
     * Runs on the UI thread after the worker has summed the per-app speeds. It computes
     * device-wide bytes per second since the last sample. If that exceeds the per-app sum, the
     * surplus is added to the first listed app; otherwise the per-app sum is shown. For example,
     * 120000 B/s device download against a 100000 B/s sum gives the first app 20000 more and shows
     * 120000.
     */
    private void updateTotalSpeed() {
        long currentTx = TrafficStats.getTotalTxBytes();
        long currentRx = TrafficStats.getTotalRxBytes();
        long period = System.currentTimeMillis() - lastSampleTime;

        // Two samples in the same millisecond would divide by zero, so the sample is skipped and
        // the baselines stay as they were.
        if (period == 0) {
            return;
        }
        long downSpeed = (currentRx - lastRxTotal) * 1000 / period;
        if (downSpeed > totalDownSpeed) {
            if (appSpeedList.size() > 0) {
                appSpeedList.get(0).setDownSpeedLong(
                        appSpeedList.get(0).getDownSpeedLong() + downSpeed
                                - totalDownSpeed);
                appSpeedList.get(0).setDownSpeed(
                        FileSizeFormatter.formatFileSize(this,
                                appSpeedList.get(0).getDownSpeedLong(), true, byteSuffix) + "/s");
            }
        } else {
            downSpeed = totalDownSpeed;
        }

        long upSpeed = (currentTx - lastTxTotal) * 1000 / period;
        if (upSpeed > totalUpSpeed) {
            if (appSpeedList.size() > 0) {
                appSpeedList.get(0).setUpSpeedLong(
                        appSpeedList.get(0).getUpSpeedLong() + upSpeed
                                - totalUpSpeed);
                appSpeedList.get(0).setUpSpeed(
                        FileSizeFormatter.formatFileSize(this,
                                appSpeedList.get(0).getUpSpeedLong(), true, byteSuffix) + "/s");
            }
        } else {
            upSpeed = totalUpSpeed;
        }

        updateSpeedTexts(downSpeed, upSpeed);
        // Baselines move forward and the per-app sums reset only after display, so the next cycle
        // measures from this sample.
        lastSampleTime = System.currentTimeMillis();
        lastRxTotal = currentRx;
        lastTxTotal = currentTx;
        totalDownSpeed = 0;
        totalUpSpeed = 0;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes from the event bus and releases the ad manager before the base teardown.
        unregisterEvent();
        if (adManager != null) {
            adManager.finitAd();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; keeps the network name in step with connection changes.
     */
    public void onEventMainThread(final EventConnectionTypeChanged event) {
        networkNameText.setText(NetworkUtils.setNetworkState(this, event.networkType,
                event.description));
    }

    /**
     * Each value ends up shown through setSpeedText, which splits it between the number view and
     * the unit view.
     */
    private void updateSpeedTexts(long download, long upload) {
        uploadSpeedText.setText(upload + "/s");
        downloadSpeedText.setText(download + "/s");
        setSpeedText(download, downloadSpeedText, downloadUnitText);
        setSpeedText(upload, uploadSpeedText, uploadUnitText);
    }

    public void onEventMainThread(ToastEvent event) {
        // Only toast type 1 shows the VIP dialog, which is created once and reused.
        if (event.getToastType() == 1) {
            if (vipDialog == null) {
                vipDialog = new AuthorToastWindow(this);
                vipDialog.setNMtitle(R.string.app_name);
            }
            vipDialog.show();
        }
    }

    public void onEventMainThread(EventOnHomeClick event) {
        // A home press closes the VIP dialog if one exists.
        if (vipDialog != null)
            vipDialog.dismiss();
    }

    /**
     * Splits a formatted speed into number and unit by position. Zero or less shows "0" and "B/s".
     * Up to 900, the last character is taken as the unit; above 900, the last two characters. For
     * a formatted result such as "512B" this gives "512" and "B/s", and "1.5KB" gives "1.5" and
     * "KB/s".
     */
    private void setSpeedText(long value, TextView textViewNumber,
                              TextView textViewCompany) {
        if (value <= 0) {
            textViewNumber.setText("0");
            textViewCompany.setText("B/s");
        } else if (value <= 900) {
            String text = FileSizeFormatter.formatFileSize(this, value, true, byteSuffix);
            textViewNumber.setText(text.substring(0, text.length() - 1));
            textViewCompany.setText(text.substring(text.length() - 1, text.length()) + "/s");
        } else {
            String text = FileSizeFormatter.formatFileSize(this, value, true, byteSuffix);
            textViewNumber.setText(text.substring(0, text.length() - 2));
            textViewCompany.setText(text.substring(text.length() - 2, text.length()) + "/s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the ignore list forces a rebuild so new ignore choices show.
            case 100:
                refreshAppList(true);
                break;
            case 4436:
                FlurryAgent.onStartSession(getBaseContext());
                // The permission is checked again instead of relying on resultCode, so protection
                // follows the actual grant.
                if (!PermissionUtils.isUsageStatsPermissionGranted(this)) {
                    FlurryAgent.logEvent("实时网速--授权失败");
                    setProtection(false);
                } else {
                    FlurryAgent.logEvent("实时网速--授权成功");
                    setProtection(true);
                }
                FlurryAgent.onEndSession(getBaseContext());
                break;
        }
    }

    /**
     * Applies one of four footer states: 0 enabled, with the history link shown and the button
     * hidden; 1 opening; 2 disabled; 3 closing. States 1 and 3 show a progress bar and make the
     * button unclickable, so taps during a transition are ignored. Only 0 and 2 update the status
     * text, and any other value changes nothing.
     */
    private void updateProtectView(int type) {
        switch (type) {
            case 0: // 已启用
                cleanHistoryLayout.setVisibility(View.VISIBLE);
                protectButtonLayout.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                updateProtectStatus(true);
                break;
            case 1: // 开启中
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.opening_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
            case 2: // 未启用
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                protectButtonText.setText(R.string.open_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_orange_bg);
                updateProtectStatus(false);
                break;
            case 3: // 关闭中
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.closing_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
        }
    }

    /**
     * Sets the bracketed status label and its color: green while protecting, yellow when not.
     */
    private void updateProtectStatus(boolean set) {
        if (set) {
            stateText.setText(getStatusText(R.string.tools_bar_protecting));
            stateText.setTextColor(getResources().getColor(R.color.toolbar_green_color));
        } else {
            stateText.setText(getStatusText(R.string.tools_bar_notprotected));
            stateText.setTextColor(getResources().getColor(R.color.protect_yellow_color));
        }
    }

    /**
     * Wraps the string in white parentheses using HTML font tags and leaves the text itself in the
     * view's color.
     */
    private Spanned getStatusText(int textId) {
        return Html.fromHtml("<Font color=#ffffff>(</Font>"
                + getResources().getString(textId)
                + "<Font color=#ffffff>)</Font>");
    }

    /**
     * Configures the ad manager and applies all settings before initAd() is called. The ad goes
     * into the footer's ad root view and is hidden for VIP users.
     */
    private void initAd() {
        adManager = new NativeAdManager();
        adManager.context = this;
        adManager.videoEnabled = true;

        AdConfigurator.setAdId(adManager, "REAL_SPEED", NetworkSpeedActivity.this);
        adManager.facebookLayoutId = R.layout.facebook_no_icon_native_ads_neo;
        adManager.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        adManager.admobBannerEnabled = true;
        adManager.mopubNativeLayoutId =R.layout.mopub_no_icon_native_ads;

        adManager.hostView = footerView.findViewById(R.id.ll_ad_root);
        adManager.flashEnabled = true;
        // Each callback only forwards to the default behavior of AdCallback.
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo ad, UnifiedNativeAd input) {
                super.onAdmobLoaded(ad, input);
            }

            @Override
            public void onAdmobOpened(AdKeyInfo ad) {
                super.onAdmobOpened(ad);
            }

            @Override
            public void onAdmobOtherOpened(String placementName) {
                super.onAdmobOtherOpened(placementName);
            }

            @Override
            public void onAdmobOtherLoaded(String placementName, UnifiedNativeAd input) {
                super.onAdmobOtherLoaded(placementName, input);
            }
        });

        adManager.initAd();
        setAdVisibility(VipUtils.getIsVip(this), false);
    }

    public void onEventMainThread(EventNoAd event) {
        // Shows or hides the ad when the no-ad state changes.
        setAdVisibility(event.noAd, true);
    }

    /**
     * Passes the no-ad flag to the manager and hides or shows the ad root view.
     */
    private void setAdVisibility(boolean noAd, boolean stopFlash) {
        if (adManager != null) {
            adManager.setIsVip(noAd);
            if (noAd) {
                adManager.hostView.setVisibility(View.GONE);
            } else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Worker that samples per-app counters in a loop while the activity is in the foreground and
     * not finishing. It changes the UI only through runnables posted to handler.
     */
    class SpeedRefreshThread extends Thread {
        private SpeedRefreshThread() {
        }

        @Override
        public void run() {
            try {
                while (((NetworkSpeedActivity.this != null) && isForeground && !isFinishing())) {
                    long start = System.currentTimeMillis();
                    final List<AppInfo> sortedList = new ArrayList<AppInfo>();
                    final List<AppInfo> apps;
                    // Copying while holding the activity's monitor, which refreshAppList also
                    // holds, gives a list that cannot change during iteration.
                    synchronized (NetworkSpeedActivity.this) {
                        apps = new ArrayList<AppInfo>(appList);
                    }

                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo appInfo = apps.get(i);
                        // Milliseconds since this entry's baseline. A zero interval is skipped to
                        // avoid dividing by zero, and the entry is left out of this cycle's list.
                        final long period = System.currentTimeMillis()
                                - appInfo.getLastRefreshTime();
                        if (period == 0) {
                            continue;
                        }

                        long newRxBytes = FileSizeFormatter.getRxBytesManual(appInfo.getUid(), supportEnabled);
                        // Bytes received since the baseline, scaled to bytes per second. For
                        // example, 50000 bytes over 2000 ms gives 50000*1000/2000 = 25000.
                        long downSpeed = (newRxBytes - appInfo.getLastDownData()) * 1000 / period;
                        appInfo.setDownSpeed(FileSizeFormatter.formatFileSize(
                                NetworkSpeedActivity.this, downSpeed, true, byteSuffix) + "/s");
                        appInfo.setDownSpeedLong(downSpeed);

                        long newTxBytes = FileSizeFormatter.getTxBytesManual(appInfo.getUid(), supportEnabled);
                        long upSpeed = (newTxBytes - appInfo.getLastUpData()) * 1000 / period;
                        appInfo.setUpSpeed(FileSizeFormatter.formatFileSize(
                                NetworkSpeedActivity.this, upSpeed, true, byteSuffix) + "/s");
                        appInfo.setUpSpeedLong(upSpeed);

                        // The new counters become the baseline for the next cycle.
                        appInfo.setLastRefreshTime(System.currentTimeMillis());
                        appInfo.setLastDownData(newRxBytes);
                        appInfo.setLastUpData(newTxBytes);
                        sortedList.add(appInfo);

                        // Running totals that updateTotalSpeed compares with the device-wide
                        // speed.
                        totalDownSpeed += appInfo.getDownSpeedLong();
                        totalUpSpeed += appInfo.getUpSpeedLong();
                    }

                    // Sorted by AppInfo's own ordering; only the first three are shown.
                    Collections.sort(sortedList);
                    // Rebuilding after sampling means the rebuilt entries get their baselines now
                    // and are first sampled on the next cycle.
                    refreshAppList(false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The shown list is replaced on the UI thread under its own lock,
                            // because refreshAppList may be updating ignore flags on it.
                            synchronized (appSpeedList) {
                                appSpeedList.clear();

                                for (int i = 0; i < 3 && i < sortedList.size(); i++) {
                                    appSpeedList.add(sortedList.get(i));
                                }
                            }

                            updateTotalSpeed();

                            // The footer and adapter are attached once, on the first cycle with
                            // data, which also hides the loading text. Later cycles only notify
                            // the adapter.
                            if (appSpeedList.size() != 0 && listView.getFooterViewsCount() == 0) {

                                listView.addFooterView(footerView);
                                listView.setAdapter(appAdapter);
                                gettingSpeedText.setVisibility(View.GONE);

                            } else {
                                appAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // Cycles are paced to start about every 2000 ms. A cycle that took 300 ms
                    // sleeps 1700 ms, and one that took 2000 ms or more starts the next at once.
                    if ((System.currentTimeMillis() - start) < 2000) {
                        // Poll again shortly while the displayed list is still empty
                        if (appSpeedList.size() == 0) {
                            Thread.sleep(20);
                        } else {
                            Thread.sleep(Math.max(0, 2000 - (System.currentTimeMillis() - start)));
                        }
                    }
                }

                // Clears leftover sums when the loop ends so a restarted thread starts from zero.
                totalUpSpeed = 0;
                totalDownSpeed = 0;

            } catch (InterruptedException e) {
                // An interrupted sleep ends the thread; the next onResume starts a fresh one.
                e.printStackTrace();
            }
        }
    }

}
