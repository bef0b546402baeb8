/*
 * Drives an Android home screen. On the first view creation it inflates and caches one root view,
 * binds click handlers, starts the native, banner and interstitial ad loaders, and registers for
 * sticky EventBus events. Network, Wi-Fi, device-scan, red-dot, CPU and flight-mode events update
 * the top title pager and the info rows. Boost data arrives through the BoostCallback and is
 * routed through a main-thread Handler (message 2), which redraws the pager. onResume and onPause
 * work as a pair: they start and stop the pager's wave animation and signal timer, report stay
 * time, and mark pending ad shows as begun and succeeded.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BaseActivity;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventFlightmodeChanged;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventRedPointChange;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;
import com.fentedex.netmaster.view.HomePageScrollView;
import com.fentedex.netmaster.view.HomeTitleViewPager;
import com.fentedex.netmaster.view.RedTipFontIconView;
import com.fentedex.netmaster.view.SizeChangeLinearLayout;
import com.fentedex.netmaster.view.ViewPagerPoint;

import java.util.List;

/**
 * Acts as a BoostCallback. getBoostData(this) is requested on resume and whenever the page becomes
 * visible to the user, and onDestroy unregisters the callback.
 */
public class HomeFragment extends Fragment implements BoostDataManager.BoostCallback {

    /**
     * Top native ad slot, hosted in ad_layout; set up once in onCreateView.
     */
    private NativeAdManager nativeAd;
    /**
     * Bottom native ad slot, created only when newUser is true; otherwise it stays null, which is
     * why every use checks for null.
     */
    private NativeAdManager bottomNativeAd;
    private ApplicationEx app = null;
    private HomeTitleViewPager titleViewPager;
    private ViewPagerPoint pagerPoint;
    /**
     * Wraps rootView; used to bind click handlers and cleared in onDestroy.
     */
    private HttpClient viewHelper = null;
    /**
     * Set from the active network in initData and onResume, and from connection events; read by
     * handler message 2, the device-scan handler and the flight-mode handler.
     */
    private int networkType = 0;
    /**
     * Last percent from onUpdate; a value of zero or less hides the pager dots and passes 0 to the
     * pager.
     */
    private int boostPercent;
    private WifiManager wifiManager;
    private boolean wifiEnabled = false;
    private int deviceCount = 0;
    /**
     * Stops the rating dialog from being requested again while it is up; the dialog's dismiss
     * listener resets it.
     */
    private boolean ratingShown = false;
    /**
     * True between onResume and onPause. setUserVisibleHint acts only while it is true, and the
     * interstitial is shown only while it is true.
     */
    boolean visible = false;
    private RatingDialog ratingDialog;

    private RedTipFontIconView networkBoostIcon, networkProtectIcon;
    private TextView optimizeText, wifiDeviceText, processInfoText, wifiCheckedText;

    /**
     * Kept across onCreateView calls, so inflation, listeners, ads and EventBus registration
     * happen once per fragment instance.
     */
    View rootView;
    float density;
    private boolean newUser = false;

    private HomePageScrollView scrollView;

    private boolean adLoaded;

    /**
     * When non-null, resume reports an ad show begun and pause reports the show succeeded, both
     * under "HOME_PAGE".
     */
    private AdItem pendingAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for NewUserRecorder calls and for the global settings preference written on
        // connection changes.
        app = (ApplicationEx) getActivity().getApplication();

