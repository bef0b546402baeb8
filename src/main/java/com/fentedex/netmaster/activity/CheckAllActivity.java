/*
 * Runs a network check screen in one of several staged flows chosen by the "checkTag" intent
 * extra: a speed test (DNS lookup, then HTTP download), a Wi-Fi security check, a Wi-Fi
 * acceleration sequence, or, for tag 0, these chained one after another. Each flow installs its
 * own Handler in the shared handler field. Worker threads and SpeedTest callbacks read that field
 * when they send numbered messages, so each message reaches whichever handler is current. The
 * handler marks list items finished, starts the next step, or opens a result screen and finishes.
 * The dashboard, wave and shield views share one spot, and each flow shows one of them through
 * alpha.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.CheckIconBackView;
import com.fentedex.netmaster.view.DashboardView;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.ShieldView;
import com.fentedex.netmaster.view.WifiWaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.StatusBarUtil;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.RatePreferences;
import unnamed.WifiBoost;
import unnamed.SpeedDnsChecker;
import unnamed.SpeedTest;
import unnamed.AppRunningUtils;
import de.greenrobot.event.EventBus;
import unnamed.HttpClient;
import unnamed.FamilyNavigator;
import unnamed.SecurityCheckAdapter;
import unnamed.NativeAdLoader;
import unnamed.ResultInterstitialAdManager;
import unnamed.ResultCachedAdManager;
import unnamed.SecurityCheckItem;
import unnamed.EventHomeRefresh;
import unnamed.AppFunctionGuideManager;
import unnamed.GuideNavigator;
import unnamed.SettingsManager;
import unnamed.WifiHelper;
import unnamed.WifiConfigManager;
import unnamed.AppUtils;

public class CheckAllActivity extends BaseActivity implements SpeedTest.SpeedTestCallback {
    /**
     * Fallback host names for the DNS stage; startDnsCheck uses the first three when the
     * application supplies fewer than three domains.
     */
    private String[] testHosts = new String[] { "www.amazon.com", "www.yahoo.com", "www.wikipedia.org", "www.google.com", "www.facebook.com" };
    private HttpClient helper = null;

    /**
     * Counts HTTP connection failures reported as message 0. A failure seen while it is still 0
     * retries with URL index 1; any later failure opens the error result page.
     */
    private int retryCount = 0;
    /**
     * Set by the DNS listener: 0 when the check reports timestamp 0, otherwise the measured speed
     * raised to at least 10. It is handed to the result pages.
     */
    private long dnsSpeed = 0;
    /**
     * Average computed in testResult as packets divided by count; it is passed to the result pages
     * and saved by saveSpeedResult.
     */
    private long httpSpeed = 0;
    /**
     * Holds the thread returned by SpeedTest.httpGetSpeedTest so startDnsStage can interrupt it
     * before starting a new run.
     */
    private Thread speedTestThread;
    private Thread backgroundThread;
    private TextView logView;
    private TextView speedIconView; // 顶部的图标
    private TextView infoIconView; // 顶部的图标
    private ShieldView shieldView;
    private WifiWaveView wifiWaveView;
    private CheckIconBackView leftBackView;
    private CheckIconBackView middleBackView;
    private CheckIconBackView rightBackView;
    private LinearLayout iconLinearLayout; // 图标容器
    private View iconFillView; // 填充图标
    /**
     * Replaced by initSecurityView, initSpeedTestView, initWifiAcceleration and
     * startSecurityCheck. Threads read the field when they send, so a flow switch redirects later
     * messages to the new handler.
     */
    private Handler handler;
    private DashboardView dashboardView;
    private TextView safeTextView;
    private TextView speedTextView;
    private View operatorsSsidLayout;
    private FontIconView netIconView;
    private TextView operatorsSsidText;
    private ListView listView;
    private SecurityCheckAdapter adapter;
    private List<SecurityCheckItem> resultItems;
    private WifiHelper wifiHelper;
    private ApplicationEx app2;
    private TextView improveTextView, shieldIconView;
    private ActionBar actionBar;
    /**
     * True when the intent carries "enter_guide_page". Most handlers then chain to the next flow,
     * or end in toGuideAndFinish, instead of opening a result page.
     */
    private boolean enterGuidePage;
    /**
     * Forced to true in guide mode; otherwise it is true only when the setting
     * "show_new_result_page" equals 1. It gates result-ad loading and the alternative result
     * navigation in the speed handler.
     */
    private boolean showNewResultPage;
    /**
     * Created only by initResultAd. The speed handler checks it for null before asking whether an
     * ad has loaded.
     */
    private NativeAdLoader resultAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes false into the activity's own stored intent, so any later getIntent read of
        // "checkAll" sees false.
        getIntent().putExtra("checkAll", false);
        app2 = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_check_all);
        StatusBarUtil.translucentStatusBar(this);
        logView = (TextView) findViewById(R.id.logview);
        iconLinearLayout = (LinearLayout) findViewById(R.id.icon_linearLayout);
        helper = new HttpClient(this);
        dashboardView = (DashboardView) findViewById(R.id.dashboardView);
        // The dial's upper bound is 200 × 1024 × 1024 = 209,715,200, in the same units that
        // currentSpeed and pointerAnimation pass to setProgrsee.
        dashboardView.setMaxSize(200 * 1024 * 1024);// 200M
        wifiWaveView = (WifiWaveView) findViewById(R.id.wifiWaveView);
        shieldView = (ShieldView) findViewById(R.id.shieldView);
        shieldIconView = (TextView) findViewById(R.id.shield_icon_view);
        infoIconView = (TextView) findViewById(R.id.infoiconview);
        speedIconView = (TextView) findViewById(R.id.speedIconView);
        safeTextView = (TextView) findViewById(R.id.safe_textview);
        improveTextView = (TextView) findViewById(R.id.improve_textview);
        speedTextView = (TextView) findViewById(R.id.speed_textview);
        leftBackView = (CheckIconBackView) findViewById(R.id.check_background_left);
        middleBackView = (CheckIconBackView) findViewById(R.id.check_background_middle);
        rightBackView = (CheckIconBackView) findViewById(R.id.check_background_right);
        leftBackView.setState(-1);
        middleBackView.setState(0);
        rightBackView.setState(1);
        iconFillView = findViewById(R.id.icon_fill_view);
        operatorsSsidLayout = findViewById(R.id.ll_operators_ssid);
        operatorsSsidText = (TextView) findViewById(R.id.tv_operators_ssid);
        netIconView = (FontIconView) findViewById(R.id.net_icon);
        enterGuidePage = getIntent().getBooleanExtra("enter_guide_page", false);
        // A guide entry skips the stored setting; every other entry reads it afresh on each
        // creation.
        if (!enterGuidePage) {
            SettingsManager settingsStore = SettingsManager.getSettingInstance(this);
            showNewResultPage = settingsStore.getInt("show_new_result_page", 0) == 1;
        } else {
            showNewResultPage = true;
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Flow setup happens here, before registerEvent is called.
        handleIntent(getIntent());
        registerEvent(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes every later getIntent read ("checkTag", "start",
        // "enter_tools_bar") use the new extras, not the ones from creation.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != dashboardView) {
            dashboardView.setVisible(true);
        }
        if (null != wifiWaveView) {
            wifiWaveView.setVisible(true);
        }

        if (shieldView != null) {
            shieldView.setVisible(true);
        }

        // Logged on each resume, so returning to the screen counts again.
        FlurryAgent.logEvent("综合检查页面");
        recordCheckEntryAction();
    }

    /**
     * Runs on every resume but acts only while NewUserRecorder reports the global preference as
     * not yet recorded. Tag 0 maps to action 5 in guide mode or 13 otherwise, tag 1 to 15, tag 2
     * to 16 and tag 3 to 14; any other tag records nothing.
     */
    private void recordCheckEntryAction() {
        if (!NewUserRecorder.isRecorded(app2.getGlobalSettingPreference())) {
            int checkTag = getIntent().getIntExtra("checkTag", -1);
            switch (checkTag) {
            case 0:
                if (enterGuidePage) {
                    NewUserRecorder.pendAction(app2, 5);
                } else {
                    NewUserRecorder.pendAction(app2, 13);
                }
                break;
            case 1:
                NewUserRecorder.pendAction(app2, 15);
                break;
            case 2:
                NewUserRecorder.pendAction(app2, 16);
                break;
            case 3:
                NewUserRecorder.pendAction(app2, 14);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume, turning the three animated views invisible before the superclass pause
        // runs.
        if (null != dashboardView) {
            dashboardView.setVisible(false);
        }
        if (null != wifiWaveView) {
            wifiWaveView.setVisible(false);
        }

        if (shieldView != null) {
            shieldView.setVisible(false);
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvent();
    }

    /**
     * Maps a check tag to the statistics name sent with the interstitial ad request; tags outside
     * 0–3, including the default -1, report "unknown".
     */
    private String getStatName(int checkTag) {
        String statName = "unknown";
        switch (checkTag) {
        case 1:
            statName = "speed_test";
            break;
        case 0:
            statName = "check_all";
            break;
        case 2:
            statName = "safty_check";
            break;
        case 3:
            statName = "signal_enhaunce";
            break;
        }
        return statName;
    }

    /**
     * When true, startStep regenerates randomized step delays and NetworkCheckThread pads its run
     * to 4,500 ms. handleIntent sets it to true for every tag except 0, before any flow starts.
     */
    private boolean delayEnabled = true;

    /**
     * 通过intent来获取相应的检查页面。
     * 
     * @param intent 其中的checkTag确定显示哪种检查页面。
     */
    private void handleIntent(Intent intent) {
        final int checkTag = intent.getIntExtra("checkTag", -1);
        // Ads are requested for every tag except a speed test (tag 1) off Wi-Fi. For example, tag
        // 1 on mobile data skips both the interstitial and the cached ad load.
        if (checkTag != 1 || NetworkUtils.isWifi(this)) {
            ResultInterstitialAdManager.getInstance(this).requestInterstitialAds(true, getStatName(checkTag));
            ResultCachedAdManager.getInstance().tryLoad(this);
        }
        delayEnabled = true;
        // A missing tag (-1) or an unknown value matches no case, so no view is set up and no
        // check runs.
        switch (checkTag) {
        case 1:
            initSpeedTestView();
            break;
        case 2:
            // Before the security view is built, 2 is added to the guide manager's
            // ignoredFunctions.
            AppFunctionGuideManager.ignoredFunctions.add(2);
            initSecurityView();
            break;
        case 0:
            // The combined check runs without randomized padding, so StepThread falls back to its
            // fixed sleeps unless stepDelays still holds values from an earlier intent.
            delayEnabled = false;
            iconLinearLayout.setVisibility(View.VISIBLE);
            iconFillView.setVisibility(View.GONE);
            if (enterGuidePage) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // In guide mode, a Wi-Fi or mobile connection starts with the speed test. Anything
                // else, including no active network, goes to showNetworkInfo, which then picks
                // acceleration or the scripted security pass.
                if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    initSpeedTestView();
                } else {
                    showNetworkInfo();
                }
                // In guide mode the two icon slots swap roles: the shield slot now reads as speed
                // and the speed slot as security.
                shieldIconView.setText(R.string.icon_speed);
                speedIconView.setText(R.string.icon_security);
                safeTextView.setText(R.string.speed_test);
                speedTextView.setText(R.string.security_test);
            } else {
                initSecurityView();
            }
            break;
        case 3:
            initWifiAcceleration();
            break;
        default:
            break;
        }

    }

    /**
     * Scripted security pass for the guide flow. Each preset item from addSecurityCheckItems is shown
     * testing for 1 s and then settles on its preset result. One second after the last item,
     * safety 5 is stored and the guide opens. handler, adapter and resultItems must be set up
     * above before the worker starts.
     */
    private void startSecurityCheck() {
        initResultAd();
        speedIconView.setTextColor(Color.WHITE);
        speedTextView.setTextColor(Color.WHITE);
        actionBar.setTitle(R.string.security_test);
        // Only the shield view stays visible; the dial and wave are hidden, and the wave animation
        // is stopped.
        dashboardView.setAlpha(0);
        wifiWaveView.stop();
        wifiWaveView.setAlpha(0);
        shieldView.start();
        shieldView.setAlpha(1);
        // A plain Handler with no handleMessage, so this flow only posts Runnables to it. Any
        // message sent to it by an earlier flow's thread is ignored.
        handler = new Handler();
        listView = (ListView) findViewById(R.id.lstInfo);
        resultItems = new ArrayList<SecurityCheckItem>();
        adapter = new SecurityCheckAdapter(this, resultItems);
        listView.setEnabled(false);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        operatorsSsidLayout.setAlpha(0);
        addSecurityCheckItems();
        // The script sleeps between items, so it runs on a pool thread and touches the list only
        // through posted Runnables.
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < resultItems.size(); i++) {
                        final SecurityCheckItem item = resultItems.get(i);
                        item.setIsTesting(true);
                        // 9 is the value every flow writes while an item is running, together with
                        // setIsTesting(true); 1 and 0 are the finished results.
                        item.setIsFinish(9);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        Thread.sleep(1000);
                        // The preset safe flag becomes the item's result: true gives 1, false
                        // gives 0.
                        item.setIsFinish(item.isSafe() ? 1 : 0);
                        item.setIsTesting(false);
                        final int index = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                // The first item is not scrolled; each later one scrolls the list
                                // 80 pixels over 700 ms.
                                if (index > 0) {
                                    listView.smoothScrollBy(80, 700);
                                }
                            }
                        });
                    }
                    // After the last item a further second passes. Then, on the main thread,
                    // safety value 5 is stored and the guide opens.
                    Thread.sleep(1000);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(5);
                            toGuideAndFinish();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Builds five preset items in the order the script walks them. The network-info item is always
     * safe, and the DNS and SSL items are always unsafe. Real-time protection follows the stored
     * setting (false when unset), and smart lock follows AppUtils.
     */
    private void addSecurityCheckItems() {
        SecurityCheckItem locationItem = new SecurityCheckItem();
        locationItem.setName(getString(R.string.get_network_info));
        locationItem.setSafe(true);
        resultItems.add(locationItem);
        SecurityCheckItem dnsItem = new SecurityCheckItem();
        dnsItem.setName(getString(R.string.check_guide_dns));
        dnsItem.setSafe(false);
        resultItems.add(dnsItem);
        SecurityCheckItem sslItem = new SecurityCheckItem();
        sslItem.setName(getString(R.string.check_guide_ssl));
        sslItem.setSafe(false);
        resultItems.add(sslItem);

        SecurityCheckItem realTimeProtectItem = new SecurityCheckItem();
        realTimeProtectItem.setName(getString(R.string.check_guide_real_time_protect));
        SettingsManager settingsStore = SettingsManager.getSettingInstance(this);
        boolean isRealTimeScaning = settingsStore.getRealTimeProtect(false);
        realTimeProtectItem.setSafe(isRealTimeScaning);
        resultItems.add(realTimeProtectItem);

        SecurityCheckItem smartLockItem = new SecurityCheckItem();
        smartLockItem.setName(getString(R.string.check_guide_smart_lock));
        smartLockItem.setSafe(AppUtils.isSmartlockOpen(this));
        resultItems.add(smartLockItem);

        adapter.notifyDataSetChanged();
    }

    /**
     * 设置各种监控检测界面。
     */
    private void initSecurityView() {
        actionBar.setTitle(R.string.security_test);
        safeTextView.setTextColor(Color.WHITE);
        shieldIconView.setTextColor(Color.WHITE);

        wifiWaveView.setAlpha(0);
        dashboardView.setAlpha(0);
        shieldView.setAlpha(1);
        operatorsSsidLayout.setAlpha(0);

        shieldView.start();

        // Rebuilds the list and adapter from scratch, so a repeated call discards earlier items.
        listView = (ListView) findViewById(R.id.lstInfo);
        resultItems = new ArrayList<>();
        adapter = new SecurityCheckAdapter(this, resultItems);
        listView.setEnabled(false);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        // The five items sit at indices 0–4, matching the step numbers that StepThread sends as
        // msg.what, so message N always updates item N.
        addWifiCheckItems();

        // A state machine driven by StepThread results. Each case records item N's result,
        // scrolls, and then either starts step N+1 or, outside guide mode, stores N through
        // updateSafe and opens the security result page. Message 6 handles a mobile connection and
        // message 7 handles the sticky-event constant checked in case 0.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                try {
                    switch (msg.what) {
                    case 0: {
                        // The sticky connection event decides whether the Wi-Fi checks run at all.
                        // A networkType equal to the constant below is routed to message 7, and a
                        // mobile type is routed to message 6.
                        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                        if (event != null) {
                            if (event.networkType == 268435458) {
                                handler.sendEmptyMessage(7);
                                break;
                            } else if (event.isMobile()) {
                                handler.sendEmptyMessage(6);
                                break;
                            }
                        }
                        // With no redirect, item 0 is marked passed, item 1 starts running, and
                        // the encryption step begins.
                        resultItems.get(0).setIsFinish(1);
                        resultItems.get(0).setIsTesting(false);

                        resultItems.get(1).setIsFinish(9);
                        resultItems.get(1).setIsTesting(true);
                        adapter.notifyDataSetChanged();
                        startStep(1);
                    }
                        break;
                    case 1:
                        // arg1 is the encryption status from step 1 (0, 1 or 2). Only a positive
                        // status marks the item passed; for example, status 2 gives 1 and status 0
                        // gives 0.
                        resultItems.get(1).setIsFinish(msg.arg1 > 0 ? 1 : 0);
                        resultItems.get(1).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        // A status of exactly 1 ends the check outside guide mode: updateSafe
                        // receives 1, and the result page gets unsafeCount 1 and encryption 1.
                        // Statuses 0 and 2 continue to the DNS step.
                        if (msg.arg1 == 1) {
                            if (!enterGuidePage) {
                                WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                toSaveResultPage(false, 1, 1);
                                break;
                            }
                        }
                        resultItems.get(2).setIsFinish(9);
                        resultItems.get(2).setIsTesting(true);
                        adapter.notifyDataSetChanged();
                        startStep(2);
                        break;
                    case 2:
                        // arg1 from step 2 is 1 when checkDns returned true. A 0 outside guide
                        // mode stores 2 and opens the result page with unsafeCount 2.
                        resultItems.get(2).setIsFinish(msg.arg1);
                        resultItems.get(2).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);

                        if (msg.arg1 == 0) {
                            if (!enterGuidePage) {
                                WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                toSaveResultPage(false, 2, null);
                                break;
                            }
                        }
                        resultItems.get(3).setIsFinish(9);
                        resultItems.get(3).setIsTesting(true);
                        adapter.notifyDataSetChanged();
                        startStep(3);
                        break;
                    case 3:
                        // arg1 from step 3 is the inverse of checkArp, so a true ARP check arrives
                        // as 0 and, outside guide mode, ends the run with unsafeCount 3.
                        resultItems.get(3).setIsFinish(msg.arg1);
                        resultItems.get(3).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        if (msg.arg1 == 0) {
                            if (!enterGuidePage) {
                                WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                toSaveResultPage(false, 3, null);
                                break;
                            }
                        }
                        resultItems.get(4).setIsFinish(9);
                        resultItems.get(4).setIsTesting(true);
                        adapter.notifyDataSetChanged();
                        startStep(4);
                        break;
                    case 4:
                        // Step 4 never changes its default result, so it always reports 1. This
                        // branch therefore starts terminal step 5 and stores safety 5.
                        resultItems.get(4).setIsFinish(msg.arg1);
                        resultItems.get(4).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        if (msg.arg1 == 1 || enterGuidePage) {
                            startStep(5);
                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(5);
                            break;
                        }
                        WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                        toSaveResultPage(false, 4, null);
                        break;
                    // Mobile connection: guide mode continues with the speed test, and other
                    // entries open the result page with code 6.
                    case 6:
                        if (enterGuidePage) {
                            initSpeedTestView();
                        } else {
                            toSaveResultPage(false, 6, null);
                        }
                        break;
                    // Guide mode goes straight to the guide screen; other entries open the result
                    // page with code 7.
                    case 7:
                        if (enterGuidePage) {
                            toGuideAndFinish();
                        } else {
                            toSaveResultPage(false, 7, null);
                        }
                        break;
                    }
                } catch (Exception ex) {
                }
            }

        };
        // Only a nonzero "start" extra begins the checks; without it the list shows its items
        // idle.
        if (getIntent().getIntExtra("start", 0) != 0) {
            startFirstCheck();
        }
    }

    /**
     * Opens the guide's middle screen and closes this one, so back navigation does not return
     * here.
     */
    private void toGuideAndFinish() {
        FamilyNavigator.toGuideMiddleActivity(this);
        finish();
    }

    /**
     * Item 0 is shown running while step 0 creates the WifiHelper that steps 1–4 require.
     */
    private void startFirstCheck() {
        resultItems.get(0).setIsFinish(9);
        resultItems.get(0).setIsTesting(true);
        adapter.notifyDataSetChanged();
        startStep(0);
    }

    private void addWifiCheckItems() {
        SecurityCheckItem item = new SecurityCheckItem();
        item.setName(getString(R.string.get_wifi_info));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.check_encryption));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.check_dns));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.check_arp));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.check_ssl));
        resultItems.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps FamilyNavigator's security result intent, adds the two popup-entry flags taken from
     * the base activity, and closes this screen after starting it.
     */
    private void toSaveResultPage(boolean isWifiSafe, int unsafeCount, Integer wifiEncryption) {
        Intent i = FamilyNavigator.getSaveResultCheckSecurityIntent(this, isWifiSafe, unsafeCount, getIntent()
                .getBooleanExtra("enter_tools_bar", false), wifiEncryption);
        i.putExtra("enter_popup_window", isEnterPopupWindow());
        i.putExtra("enter_popup_window_wifi_connection", isEnterPopupWindowWifiConnection());
        startActivity(i);
        finish();
    }

    /**
     * Runs one check step per thread and reports its outcome to the handler, with msg.what set to
     * the step number and msg.arg1 set to the result. Only step 0 may run without a WifiHelper;
     * later steps do nothing when wifiHelper is null.
     */
    class StepThread extends Thread {

        private int step = 0;

        public void setnStep(int step) {
            this.step = step;
        }

        @Override
        public void run() {
            super.run();
            if (wifiHelper != null || step == 0) {
                // The result defaults to 1 and is kept by steps 0 and 4.
                int returnVal = 1;
                switch (step) {
                case 0:
                    wifiHelper = new WifiHelper(CheckAllActivity.this);
                    // Uses the pregenerated random delay for this step, or 300 ms when none
                    // exists.
                    long delay = getStepDelay(0);
                    SystemClock.sleep(delay == -1 ? 300 : delay);
                    break;
                case 1:
                    int encryption = wifiHelper.getEncryptionType();
                    int encryptionStat = 0;
                    // Groups the helper's encryption types into a status: -1 or 0 give 0, 1 gives
                    // 1, 2 or 3 give 2, and any other value gives -1.
                    if (encryption == -1 || encryption == 0) {
                        encryptionStat = 0;
                    } else if (encryption == 1) {
                        encryptionStat = 1;
                    } else if (encryption == 2 || encryption == 3) {
                        encryptionStat = 2;
                    } else {
                        encryptionStat = -1;
                    }
                    // A status of -1 is not above the send threshold below, so for such a type no
                    // message reaches the handler.
                    returnVal = encryptionStat;
                    delay = getStepDelay(1);
                    SystemClock.sleep(delay == -1 ? 300 : delay);
                    break;
                case 2:
                    boolean isDns = wifiHelper.checkDns();
                    returnVal = isDns ? 1 : 0;
                    delay = getStepDelay(2);
                    SystemClock.sleep(delay == -1 ? 400 : delay);
                    break;
                case 3:
                    boolean isArp = wifiHelper.checkArp();
                    // The ARP result is inverted, so a true checkArp is reported as 0.
                    returnVal = isArp ? 0 : 1;
                    delay = getStepDelay(3);
                    SystemClock.sleep(delay == -1 ? 400 : delay);
                    break;
                case 4:
                    delay = getStepDelay(4);
                    SystemClock.sleep(delay == -1 ? 500 : delay);
                    break;
                // Terminal step. Checks entered with a tag other than 0 count a clean and open the
                // result page as safe with count 4. Tag 0 posts initWifiAcceleration through the
                // handler to continue the chain. It returns -1, so no result message is sent.
                case 5:
                    SystemClock.sleep(500);
                    if (getIntent().getIntExtra("checkTag", -1) != 0) {
                        updateCleanStats();
                        toSaveResultPage(true, 4, null);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initWifiAcceleration();
                            }
                        });
                    }
                    returnVal = -1;
                    break;
                default:
                    returnVal = -1;
                    break;
                }
                // Only results of 0 or more become messages; -1 means the step either finished the
                // flow itself or has nothing to report.
                if (returnVal > -1) {
                    Message msg = Message.obtain();
                    msg.what = step;
                    msg.arg1 = returnVal;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * With delays enabled, a fresh random list is generated for every step, and each step reads
     * only its own index from that new list.
     */
    private void startStep(int nStep) {
        if (delayEnabled) {
            generateStepDelays();
        }
        StepThread tStep = new StepThread();
        tStep.setnStep(nStep);
        tStep.start();
    }

    /**
     * Sets up the DNS-then-HTTP speed test. Its handler receives message 0 on a connection
     * failure, 1 when DNS finishes and 2 with the HTTP result.
     */
    private void initSpeedTestView() {
        actionBar.setTitle(R.string.speed_test);

        // In guide mode the shield slot was relabelled as speed in handleIntent, so that slot is
        // highlighted instead.
        if (enterGuidePage) {
            shieldIconView.setTextColor(Color.WHITE);
            safeTextView.setTextColor(Color.WHITE);
        } else {
            speedIconView.setTextColor(Color.WHITE);
            speedTextView.setTextColor(Color.WHITE);
        }

        iconFillView.setVisibility(View.GONE);
        logView.setVisibility(View.VISIBLE);
        // listView is non-null only if a list-based flow ran earlier; its list is hidden so the
        // log text shows.
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                try {
                    switch (msg.what) {
                    case 0:
                        setLogText(R.string.http_test_retry);
                        if (enterGuidePage) {
                            showNetworkInfo();
                            // In guide mode a failure records 128 × 1024 = 131,072 as the speed
                            // and moves on to showNetworkInfo, without retrying.
                            saveSpeedResult(128 * 1024);
                        } else {
                            // The first failure (retryCount 0) retries with URL index 1. The
                            // second opens the error page with the failed result. The counter
                            // increases after either branch.
                            if (retryCount < 1) {
                                startHttpSpeedTest(1);
                            } else {
                                FamilyNavigator.toSaveResultCheckSpeedError(CheckAllActivity.this, dnsSpeed, getIntent().getBooleanExtra(
                                        "enter_tools_bar", false), (SpeedTest.SpeedTestResult) msg.obj);
                                finish();
                            }
                        }
                        retryCount++;
                        break;
                    case 1:
                        setLogText(R.string.http_test_begin);
                        startHttpSpeedTest(0);
                        break;
                    case 2:
                        // Only a run entered with tag 0 counts as a clean and uses result tag 5;
                        // any other entry uses tag 2.
                        int checkFrom = getIntent().getIntExtra("checkTag", -1);
                        int checkTag = 2;
                        if (checkFrom == 0) {
                            updateCleanStats();
                            checkTag = 5;
                        }
                        saveSpeedResult(httpSpeed);
                        if (enterGuidePage) {
                            showNetworkInfo();
                        } else {
                            // The alternative result page needs all of these: the setting on, an
                            // ad created and loaded, and a run entered with tag 0.
                            if (showNewResultPage && resultAd != null && resultAd.isAdLoaded() && checkTag == 5) {
                                GuideNavigator.checkAllToResult(CheckAllActivity.this, httpSpeed, resultAd, getIntent().getBooleanExtra(
                                        "enter_tools_bar", false));
                            } else {
                                FamilyNavigator.toSaveResultCheckAllNormal(CheckAllActivity.this, checkTag, dnsSpeed, httpSpeed, getIntent().getBooleanExtra(
                                        "enter_tools_bar", false),
                                        (SpeedTest.SpeedTestResult) msg.obj);
                            }
                            EventBus.getDefault().post(new EventHomeRefresh());
                            finish();
                        }
                        break;
                    }
                } catch (Exception ex) {
                }

            }

        };
        wifiWaveView.setAlpha(0);
        dashboardView.setAlpha(1);
        dashboardView.start();
        wifiWaveView.stop();
        shieldView.setAlpha(0);
        operatorsSsidLayout.setAlpha(1);
        // As in the other flows, measuring starts only when the intent carries a nonzero "start"
        // extra.
        if (getIntent().getIntExtra("start", 0) != 0) {
            startDnsStage();
        }
    }

    /**
     * 记录本次测速结果,Wifi下保存到WifiConfig里
     */
    private void saveSpeedResult(long speed) {
        // Off Wi-Fi, the speed goes into the named preference file under both keys, with each key
        // committed by its own edit. On Wi-Fi it is stored through WifiConfigManager instead.
        if (!NetworkUtils.isWifi(this)) {
            SharedPreferences pref = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE);
            pref.edit().putLong("4gdata_download_speed", speed).commit();
            pref.edit().putLong("4gdata_dns_speed", speed).commit();
        } else {
            WifiConfigManager.getInstance(getApplicationContext()).updateSpeed(speed);
        }
    }

    /**
     * Hides the network label and the log, then continues with acceleration on Wi-Fi or with the
     * scripted security pass otherwise, including when there is no active network.
     */
    private void showNetworkInfo() {
        operatorsSsidLayout.setVisibility(View.GONE);
        logView.setVisibility(View.GONE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            initWifiAcceleration();
        } else {
            startSecurityCheck();
        }
    }

    /**
     * Increments the total and today's counters by one, each a separate read and write, and stamps
     * the current time as the last boost.
     */
    private void updateCleanStats() {
        Context context = getApplicationContext();
        int cleanTimes = RatePreferences.getCleanTimes(context);
        cleanTimes++;
        RatePreferences.setCleanTimes(context, cleanTimes);
        int todayCleanTimes = RatePreferences.getTodayBoostTimes(context);
        todayCleanTimes++;
        RatePreferences.setTodayBoostTimes(context, todayCleanTimes);
        long currentTime = System.currentTimeMillis();
        RatePreferences.setLastBoostTime(context, currentTime);
    }

    /**
     * Posts the text to the UI thread, so SpeedTest callbacks and the DNS listener can call it
     * from any thread.
     */
    private void showStatusText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(text);
            }
        });
    }

    /**
     * Sets the text directly, so it is called only from the main thread (handlers and
     * startDnsStage).
     */
    private void setLogText(int resId) {
        Resources res = getResources();
        String text = res.getString(resId);
        logView.setText(text);
    }

    /**
     * Interrupts any previous speed or background thread before showing the DNS message and
     * starting a new lookup.
     */
    private void startDnsStage() {
        if (speedTestThread != null) {
            speedTestThread.interrupt();
        }
        if (backgroundThread != null) {
            backgroundThread.interrupt();
        }
        setLogText(R.string.dns_test_begin);
        startDnsCheck();
    }

    /**
     * The retry index picks both the URL and the country from the application. Mobile connections
     * pass 3000 as the third argument and others pass 6000. An exception here leaves
     * speedTestThread unchanged and sends no message.
     */
    private void startHttpSpeedTest(int retry) {
        try {
            EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
            if (event != null && event.isMobile()) {
                speedTestThread = SpeedTest.httpGetSpeedTest(app2.getTestHttpUrl(retry), this, 3000, app2.getCountry(retry));
            } else {
                speedTestThread = SpeedTest.httpGetSpeedTest(app2.getTestHttpUrl(retry), this, 6000, app2.getCountry(retry));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void currentSpeed(long speed) {
        Resources res = getResources();
        String text = String.format(res.getString(R.string.http_test_result), AppRunningUtils.formatSpeed(speed));
        showStatusText(text);
        dashboardView.setProgrsee(speed);
    }

    /**
     * 指针跳动的动画
     */
    @Override
    public void pointerAnimation(long speed) {
        dashboardView.setProgrsee(speed);
    }

    @Override
    public void handleConnectException(SpeedTest.SpeedTestResult result) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Runs the DNS lookup and, one second after success, sends message 1 to start the HTTP
     * download.
     */
    private void startDnsCheck() {
        logView.setText("");
        SpeedDnsChecker checker = new SpeedDnsChecker(new SpeedDnsChecker.SpeedDnsCheckListener() {

            @Override
            public void onSpeedDnsCheckSuccess(long speed, long timestamp) {
                // A zero timestamp gives dnsSpeed 0, and the message then shows 1000. Otherwise
                // small values are raised to 10: a speed of 4 becomes 10, and 35 stays 35.
                if (timestamp == 0) {
                    dnsSpeed = 0;
                } else {
                    dnsSpeed = speed >= 10 ? speed : 10;
                }
                showStatusText(getString(R.string.namespace_resolve_speed,
                        AppRunningUtils.formatNumber(CheckAllActivity.this, dnsSpeed == 0 ? 1000.0F : dnsSpeed)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 1000);

            }
        });
        List<String> dnss = app2.getListDomain();
        // A null or short domain list, with fewer than three entries, falls back to the first
        // three built-in hosts.
        if (dnss == null || dnss.size() < 3) {
            checker.startCheck(testHosts[0], testHosts[1], testHosts[2]);
        } else {
            checker.startCheck(dnss.get(0), dnss.get(1), dnss.get(2));
        }
    }

    @Override
    public void testResult(long currentCount, long currentPackCount, SpeedTest.SpeedTestResult result) {
        Resources res = getResources();
        String text = res.getString(R.string.http_test_result);
        httpSpeed = currentPackCount / (currentCount == 0 ? 1 : currentCount);
        text = String.format(text, AppRunningUtils.formatSpeed(httpSpeed));
        showStatusText(text);
        SystemClock.sleep(1000);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Records action 66 on every back press. Screens entered from the toolbar, smart lock or a
        // popup return to the main screen first.
        NewUserRecorder.pendAction(app2, 66);
        if (isEnterToolsbar() || isEnterSmartLock() || isEnterPopupWindow()) {
            FamilyNavigator.toMain(this, -1);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Starts loading the native result ad and registers it in the application's ad map under
     * "result_page", so a later screen can look it up there.
     */
    private void initResultAd() {
        resultAd = new NativeAdLoader();
        resultAd.initAd(this, "RESULT");
        resultAd.loadAd(this, new NativeAdLoader.NativeAdListener());
        ((ApplicationEx) getApplication()).adItems.put("result_page", resultAd);
    }

    /**
     * 设置Wifi加速界面的监控
     */
    private void initWifiAcceleration() {
        // The result ad is preloaded only for the non-guide new result page.
        if (showNewResultPage && !enterGuidePage) {
            initResultAd();
        }
        actionBar.setTitle(R.string.wifi_acceleration);
        improveTextView.setTextColor(Color.WHITE);
        infoIconView.setTextColor(Color.WHITE);
        // Advances the acceleration list as NetworkCheckThread reports. Messages 0–3 carry arg1 =
        // 1, so each marks its item done and starts the next. Message 5 ends the flow, and 6 and 7
        // handle mobile and no-network connections.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                try {
                    switch (msg.what) {
                    case 0:
                        resultItems.get(0).setIsFinish(1);
                        resultItems.get(0).setIsTesting(false);

                        resultItems.get(1).setIsFinish(9);
                        resultItems.get(1).setIsTesting(true);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        resultItems.get(1).setIsFinish(msg.arg1 > 0 ? 1 : 0);
                        resultItems.get(1).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        if (msg.arg1 != 0) {
                            resultItems.get(2).setIsFinish(9);
                            resultItems.get(2).setIsTesting(true);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        resultItems.get(2).setIsFinish(msg.arg1);
                        resultItems.get(2).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        if (msg.arg1 != 0) {
                            resultItems.get(3).setIsFinish(9);
                            resultItems.get(3).setIsTesting(true);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        resultItems.get(3).setIsFinish(msg.arg1);
                        resultItems.get(3).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollBy(80, 700);
                        if (msg.arg1 != 0) {
                            resultItems.get(4).setIsFinish(9);
                            resultItems.get(4).setIsTesting(true);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        resultItems.get(4).setIsFinish(msg.arg1);
                        resultItems.get(4).setIsTesting(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        // Tag 0 continues the chain: guide mode goes to the scripted security pass
                        // and other entries go to the speed test. Any other tag counts a clean,
                        // opens the result page with code 5 and finishes.
                        int fromTag = getIntent().getIntExtra("checkTag", -1);
                        if (fromTag == 0) {
                            if (enterGuidePage) {
                                startSecurityCheck();
                            } else {
                                initSpeedTestView();
                            }
                        } else {
                            updateCleanStats();
                            toSaveResultWifi(5);
                            finish();
                        }
                        // Whatever path was taken, the current signal strength is turned into a
                        // percentage and saved for the connected SSID.
                        WifiHelper mWifiHelper = new WifiHelper(CheckAllActivity.this);
                        WifiInfo info = mWifiHelper.getConnectionInfo();
                        int level = info.getRssi();
                        int percent = AppRunningUtils.levelPercent(level);
                        WifiBoost.saveImprove(CheckAllActivity.this, info.getSSID(), percent);
                        break;
                    case 6:
                        // On mobile data, guide mode switches to the security view; other entries
                        // open the Wi-Fi result page with code 6.
                        if (enterGuidePage) {
                            initSecurityView();
                        } else {
                            toSaveResultWifi(6);
                            finish();
                        }
                        break;
                    case 7:
                        if (enterGuidePage) {
                            toGuideAndFinish();
                        } else {
                            toSaveResultWifi(7);
                        }
                        finish();
                        break;
                    }
                } catch (Exception ex) {
                }

            }

        };
        // The first use creates the list; a later use, for example after the security view in the
        // chain, reuses it and just clears the items.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.lstInfo);
            resultItems = new ArrayList<SecurityCheckItem>();
            adapter = new SecurityCheckAdapter(this, resultItems);
            listView.setEnabled(false);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
        } else {
            resultItems.clear();
            adapter.notifyDataSetChanged();
        }

        // The four acceleration items replace any earlier items, and the list is scrolled back to
        // the top.
        addAccelerationItems();
        listView.setSelection(0);
        NetworkCheckThread networkCheckThread = new NetworkCheckThread();
        networkCheckThread.start();
        wifiWaveView.setAlpha(1);
        dashboardView.setAlpha(0);
        shieldView.setAlpha(0);
        shieldView.stop();
        operatorsSsidLayout.setAlpha(0);
        // The wave animation starts 500 ms after the view is made visible.
        improveTextView.postDelayed(new Runnable() {

            @Override
            public void run() {
                wifiWaveView.start();
            }
        }, 500);

    }

    /**
     * Description :添加Wifi加速的检测项
     */
    private void addAccelerationItems() {
        // The first item is created already running, because the first message from
        // NetworkCheckThread only marks it finished.
        SecurityCheckItem item = new SecurityCheckItem();
        item.setIsTesting(true);
        item.setName(getString(R.string.wireless_module_calibration));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.optimized_wireless_module));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.optimal_allocation));
        resultItems.add(item);
        item = new SecurityCheckItem();
        item.setName(getString(R.string.optimize_network_connection));
        resultItems.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the connection once. No network sends 7 and mobile sends 6. Otherwise it sends steps
     * 0–3 with random sleeps, then message 5 after 300 ms.
     */
    class NetworkCheckThread extends Thread {

        @Override
        public void run() {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    handler.sendEmptyMessage(7);
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    handler.sendEmptyMessage(6);
                } else {
                    for (int i = 0; i <= 3; i++) {
                        // Each base sleep is 500 plus 0–1199 ms. With delays enabled, the last
                        // step adds padding so message 3 comes at least 4,500 ms after the loop
                        // began.
                        long delay = 500 + (long) (Math.random() * 1200);
                        if (delayEnabled) {
                            delay += calcRemainingDelay(i == 0, i == 3);
                        }
                        Thread.sleep(delay);
                        Message msg = Message.obtain();
                        msg.arg1 = 1;
                        msg.what = i;
                        handler.sendMessage(msg);
                    }
                    Thread.sleep(300);
                    handler.sendEmptyMessage(5);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a home refresh, opens the Wi-Fi result page with the given code and a smart-lock flag,
     * then finishes.
     */
    private void toSaveResultWifi(int isFinished) {
        EventBus.getDefault().post(new EventHomeRefresh());
        Intent intent = FamilyNavigator.getSaveResultCheckWifiIntent(this, isFinished, getIntent().getBooleanExtra("enter_tools_bar", false));
        intent.putExtra("enter_screen_lock", isEnterSmartLock());
        startActivity(intent);
        finish();
    }

    /**
     * Receives connection events on the main thread and updates the network label. Three mobile
     * type constants append 2G, 3G or 4G to the description. Type 4096 shows the Wi-Fi SSID, or
     * clears the label when the SSID is null. A null description or any other type leaves the
     * label unchanged.
     */
    public void onEventMainThread(EventConnectionTypeChanged event) {
        String networkName = event.description;
        if (networkName != null) {
            switch (event.networkType) {
            case 8193:
                if (networkName != null) {
                    netIconView.setText(R.string.icon_sign);
                    operatorsSsidText.setText(networkName + " 2G");
                }
                break;
            case 8194:
                if (networkName != null) {
                    netIconView.setText(R.string.icon_sign);
                    operatorsSsidText.setText(networkName + " 3G");
                }
                break;
            case 8196:
                if (networkName != null) {
                    netIconView.setText(R.string.icon_sign);
                    operatorsSsidText.setText(networkName + " 4G");
                }
                break;
            case 4096:
                String ssid = NetworkUtils.getWifiSsid(getApplicationContext());
                if (ssid != null) {
                    netIconView.setText(R.string.icon_wifi_conn);
                    operatorsSsidText.setText(ssid);
                } else {
                    operatorsSsidText.setText("");
                }
                break;
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // In guide mode, leaving the screen by user action, for example pressing Home, ends it
        // instead of keeping it in the background.
        if (enterGuidePage) {
            finish();
        }
    }

    /**
     * Written only by calcRemainingDelay on the first acceleration step and read on the last.
     */
    private long startTime = 0;

    /**
     * Pads the last acceleration step up to a 4,500 ms total. For example, the first call stamps
     * the start; if 3,000 ms have passed by the last call, it returns 1,500. Calls that are
     * neither first nor last return 0.
     */
    private long calcRemainingDelay(boolean isFirst, boolean isLast) {
        final long duration = 4500;
        long remainingDelay = 0;
        if (isFirst) {
            startTime = System.currentTimeMillis();
        } else if (isLast) {
            remainingDelay = startTime - System.currentTimeMillis() + duration;
            // 已超时则不再延迟,避免休眠时间为负
            if (remainingDelay <= 0) {
                remainingDelay = 0;
            }
        }

        return remainingDelay;
    }

    /**
     * Filled only by generateStepDelays, and read by step index through getStepDelay.
     */
    private List<Long> stepDelays = new ArrayList<Long>();

    /**
     * Builds five delays of 350–1149 ms each and lengthens the fifth so the sum reaches at least
     * 4,500. For example, the first four total 3,000 and the fifth is 500: current becomes 3,500,
     * remaining is 1,000, and the fifth becomes 1,500. A sum already at or above 4,500 is left
     * unchanged.
     */
    private void generateStepDelays() {
        stepDelays.clear();
        final long duration = 4500;
        int totalStep = 5;
        long current = 0;
        long delay = 0;
        for (int i = 0; i < totalStep; i++) {
            delay = 350 + (long) (Math.random() * 800);
            current += delay;
            if (i == totalStep - 1) {
                long remaining = duration - current;
                if (remaining > 0) {
                    delay += remaining;
                }
            }
            stepDelays.add(delay);
        }
    }

    /**
     * Returns -1 when no delay exists for the index, and each StepThread case then uses its own
     * fixed fallback.
     */
    private long getStepDelay(int index) {
        if (stepDelays != null && stepDelays.size() > index) {
            return stepDelays.get(index);
        }
        return -1;
    }

}
