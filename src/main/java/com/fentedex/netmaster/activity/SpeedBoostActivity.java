/*
 * Runs the network speed-boost screen: it gathers the apps to offer, lets the user choose, then
 * closes the chosen apps and opens a result page. onCreate binds views, builds the header and
 * footer for the launch mode and starts the scan. The app list arrives from the intent or
 * BoostDataManager in onAppsLoaded, which posts message 1 to uiHandler; below API 23 a background
 * thread also totals app cache sizes through CacheStatsObserver. A normal boost animates through
 * the checked apps, a strong one hands them to PowerBoostWindow, and both end in finishBoost.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.eventbus.message.EventBoostApps;
import com.fentedex.netmaster.eventbus.message.EventBoostMapAddPackage;
import com.fentedex.netmaster.eventbus.message.EventNextTimeForceRefreshList;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.BigCircleView;
import com.fentedex.netmaster.view.PullToScaleLayout;
import com.fentedex.netmaster.view.SpeedBoostCleanRote;
import com.fentedex.netmaster.view.SpeedBoostView;
import com.fentedex.netmaster.view.WifiWaveView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AnimatorUtil;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.AppFunctionGuideManager;
import unnamed.AppIconLoader;
import unnamed.AppItemQuery;
import unnamed.AppKeyType;
import unnamed.AppRunningUtils;
import unnamed.AppTrafficAlert;
import unnamed.AppUtils;
import unnamed.AuthorToastWindow;
import unnamed.BatterySaverAdapter2;
import unnamed.BoostDataManager;
import unnamed.DaoFactory;
import unnamed.DensityUtil;
import unnamed.FileSizeFormatter;
import unnamed.GuideNavigator;
import unnamed.HistoryItem;
import unnamed.HistoryItemDao;
import unnamed.HttpClient;
import unnamed.IgnoreItem;
import unnamed.IgnoreRecord;
import unnamed.FamilyNavigator;
import unnamed.KeyValuePair;
import unnamed.MiuiUtils;
import unnamed.NativeAdLoader;
import unnamed.NewUserRecorder;
import unnamed.OverlayPermissionChecker;
import unnamed.PermissionUtils;
import unnamed.PopupGuideDialog;
import unnamed.PowerBoostWindow;
import unnamed.RatePreferences;
import unnamed.RealTimeProtectDialog;
import unnamed.RedPointManager;
import unnamed.ResultCachedAdManager;
import unnamed.ResultInterstitialAdManager;
import unnamed.SectionedAdapter;
import unnamed.ServerConfig;
import unnamed.SettingsManager;
import unnamed.StatusBarUtil;
import unnamed.StickyEvent;
import unnamed.SystemSettingGuideDialog;
import unnamed.TcpConnectionManager;
import unnamed.ToastEvent;
import unnamed.TrafficDatabase;

public class SpeedBoostActivity extends BaseActivity implements View.OnClickListener, PopupGuideDialog.PopupGuideListener {
    /**
     * Checked subset of appBeans, built by runBoost; it is the list passed to the kill animation
     * or, reversed, to PowerBoostWindow.
     */
    List<BatterySaverAppBean> boostApps = new ArrayList();
    /**
     * While true, back, the action-bar back button and the ignore-list button do nothing.
     */
    boolean backDisabled = false;
    /**
     * Chained view helper: id() selects a view in this activity, and visible(), gone(), text(),
     * checked() or isChecked() then act on that view.
     */
    private HttpClient viewFinder;
    private int boostMode = 0;
    private ApplicationEx appContext;
    private Button normalButton;
    private Button strongButton;
    private View headerView;
    private View footerView;
    private Button saveButton;
    private Button oneKeyButton;
    /**
     * Set after the delayed first collapse from message 2; a drag up only collapses the header
     * once this is true.
     */
    private boolean headerAnimated = false;
    /**
     * headerExpanded turns true when the up animation starts and false when the down one ends;
     * headerCollapsed turns false at the end of the up animation and true at the start of the down
     * one. Together they stop a drag from starting an animation that is already running or done.
     */
    private boolean headerExpanded = false;
    private boolean headerCollapsed = true;
    /**
     * Created by animateKillApps for the boosted apps; onDestroy recycles it if it exists.
     */
    private BatterySaverAdapter2 cacheAdapter = null;
    private ActionBar actionBar;
    private View emptyView;
    private ListView appListView;
    private ImageView iconImage;
    /**
     * Apps offered on screen. onAppsLoaded replaces its contents in place, so the adapter and
     * AppCheckListener, which read this field directly, keep seeing the current list.
     */
    List<BatterySaverAppBean> appBeans = new ArrayList<BatterySaverAppBean>();
    private int boostTotal = 0;
    private double speedImproveRatio = 0.0;
    private boolean scanning = true;
    /**
     * State shared by scanThread, the binder callbacks in CacheStatsObserver and uiHandler:
     * scanStartTime starts the one-minute limit, scanTimedOut stops further queries and UI
     * updates, scanIdle is false while the thread runs, cacheBytes totals cache sizes, and
     * scannedCount counts answered queries.
     */
    long scanStartTime = 0;
    boolean scanTimedOut = false;
    boolean scanIdle = true;
    /**
     * True while StorageFreeThread is requesting the free, so runBoost does not start a second
     * one.
     */
    boolean cleaningCache = false;
    long cacheBytes = 0;
    int scannedCount = 0;
    /**
     * Time of the last accepted boost tap; taps within 5 seconds of it are ignored, and onResume
     * resets it to 0.
     */
    private long lastClickTime = 0;
    /**
     * Extra steps shown after the app animation. runBoost adds the system-cache entry at the
     * front, and showOptimizeItems uses up the list from the front.
     */
    private List<KeyValuePair> extraItems = new ArrayList<KeyValuePair>();
    private TrafficDatabase.Helper trafficDbHelper;
    private PackageManager packageManager;
    List<ApplicationInfo> installedApps;
    private RelativeLayout imageLayout;
    /**
     * True only when the intent's push type is 10. Such a launch adds no header, and the gauge
     * then shows a connection count instead of a percent.
     */
    boolean fromPushType = false;
    /**
     * Set when the kill animation starts; from then on onBackPressed returns without leaving.
     */
    private boolean boostInProgress = false;
    /**
     * Packages killed by the normal boost, posted in EventBoostApps when this screen leaves for
     * the result page.
     */
    private List<String> boostedPackages = new ArrayList<String>();
    private AuthorToastWindow eventToastDialog;
    /**
     * Set when the strong-boost tap sends the user to the overlay-permission page; onResume then
     * starts the strong boost once overlays are allowed.
     */
    private boolean awaitingOverlayPermission = false;
    private RelativeLayout headerLayout;
    private LinearLayout listSourceLayout;
    private ViewGroup.LayoutParams listLayoutParams;
    private LinearLayout batteryLayout;
    private PullToScaleLayout pullLayout;
    /**
     * Built when the activity is constructed, but only attached to the list by message 1, after
     * appBeans has been loaded.
     */
    private SectionedAdapter listAdapter = new BoostAppAdapter(SpeedBoostActivity.this);

    private TextView countText;
    private TextView totalText;
    private BigCircleView bigCircleView;
    private CheckBox systemCacheBox;
    private CheckBox smartLockBox;
    private CheckBox realTimeProtectBox;
    private SpeedBoostView speedBoostView;
    private TextView infoText;
    private TextView percentText;
    private WifiWaveView waveView;
    private View loadingLayout;
    private SettingsManager settings;
    private NativeAdLoader resultAd;
    /**
     * Intent extra read in onCreate, -1 when absent; the adapter header and
     * showRealTimeProtectDialog branch on it.
     */
    int pushType;
    /**
     * Number of boosted apps and the total of their established and listening connections,
     * computed by runBoost and passed to the result page.
     */
    int appCount = 0;
    int connectionCount = 0;
    /**
     * Main-thread handler for four messages. Message 1 attaches the loaded list and starts either
     * auto-clean or the normal screen, 2 runs the first header collapse, 3 shows the cache size
     * found so far, and 4 marks the cache scan idle. The adapter also posts icon updates here.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped, because the
            // scan thread and the loaders can post late.
            if (isFinishing()) return false;
            switch (msg.what) {
                case 1:
                    appListView.setAdapter(listAdapter);
                    cleanRoteView.stop();
                    cleanRoteView.setVisibility(View.GONE);
                    boolean hasItems = appBeans != null && appBeans.size() > 0;
                    // The offered-item count is logged once per day of the year. The stored day
                    // defaults to 1, so on day 1 a first launch skips the log; on day 40 with a
                    // stored 39 it logs and stores 40.
                    Calendar c = Calendar.getInstance();
                    int today = c.get(Calendar.DAY_OF_YEAR);
                    SharedPreferences p = getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
                    int lastDay = p.getInt("push_boostapps_day", 1);
                    if (today != lastDay) {
                        logOfferedItemCount();
                        getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE)
                                .edit().putInt("push_boostapps_day", today).commit();
                    }
                    // On API 23 and later, an empty list leaves nothing to offer because the cache
                    // option is hidden there too. The screen goes straight to the result with type
                    // 1, which finishBoost records as no real boost.
                    if (!hasItems && Build.VERSION.SDK_INT >= 23) {
                        saveButton.setVisibility(View.GONE);
                        finishBoost(1);
                    } else {
                        saveButton.setText(R.string.save_battery);
                        try {
                            // Auto-clean skips the choice and at once runs the animated normal
                            // boost on every app that is checked.
                            if (autoClean) {
                                FlurryAgent.logEvent("网速优化-自动优化");
                                loadingLayout.setVisibility(View.GONE);
                                NewUserRecorder.pendAction(appContext, 102);
                                runBoost(false);
                            } else {
                                showRealTimeProtectDialog();
                                // Waits for a layout pass in which the loading layout is gone,
                                // which showScanResult causes when there are items, and then
                                // schedules the first header collapse a second later. The listener
                                // removes itself only at that point, so it fires once; older APIs
                                // take the deprecated removal name.
                                loadingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (loadingLayout.getVisibility() == View.GONE) {
                                            uiHandler.sendEmptyMessageDelayed(2, 1000);
                                            if (Build.VERSION.SDK_INT > 16) {
                                                loadingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } else {
                                                loadingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            }
                                        }
                                    }
                                });
                                // Called after the listener is registered, so the layout pass
                                // triggered by hiding the loading view is observed.
                                showScanResult();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 2:
                    listHeadScaleAnimationUp();
                    headerAnimated = true;
                    break;
                case 3:
                    // Sent once per cache answer: a non-zero running total shows the junk-clean
                    // row with the formatted size and adds the cache share to the shown percent,
                    // while zero so far keeps the row hidden.
                    if (cacheBytes > 0) {
                        viewFinder.id(R.id.llJunkClean).visible();
                        viewFinder.id(R.id.txtSystemCacheSize).text(FileSizeFormatter.formatFileSize(SpeedBoostActivity.this, cacheBytes));
                        refreshPercent();

                    } else {
                        viewFinder.id(R.id.llJunkClean).gone();
                    }
                    break;
                case 4:
                    // Posted from the scan thread's finally block, so the flag flips on the main
                    // thread even after a timeout or an error.
                    scanIdle = true;
                    break;
            }
            return false;
        }
    });

    // Collects the cache sizes of all installed apps; gives up after a minute.
    private Thread scanThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                scanIdle = false;
                // scanCacheSizes only sends the queries; answers come back through
                // CacheStatsObserver, so the loop below polls scannedCount every 50 ms until every
                // app has answered or 60000 ms have passed since scanStartTime.
                installedApps = packageManager.getInstalledApplications(0);
                if (installedApps != null) {
                    scanCacheSizes();
                    while (scannedCount < installedApps.size()) {
                        if (System.currentTimeMillis() - scanStartTime > 60000) {
                            // Setting this flag also stops CacheStatsObserver from posting further
                            // message-3 updates.
                            scanTimedOut = true;
                            return;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                uiHandler.sendEmptyMessage(4);
            }
        }
    });

    /**
     * Shows boostPercent, plus the cache share when the system-cache box exists and is ticked. The
     * box only exists below API 23 and with a header, so elsewhere the cache adds nothing.
     * Example: boostPercent 12 and a cache worth 5 show "17%".
     */
    final void refreshPercent() {
        int percent = boostPercent;
        if (systemCacheBox != null && systemCacheBox.isChecked()) {
            percent += AppRunningUtils.getBoostPercent(cacheBytes);
        }

        percentText.setText(String.format("%d%%", percent));

    }

    /**
     * Offers the real-time protection dialog at most once per app version, and only on a launch
     * without any push type. It is also skipped when protection is already on, or when the locally
     * stored show time or the server's show time falls today. Any exception, for example from the
     * package lookup, skips it without a message.
     */
    private void showRealTimeProtectDialog() {
        if (fromPushType || pushType != -1) return;
        try {
            String newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String lastVersion = SettingsManager.getSettingInstance(this).getString("last_version", "");
            if (lastVersion.equals(newVersion) || SettingsManager.getSettingInstance(this).getRealTimeProtect(false) ||
                    AppRunningUtils.thisTimeIsToday(SettingsManager.getSettingInstance(this).getLong("show_real_time_protect_time", 0)) ||
                    AppRunningUtils.thisTimeIsToday(ServerConfig.getGuideRealTimeProtectShowTime(this))) {
                return;
            }
            RealTimeProtectDialog dialog = new RealTimeProtectDialog(this, new RealTimeProtectDialog.ProtectListener() {
                @Override
                public void onOpen() {
                    // Accepting also hides the protection option in the list header, since the
                    // setting is now on.
                    if (headerView != null) {
                        View protectLayout = headerView.findViewById(R.id.real_time_protect_layout);
                        if (protectLayout != null) {
                            protectLayout.setVisibility(View.GONE);
                        }
                    }
                    SettingsManager.getSettingInstance(SpeedBoostActivity.this).setRealTimeProtect(true);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            // Stored after the dialog is shown, so later launches of the same version return at
            // the version check.
            SettingsManager.getSettingInstance(this).setString("last_version", newVersion);
        } catch (Exception ex) {

        }
    }

    /**
     * Reports the number of items offered: the app count, plus one when some cache was found.
     * Example: 5 apps and a non-zero cache report "6".
     */
    private void logOfferedItemCount() {
        if (appBeans != null) {
            Map<String, String> numberFlurry = new HashMap<String, String>();
            int itemCount = appBeans.size();
            if (cacheBytes > 0) {
                itemCount += 1;
            }
            numberFlurry.put("SpeedBoost", "" + itemCount);
            FlurryAgent.logEvent("网络加速页面--应用数量", numberFlurry);
        }
    }

    /**
     * Strong boost depends on PowerAccessibilityService; this check treats accessibility as
     * available from API 16, and showScanResult hides the strong option below that.
     */
    public boolean isSupportAccessibility() {
        if (Build.VERSION.SDK_INT >= 16) {
            return true;
        }
        return false;
    }

    /**
     * autoClean comes from the speed_boost_auto_clean intent extra; showNewResultPage is true when
     * the stored show_new_result_page setting equals 1.
     */
    private boolean autoClean;
    private boolean showNewResultPage;

    /**
     * Order matters: views must be bound before initViews and setupListeners use them, the header
     * must exist before setupListeners looks up the cache box, and startScan comes last because
     * the intent-data path delivers the list synchronously into views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RedPointManager.getInstance(this).tryDismissRedpointModBoost();
        // -1 marks a launch without a push type.
        pushType = getIntent().getIntExtra("PushToolsBar_type", -1);
        appContext = (ApplicationEx) this.getApplication();

        // Closed again in onDestroy.
        trafficDbHelper = new TrafficDatabase.Helper(getApplicationContext(), "traffic.db", null);
        packageManager = getPackageManager();

        setContentView(R.layout.activity_speed_boost);
        StatusBarUtil.translucentStatusBar(this);
        bindViews();
        initViews();
        setupListeners();
        ResultInterstitialAdManager.getInstance(this).requestInterstitialAds(false, "SpeedBoost");
        showLoadingState();
        startScan();
    }

    private void bindViews() {
        countText = findViewById(R.id.boost_int1);
        totalText = findViewById(R.id.boost_int2);
        bigCircleView = findViewById(R.id.big_circle_view);
        iconImage = findViewById(R.id.icon_image_view);
        imageLayout = findViewById(R.id.img_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        listSourceLayout = findViewById(R.id.ll_list_source);
        infoText = findViewById(R.id.ll_text_info);
        appListView = findViewById(R.id.power_consumption_list);
        headerLayout = findViewById(R.id.ll_speed_header);
        pullLayout = findViewById(R.id.pcl_scale_layout);
        // The pull layout needs both the header and the list to raise the DragUp and DragDown
        // callbacks registered in setupListeners.
        pullLayout.setmHeader(headerLayout);
        pullLayout.setmListView(appListView);
        speedBoostView = findViewById(R.id.speed_boost);
        percentText = findViewById(R.id.tv_network_promotion);


        saveButton = findViewById(R.id.bt_saver);
        normalButton = findViewById(R.id.bt_Normal);
        strongButton = findViewById(R.id.bt_Strong);
        oneKeyButton = findViewById(R.id.one_key_boost);
        actionBar = findViewById(R.id.actionbar);
        addButtonView = findViewById(R.id.battery_saver_titleimg_add);

        waveView = findViewById(R.id.wifiWaveView);
        waveView.setCircleRadius(DensityUtil.dp2Px(64));
        cleanRoteView = findViewById(R.id.power_boost_clean_rote);
    }

    private View addButtonView;

    private void initViews() {
        AppFunctionGuideManager.ignoredFunctions.add(0);
        settings = SettingsManager.getSettingInstance(this);
        // Reads the same extra as pushType; only the value 10 sets fromPushType.
        fromPushType = getIntent().getIntExtra("PushToolsBar_type", 0)
                == 10 ? true : false;
        autoClean = getIntent().getBooleanExtra("speed_boost_auto_clean", false);

        boostDao = new AppItemQuery();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emptyView = findViewById(R.id.empty_view);
        batteryLayout = findViewById(R.id.LinearLayout_battery);
        viewFinder = new HttpClient(this);

        showNewResultPage = SettingsManager.getSettingInstance(this).getInt("show_new_result_page", 0) == 1;
        // There are three layouts. Auto-clean shows only the one-key button and gets a header but
        // no footer. A push-bar launch gets the short footer and no header, so headerView and the
        // header check boxes stay null. Any other launch gets both the standard footer and the
        // header. Later code null-checks these fields because of these branches.
        if (autoClean) {
            normalButton.setVisibility(View.GONE);
            strongButton.setVisibility(View.GONE);
            oneKeyButton.setVisibility(View.VISIBLE);
            setupHeader(inflater);
        } else if (fromPushType) {
            footerView = inflater.inflate(R.layout.footer_speed_boost, null);
            appListView.addFooterView(footerView);
        } else {
            footerView = inflater.inflate(R.layout.battery_saver_footer, null);
            appListView.addFooterView(footerView);
            setupHeader(inflater);
        }
    }

    private void setupHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.battery_saver_header, null);
        appListView.addHeaderView(headerView);
        // From API 23 the cache row is hidden; the cache scan and the cache box listener are
        // likewise only set up below API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            headerView.findViewById(R.id.cache_layout).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.system_boost_title).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.system_boost_gray_line).setVisibility(View.VISIBLE);
        }
        // The smart-lock option appears only while smart lock is off; otherwise smartLockBox stays
        // null and saveSmartLockState does nothing.
        if (AppUtils.isSmartlockOpen(this)) {
            headerView.findViewById(R.id.fast_charge_layout).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.fast_charge_layout).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.system_boost_title).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.system_boost_gray_line).setVisibility(View.VISIBLE);
            FlurryAgent.logEvent("SmartLock-网速优化-展示");
            smartLockBox = (CheckBox) findViewById(R.id.fast_charge_box);
        }

        // Once protection is on, the option is hidden and realTimeProtectBox stays null, so
        // saveRealTimeProtect does nothing.
        if (SettingsManager.getSettingInstance(this).getRealTimeProtect(false)) {
            headerView.findViewById(R.id.real_time_protect_layout).setVisibility(View.GONE);
        } else {
            FlurryAgent.logEvent("网速优化-实时保护选项-展示");
            realTimeProtectBox = (CheckBox) headerView.findViewById(R.id.real_time_protect_box);
        }
    }

    private void setupListeners() {
        registerEvent(false);
        pullLayout.setOnDragListener(new PullToScaleLayout.OnDragListener() {
            @Override
            public void DragUp() {
                // Collapse only after the first delayed collapse has happened, and only while no
                // collapse is running or finished.
                if (!headerExpanded && headerCollapsed && headerAnimated) {
                    listHeadScaleAnimationUp();
                }
            }

            @Override
            public void DragDown() {
                // Expand only from the collapsed state that the up animation leaves.
                if (!headerCollapsed && headerExpanded) {
                    listHeadScaleAnimationDown();
                }
            }
        });

        saveButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        strongButton.setOnClickListener(this);
        oneKeyButton.setOnClickListener(this);
        addButtonView.setOnClickListener(this);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backDisabled) {
                    onBackPressed();
                }
            }
        });
        // The cache box exists only in the header below API 23; toggling it changes only the shown
        // percent, through refreshPercent.
        if (headerView != null && Build.VERSION.SDK_INT < 23) {
            systemCacheBox = (CheckBox) headerView.findViewById(R.id.cbSystemCache);
            systemCacheBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    refreshPercent();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Normal:
                // A tap is accepted only if more than 5000 ms have passed since the last accepted
                // one, and only an accepted tap moves lastClickTime.
                if (System.currentTimeMillis() - lastClickTime > 5000) {
                    lastClickTime = System.currentTimeMillis();
                    FlurryAgent.logEvent("网速优化-点击普通加速");
                    NewUserRecorder.pendAction(appContext, 71);
                    startBoost(false);
                }
                break;
            case R.id.bt_Strong:
                if (System.currentTimeMillis() - lastClickTime > 5000) {
                    FlurryAgent.logEvent("网速优化-点击强力加速");
                    NewUserRecorder.pendAction(appContext, 72);
                    lastClickTime = System.currentTimeMillis();
                    // Without overlay permission the user is sent to the settings page and the
                    // boost continues in onResume. The guard time is already set, so another tap
                    // within five seconds is still ignored.
                    if (!PermissionUtils.checkOp(SpeedBoostActivity.this)) {
                        final SystemSettingGuideDialog dialog = new SystemSettingGuideDialog(SpeedBoostActivity.this);
                        final SystemSettingGuideDialog.SystemSettingGuideListener listener = new SystemSettingGuideDialog.SystemSettingGuideListener() {
                            @Override
                            public void opensystemsting() {
                                awaitingOverlayPermission = true;
                                OverlayPermissionChecker.showWindowPermissionSettingPage(SpeedBoostActivity.this);
                            }
                        };
                        dialog.setListener(listener);
                        dialog.show();
                        return;
                    } else {
                        startBoost(true);
                    }
                }
                break;
            case R.id.battery_saver_titleimg_add:
                if (!backDisabled) {
                    // Opens the ignore-list screen; onActivityResult handles request 0 by checking
                    // the apps again against the ignore store.
                    FamilyNavigator.toAppIgnoreList(this, 0);
                }
                break;
        }
    }

    /**
     * When no app and no cache is selected, the screen can still finish if only the smart-lock or
     * protection option is ticked. Those settings are saved and the result page opens with type 1
     * and the current boostPercent. Otherwise a toast says nothing is selected.
     */
    private void startBoost(boolean strong) {
        if (hasCheckedApps()) {
            runBoost(strong);
        } else if ((smartLockBox != null && smartLockBox.isChecked()) || (realTimeProtectBox != null && realTimeProtectBox.isChecked())) {
            saveSmartLockState();
            saveRealTimeProtect();
            FamilyNavigator.toSaveResultSpeedBoost(this, false, 1, boostPercent, getIntent().getBooleanExtra("enter_tools_bar", false), appCount, connectionCount);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the back flag is set, once a boost is running, and for the whole
        // of auto-clean.
        if (backDisabled || boostInProgress || autoClean) {
            return;
        }

        // A screen opened from the toolbar returns to the main screen; the sticky event asks the
        // list screen to refresh on its next showing.
        if (isEnterToolsbar() || autoClean) {
            FamilyNavigator.toMain(this, 0);
        }
        StickyEvent.postRemote(new EventNextTimeForceRefreshList(), false);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the tap guard lets a boost start right after the user returns from another
        // screen.
        lastClickTime = 0;
        NewUserRecorder.pendAction(appContext, 51);
        FlurryAgent.logEvent("网络加速页面");
        if (isEnterToolsbar()) {
            FlurryAgent.logEvent("网络加速页面--工具栏");
        }
        // Redraws rows in case the ignore list or check states changed while away.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (eventToastDialog != null) {
            eventToastDialog.dismiss();
        }
        // Continues the strong boost that was waiting for overlay permission, once the permission
        // is granted.
        if (awaitingOverlayPermission && OverlayPermissionChecker.canDrawOverlays(this)) {
            awaitingOverlayPermission = false;
            startBoost(true);
        }
    }

    /**
     * Frees system cache storage on a low-priority thread. hideAppCaches renames the listed apps'
     * external cache folders before the request, and the completion callback renames them back.
     */
    class StorageFreeThread extends Thread {
        private StorageFreeThread() {
        }

        @Override
        public void run() {
            SpeedBoostActivity.this.cleaningCache = true;
            SpeedBoostActivity.this.hideAppCaches();
            try {
                Class<?>[] args = new Class[2];
                args[0] = Long.TYPE;
                args[1] = IPackageDataObserver.class;
                // Hidden PackageManager API that frees as much cache storage as it can
                Method m = SpeedBoostActivity.this.packageManager.getClass().getMethod("freeStorageAndNotify", args);
                // The free request asks for Long.MAX_VALUE bytes, and the observer is told when
                // the system finishes.
                if (m != null) {
                    Long valueOf = Long.MAX_VALUE;
                    m.invoke(SpeedBoostActivity.this.packageManager, valueOf, new IPackageDataObserver.Stub() {

                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                            // Restoring waits for the system's completion report, which arrives on
                            // a binder callback and not on this thread.
                            SpeedBoostActivity.this.restoreAppCaches();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared as soon as the request returns, which can be before the completion
                // callback has run.
                SpeedBoostActivity.this.cleaningCache = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Sends a local broadcast with the app's update action before teardown.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fentedex.netmaster.update"));
        super.onDestroy();
        unregisterEvent();

        // Clearing appBeans empties the list the adapter reads.
        if (appBeans != null) {
            appBeans.clear();
        }
        if (cacheAdapter != null) {
            cacheAdapter.recycle();
        }
        trafficDbHelper.close();
    }

    /**
     * True when a non-empty cache is ticked or any app is checked. On API 23 and later the cache
     * scan does not run, so cacheBytes stays 0 and only apps count. Example: cacheBytes 0 and
     * three unchecked apps give false, so startBoost falls through to its option-or-toast
     * branches.
     */
    private boolean hasCheckedApps() {
        boolean selected = cacheBytes > 0 && viewFinder.id(R.id.cbSystemCache).isChecked();
        if (!selected) {
            if (appBeans != null && appBeans.size() > 0) {
                for (BatterySaverAppBean batterySaverAppBean : appBeans) {
                    if (batterySaverAppBean.checked) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;

    }

    /**
     * Total of getBoostPercent over the traffic of checked apps, recomputed by onAppsLoaded and
     * AppCheckListener. The cache share is added only for display, in refreshPercent.
     */
    int boostPercent;
    /**
     * Ignore store created in initViews; AppCheckListener saves and deletes ignore records through
     * it.
     */
    AppItemQuery boostDao;

    /**
     * Copies appBeans, drops unchecked ones, and totals established plus listening connections of
     * the rest. Example: two checked apps with 3+0 and 5+1 connections give appCount 2 and
     * connectionCount 9. The parameter shadows the boostMode field: true goes to the
     * accessibility-driven doBoost, false to the animated kill.
     */
    private void runBoost(boolean boostMode) {
        boostApps.clear();
        boostApps.addAll(appBeans);
        this.connectionCount = 0;
        Iterator<BatterySaverAppBean> appIterator = boostApps.iterator();

        while (appIterator.hasNext()) {
            BatterySaverAppBean appBean = appIterator.next();
            if (!appBean.checked) {
                appIterator.remove();
            } else {
                int connections = connectionCount;
                connections += appBean.getTcpEstablishedCount();
                connections += appBean.getTcpListenCount();
                this.connectionCount = connections;
            }
        }
        this.appCount = boostApps.size();
        extraItems.clear();
        boolean selected = cacheBytes > 0 && viewFinder.id(R.id.cbSystemCache).isChecked();
        // The cache is freed in the background only when it is non-empty, ticked and not already
        // being freed; its entry then heads extraItems so it is shown after the apps.
        if (selected && !cleaningCache) {
            StorageFreeThread storageFreeThread = new StorageFreeThread();
            storageFreeThread.setPriority(Thread.MIN_PRIORITY);
            storageFreeThread.start();
            extraItems.add(0, new KeyValuePair("system_cache", getString(R.string.clean_system_cache)));
        }
        if (boostMode) {
            doBoost();
        } else {
            animateKillApps();
        }

    }

    private void doBoost() {
        // Without the accessibility service the user is sent to authorize it with request 1586;
        // onActivityResult runs runBoost(true) again after a successful grant.
        if (PowerAccessibilityService.isEnabled(this)) {
            ResultInterstitialAdManager.getInstance(this).loadInterstitialAds("SpeedBoost");
            ResultCachedAdManager.getInstance().tryLoad(this);
            saveSmartLockState();
            saveRealTimeProtect();
            // On MIUI without pop-up permission, a full-width guide dialog is shown instead of
            // boosting; its openPopupWindow callback opens the permission page.
            if (MiuiUtils.isMiui() && !MiuiUtils.isMiuiPopupAllowed(this)) {
                PopupGuideDialog dialog = new PopupGuideDialog(this);
                dialog.setListener(this);
                dialog.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                dialog.getWindow().setAttributes(lp);
            } else {
                // The result-page ad starts loading before the boost window runs; once loaded, the
                // window background is cleared unless this is auto-clean.
                if (showNewResultPage) {
                    resultAd = new NativeAdLoader();
                    resultAd.initAd(this, "RESULT");
                    resultAd.loadAd(this, new NativeAdLoader.NativeAdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (autoClean)
                                return;
                            if (!isFinishing() && getWindow() != null)
                                getWindow().setBackgroundDrawable(null);
                        }

                        @Override
                        public void onAdError(int s) {

                        }
                    });
                }
                try {
                    // Reversed in place before being handed to the window, so the window gets the
                    // checked apps in the opposite order to the screen.
                    Collections.reverse(boostApps);
                    PowerBoostWindow boostWindow = new PowerBoostWindow(this, boostApps, boostMode, boostTotal, speedImproveRatio, fromPushType, AppRunningUtils.computeSpeedimprove(cacheBytes), resultAd, showNewResultPage);
                    boostWindow.init();
                    boostWindow.setWirelessOptimizeList(extraItems);
                    if (getIntent() != null) {
                        boostWindow.setbFromToolbar(isEnterToolsbar());
                    }
                    boostWindow.doBoost();
                    updateCleanStats();
                } catch (SecurityException se) {
                    runBoost(false);
                } catch (Exception ex) {

                }
            }
        } else {
            getAuthority(this, 2, 1586);
            FlurryAgent.logEvent("网速优化-进入授权页面");
        }
    }

    /**
     * Hides the list screen, saves a history record of the chosen packages, then plays one
     * 2-second icon animation per app. The first app is killed in onAnimationStart and each next
     * one on a repeat, so the repeat count is the size minus one. Example: three apps give two
     * repeats, three kills and about 6 seconds, then onBoostFinished continues.
     */
    private void animateKillApps() {
        saveSmartLockState();
        saveRealTimeProtect();
        // Stores the time of this boost under SPEED_BOOST_FLAG.
        settings.setLong("SPEED_BOOST_FLAG", System.currentTimeMillis());
        cleanListView = findViewById(R.id.clean_list);
        cacheAdapter = new BatterySaverAdapter2(this, boostApps);
        headerLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        View listView = findViewById(R.id.power_consumption_list);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        findViewById(R.id.view_white).setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        batteryLayout.setVisibility(View.GONE);
        findViewById(R.id.rl_img_source).setVisibility(View.VISIBLE);
        listSourceLayout.setVisibility(View.GONE);
        List<BatterySaverAppBean> appBeanList = boostApps;

        if (appBeanList != null && appBeanList.size() > 0) {
            BatterySaverAppBean appBean;
            HistoryItem alertItem;
            // The history store for HistoryItem records; one record lists every package boosted
            // this time.
            HistoryItemDao alertItemDao = (HistoryItemDao) DaoFactory.getInstance().createItemDao(3);
            alertItem = new HistoryItem();
            IgnoreItem alertItemPackages;
            List<IgnoreItem> ignoreItemList = new ArrayList<>();
            alertItem.setType(41);
            alertItem.setDescription(getString(R.string.activity_historyrecord_savebattery_description));
            alertItem.setTimestamp(System.currentTimeMillis());

            for (int i = 0; i < appBeanList.size(); i++) {
                appBean = appBeanList.get(i);
                alertItemPackages = new IgnoreItem();
                alertItemPackages.setPackagsname(appBean.packageName);
                ignoreItemList.add(alertItemPackages);
                // Collected here so finishToResult can post them with EventBoostApps.
                boostedPackages.add(appBean.packageName);
            }
            alertItem.setPackageinfo(ignoreItemList);
            alertItemDao.saveItem(alertItem);

            updateCleanStats();
            if (ignoreItemList.size() > 0) {
                boostInProgress = true;
                addButtonView.setVisibility(View.GONE);
                final List<IgnoreItem> ignoreItems = ignoreItemList;
                // Interstitial ads are preloaded only for enough apps: more than one on API 23 and
                // later, at least one below.
                if ((ignoreItems.size() > 1 && Build.VERSION.SDK_INT >= 23) || (ignoreItems.size() > 0 && Build.VERSION.SDK_INT < 23)) {
                    ResultInterstitialAdManager.getInstance(this).loadInterstitialAds("SpeedBoost_normal");
                    ResultCachedAdManager.getInstance().tryLoad(this);
                }
                int repeatCount = ignoreItems.size() - 1;
                final ValueAnimator animator = AnimatorUtil.newValueAnimator(2000, new TypeEvaluator<Object>() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        // First 30% of each cycle: the icon's alpha and scale go from 0 to 1 while
                        // it rises from the bottom of imageLayout to the middle. Last 30%: the
                        // circle progress goes from 0 to 1 while the icon fades out and grows to
                        // double size. The middle 40% changes nothing. Example: fraction 0.15
                        // gives scale 0.5; fraction 0.85 gives progress 0.5, alpha 0.5 and size
                        // 1.5.
                        if (fraction < 0.3) {
                            float scale = fraction / 0.3f;
                            iconImage.setAlpha(scale);
                            iconImage.setScaleX(scale);
                            iconImage.setScaleY(scale);
                            iconImage.setY(imageLayout.getHeight() - scale * (imageLayout.getHeight() + iconImage.getHeight()) / 2);
                        } else if (fraction > 0.7) {
                            float scale = (fraction - 0.7f) / 0.3f;
                            bigCircleView.setProgress(scale);
                            iconImage.setAlpha(1 - scale);
                            iconImage.setScaleX(1 + scale);
                            iconImage.setScaleY(1 + scale);
                        }
                        // The returned value is unused; the animator serves only as a timer that
                        // drives these view changes.
                        return null;
                    }
                });
                animator.setRepeatCount(repeatCount);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Each cycle begins with the circle progress at 1.
                        bigCircleView.setProgress(1);
                        animIndex = 0;
                        // The first kill happens at the start, because repeats cover only the
                        // remaining apps.
                        AppUtils.killApp(SpeedBoostActivity.this, ignoreItems.get(animIndex).getPackagsname());
                        bigCircleView.setVisibility(View.VISIBLE);
                        AppIconLoader.setImage(ignoreItems.get(animIndex).getPackagsname(),
                                getPackageManager(), iconImage);
                        // Progress label such as "1" and "/3".
                        countText.setText(animIndex + 1 + "");
                        totalText.setText("/" + ignoreItems.size());
                        StickyEvent.postRemote(new EventBoostMapAddPackage(ignoreItems.get(animIndex).getPackagsname()), false);
                        if(showNewResultPage){
                            resultAd = new NativeAdLoader();
                            resultAd.initAd(SpeedBoostActivity.this, "RESULT");
                            resultAd.loadAd(SpeedBoostActivity.this, new NativeAdLoader.NativeAdListener(){
                                @Override
                                public void onAdLoaded() {
                                    if(autoClean)
                                        return;
                                    if (!isFinishing() && getWindow() != null)
                                        getWindow().setBackgroundDrawable(null);
                                }
                                @Override
                                public void onAdError(int s){

                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs after the last cycle; with no extra steps it leads to
                        // finishBoost(3).
                        onBoostFinished();
                        bigCircleView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        bigCircleView.setProgress(1);
                        // animIndex counts repeats; the bound check keeps it inside the list.
                        animIndex++;
                        if (animIndex < ignoreItems.size()) {
                            // A failure while killing or showing one app is swallowed, so the
                            // animation goes on to the next app.
                            try {
                                StickyEvent.postRemote(new EventBoostMapAddPackage(ignoreItems.get(animIndex).getPackagsname()), false);
                                AppUtils.killApp(SpeedBoostActivity.this, ignoreItems.get(animIndex).getPackagsname());
                                AppIconLoader.setImage(ignoreItems.get(animIndex).getPackagsname(),
                                        getPackageManager(), iconImage);
                                countText.setText(animIndex + 1 + "");
                                totalText.setText("/" + ignoreItems.size());

                            } catch (Exception e) {
                            }
                        }
                    }
                });
                animator.start();
            } else {
                // Nothing was collected to kill, so the flow goes straight on to the extra steps
                // or the result.
                onBoostFinished();
            }
        } else {
            onBoostFinished();
        }
    }

    private void onBoostFinished() {
        // Shows the extra steps when there are any, currently only the system cache; otherwise it
        // finishes with type 3.
        if (extraItems.size() != 0) {
            showOptimizeItems();
        } else {
            finishBoost(3);
        }
    }

    private SpeedBoostCleanRote cleanRoteView;

    /**
     * smartLockBox is null unless the option was shown, and then nothing is stored.
     */
    private void saveSmartLockState() {
        if (smartLockBox != null) {
            AppUtils.setSmartlockOpen(this, smartLockBox.isChecked());
            if (smartLockBox.isChecked()) {
                FlurryAgent.logEvent("SmartLock-网速优化-开启");
            }
        }
    }

    private void saveRealTimeProtect() {
        // Only switches protection on; an unticked box leaves the stored setting as it was.
        if (realTimeProtectBox != null && realTimeProtectBox.isChecked()) {
            SettingsManager.getSettingInstance(this).setRealTimeProtect(true);
            FlurryAgent.logEvent("网速优化-实时保护选项-开启");
        }
    }

    private int animIndex = 0; //动画中清理应用的标记

    /**
     * Shows the extra items one at a time with a fade-in-out. The first item starts here; each
     * time the animation ends, the listener either shows and removes the next item or, when none
     * remain, hides the panel and calls finishBoost(3). Example: one item plays once and then the
     * result opens.
     */
    private void showOptimizeItems() {
        ((HttpClient) viewFinder.id(R.id.rl_img_source)).gone();
        ((HttpClient) viewFinder.id(R.id.power_boost_clean_rote)).gone();
        ((HttpClient) viewFinder.id(R.id.llOptimizeItem)).visible();
        viewFinder.id(R.id.wifiWaveView).visible();
        waveView.setAlpha(1.0f);
        waveView.start();
        final Animation fadeInOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
        final TextView textView = (TextView) findViewById(R.id.txtOptimizeItem);
        fadeInOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (extraItems.size() == 0) {
                    textView.clearAnimation();
                    viewFinder.id(R.id.llOptimizeItem).gone();
                    finishBoost(3);
                } else {
                    textView.setText(extraItems.get(0).value);
                    textView.startAnimation(animation);
                    extraItems.remove(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Each item is removed only after its animation starts, so the end listener sees just the
        // items still to show.
        if (textView != null && extraItems != null && extraItems.size() > 0 && extraItems.get(0) != null && extraItems.get(0).value != null) {
            try {
                textView.setText(extraItems.get(0).value);
                textView.startAnimation(fadeInOutAnimation);
                extraItems.remove(0);
            } catch (Exception e) {
            }
        }
    }

    private void finishBoost(int type) {
        // Records the boost time, passing false only for type 1, which stands for no real boost.
        AppUtils.saveBoostTime(this, type != 1);
        // With the new result page and an ad already loaded under result_page, the user goes to
        // that page; otherwise the standard result page opens.
        if (!showNewResultPage) {
            finishToResult(type);
        } else {
            ApplicationEx app = (ApplicationEx) getApplication();
            NativeAdLoader ad = app.adItems.get("result_page");
            if (ad == null || !ad.isAdLoaded()) {
                finishToResult(type);
            } else {
                // A shown boost is never 0 on this page: 0 becomes 3.
                if (boostPercent == 0) {
                    boostPercent = 3;
                }
                GuideNavigator.boostToResult(this, ad, boostPercent, appCount, connectionCount, isEnterToolsbar());
                finish();
            }
        }
    }

    private void finishToResult(int type) {
        // Posts the killed packages, counts one more boost and opens the standard result page with
        // the given type and counts, then closes this screen.
        StickyEvent.postRemote(new EventBoostApps(boostedPackages), false);
        AppUtils.countBoostFrequency(this);
        FamilyNavigator.toSaveResultSpeedBoost(this, false, type, boostPercent, getIntent().getBooleanExtra("enter_tools_bar", false), appCount, connectionCount, isEnterSmartLock());
        finish();
    }

    public void onEventMainThread(ToastEvent e) {
        // Event-bus callback: toast type 2 shows one reused window, which a home click or onResume
        // dismisses.
        if (e.getToastType() == 2) {
            if (eventToastDialog == null) {
                eventToastDialog = new AuthorToastWindow(this);
            }
            eventToastDialog.show();
        }
    }

    public void onEventMainThread(EventOnHomeClick event) {
        if (eventToastDialog != null) {
            eventToastDialog.dismiss();
        }
    }

    /**
     * Receives one package's size result from the system. It adds internal plus external cache
     * (internal only before API 14) and asks the UI to show the running total unless the scan
     * timed out. scannedCount goes up even when reading the result fails, so the scan thread's
     * wait can end. Holding the activity's lock keeps concurrent callbacks from losing updates to
     * cacheBytes and scannedCount.
     */
    class CacheStatsObserver extends IPackageStatsObserver.Stub {
        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            synchronized (SpeedBoostActivity.this) {
            try {
                if (Build.VERSION.SDK_INT >= 14) {
                    cacheBytes += pStats.cacheSize + pStats.externalCacheSize;
                } else {
                    cacheBytes += pStats.cacheSize;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!scanTimedOut) {
                    uiHandler.sendEmptyMessage(3);
                }
                scannedCount++;
            }
            }
        }
    }

    @Override
    public void openPopupWindow() {
        // Callback from the MIUI pop-up guide dialog: opens the app's permission page.
        MiuiUtils.openAppPremissionActivity(SpeedBoostActivity.this);
    }

    /**
     * Over 500 ms this shrinks the speed gauge to 35% and moves it toward the top left: 72 dp
     * across, to 15 dp down and another 48 dp up. The info and percent texts move beside it, and
     * the list container slides up 160 dp after its height grows by the same 160 dp, so its bottom
     * edge stays where it was. The start positions are saved in fields for
     * listHeadScaleAnimationDown.
     */
    public void listHeadScaleAnimationUp() {
        pullLayout.setIsUpAniRuning(true);
        headerExpanded = true;
        final int offset = speedBoostView.getWidth();
        final int totalOffset = DensityUtil.dp2Px(160);
        final int targetX = DensityUtil.dp2Px(72);
        final int speedY = DensityUtil.dp2Px(15);
        final int deltaY = DensityUtil.dp2Px(48);
        final int deltaX = DensityUtil.dp2Px(16);
        final int smallOffset = DensityUtil.dp2Px(6);
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        Object object = new Object();
        animator.setObjectValues(object);
        listLayoutParams = (ViewGroup.LayoutParams) listSourceLayout.getLayoutParams();
        // Saved so the down animation can restore the container's original height.
        headerHeight = listSourceLayout.getHeight();
        listLayoutParams.height = headerHeight + totalOffset;
        boostViewX = (int) speedBoostView.getX();
        boostViewY = (int) speedBoostView.getY();
        infoX = (int) infoText.getX();
        infoY = (int) infoText.getY();
        percentX = (int) percentText.getX();
        percentY = (int) percentText.getY();
        listSourceLayout.setLayoutParams(listLayoutParams);
        // Captured only once, so every later collapse starts from the container's first resting
        // position.
        if (headerY == 0) {
            headerY = listSourceLayout.getY();
        }
        animator.setEvaluator(new TypeEvaluator() {
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // Scaling works around the view's centre, so scaleDeltaX is the gap between the
                // layout edge and the visible edge. Example: a 200 px gauge at fraction 1 has
                // scale 0.35 and scaleDeltaX (200 - 70) / 2 = 65, so x ends 65 px left of targetX
                // and the visible left edge lands on targetX.
                float scale = 1.0f - 0.65f * fraction;
                speedBoostView.setScaleX(scale);
                speedBoostView.setScaleY(scale);
                float scaleDeltaX = (offset - scale * offset) / 2f;
                speedBoostView.setX(boostViewX - (boostViewX - targetX) * fraction - scaleDeltaX * fraction);

                speedBoostView.setY(boostViewY - (boostViewY - speedY) * fraction - deltaY * fraction);
                infoText.setX(infoX + (targetX + scaleDeltaX + deltaX - infoX) * fraction);
                infoText.setY(infoY - (infoY - speedY - smallOffset) * fraction);
                percentText.setX(percentX + (scaleDeltaX + targetX + deltaX - percentX) * fraction);
                // The percent text sits one info-text height below the info text's final y.
                percentText.setY(percentY - (percentY - speedY - infoText.getHeight() - smallOffset) * fraction);
                listSourceLayout.setY(headerY - totalOffset * fraction);
                return null;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the collapsed state only when the motion ends, which lets DragDown start
                // the reverse animation.
                pullLayout.setIsDraggedUp(false);
                pullLayout.setIsUpAniRuning(false);
                headerCollapsed = false;
            }
        });
        animator.start();
    }

    /**
     * Positions saved by the up animation. The down animation uses them as its targets; headerY is
     * the list container's resting y.
     */
    float headerY;
    int headerHeight;
    int boostViewX;
    int boostViewY;
    int infoX;
    int infoY;
    int percentX;
    int percentY;

    /**
     * Reverses the collapse over 500 ms, from wherever the views are now back to the positions
     * saved by listHeadScaleAnimationUp. The list container slides down 160 dp, and its saved
     * height is restored only at the end.
     */
    public void listHeadScaleAnimationDown() {
        pullLayout.setIsDownAniRuning(true);
        headerCollapsed = true;
        final int totalOffset = DensityUtil.dp2Px(160);
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        Object object = new Object();
        animator.setObjectValues(object);

        final int speedX = (int) speedBoostView.getX();
        final int speedY = (int) speedBoostView.getY();
        final int infoX1 = (int) infoText.getX();
        final int infoY1 = (int) infoText.getY();
        final int percentX1 = (int) percentText.getX();
        final int percentY1 = (int) percentText.getY();
        final float lineY = listSourceLayout.getY();
        animator.setEvaluator(new TypeEvaluator() {
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // Assumes the gauge starts at the 0.35 scale that the up animation leaves; at
                // fraction 1 it is back to 1.
                float scale = 0.35f + 0.65f * fraction;
                speedBoostView.setScaleX(scale);
                speedBoostView.setScaleY(scale);

                speedBoostView.setX(speedX + (boostViewX - speedX) * fraction);
                speedBoostView.setY(speedY + (boostViewY - speedY) * fraction);
                infoText.setX(infoX1 + (infoX - infoX1) * fraction);
                infoText.setY(infoY1 + (infoY - infoY1) * fraction);
                percentText.setX(percentX1 + (percentX - percentX1) * fraction);
                percentText.setY(percentY1 + (percentY - percentY1) * fraction);

                listSourceLayout.setY(lineY + totalOffset * fraction);
                return null;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pullLayout.setIsDraggedUp(true);
                pullLayout.setIsDownAniRuning(false);
                headerExpanded = false;
                // The extra 160 dp of height is removed only after the slide, so no gap shows
                // during it.
                listLayoutParams.height = headerHeight;
                listSourceLayout.setLayoutParams(listLayoutParams);
            }
        });
        animator.start();
    }

    /**
     * Reads every ignore record into a map keyed and valued by package name, so onActivityResult
     * can check each app with containsKey.
     */
    private HashMap<String, String> loadBoostedPackages() {
        List<IgnoreRecord> ignoreItems = new AppItemQuery().findAllItems();
        HashMap<String, String> boostedPackages = new HashMap<>();
        for (IgnoreRecord carrier : ignoreItems) {
            String pkg = carrier.getPackageinfo().getPackagsname();
            boostedPackages.put(pkg, pkg);
        }
        return boostedPackages;
    }

    private void updateCleanStats() {
        // Raises the overall clean count and today's boost count by one each and stores the time
        // of this boost.
        int cleanTimes = RatePreferences.getCleanTimes(getApplicationContext());
        cleanTimes += 1;
        RatePreferences.setCleanTimes(getApplicationContext(), cleanTimes);
        int boostTimes = RatePreferences.getTodayBoostTimes(getApplicationContext());
        boostTimes += 1;
        RatePreferences.setTodayBoostTimes(getApplicationContext(), boostTimes);
        RatePreferences.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
    }

    /**
     * Turns the per-package traffic alerts from the launching intent into checked beans. It sets
     * the shared header selector to 4 and raises the static totalTraffic to the largest traffic
     * seen. A package whose lookup throws, for example because it is no longer installed, is
     * skipped and the rest go on.
     */
    private List<BatterySaverAppBean> buildAppBeans(HashMap<String, AppTrafficAlert> saverAppBeans) {
        BatterySaverAppBean.totalCount = 4;
        List<BatterySaverAppBean> list = new ArrayList<BatterySaverAppBean>();
        PackageManager packageManager = getPackageManager();
        boolean showMobileData = settings.getBoolean("support", true);
        try {
            if (saverAppBeans != null) {
                BatterySaverAppBean appBean;
                TcpConnectionManager tcpManager = TcpConnectionManager.getInstance(this);
                tcpManager.reloadActiveTcpConnections();
                for (String packageName : saverAppBeans.keySet()) {
                    try {
                    appBean = new BatterySaverAppBean();
                    appBean.checked = true;
                    // Listening connections are folded into the established count below, so this
                    // stays 0.
                    appBean.setTcpListenCount(0);
                    // The alert's count is trusted only between 1 and 99; for example 0 or 150
                    // falls back to a live count of listening plus established connections.
                    if (saverAppBeans.get(packageName).tcpCount > 0 &&
                            saverAppBeans.get(packageName).tcpCount < 100) {
                        appBean.setTcpEstablishedCount(saverAppBeans.get(packageName).tcpCount);
                    } else {
                        appBean.setTcpEstablishedCount(
                                tcpManager.getTcpConnections(packageName, TcpConnectionManager.STATE_LISTEN) +
                                        tcpManager.getTcpConnections(packageName, TcpConnectionManager.STATE_ESTABLISHED));
                    }
                    appBean.name = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).loadLabel(packageManager) + "";
                    appBean.packageName = packageName;
                    // Traffic falls back to the uid's received bytes when the alert has none; the
                    // support setting decides whether mobile data is included.
                    if (saverAppBeans.get(packageName).traffic > 0) {
                        appBean.traffic = saverAppBeans.get(packageName).traffic;
                    } else {
                        appBean.traffic = FileSizeFormatter.getRxBytesManual(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid, showMobileData);
                    }
                    if (BatterySaverAppBean.totalTraffic < appBean.traffic) {
                        BatterySaverAppBean.totalTraffic = appBean.traffic;
                    }
                    list.add(appBean);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Back from the ignore list: each app is checked again unless it is now ignored or
                // is not a user app, and the rows redraw.
                HashMap<String, String> boostedPackages = loadBoostedPackages();
                for (BatterySaverAppBean appBean : appBeans) {
                    appBean.checked = !boostedPackages.containsKey(appBean.packageName) && AppUtils.isUserApp(appBean.packageName, SpeedBoostActivity.this);
                }
                listAdapter.notifyDataSetChanged();
                break;
            case 1586:
                // Request 1586 is the accessibility authorization started by doBoost; once it is
                // granted, the strong boost runs and the option settings are saved.
                boolean enabled = PowerAccessibilityService.isEnabled(getApplicationContext());
                if (enabled) {
                    FlurryAgent.logEvent("网速优化-授权成功");
                    FlurryAgent.onStartSession(getBaseContext());
                    runBoost(true);
                    saveSmartLockState();
                    saveRealTimeProtect();
                    settings.setLong("SPEED_BOOST_FLAG", System.currentTimeMillis());
                    FlurryAgent.onEndSession(getBaseContext());
                } else {
                    FlurryAgent.logEvent("网速优化-授权失败");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replaces appBeans in place, because the adapter and listener hold the same list. It totals
     * boostPercent over checked beans and posts message 1. Example: checked beans whose traffic
     * maps to 4 and 6 give 10. A null list still posts message 1 and keeps the previous contents,
     * so the screen moves on.
     */
    private void onAppsLoaded(List<BatterySaverAppBean> appBeans) {
        if (appBeans != null) {
            this.appBeans.clear();
            this.appBeans.addAll(appBeans);
            boostPercent = 0;
            for (BatterySaverAppBean appBean : this.appBeans) {
                if (appBean.checked) {
                    boostPercent += AppRunningUtils.getBoostPercent(appBean.traffic);
                }
            }

            refreshPercent();
            uiHandler.sendEmptyMessage(1);
        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    @SuppressWarnings("unchecked")
    public void startScan() {
        scanning = true;
        // Before API 16 the save button is shown and the battery layout hidden.
        if (!isSupportAccessibility()) {
            saveButton.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.GONE);
        }
        saveButton.setText(R.string.scanning);
        // Data passed in the intent is used when present and non-empty; otherwise BoostDataManager
        // supplies the list through its callback.
        HashMap<String, AppTrafficAlert> speedBoostData = (HashMap<String, AppTrafficAlert>) getIntent().getSerializableExtra("speed_boost_data");
        if (speedBoostData != null && speedBoostData.size() > 0) {
            onAppsLoaded(buildAppBeans(speedBoostData));
        } else {
            BoostDataManager.getInstance().getBoostData(new BoostDataManager.BoostCallback() {
                @Override
                public void onUpdate(List<BatterySaverAppBean> list, int type) {
                    onAppsLoaded(list);
                }
            });
        }
        // The cache scan runs only below API 23, outside push-bar launches, and while no scan is
        // running.
        if (scanIdle && Build.VERSION.SDK_INT < 23 && !fromPushType) {
            scanThread.start();
        }
    }

    private void showLoadingState() {
        findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Auto-clean never shows the loading layout.
        if (!autoClean) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches from loading to results. The gauge gets 200 minus the value and the value, where
     * the value is (boostPercent + 3) * 2, so even 0% gives 6; example: boostPercent 12 gives 170
     * and 30. A push-bar launch shows the first app's established connection count instead.
     */
    private void showScanResult() {
        scanning = false;
        boolean hasItems = appBeans != null && appBeans.size() > 0;
        appListView.setVisibility(View.VISIBLE);
        if (!hasItems) {
            viewFinder.id(R.id.splitter_apps).gone();
            // The cache box starts ticked whether or not apps were found.
            viewFinder.id(R.id.cbSystemCache).checked(true);
        } else {
            viewFinder.id(R.id.splitter_apps).visible();
            viewFinder.id(R.id.cbSystemCache).checked(true);
        }
        batteryLayout.setVisibility(View.VISIBLE);
        if (listAdapter != null && hasItems) {
            if (!fromPushType) {
                refreshPercent();
                speedBoostView.setDegrees(200 - (boostPercent + 3) * 2, (boostPercent + 3) * 2);
                speedBoostView.initAnimation();
            } else if (appBeans != null && appBeans.size() > 0) {
                int tcpEstablishedCount = appBeans.get(0).getTcpEstablishedCount();
                infoText.setText(R.string.speed_boost_title2);
                percentText.setText(String.format("%d", tcpEstablishedCount));
                speedBoostView.setDegrees(200 - tcpEstablishedCount, tcpEstablishedCount);
                speedBoostView.initAnimation();
            } else {
                speedBoostView.setDegrees(200 - (boostPercent + 3) * 2, (boostPercent + 3) * 2);
                speedBoostView.initAnimation();
            }
            saveButton.setText(R.string.save_battery);
            saveButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            listSourceLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.view_white).setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.VISIBLE);
            // Without accessibility support the strong boost options are hidden in both the
            // buttons and the footer.
            if (!isSupportAccessibility()) {
                strongButton.setVisibility(View.GONE);
                footerView.findViewById(R.id.Strong_layout).setVisibility(View.GONE);
            }
        } else {
            // No apps: the button is labelled for a rescan and the gauge still animates with
            // boostPercent.
            saveButton.setText(R.string.rescan);
            saveButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.view_white).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.app_not_found);
            speedBoostView.setDegrees(200 - (boostPercent + 3) * 2, (boostPercent + 3) * 2);
            speedBoostView.initAnimation();
        }
    }

    /**
     * Resets the counters and sends one asynchronous size query per installed app, stopping early
     * if the timeout flag becomes set meanwhile; the answers are counted in CacheStatsObserver.
     */
    private void scanCacheSizes() {
        try {
            scanTimedOut = false;
            cacheBytes = 0;
            scannedCount = 0;
            scanStartTime = System.currentTimeMillis();
            if (installedApps != null) {
                for (ApplicationInfo appInfo : installedApps) {
                    if (scanTimedOut) {
                        return;
                    }
                    getPackageCacheSize(appInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Queries the cache size through the hidden getPackageSizeInfo API; results arrive in CacheStatsObserver.
    protected void getPackageCacheSize(final String packageName) {
        // A null package name is skipped without sending a query.
        if (packageName == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class,
                        int.class, IPackageStatsObserver.class);
                // The three-argument form also takes a user id. Dividing the process uid by
                // 100000, the size of Android's per-user uid range, gives it; for example uid
                // 1010123 gives user 10.
                int uid = android.os.Process.myUid() / 100000;
                method.invoke(packageManager, packageName, uid, new CacheStatsObserver());
            } else {
                Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                method.invoke(packageManager, packageName, new CacheStatsObserver());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Renames the cache dirs of the listed apps while the system cache is freed.
    private void hideAppCaches() {
        try {
            // Acts only when external storage is mounted; each listed package's
            // Android/data/<package>/cache folder that exists is renamed to cache1, and failures
            // are ignored.
            boolean hasSDcard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);

            if (hasSDcard) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                for (String appCache : AppKeyType.cacheDirPackages) {
                    String sdCacheDir = sdcardDir.getAbsolutePath() + File.separator
                            + "Android/data" + File.separator + appCache + "/cache";
                    File sdFile = new File(sdCacheDir);
                    if (sdFile != null && sdFile.exists() && sdFile.isDirectory()) {
                        sdFile.renameTo(new File(sdcardDir.getAbsolutePath() + File.separator
                                + "Android/data" + File.separator + appCache + "/cache1"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Undoes hideAppCaches: each listed package's cache1 folder that exists is renamed back to
     * cache. The completion callback of StorageFreeThread calls this.
     */
    private void restoreAppCaches() {
        try {
            boolean hasSDcard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (hasSDcard) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                for (String appCache : AppKeyType.cacheDirPackages) {
                    String sdCacheDir = sdcardDir.getAbsolutePath() + File.separator
                            + "Android/data" + File.separator + appCache + "/cache1";
                    File sdFile = new File(sdCacheDir);
                    if (sdFile != null && sdFile.exists() && sdFile.isDirectory()) {
                        sdFile.renameTo(new File(sdcardDir.getAbsolutePath() + File.separator
                                + "Android/data" + File.separator + appCache + "/cache"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private ListView cleanListView;
}
