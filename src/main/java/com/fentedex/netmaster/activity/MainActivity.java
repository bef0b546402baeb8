/*
 * Runs the app's main screen: a pager of up to four fragments with tab labels, a side drawer menu,
 * overlay icons that cross-fade as pages scroll, and the back-press exit flow. onCreate finds the
 * views, builds the pager and click bindings, then starts ad, statistics and VPN database work.
 * onResume applies any tab requested by the intent, refreshes VIP state and queues guide dialogs
 * on a background handler thread. Pager positions and logical tabs differ when the VPN firewall is
 * unsupported, so jumps to tabs 2 and 3 go through toPagerIndex, and every page selection is
 * mapped back into currentTab with fromPagerIndex. Event bus callbacks update the Wi-Fi icon, red
 * dots, VIP flag and home ad, and exitApp ends the screen after an exit dialog or interstitial.
 */
package com.fentedex.netmaster.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventCloseNewsPages;
import com.fentedex.netmaster.eventbus.message.EventForeground;
import com.fentedex.netmaster.eventbus.message.EventNextTimeForceRefreshList;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.eventbus.message.EventRedPointChange;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;
import com.fentedex.netmaster.view.NotScrollViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StatusBarUtil;
import unnamed.InterstitialAdManager;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.RatePreferences;
import unnamed.ServerConfig;
import unnamed.SpeedTest;
import unnamed.NotificationStatistics;
import unnamed.AppRunningUtils;
import unnamed.TimestampHandlerThread;
import unnamed.GooglePlayLinks;
import unnamed.AdListener2;
import unnamed.AdManager;
import de.greenrobot.event.EventBus;
import unnamed.HttpClient;
import unnamed.FamilyNavigator;
import unnamed.FragmentListPagerAdapter;
import unnamed.InterstitialAdSelector;
import unnamed.VipStatus;
import unnamed.VipManager;
import unnamed.VipUtils;
import unnamed.OrderServer;
import unnamed.AppAlertDialog;
import unnamed.EventHomeAdShow;
import unnamed.EventFinishActivity;
import unnamed.EventMainReady;
import unnamed.StickyEvent;
import unnamed.FlagEvent;
import unnamed.DataPlanFragment;
import unnamed.FirewallFragment;
import unnamed.HomeFragment;
import unnamed.WifiConnectFragment;
import unnamed.AppFunctionGuideManager;
import unnamed.HomeAdManager;
import unnamed.ActivityStateTracker;
import unnamed.RedPointManager;
import unnamed.SettingsManager;
import unnamed.WifiBoostShortcut;
import unnamed.DensityUtil;
import unnamed.VpnManager;
import unnamed.AppUtils;
import unnamed.LayoutUtils;

/**
 * Main screen with four logical tabs: 0 home, 1 firewall, 2 Wi-Fi list, 3 data plan. The firewall
 * page exists only when isVpnSupported() is true, so tab numbers and pager positions can differ.
 * Use toPagerIndex/fromPagerIndex to convert between them.
 */
public class MainActivity extends BaseActivity implements InterstitialAdManager.AdCloseListener, View.OnClickListener, AppFunctionGuideManager.QuitListener {
    private HomeFragment homeFragment;
    private FirewallFragment firewallFragment;
    private WifiConnectFragment wifiListFragment;
    private DataPlanFragment planFragment;
    private List<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Window for the double back press: a second press within 2000 ms of the recorded one starts
     * the exit flow in onBackPressed.
     */
    private final long delayMs = 2000;
    private NotScrollViewPager viewPager;
    /**
     * Logical tab (0 home, 1 firewall, 2 Wi-Fi, 3 plan), not the pager position; written from
     * fromPagerIndex in onPageSelected and read by onResume and the red point handler.
     */
    public int currentTab;
    private ApplicationEx app3 = null;
    private HttpClient viewFinder = null;
    /**
     * Time of the last back press that showed the quit hint; it stays 0 until then, so the first
     * press always shows the hint rather than exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * Time of the last accepted overlay icon click, used in onClick to drop repeat clicks within
     * 1000 ms.
     */
    private long lastGoldenClickTime = 0;
    private TextView homeTab, firewallTab, wifiTab, planTab;
    private View topButton;
    private LinearLayout drawerMenu;
    private DrawerLayout drawerLayout;
    private RelativeLayout goldenAdLayout;
    /**
     * Built in initData and started on goldenAdLayout in onResume, so initData must run before the
     * first resume or the animation is null.
     */
    private RotateAnimation rotateAnim;
    /**
     * Overlay icon for the Wi-Fi page; its image follows the Wi-Fi state and a click toggles Wi-Fi
     * in onClick.
     */
    ImageView wifiSelector;
    private ImageView homeIcon, dataPlanIcon;
    private View authorOpenView;
    /**
     * Recomputed in onCreate and onResume; decides whether the repair entry view is visible.
     */
    private boolean needAuthor = false;
    private AdListener2 adListener;
    /**
     * Set by the EventNoAd handler and refreshed from VipUtils on each onResume; while false,
     * onResume runs the order check in reportUserActive.
     */
    private boolean isVip = false;
    com.a.a.a.a_2 billingClient = null;
    ServiceConnection serviceConnection;
    private WifiManager wifiManager;

    boolean bound = false;
    /**
     * Guards reportUserActive so only one order check runs at a time; every callback and the
     * no-order branch reset it to false.
     */
    private boolean isCheckingVip = false;
    /**
     * Posts to the background looper created in initHandler; the senders check for null before
     * using it.
     */
    private Handler handler;