        // An install time later than this fixed millisecond threshold marks the user as new; only
        // new users get the bottom native ad slot.
        if (DateUtils.getInStallTime() > 1500993000000L) {
            newUser = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // The view tree is built only on the first call; later calls return the cached tree
        // unchanged.
        if (rootView == null) {
            // Inflated with a null parent, so layout params declared on the XML root are not
            // applied.
            rootView = inflater.inflate(R.layout.fragment_home, null);
            // On API 21 and above, content is pushed down by 26dp of top padding.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                rootView.setPadding(0, DensityUtil.dp2Px(26), 0, 0);
            }
            viewHelper = new HttpClient(rootView);
            // initView must run first: initData uses scrollView and titleViewPager, and both ad
            // setups look up their host views inside rootView.
            initView();
            initData();
            initNativeAd();
            if (newUser) {
                initBottomNativeAd();
            }
            loadInterstitialAd();

            // Each string names a public method on this fragment that takes a View; keep these
            // strings in step if a handler is renamed.
            viewHelper.id(R.id.speed_booster).clicked(this, "onSpeedBoost");
            // The yellow card button shares the boost handler, but that handler only navigates for
            // the speed_booster id.
            viewHelper.id(R.id.yellow_card_button).clicked(this, "onSpeedBoost");
            viewHelper.id(R.id.rl_sideslip_menu).clicked(this, "onMenu");
            viewHelper.id(R.id.personal_hotspot).clicked(this, "onPersonalHotspot");
            viewHelper.id(R.id.anti_rub_network).clicked(this, "onAntiRubNetwork");
            viewHelper.id(R.id.data_usage_report).clicked(this, "onDataUsageReport");
            viewHelper.id(R.id.network_speed).clicked(this, "onNetworkSpeed");
            viewHelper.id(R.id.process_info_layout).clicked(this, "onProcessInfo");


            // registerSticky also delivers the latest sticky event of each subscribed type at
            // once; the isRegistered check avoids registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this);
            }
        }
        return rootView;
    }

    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only when this page is visible to the user: it restarts the stay timer,
        // re-reads the network type and asks for boost data, which comes back in onUpdate.
        if (userVisible){
            statStartTime = System.currentTimeMillis();
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            networkType = WifiHelper.getType(activeNetwork);

            BoostDataManager.getInstance().getBoostData(this);
        }

        visible = true;

        // Reads the CPU ratio synchronously on each resume; later EventRefreshToolsBarData events
        // overwrite this text.
        processInfoText.setText(Html.fromHtml(getString(R.string.process_info_detail, SystemStatsMonitor.readCpuAverageRatio(false))));


        updateAD();

        titleViewPager.setWaveViewState(true);
        resumed = true;
        // needsTimer is set to true only after onPause or onDestroy has destroyed the timer, so
        // the Wi-Fi signal timer is recreated here only when it was torn down.
        if (needsTimer) {
            titleViewPager.createWifiSignalTimer();
            needsTimer = false;
        }
        // The rating prompt is considered only when the user has agreed to it and it has been
        // shown at most twice; counts of 0, 1 or 2 pass, and 3 blocks it.
        if (RatePreferences.getIsAgreeShowDialog(getActivity())
                && RatePreferences.getTotalRateShowTimes(getActivity()) <= 2) {
            int cleanPoint = RatePreferences.getCleanTimes(getActivity().getApplicationContext());
            int cleanTimes = RatePreferences.getTodayBoostTimes(getActivity().getApplicationContext());
            long lastCleanTime = RatePreferences.getLastBoostTime(getActivity().getApplicationContext());
            // compare calendar days since the epoch
            long current = System.currentTimeMillis() / 86400000;
            long last = lastCleanTime / 86400000;
            // If the last boost was on an earlier UTC day, today's boost count is reset. For
            // example, last = 19000 and current = 19001 gives zero, so the dialog waits for a
            // boost today.
            if (current > last) {
                RatePreferences.setTodayBoostTimes(getActivity().getApplicationContext(), 0);
                cleanTimes = 0;
            }

            // All four conditions are needed: at least 10 cleans in total, the isOverData check,
            // at least one boost today, and no dialog already requested.
            if (cleanPoint >= 10 && RatePreferences.isOverData(getActivity()) && cleanTimes >= 1 && !ratingShown) {
                ratingShown = true;
                showRatingDialog();
            }
        }

        // The banner in pc_ad_layout is rebuilt on every resume, so it follows the current network
        // availability.
        initLionAd();
        if (pendingAd != null) {
            AdManager h = AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
            h.onAdShowBegin("HOME_PAGE", pendingAd.id);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued redraw messages before the views are torn down.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches this fragment from the boost manager, so no onUpdate reaches a destroyed
        // fragment.
        BoostDataManager.getInstance().unregisterCallback(this);

        super.onDestroy();
        if (viewHelper != null) {
            viewHelper.clear();
        }
        titleViewPager.destroyTimer();
        // Set so that a later onResume on this instance recreates the timer.
        needsTimer = true;
        if (nativeAd != null) {
            nativeAd.finitAd();
        }
        if (bottomNativeAd != null) {
            bottomNativeAd.finitAd();
        }
    }

    @Override
    public void onPause() {
        // Stops the wave animation and the signal timer before pausing; onResume restarts them via
        // needsTimer.
        titleViewPager.setWaveViewState(false);
        titleViewPager.destroyTimer();
        needsTimer = true;

        super.onPause();
        // Stay time is reported only if the page was visible to the user; setUserVisibleHint
        // covers hide events that happen while resumed.
        if (userVisible){
            reportStayTime();
        }

        visible = false;

        // An ad show is counted as a success only if the host activity is still alive and not
        // finishing.
        if (pendingAd != null && getActivity() != null && !getActivity().isFinishing()) {
            AdManager h = AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
            h.onAdShowSuccess("HOME_PAGE", pendingAd);
        }
        resumed = false;
    }

    /**
     * Looks up the views from rootView and fills the device-count row; it needs rootView to be
     * inflated already.
     */
    public void initView() {
        titleViewPager = (HomeTitleViewPager) rootView.findViewById(R.id.title_view_pager);
        networkBoostIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_boost_icon);
        networkProtectIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_protect_icon);
        bigLayout = (SizeChangeLinearLayout) rootView.findViewById(R.id.big_layout);

        scrollView = (HomePageScrollView) rootView.findViewById(R.id.home_page_scrollView);

        // These live in the title pager's Wi-Fi page, which is not attached to rootView yet.
        wifiCheckedText = titleViewPager.wifiStatusText;
        optimizeText = titleViewPager.optimizeText;

        wifiDeviceText = (TextView) rootView.findViewById(R.id.tv_wifi_device2);
        // Uses the last sticky scan result so the device count appears before any new scan
        // arrives; without one, the row shows "0".
        EventScanWifiDeviceUpdate eventScanWifiDeviceUpdate = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
        if (eventScanWifiDeviceUpdate != null) {
            deviceCount = eventScanWifiDeviceUpdate.devices.size();
            final String deviceText = AppRunningUtils.formatNumber(getActivity(), deviceCount);
            wifiDeviceText.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, deviceText)));
        } else {
            wifiDeviceText.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, "0")));
        }

        processInfoText = (TextView) rootView.findViewById(R.id.process_info_describe);
        adLayout = (LinearLayout) rootView.findViewById(R.id.pc_ad_layout);

        pagerPoint = (ViewPagerPoint) rootView.findViewById(R.id.view_pager_point);


    }

    /**
     * Reads the initial network type and attaches the scroll and pager listeners; scrollView and
     * titleViewPager must already be set by initView.
     */
    public void initData() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        networkType = WifiHelper.getType(activeNetwork);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        scrollView.setScrollViewListener(new HomePageScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int scrollY) {
            }

            @Override
            public void onPullToLoad() {
                // A pull-to-load gesture records a new-user action and starts a fresh interstitial
                // load.
                NewUserRecorder.pendAction(app, 70);
                if (interstitialAd != null) {
                    InterstitialAdLoader2 loader = interstitialAd;
                    loader.loadAd();
                }
            }

            @Override
            public void showAd(int adPosition) {
                // Only positions 1 and 2 show the interstitial, and only when it is loaded, the
                // home tab is current and the fragment is resumed; other positions are ignored.
                switch (adPosition) {
                    case 1:
                    case 2:
                        if (interstitialAd != null && interstitialAd.isAdLoaded() && isHomeTabSelected() && HomeFragment.this.visible) {
                            interstitialAd.showAd();
                        }
                        break;
                }
            }
        });

        titleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Passes a fractional page position to the dot indicator; halfway from page 0 to
                // page 1 gives 0.5.
                pagerPoint.setOffset(i + v);
            }

            @Override
            public void onPageSelected(int position) {
                // A set redCardShowing flag marks the selection as not manual: the flag is cleared
                // and nothing is logged. Otherwise pages 0 and 1 log manual-swipe events.
                if (titleViewPager.redCardShowing) {
                    titleViewPager.redCardShowing = false;
                } else {
                    if (position == 0) {
                        FlurryAgent.logEvent("首页——上方滑动模块——用户手动滑动到第一页");
                    } else if (position == 1) {
                        FlurryAgent.logEvent("首页——上方滑动模块——用户手动滑动到第二页");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only speed_booster records the action, logs and navigates; the yellow card button reaches
     * only the Facebook event log below.
     */
    public void onSpeedBoost(View view) {
        if (view.getId() == R.id.speed_booster) {
            NewUserRecorder.pendAction(app, 75);
            FlurryAgent.logEvent("首页点击网速优化");
            FamilyNavigator.toSpeedBoost(this.getActivity(), false);
        }
        logFbEvent("home_speedboost_click");
    }

    public void onPersonalHotspot(View view) {
        FlurryAgent.logEvent("首页点击个人热点");
        FamilyNavigator.toPortableHotspot(this.getActivity());
    }

    public void onAntiRubNetwork(View view) {
        FlurryAgent.logEvent("首页点击蹭网测试");
        logFbEvent("home_devices_click");
        FamilyNavigator.toDevices(this.getActivity());
    }

    public void onDataUsageReport(View view) {
        FlurryAgent.logEvent("首页点击流量报表");
        FamilyNavigator.toDataUsageReport(this.getActivity());
    }

    public void onNetworkSpeed(View view) {
        FlurryAgent.logEvent("首页点击实时网速");
        FamilyNavigator.toNetworkSpeed(this.getActivity());
        // Opening the network speed screen clears the red tip on the protect icon.
        networkProtectIcon.setShowRedTip(false, false);
    }

    public void onProcessInfo(View view) {
        FlurryAgent.logEvent("首页点击实时进程");

        FamilyNavigator.toProcessInfoActvivty(this.getActivity());
    }

    public void onPcAdLayout(View view) {
        AppUtils.switchPreomoteApp(getActivity(), 1, true);
    }


    /**
     * Null data is ignored. Otherwise the percent is stored and the redraw is posted as message 2,
     * so the pager update runs on the handler's thread. The boost icon shows a red tip when
     * RedPointManager allows it for this percent; otherwise the tip is cleared and the launcher
     * badge count is reset.
     */
    @Override
    public void onUpdate(List<BatterySaverAppBean> data, int percent) {
        if (data != null) {
            boostPercent = percent;
            handler.sendEmptyMessage(2);
            if(RedPointManager.getInstance(getActivity()).isShowModBoost(getActivity(),boostPercent)){
                networkBoostIcon.setShowRedTip(true, true, 5, 5);
            } else{
                networkBoostIcon.setShowRedTip(false, false);
                BadgeUtil.resetBadgeCount(getActivity());
            }

        }

    }

    /**
     * Created with no Looper argument, so it is bound to the thread that creates the fragment.
     * Messages are ignored once the activity is gone or finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // Example: with boostPercent 35 and a type other than the flight-mode value,
                    // the dots show and the pager gets 35; with boostPercent 0, the dots hide and
                    // the pager gets 0.
                    titleViewPager.updateByNetworkType(networkType);

                    // 268435458 is the flight-mode network type
                    if (networkType == 268435458 || boostPercent <= 0) {
                        pagerPoint.setVisibility(View.GONE);
                        titleViewPager.setBoostPercent(0);
                    } else {
                        pagerPoint.setVisibility(View.VISIBLE);
                        titleViewPager.setBoostPercent(boostPercent);
                    }
            }

        }
    };

    /**
     * Only triggers the same pager redraw as a boost update.
     */
    public void onEventMainThread(EventHomeRefresh eventHomeRefresh) {
        handler.sendEmptyMessage(2);
    }

    /**
     * The new type is stored on the pager and in this fragment, then saved under
     * "nm_current_nettype" with a synchronous commit.
     */
    public void onEventMainThread(EventConnectionTypeChanged eventConnectionTypeChanged) {
        if (titleViewPager != null) {
            titleViewPager.networkType = eventConnectionTypeChanged.networkType;
        }
        networkType = eventConnectionTypeChanged.networkType;
        if (app != null) {//缓存上一次的网络
            SharedPreferences configPreferences = app.getGlobalSettingPreference();
            SharedPreferences.Editor editor = configPreferences.edit();
            editor.putInt("nm_current_nettype", networkType);
            editor.commit();
        }
        // Sets mobileDataConnected for the listed types; any other type leaves it unchanged.
        switch (eventConnectionTypeChanged.networkType) {
            case 4096:
                // Wi-Fi
                mobileDataConnected = true;
                titleViewPager.createWifiSignalTimer();
                break;
            case 8193:
            case 8194:
            case 8196:
                mobileDataConnected = true;
                break;
            case 268435457:
            case 268435458:
                mobileDataConnected = false;
                break;
        }
        if (getActivity() != null) {
            AdManager h = AdManager.getInstance(getActivity().getApplicationContext());
            // When default ad data is not ready and a network is available, ad data is initialised
            // again.
            if (!h.isDataOK("DEFAULT") && NetworkUtils.isNetworkAvailable(getActivity())) {
                h.initAdData(false);
            }
        }
        handler.sendEmptyMessage(2);
    }

    public void onEventMainThread(EventWifiStateChanged eventWiFiStateChanged) {
        // Stores the Wi-Fi enabled flag and posts message 4 to the handler.
        this.wifiEnabled = eventWiFiStateChanged.isEnable();
        handler.sendEmptyMessage(4);
    }

    public void onEventMainThread(EventScanWifiDeviceUpdate eventScanWifiDeviceUpdate) {
        // only while connected to Wi-Fi
        if (networkType == 4096) {
            deviceCount = eventScanWifiDeviceUpdate.devices.size();
            // A count of zero leaves the row unchanged. A count of 1 uses the singular string. A
            // count such as 3 is formatted into the plural string.
            if (deviceCount > 0) {
                final String deviceText = AppRunningUtils.formatNumber(getActivity(), deviceCount);
                if (deviceCount > 1) {
                    wifiDeviceText.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, deviceText)));
                } else {
                    wifiDeviceText.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color_one)));
                }
            }
        }
    }


    public void onEventMainThread(EventRedPointChange eventRedPointChange) {
        // Only point type 1001 is handled; it toggles the red tip on the boost icon.
        if (eventRedPointChange != null && eventRedPointChange.pointType == 1001) {
            if (eventRedPointChange.show) {
                if (networkBoostIcon != null) {
                    networkBoostIcon.setShowRedTip(true, true, 5, 5);
                }
            } else {
                if (networkBoostIcon != null) {
                    networkBoostIcon.setShowRedTip(false, false);
                }
            }

        }
    }

    public void onEventMainThread(EventRefreshToolsBarData e) {
        if(processInfoText!=null && e != null) {
            // Replaces the resume-time CPU reading with the total CPU percent carried by the
            // event.
            processInfoText.setText(Html.fromHtml(getString(R.string.process_info_detail, e.cpuInfo.getTotalCpuPercent())));
        }
    }

    public void onEventMainThread(EventFlightmodeChanged eventFlightmodeChanged) {

        // Acts only when flight mode is on and the stored type is also the flight-mode value. It
        // moves the host's pager to item 1 and sets the flight-mode texts; the host must be a
        // MainActivity here.
        if (eventFlightmodeChanged.flightMode && networkType == 268435458) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ViewPager viewpager = ((MainActivity) getActivity()).getViewpager();
                if (viewpager != null) {
                    viewpager.setCurrentItem(1);
                }
            }
            wifiCheckedText.setText(R.string.flighting_mode);
            optimizeText.setText(R.string.shutdown_flight);
            optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);
        }
    }

    /**
     * Delivered on an EventBus background thread rather than the main thread.
     */
    public void onEventAsync(EventMobilSignalStrengthsChanged eventChanged) {
        if (titleViewPager != null) {
            titleViewPager.setMobileSignal(eventChanged.signalStrength);
        }
    }

    public void onEventMainThread(EventDebugToast eventDebugToast) {
        // Shows a fixed debug toast while an activity is attached.
        if (getActivity() != null) {
            FloatingToast givemarkToast = GiveMarkToast.makeText(getActivity(), "123", 10000);
            givemarkToast.show();
        }
    }

    /**
     * The event is logged before the activity check. The dialog is created once and reused, and
     * dismissing it clears ratingShown, so a later resume can offer it again.
     */
    private void showRatingDialog() {
        FlurryAgent.logEvent("评分对话框-显示");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (ratingDialog == null) {
            ratingDialog = new RatingDialog(getActivity());
            ratingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ratingShown = false;
                }
            });
        }
        if (!ratingDialog.isShowing()) {
            ratingDialog.show();
        }
    }

    private InterstitialAdLoader2 interstitialAd;

    /**
     * Creates the interstitial under the "HOME_BOTTOM_INTERSTITIAL" ad id. Load results are passed
     * to the scroll view with position 2, the same position that showAd handles.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAdLoader2();
        interstitialAd.context = getActivity();
        AdConfigurator.setAdId(interstitialAd.context, interstitialAd, "HOME_BOTTOM_INTERSTITIAL");
        interstitialAd.setCallback(new InterstitialAdLoader2.InterstitialAdListener() {
            @Override
            public void onAdmobLoaded() {
                scrollView.loadADEnds(true, 2);
            }

            @Override
            public void onAdmobFailed(int errorCode) {
                scrollView.loadADEnds(false, 2);
            }
        });
        interstitialAd.initAd();

    }

    private void onAdLoaded() {
        // Set by the load callbacks of both native slots.
        adLoaded = true;
    }

    /**
     * Configures the top slot's per-network layouts and its ad_layout host, and starts loading.
     * Each of its load callbacks sets adLoaded. The current VIP state is applied right after
     * loading starts.
     */
    private void initNativeAd() {
        nativeAd = new NativeAdManager();
        nativeAd.context = getActivity();
        nativeAd.videoEnabled = true;
        AdConfigurator.setAdId(nativeAd, "HOME", getActivity());
        nativeAd.facebookLayoutId = R.layout.facebook_home_native_ads;
        nativeAd.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        nativeAd.admobBannerEnabled = true;
        nativeAd.mopubNativeLayoutId = R.layout.mopub_no_icon_native_ads;
        nativeAd.hostView = rootView.findViewById(R.id.ad_layout);

        nativeAd.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo key, UnifiedNativeAd ad) {
                HomeFragment.this.onAdLoaded();
            }

            @Override
            public void onAdmobOtherLoaded(String adId, UnifiedNativeAd ad) {
                HomeFragment.this.onAdLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String adId) {
            }

            @Override
            public void onMpLoaded() {
                HomeFragment.this.onAdLoaded();
            }

            @Override
            public void onMpBannerLoaded() {
                HomeFragment.this.onAdLoaded();
            }

            @Override
            public void onAdmobBannerLoaded(AdKeyInfo key, AdView av) {
                HomeFragment.this.onAdLoaded();
            }
        });
        nativeAd.initAd();
        boolean vip = VipUtils.getIsVip(getActivity());
        applyVipState(vip, false);
    }

    /**
     * The bottom slot uses ad_layout2 and its own container, AdMob and MoPub view ids, so it does
     * not reuse the top slot's views. Its AdMob native load callback does nothing, while the
     * other-network load sets adLoaded.
     */
    private void initBottomNativeAd() {
        bottomNativeAd = new NativeAdManager();
        bottomNativeAd.context = getActivity();
        bottomNativeAd.videoEnabled = true;
        AdConfigurator.setAdId(bottomNativeAd, "HOME_BOTTOM", getActivity());
        bottomNativeAd.facebookLayoutId = R.layout.facebook_home_native_ads;
        bottomNativeAd.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        bottomNativeAd.hostView = rootView.findViewById(R.id.ad_layout2);
        bottomNativeAd.nativeAdContainerId = R.id.nativeAdContainer2;
        bottomNativeAd.admobLayoutId = R.id.layout_admob2;
        bottomNativeAd.mopubBannerLayoutId = R.id.layout_mopub_banner2;

        bottomNativeAd.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo key, UnifiedNativeAd ad) {
            }

            @Override
            public void onAdmobOtherLoaded(String adId, UnifiedNativeAd ad) {
                HomeFragment.this.onAdLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String adId) {
            }

            @Override
            public void onAdmobFailed(int errorCode) {

            }
        });

        bottomNativeAd.initAd();
        // applyVipState also updates the top slot, so both slots get the same VIP state.
        boolean vip = VipUtils.getIsVip(getActivity());
        applyVipState(vip, false);
    }

    private LinearLayout adLayout, lionAdLayout;

    /**
     * Without an activity or network, the banner area is hidden. Otherwise it is cleared and the
     * banner layout is inflated into adLayout; inflate with a non-null root attaches to that root
     * and returns it, so lionAdLayout is adLayout itself. The area shows only if the helper
     * reports success.
     */
    public void initLionAd() {
        if (getActivity() == null || getActivity().isFinishing() || !NetworkUtils.isNetworkAvailable(getActivity())) {
            adLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adLayout.removeAllViews();
            lionAdLayout = (LinearLayout) inflater.inflate(R.layout.fentedex_banner_ad_big, adLayout);
            final boolean isLionAdOk = LionAdHelper.inflateLionFamilyAdView(getActivity(), lionAdLayout, null);
            if (isLionAdOk) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }

    }

    private boolean isHomeTabSelected() {
        // currentTab 0 is treated as the home tab; the host must be a MainActivity for this cast.
        return getActivity() != null && !getActivity().isFinishing() && ((MainActivity) getActivity()).currentTab == 0;
    }

    /**
     * Acts only on the home tab. adHidden forces the top slot hidden. A VIP user gets no top
     * refresh, while the bottom slot is refreshed regardless of VIP.
     */
    public void updateAD() {
        if (isHomeTabSelected()) {
            if (nativeAd != null) {
                if (adHidden) {
                    nativeAd.hostView.setVisibility(View.GONE);
                } else {
                    if (!nativeAd.getIsVip()) {
                        nativeAd.hostView.setVisibility(View.VISIBLE);
                        nativeAd.refreshAd();
                    }
                }
            }
            if (bottomNativeAd != null) {
                bottomNativeAd.refreshAd();
            }
        }

    }

    /**
     * Hides the top slot at once and keeps it hidden on later updateAD calls.
     */
    public void hideHomeAd() {
        adHidden = true;
        if (nativeAd != null) {
            nativeAd.hostView.setVisibility(View.GONE);
        }
    }

    /**
     * Only clears the flag; the top slot reappears on the next updateAD call.
     */
    public void showHomeAd() {
        adHidden = false;

    }

    /**
     * Facebook events are logged only when the host is a BaseActivity.
     */
    private void logFbEvent(String event) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).fbLog(event);
            }
        }
    }


    private SizeChangeLinearLayout bigLayout;

    private boolean mobileDataConnected;
    /**
     * True after the signal timer has been destroyed; tells onResume to create it again.
     */
    private boolean needsTimer;

    /**
     * Set by hideHomeAd and cleared by showHomeAd; updateAD reads it for the top slot only.
     */
    boolean adHidden = false;

    /**
     * Last hint from setUserVisibleHint; gates the resume refresh and the stay-time report on
     * pause.
     */
    private boolean userVisible = false;

    /**
     * Start time of the current visible interval, passed to the stay-time statistics.
     */
    private long statStartTime = 0;

    private void reportStayTime() {
        NotificationStatistics.statisticsStayTime("HomeFragment",statStartTime);
    }

    /**
     * Acts only while resumed. Becoming visible restarts the stay timer and requests boost data;
     * becoming hidden reports the time spent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (visible){
            if (isVisibleToUser){
                statStartTime = System.currentTimeMillis();
                BoostDataManager.getInstance().getBoostData(this);
            }else {
                reportStayTime();
            }
        }
    }

    public void onEventMainThread(EventNoAd ev) {
        // The event's noAd flag is used as the VIP state for both ad slots.
        boolean vip = ev.noAd;
        applyVipState(vip, true);

    }

    /**
     * VIP hides both slot hosts and non-VIP shows them. The flag is also passed to each manager,
     * which updateAD consults for the top slot.
     */
    private void applyVipState(boolean vip, boolean removed) {
        if (nativeAd != null) {
            nativeAd.setIsVip(vip);
            if (vip) {
                nativeAd.hostView.setVisibility(View.GONE);
            } else {
                nativeAd.hostView.setVisibility(View.VISIBLE);
            }
        }
        if (bottomNativeAd != null) {
            bottomNativeAd.setIsVip(vip);
            if (vip) {
                bottomNativeAd.hostView.setVisibility(View.GONE);
            } else {
                bottomNativeAd.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

}