    private View firewallButton;
    private View homeRedPoint;
    private View firewallRedPoint;

    /**
     * Maps a pager position to the overlay icon for that page. The firewall and data plan
     * positions share dataPlanIcon, so one view can be the value under two keys.
     */
    private Map<Integer, View> fragmentViewMap = new HashMap<Integer, View>();
    private InterstitialAdManager interstitialAd;
    /**
     * False while the exit path started by a double back press is pending, so further back presses
     * are ignored until the dialog callback sets it true again.
     */
    boolean canExit = true;

    private SettingsManager settings;

    /**
     * Reloads the default locale data when the system locale changes; any other action is ignored.
     */
    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                LayoutUtils.get().reloadDefaultLocale();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested right after super.onCreate and before setContentView, since a window feature
        // must be requested before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.translucentStatusBar(this, true);
        settings = SettingsManager.getSettingInstance(this);
        interstitialAd = new InterstitialAdManager(this);

        app3 = (ApplicationEx) this.getApplication();
        app3.setShowNewGuide(false);
        setContentView(R.layout.activity_main);
        // Creates the guide handler before initData and onResume queue guide requests to it.
        initHandler();
        checkVpnServiceState();
        viewPager = (NotScrollViewPager) findViewById(R.id.viewpager);
        homeTab = (TextView) findViewById(R.id.img_home);
        firewallTab = (TextView) findViewById(R.id.img_firewall);
        wifiTab = (TextView) findViewById(R.id.img_wifilist);
        planTab = (TextView) findViewById(R.id.img_plan);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerMenu = (LinearLayout) findViewById(R.id.left_drawer);
        goldenAdLayout = (RelativeLayout) findViewById(R.id.goldenballs_ad);
        wifiSelector = (ImageView) findViewById(R.id.wifi_selecter);
        homeIcon = (ImageView) findViewById(R.id.iv_home);
        authorOpenView = findViewById(R.id.author_open);
        topButton = findViewById(R.id.top_button);
        dataPlanIcon = (ImageView) findViewById(R.id.iv_data_plan);
        homeRedPoint = findViewById(R.id.v_redpoint_home);
        firewallRedPoint = findViewById(R.id.v_redpoint_firewall);
        // The home red dot starts hidden; only an EventRedPointChange of type 1001 shows it.
        homeRedPoint.setVisibility(View.GONE);
        // 根据防火墙开关和红点逻辑控制防火墙tab红点的显示
        if (VpnManager.getInstance(this).isEnableNMVPN() && RedPointManager.getInstance(this).isShowFirewallTab()) {
            firewallRedPoint.setVisibility(View.VISIBLE);
        } else {
            firewallRedPoint.setVisibility(View.GONE);
        }
        // On API 21 and above the top action row gets a 26 dp top margin, keeping it below the
        // status bar that the translucent setting above lets content draw under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View top_btn_layout = findViewById(R.id.ll_top_action);
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) top_btn_layout.getLayoutParams();
            llp.topMargin = DensityUtil.dp2Px(26);
            top_btn_layout.setLayoutParams(llp);
        }
        firewallButton = findViewById(R.id.btn_firewall);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Sets the first Wi-Fi icon; the transitional states show the state being moved to, and
        // the unknown state leaves the layout's image.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                wifiSelector.setImageResource(R.drawable.wifi_off);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                wifiSelector.setImageResource(R.drawable.wifi_on);
                break;
            default:
                break;
        }

        // 0xFF stands for an absent extra; any value of 4 or more falls back to tab 0.
        int index = getIntent().getIntExtra("fragment_index", 0xFF);
        if (index >= 4) {
            index = 0;
        }
        setupViewPager(index);

        // Binds each view id to a handler by method name; the strings must match the public
        // View-taking methods below, so renaming one of those methods needs its string changed
        // here.
        viewFinder = new HttpClient(this);
        viewFinder.id(R.id.btn_home).clicked(this, "onHome");
        viewFinder.id(R.id.btn_firewall).clicked(this, "onFirewallAction");
        viewFinder.id(R.id.btn_wifilist).clicked(this, "onWifiConnectionAction");
        viewFinder.id(R.id.bt_plan).clicked(this, "onDataPlanAction");
        viewFinder.id(R.id.menu_settings).clicked(this, "onSettings");
        viewFinder.id(R.id.menu_about).clicked(this, "onAbout");
        viewFinder.id(R.id.menu_play).clicked(this, "onRate");
        viewFinder.id(R.id.rl_sideslip_menu).clicked(this, "openSideslip");
        viewFinder.id(R.id.menu_lion_family).clicked(this, "onLionFamily");
        viewFinder.id(R.id.real_time_protect).clicked(this, "realTimeProtect");
        // Paired with unregisterEvent in onDestroy; the onEventMainThread methods below receive
        // the events.
        registerEvent(true);
        // Needs the views found above and the pager already set up, since it reads firewallButton
        // and posts to viewPager.
        initData();

        SpeedTest.getSwitchFromServer(this, 0.0, 0.0);
        listener();
        StickyEvent.postRemoteAndLoal(new EventCloseNewsPages(), false);
        initVpnDatabase();
        // Posted after the fragments, handler and bindings exist, so listeners see a fully built
        // screen.
        EventBus.getDefault().post(new EventMainReady());

        FamilyNavigator.showSplash(getIntent(), this);

        needAuthor = AppUtils.needAuthor(this) && ServerConfig.enableFunctionRepair(this);
        if (needAuthor) {
            authorOpenView.setVisibility(View.VISIBLE);
        } else {
            authorOpenView.setVisibility(View.GONE);
        }

        loadAdsIfOnline();
        loadInterstitialAd();
        uploadStatisticsOncePerDay();
    }


    /**
     * Installs the ad load listener and the overlay icon click setup. Only homeIcon starts
     * clickable, matching the pager's first page; onPageSelected later moves clickability to the
     * icon of each selected page.
     */
    public void listener() {
        adListener = new AdListener2() {
            @Override
            public void onAdError(String srcEvent) {

            }

            @Override
            public void onAdLoaded() {
                // The AdManager listener is cleared after the first load, so the home ad is
                // initialised only once per listener. A home page without its views yet does it in
                // its own onResume.
                if (homeFragment.getView() != null) {
                    homeFragment.initLionAd();
                }
                AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).setListener(null);
            }
        };
        AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).setListener(adListener);

        authorOpenView.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        homeIcon.setClickable(true);
        wifiSelector.setOnClickListener(this);
        wifiSelector.setClickable(false);
        dataPlanIcon.setOnClickListener(this);
        dataPlanIcon.setClickable(false);
        AppFunctionGuideManager.getInstance(this).setOnAppFunctionGuideDialogListener(this);
    }

    /**
     * 监听数据
     */
    public void onEventMainThread(EventWifiStateChanged event) {
        if (event.isEnable()) {
            wifiSelector.setImageResource(R.drawable.wifi_on);
        } else {
            wifiSelector.setImageResource(R.drawable.wifi_off);
        }
    }


    /**
     * Handles red dot changes: type 1002 is the firewall tab and 1001 the home tab. A firewall dot
     * asked for while tab 1 is showing is not drawn; the stored flag is cleared instead because
     * the user is already on that tab. A home dot is likewise not drawn while tab 0 is current,
     * but its stored state is left alone.
     */
    public void onEventMainThread(EventRedPointChange event) {
        if (event != null) {
            if (event.pointType == 1002) {
                if (event.show) {
                    // 红点在防火墙tab上
                    if (currentTab == 1) {
                        RedPointManager.getInstance(this).setShowFirewallTab(false);
                    } else {
                        firewallRedPoint.setVisibility(View.VISIBLE);
                    }
                } else {
                    firewallRedPoint.setVisibility(View.GONE);
                }
            } else if (event.pointType == 1001) {
                // 红点在首页tab上
                if (event.show) {
                    if (currentTab != 0) {
                        homeRedPoint.setVisibility(View.VISIBLE);
                    }
                } else {
                    homeRedPoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 监听数据
     */
    public void onEventMainThread(EventFinishActivity event) {
        finish();
    }

    /**
     * 监听数据
     */
    public void onEventMainThread(EventNoAd noAd) {
        // Keeps isVip in step with the ad-free state; initData calls this directly to seed the
        // flag, and reportUserActive posts EventNoAd(true) after a confirmed purchase.
        if (noAd.noAd) {
            isVip = true;
        } else {
            isVip = false;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // configure Flurry
        FlurryAgent.setLogEnabled(false);

        // set debug level
        FlurryAgent.setLogLevel(Log.VERBOSE);

        // enable event logging
        FlurryAgent.setLogEvents(true);
    }

    @Override
    protected void onResume() {
        checkSplashEntry();
        super.onResume();
        // Applies a tab requested by the launch intent; the extra is removed there, so later
        // resumes do not jump again.
        handleFragmentIntent(getIntent());

        isVip = VipUtils.getIsVip(this);

        // Records a page-view action for the tab in view, codes 8 to 11 for tabs 0 to 3, the same
        // codes onPageSelected records.
        switch (currentTab) {
            case 0:
                NewUserRecorder.pendAction(app3, 8);
                break;
            case 1:
                NewUserRecorder.pendAction(app3, 9);
                break;
            case 2:
                NewUserRecorder.pendAction(app3, 10);
                break;
            case 3:
                NewUserRecorder.pendAction(app3, 11);
                break;
            default:
                break;
        }

        // VIP users skip the order check; for others it confirms any pending purchase or restore.
        if (!isVip)
            reportUserActive();
        // The overlay shake runs only on tabs 0, 1 and 3.
        if (currentTab == 0 || currentTab == 1 || currentTab == 3)
            goldenAdLayout.startAnimation(rotateAnim);

        FlurryAgent.logEvent("显示主窗体");

        requestGuideDialog();
        // Evaluated again on every resume, so the repair entry shows the current result each time
        // the screen returns.
        needAuthor = AppUtils.needAuthor(this) && ServerConfig.enableFunctionRepair(this);
        if (needAuthor) {
            authorOpenView.setVisibility(View.VISIBLE);
        } else {
            authorOpenView.setVisibility(View.GONE);
        }
        StickyEvent.postRemote(new EventNextTimeForceRefreshList(), false);
    }

    /**
     * Sends notification and new-user statistics at most once per GMT+8 day of the year. The new
     * day is stored before the upload thread starts, so a second call the same day skips even if
     * the upload fails; for example stored 45 and today 46 writes 46 and uploads, and a later call
     * on day 46 does nothing.
     */
    private void uploadStatisticsOncePerDay() {
        SharedPreferences sharedPreferences = app3.getGlobalSettingPreference();
        int currentDay = AppRunningUtils.getTodayDayInYearGMT8();
        int lastDay = sharedPreferences.getInt("repost_day", 0);
        if (lastDay != currentDay) {
            sharedPreferences.edit().putInt("repost_day", currentDay).apply();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationStatistics.postNewUserActionCation(MainActivity.this);
                    NotificationStatistics.uploadNotifyCation(MainActivity.this);
                }
            }).start();
        }
    }

    /**
     * Confirms a purchase with the server. With no stored order id (empty or the text null) it
     * restores only when the Play purchase flag is set; with a stored id it checks that order and,
     * on any successful reply, clears the stored id, product and token. A status of 1 posts
     * EventNoAd(true). Every path resets isCheckingVip, so the next onResume can check again.
     */
    private void reportUserActive() {
        if (!isCheckingVip) {
            isCheckingVip = true;
            String orderId = VipManager.getOrderId(app3);
            if (orderId.equals("") || orderId.equals("null")) {
                if (VipManager.isBuyingFromGP(app3)) {
                    VipManager.newInstance().restore(MainActivity.this, billingClient, new OrderServer.OrderCallback() {
                        @Override
                        public void onSuccess(VipStatus status) {
                            isCheckingVip = false;
                            VipManager.setIsBuyingFromGP(app3, false);
                            if (status.getStatus() == 1) {
                                StickyEvent.postRemoteAndLoal(new EventNoAd(true),false);
                            }
                        }

                        @Override
                        public void onFailed() {
                            isCheckingVip = false;
                        }
                    });
                } else {
                    isCheckingVip = false;
                }
            } else {
                // Final so the callback can log which plan was bought.
                final String productId = VipManager.getOrderProductId(app3);
                String purchaseToken = VipManager.getOrderToken(app3);
                VipManager.newInstance().checkVipInfo(MainActivity.this, orderId, productId, purchaseToken,
                        new VipManager.VipCallback() {
                            @Override
                            public void onSuccess(VipStatus status) {
                                isCheckingVip = false;

                                // Cleared whatever the status is, so the same order is not checked
                                // again on later resumes.
                                VipManager.setOrderId(app3, "");
                                VipManager.setOrderProductId(app3, "");
                                VipManager.setOrderToken(app3, "");

                                if (status.getStatus() == 1) {
                                    StickyEvent.postRemoteAndLoal(new EventNoAd(true),false);
                                    switch (productId) {
                                        case "premium_month":
                                            FlurryAgent.logEvent("vip购买页-购买月套餐成功");
                                            break;
                                        case "premium_quarter":
                                            FlurryAgent.logEvent("vip购买页-购买季套餐成功");
                                            break;
                                        case "premium_year":
                                            FlurryAgent.logEvent("vip购买页-购买年套餐成功");
                                            break;
                                        case "premium_monty_tryout":
                                            FlurryAgent.logEvent("vip试用-购买试用成功");
                                            // Marks the free trial as used, both locally and as
                                            // known from the server.
                                            ServerConfig.setIsgetUsedFreetrailFromServer(ApplicationEx.getInstance(), true);
                                            ServerConfig.setIsUsedFreetrail(ApplicationEx.getInstance(), true);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }

                            @Override
                            public void onFailed() {
                                isCheckingVip = false;
                            }
                        });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a relaunch of the running activity. getIntent still returns the earlier intent
        // here, so onResume's handleFragmentIntent(getIntent()) does not see this one, and the tab
        // jump must happen in this method.
        super.onNewIntent(intent);
        StickyEvent.postRemoteAndLoal(new EventCloseNewsPages(),false);
        checkVpnServiceState();
        handleFragmentIntent(intent);
    }

    /**
     * Jumps to the logical tab in fragment_index when it is 0 to 3, converting it to a pager
     * position, then logs whether the jump came from the toolbar or a result page. The extra is
     * removed so the same intent cannot move the pager again; an absent (0xFF) or out-of-range
     * value changes nothing.
     */
    private void handleFragmentIntent(Intent intent) {
        int index = intent.getIntExtra("fragment_index", 0xFF);
        if (index < 4 && index >= 0) {
            intent.removeExtra("fragment_index");
            viewPager.setCurrentItem(toPagerIndex(index), false);
            if (isEnterToolsbar(intent)) {
                if (index == 0) {
                    FlurryAgent.logEvent("首页--工具栏");
                } else if (index == 3) {
                    FlurryAgent.logEvent("套餐--工具栏");
                } else if (index == 2) {
                    FlurryAgent.logEvent("WIFI列表--工具栏");
                } else if (index == 1) {
                    FlurryAgent.logEvent("防火墙--工具栏");
                }
            } else if (isEnterSaveResult(intent)) {
                if (index == 1)
                    FlurryAgent.logEvent("防火墙--结果页引导");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always closes the drawer.
        closeSlideslip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewFinder.clear();
        adListener = null;
        if (handler != null) {
            // Quits the background guide thread's looper; messages still queued there are dropped.
            handler.getLooper().quit();
        }
        unregisterEvent();
        // Unbinds only when both the bound flag and the billing client are set.
        if (bound && billingClient != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * An open drawer is closed and consumes the press. Otherwise a press within delayMs of the
     * last hinted press starts the exit, else the time is recorded and the quit hint shown. For
     * example presses at 10000 and 11500 ms exit (1500 < 2000), while presses at 10000 and 12500
     * ms show the hint twice.
     */
    @Override
    public void onBackPressed() {
        if (canExit) {
            Date date = new Date();
            long newBackPressTime = date.getTime();

            if (!closeSlideslip()) {
                if (newBackPressTime - lastBackPressTime < delayMs) {
                    FlurryAgent.logEvent("ExitApplication");
                    // Blocks further presses while exiting. If an interstitial shows, onAdClose
                    // calls exitApp; otherwise the exit dialog reports a type, only -2 exits, and
                    // every type re-enables back presses.
                    canExit = false;
                    if (!interstitialAd.tryShow())
                        AppFunctionGuideManager.getInstance(this).showAppFunctionDialog(this, 1, new AppFunctionGuideManager.ReturnTypeCallback() {
                                    @Override
                                    public void returnType(int type) {
                                        canExit = true;
                                        if (type == -2) {
                                            NewUserRecorder.pendAction(app3, 100);
                                            exitApp();
                                        }
                                    }
                                }
                                , interstitialAd);
                } else {
                    lastBackPressTime = newBackPressTime;

                    // No toast is shown once the activity is finishing.
                    if (!isFinishing())
                        Toast.makeText(this, getResources().getString(R.string.quithint), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Tab handlers color the chosen label and move the pager; the Wi-Fi and plan pages go through
     * toPagerIndex because their positions drop by one without the firewall page.
     */
    public void onWifiConnectionAction(View view) {
        fbLog("home_tab_wifi_click");
        homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        wifiTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        firewallTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        planTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        viewPager.setCurrentItem(toPagerIndex(2), false);
    }

    public void onDataPlanAction(View view) {
        fbLog("home_tab_dataplan_click");
        homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        firewallTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        wifiTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        planTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        viewPager.setCurrentItem(toPagerIndex(3), false);
    }

    public void onHome(View view) {
        FlurryAgent.logEvent("首页点击");
        homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        homeRedPoint.setVisibility(View.GONE);
        firewallTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        wifiTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        planTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        // Home is position 0 with or without the firewall page, so no conversion is needed.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 防火墙点击
     *
     * @param view
     */
    public void onFirewallAction(View view) {
        FlurryAgent.logEvent("防火墙点击");
        fbLog("home_tab_firewall_click");
        homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        firewallTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        wifiTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        planTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        // Raw position 1 is the firewall page only when that page exists; initData hides the
        // firewall button when it does not.
        viewPager.setCurrentItem(1, false);
    }

    /**
     * 实时保护点击
     *
     * @param view
     */
    public void realTimeProtect(View view) {
        SettingsManager setting = SettingsManager.getSettingInstance(MainActivity.this);

        // Opens the Wi-Fi scan when real-time protection is already on, otherwise the screen that
        // turns it on.
        if (setting.getRealTimeProtect(false)) {
            FamilyNavigator.toOpenWifiScanActivity(MainActivity.this, false);
        } else {
            FamilyNavigator.toOpenRealTimeProtectActivity(MainActivity.this);
        }
    }

    /**
     * 设置点击
     *
     * @param view
     */

    public void onSettings(View view) {
        FlurryAgent.logEvent("设置点击");
        FamilyNavigator.toSetting(this, false);
    }

    /**
     * 关于点击
     *
     * @param view
     */
    public void onAbout(View view) {
        FlurryAgent.logEvent("关于点击");
        FamilyNavigator.toAbout(this);
    }

    /**
     * 评分点击
     *
     * @param view
     */
    public void onRate(View view) {
        FlurryAgent.logEvent("评分点击");
        // Tries the Play Store app's browser activity first; any failure falls back to a plain
        // view intent for the same Play link. If no app can open that either, it returns before
        // the rate dialog flag is cleared, leaving the flag as it was.
        try {
            String me = getApplicationContext().getPackageName();
            Uri uri = GooglePlayLinks.getGooglePlay(me);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            startActivity(intent);
            System.gc();
        } catch (Exception e) {
            String me = getApplicationContext().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, GooglePlayLinks.getGooglePlay(me)));
            } catch (ActivityNotFoundException e2) {
                return;
            }
        }
        RatePreferences.setAgreeShowDialog(this, false);
    }

    /**
     * LionFamily点击
     *
     * @param view
     */
    public void onLionFamily(View view) {
        FlurryAgent.logEvent("LionFamily点击");
        // The Lion Family click flag is written only the first time.
        if (!AppUtils.isClickLionFamily(this)) {
            AppUtils.setLastLionFamilyClick(this, true);
        }
        FamilyNavigator.toLionFamilyActivity(this);
    }

    /**
     * 打开侧滑菜单
     *
     * @param view
     */
    public void openSideslip(View view) {
        // The drawer-open action is recorded only when the drawer was closed.
        if (!drawerLayout.isDrawerOpen(drawerMenu)) {
            NewUserRecorder.pendAction(app3, 76);

            drawerLayout.openDrawer(drawerMenu);
        }
    }


    /**
     * Closes the drawer if it is open and reports whether it was, so onBackPressed can treat
     * closing it as the whole press.
     */
    public boolean closeSlideslip() {
        boolean flag = drawerLayout.isDrawerOpen(drawerMenu);
        if (flag)
            drawerLayout.closeDrawer(drawerMenu);
        return flag;
    }

    /**
     * Builds the fragments in pager order: home, firewall when the VPN is supported, Wi-Fi list,
     * data plan. Each page's overlay icon is keyed by its position, so with the firewall page the
     * positions are 0 to 3, and without it the Wi-Fi list is 1 and the plan is 2.
     */
    private void setupViewPager(int index) {
        fragments = new ArrayList<>();

        homeFragment = new HomeFragment();
        fragments.add(homeFragment);
        fragmentViewMap.put(fragments.size() - 1, homeIcon);
        homeIcon.setVisibility(View.VISIBLE);

        if (isVpnSupported()) {
            firewallFragment = new FirewallFragment();
            fragments.add(firewallFragment);
            // The firewall page reuses dataPlanIcon, so moving between the firewall and plan pages
            // never fades that icon out.
            fragmentViewMap.put(fragments.size() - 1, dataPlanIcon);
            dataPlanIcon.setVisibility(View.VISIBLE);
        }


        wifiListFragment = new WifiConnectFragment();
        fragments.add(wifiListFragment);
        fragmentViewMap.put(fragments.size() - 1, wifiSelector);
        wifiSelector.setVisibility(View.VISIBLE);

        planFragment = new DataPlanFragment();
        fragments.add(planFragment);
        fragmentViewMap.put(fragments.size() - 1, dataPlanIcon);
        dataPlanIcon.setVisibility(View.VISIBLE);

        pagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), fragments, this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firewallFragment != null) {
                    firewallFragment.setAlphaViewPage(position, positionOffset);
                }

                if (positionOffset < 0.5) {
                    View fromView = fragmentViewMap.get(position);
                    View toView = fragmentViewMap.get(position + 1);
                    if (fromView != toView) {
                        if (fromView != null) fromView.setAlpha(1 - positionOffset * 2);
                        if (toView != null) toView.setAlpha(0);
                    }
                } else {
                    View fromView = fragmentViewMap.get(position);
                    View toView = fragmentViewMap.get(position + 1);
                    if (fromView != toView) {
                        if (fromView != null) fromView.setAlpha(0);
                        if (toView != null) toView.setAlpha(positionOffset * 2 - 1);
                    }
                }
            }

            @Override
            public void onPageSelected(int index) {
                // index is a pager position, converted to a logical tab before anything below
                // reads currentTab.
                currentTab = fromPagerIndex(index);
                // Shows and enables only the selected page's icon. An icon shared with the
                // selected page is skipped under its other key, so it cannot be hidden again after
                // being shown for the current page.
                for (Integer currentIndex : fragmentViewMap.keySet()) {
                    View view = fragmentViewMap.get(currentIndex);
                    if (currentIndex == index) {
                        view.setAlpha(1);
                        view.setClickable(true);
                    } else if (view != fragmentViewMap.get(index)) {
                        view.setAlpha(0);
                        view.setClickable(false);
                    }
                }
                switch (currentTab) {
                    case 0:
                        if (homeFragment != null) {
                            NewUserRecorder.pendAction(app3, 8);
                            homeFragment.updateAD();
                            FlurryAgent.logEvent("首页--显示");
                        }
                        break;
                    case 1:
                        if (firewallFragment != null) {
                            NewUserRecorder.pendAction(app3, 9);
                            FlurryAgent.logEvent("防火墙--显示");
                            // Opening the firewall tab clears its red dot and the stored flag for
                            // it.
                            firewallRedPoint.setVisibility(View.GONE);
                            RedPointManager.getInstance(MainActivity.this).setShowFirewallTab(false);
                        }
                        break;
                    case 2:
                        if (wifiListFragment != null) {
                            NewUserRecorder.pendAction(app3, 10);
                            FlurryAgent.logEvent("WIFI链接--显示");
                        }
                        break;
                    case 3:
                        if (planFragment != null) {
                            NewUserRecorder.pendAction(app3, 11);
                            FlurryAgent.logEvent("流量套餐--显示");
                        }
                        break;
                    default:
                        break;
                }

                // Both the tab labels and the text views under them take the active color only for
                // the current tab.
                homeTab.setTextColor(getResources().getColor(currentTab == 0 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                firewallTab.setTextColor(getResources().getColor(currentTab == 1 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                wifiTab.setTextColor(getResources().getColor(currentTab == 2 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                planTab.setTextColor(getResources().getColor(currentTab == 3 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView) findViewById(R.id.txt_home))
                        .setTextColor(getResources().getColor(currentTab == 0 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView) findViewById(R.id.txt_firewall))
                        .setTextColor(getResources().getColor(currentTab == 1 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView) findViewById(R.id.txt_wifilist))
                        .setTextColor(getResources().getColor(currentTab == 2 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView) findViewById(R.id.txt_plan))
                        .setTextColor(getResources().getColor(currentTab == 3 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
            }

        });

        // currentTab still holds its default 0 here, so the pager starts on the home page; a tab
        // asked for by the intent is applied later by handleFragmentIntent in onResume.
        viewPager.setCurrentItem(currentTab, false);
        // A limit of 4 covers every page, so no fragment's view is destroyed as the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(4);

    }

    /**
     * Hides the firewall button when there is no firewall page, sets up the overlay shake, creates
     * the shortcut once, hides the rate entry for languages where it is off and seeds isVip. The
     * screen-on extra is read once into the guide manager and then removed, so a later read of the
     * same intent finds it absent.
     */
    public void initData() {
        if (isVpnSupported())
            firewallButton.setVisibility(View.VISIBLE);
        else
            firewallButton.setVisibility(View.GONE);
        // Swings between 5 and -5 degrees around the bottom centre of the view; 60 ms per swing
        // with 6 reverse repeats makes 7 swings, about 420 ms in all.
        rotateAnim = new RotateAnimation(5.0f, -5.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        rotateAnim.setRepeatCount(6);
        rotateAnim.setDuration(60);
        rotateAnim.setRepeatMode(Animation.REVERSE);

        createShortcutOnce();
        // Queued on the pager, so the second guide request runs on the main thread after onCreate
        // has returned and the pager is attached.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                requestSecondGuideDialog();
            }
        });

        if (!RatePreferences.isShowRateByLang(this)) {
            findViewById(R.id.menu_play).setVisibility(View.GONE);
        }

        onEventMainThread(new EventNoAd(VipUtils.getIsVip(this)));
        AppFunctionGuideManager.getInstance(this).setIgnore(isEnterScreenOnFunction());
        getIntent().removeExtra("enter_screen_on_function");
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results for request codes 0 and 4436 to the data plan fragment; any other code is
        // dropped.
        switch (requestCode) {
            case 0:
            case 4436:
                if (planFragment != null) {
                    planFragment.onActivityResult(requestCode, resultCode, data);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
            case R.id.iv_data_plan:
                // Both overlay icons open the same ad screen; a click within 1000 ms of the last
                // accepted one is dropped, e.g. clicks at 5000 and 5600 ms open it once.
                long clickTime = System.currentTimeMillis();
                if ((clickTime - lastGoldenClickTime) > 1000) {
                    FlurryAgent.logEvent("金蛋点击");
                    fbLog("golden_ball_click");

                    lastGoldenClickTime = clickTime;
                    FamilyNavigator.toGoldenballAd(this);
                }
                break;
            case R.id.wifi_selecter:
                // A click toggles Wi-Fi only from the stable enabled or disabled states; while
                // Wi-Fi is switching, the icon just shows the target state. Each toggle posts a
                // FlagEvent carrying the new state.
                if (null != wifiManager) {
                    switch (wifiManager.getWifiState()) {
                        case WifiManager.WIFI_STATE_DISABLING:

                            wifiSelector.setImageResource(R.drawable.wifi_off);
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            wifiManager.setWifiEnabled(true);
                            EventBus.getDefault().post(new FlagEvent(true));
                            wifiSelector.setImageResource(R.drawable.wifi_on);
                            FlurryAgent.logEvent("主页--WiFi开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:

                            wifiSelector.setImageResource(R.drawable.wifi_on);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            wifiManager.setWifiEnabled(false);
                            EventBus.getDefault().post(new FlagEvent(false));
                            wifiSelector.setImageResource(R.drawable.wifi_off);
                            FlurryAgent.logEvent("主页--WiFi关");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:

                            wifiSelector.setImageResource(R.drawable.wifi_on);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.close_item:
                // Converted because the plan page sits at position 2 when there is no firewall
                // page.
                viewPager.setCurrentItem(toPagerIndex(3), false);
                break;
            case R.id.author_open:
                FamilyNavigator.toAuthorRepairActivity(this);
                break;
            default:
                break;
        }

    }

    /**
     * Converts a logical tab to a pager position. Without the firewall page, tabs above 1 shift
     * down by one: tab 3 gives 2 and tab 2 gives 1; tab 1 also gives 1, the Wi-Fi page, since no
     * firewall page exists.
     */
    private int toPagerIndex(int fragmentIndex) {
        if (isVpnSupported()) {
            return fragmentIndex;
        } else {
            return fragmentIndex > 1 ? fragmentIndex - 1 : fragmentIndex;
        }
    }

    /**
     * Inverse of toPagerIndex for pages that exist: without the firewall page, position 1 becomes
     * tab 2 and position 2 becomes tab 3, so tab 1 never results.
     */
    private int fromPagerIndex(int index) {
        if (isVpnSupported()) {
            return index;
        } else {
            return index > 0 ? index + 1 : index;
        }
    }

    /**
     * Asks VpnManager on every call, while the pager layout is fixed once in setupViewPager; both
     * conversions rely on the answer staying the same for the life of the activity.
     */
    private boolean isVpnSupported() {
        return VpnManager.getInstance(this).isSupportNMVPN();
    }

    /**
     * Because super is not called, the framework saves no view or fragment state, and a recreated
     * activity builds fresh fragments in setupViewPager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

    /**
     * Fills the VPN database on a worker thread when it holds no rows; skipped entirely without
     * VPN support.
     */
    private void initVpnDatabase() {
        if (isVpnSupported()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VpnManager manager = VpnManager.getInstance(MainActivity.this);
                    if (manager.dataCount() == 0)
                        manager.initDB();
                }
            }).start();
        }
    }

    /**
     * The flag is committed before the shortcut is created, so creation is tried at most once
     * while the preference stays set, even if it fails.
     */
    private void createShortcutOnce() {
        ApplicationEx app = ApplicationEx.getInstance();
        if (!app.getGlobalSettingPreference().getBoolean("create_clean_short_cut", false)) {
            app.getGlobalSettingPreference().edit().putBoolean("create_clean_short_cut", true).commit();
            WifiBoostShortcut.createWifiBoostShortcut(MainActivity.this);
        }
    }

    public void checkVpnServiceState() {
        // intentionally empty
    }

    /**
     * Message 2 shows the type 0 guide dialog on the handler thread; it is sent on every resume,
     * and whether a dialog appears is left to showAppFunctionDialog.
     */
    private void requestGuideDialog() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Message 3 shows the type 2 guide dialog; requested once, from initData.
     */
    private void requestSecondGuideDialog() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Starts a named handler thread and a Handler on its looper that sends each message to the
     * thread's handleMessage. Message 0 starts the VPN service on mobile data when the VPN is
     * supported and enabled and no other VPN is active; 1 creates the boost shortcut if missing; 2
     * and 3 show guide dialogs. The thread is started before its looper is read.
     */
    private void initHandler() {
        TimestampHandlerThread thread = new TimestampHandlerThread("HomeHandler") {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Context context = MainActivity.this;
                        VpnManager manager = VpnManager.getInstance(context);
                        boolean isMobileConnect = NetworkUtils.isMobile(MainActivity.this);
                        if (manager.isSupportNMVPN() && isMobileConnect && manager.isEnableNMVPN()
                                && !NetworkUtils.isVpnUsed()) {
                            VpnService.prepare(MainActivity.this);
                            manager.startVpnService(MainActivity.this, isMobileConnect);
                        }
                        break;
                    case 1:
                        if (!WifiBoostShortcut.isExitWifiBoostShortcut(MainActivity.this)) {
                            WifiBoostShortcut.createWifiBoostShortcut(MainActivity.this);
                        }
                        break;
                    case 2:

                        AppFunctionGuideManager.getInstance(MainActivity.this).showAppFunctionDialog(MainActivity.this, 0,
                                new AppFunctionGuideManager.ReturnTypeCallback() {
                                    @Override
                                    public void returnType(int type) {

                                    }
                                }, interstitialAd);


                        break;
                    case 3:

                        AppFunctionGuideManager.getInstance(MainActivity.this).showAppFunctionDialog(MainActivity.this, 2,
                                new AppFunctionGuideManager.ReturnTypeCallback() {
                                    @Override
                                    public void returnType(int type) {

                                    }
                                }, interstitialAd);

                        break;
                }
                // After each case, and for any other code, the thread's own handleMessage also
                // runs and supplies the return value.
                return super.handleMessage(msg);
            }
        };
        thread.start();
        handler = new Handler(thread.getLooper(), thread);
    }

    @Override
    public void quittApp() {
        if (!interstitialAd.tryShow()) {
            exitApp();
        }
    }

    /**
     * Finishes the screen, tries to upload the new-user record, resets the guide mode and posts
     * that the app has left the foreground. Only when tryUploadRecord returns false is the process
     * ended 200 ms later; otherwise the process keeps running.
     */
    private void exitApp() {

        finish();
        boolean uploadRecord = NewUserRecorder.tryUploadRecord(app3, "quitApp");

        AppFunctionGuideManager.getInstance(this).resetGuideWayAndIgnoreFunctionMode();
        StickyEvent.postRemote(new EventForeground(false),false);
        if (!uploadRecord)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 200);


    }


    public void onEventMainThread(EventOnHomeClick event) {
        // Any open guide dialog is dismissed when an EventOnHomeClick arrives.
        AppAlertDialog dialog = AppFunctionGuideManager.getInstance(this).getmDialog();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void getAuthority(Context mContext, int requestCode, int resultCode) {
        super.getAuthority(mContext, requestCode, resultCode);
    }


    private void loadAdsIfOnline() {
        // Ad data loads only when a network is available; the listener installed by listener()
        // then fills the home ad on the first load.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AdManager.getInstance(getApplicationContext()).initAdData(false);
        }
    }

    private void loadInterstitialAd() {
        // Loads the main-page interstitial 2 s later on the main thread, only when the server
        // config enables it.
        if (ServerConfig.enableAdvanceResultInterAds(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdSelector.getInstance(MainActivity.this).loadOnMainPageCreate(MainActivity.this);
                }
            }, 2000);
        }
    }

    @Override
    public void onAdClose() {
        exitApp();
    }

    /**
     * Set when a splash entry already meets the Wi-Fi safe scan guide condition, which suppresses
     * the popup home ad; cleared at the end of every check.
     */
    private boolean homeAdsShown = false;

    // 从闪屏页进入首页，或者应用全部在后台时，检查是否弹出首页广告
    private void checkSplashEntry() {
        // Runs for a splash launch or when all activities were in the background. The splash flag
        // is cleared in the intent, so later resumes with the same intent count as plain returns.
        // A splash entry records the start and may suppress the popup; otherwise HomeAdsActivity
        // opens when HomeAdManager allows it, and each checked entry is recorded as entering home.
        boolean isSplash = getIntent().getBooleanExtra("is_from_splash", false);
        if (isSplash || ActivityStateTracker.isAllBackground()) {
            getIntent().putExtra("is_from_splash", false);
            if (isSplash) {
                HomeAdManager.recordStartHomeSus(app3);
                homeAdsShown = AppFunctionGuideManager.getInstance(this).isMeetWifiSafeScanSecondShowReady(this);
            }
            if (!homeAdsShown && HomeAdManager.isEnablePopupHomeAds(this, app3, isSplash)) {
                Intent intent = new Intent(this, HomeAdsActivity.class);
                startActivity(intent);
                hideHomeAdIfMutex();
                HomeAdManager.recordStartHomeSus(app3);
            }
            homeAdsShown = false;
            HomeAdManager.recordEnterHome(app3);
        }
    }

    private void hideHomeAdIfMutex() {
        // 弹出的首页广告与首页广告互斥时，隐藏首页广告
        if (homeFragment != null && ServerConfig.isHomesusMutexHome(this)) {
            homeFragment.hideHomeAd();
        }
    }

     public void onEventMainThread(EventHomeAdShow event) {
         if (homeFragment != null) {
             homeFragment.showHomeAd();
         }
     }
}
