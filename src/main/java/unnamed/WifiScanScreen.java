/*
 * Floating screen that shows real-time protection scan results and an optional native ad, and
 * decides on each build whether back and home presses may close it. initView finds the views,
 * creates a RealTimeProtectManager, makes the blocking decisions in canShowView and loads the ad.
 * onShow starts the analytics session, posts remote requests for protection history and foreground
 * state, and starts a timer. Every five seconds the timer redraws the scan view, the protected
 * time and the boosted-app count. History replies reach onEvent and are merged into
 * RealTimeProtectManager's shared boost map, which the timer reads. Every exit goes through
 * finishScreen. onClose then stops the timer and the ad, and reports background state once all
 * activities are in the background.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventForeground;
import com.fentedex.netmaster.eventbus.message.EventGetRealTimeProtectHistory;
import com.fentedex.netmaster.eventbus.message.EventReaTimeProtectData;
import com.fentedex.netmaster.view.LockScanView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanScreen extends BaseFloatView implements MenuClickHandler.MenuListener, View.OnClickListener {

    private FinishListener finishListener;
    private long showStartTime = 0;
    private boolean blockBackPress = false;
    private boolean blockHomePress = false;
    /**
     * Minimum milliseconds the screen must stay shown before a home press may close it, compared
     * against showStartTime in onHomePress.
     */
    private long homePressLimit = 0;
    private Activity activity = null;
    private ProtectPolicy policy = null;
    private TextView timeText;
    private TextView boostCountText;
    private TextView boostIconText;
    private Timer refreshTimer;
    private RealTimeProtectManager speedMonitor;
    private LockScanView lockScanView;
    private View menuLayout;
    private MenuClickHandler menuView;
    protected boolean enabled = false;   //总开关
    protected boolean adEnabled = false;   //广告开关
    /**
     * Keeps the show event from being logged more than once per instance, even if onShow runs
     * again.
     */
    private boolean adShown = false;
    private NativeAdManager adHolder;

    /**
     * Static, so other code can see whether a screen is currently shown; set in onShow and cleared
     * in onClose.
     */
    public static boolean sShowing;

    public interface FinishListener {
        void onFinish();
    }

    public WifiScanScreen(Activity activity, FinishListener finishListener) {
        this.finishListener = finishListener;
        this.activity = activity;
    }

    public static WifiScanScreen build(Activity activity, FinishListener finishListener) {
        return new WifiScanScreen(activity, finishListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_screen_wifi_scan;
    }

    @Override
    protected void initView() {
        lockScanView = (LockScanView) findViewById(R.id.lock_scan_view);
        timeText = (TextView) findViewById(R.id.time_length);
        boostCountText = (TextView) findViewById(R.id.boost_count_text);
        boostIconText = (TextView) findViewById(R.id.boost_count_icon);
        menuLayout = findViewById(R.id.fl_menu);
        // The manager's last argument is the stored support setting, which defaults to true.
        speedMonitor = new RealTimeProtectManager(context, (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE), SettingsManager.getSettingInstance(context).getBoolean("support", true));

        lockScanView.start();

        menuLayout.setOnClickListener(this);

        findViewById(R.id.menu_about).setOnClickListener(this);
        findViewById(R.id.protect_history_layout).setOnClickListener(this);

        // Must run before the adEnabled check below, because canShowView is what sets adEnabled.
        canShowView();

        if (adEnabled) {
            loadAd();
        }
    }

    @Override
    protected void onBackPressed(boolean fromGlobal) {

        // An open menu takes the back press first. Otherwise a global back is always handled, and
        // a local back is handled only when the blocking roll allowed it.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            if (fromGlobal) {
                handleBackPress(fromGlobal);
            } else if (!blockBackPress) {
                handleBackPress(fromGlobal);
            }
        }
    }

    /**
     * Rolls back and home blocking once per instance. Because policy is set to null here, the home
     * time limit is 0 and both block percentages come from ServerConfig. For example, a back percent
     * of 30 blocks when nextInt(100) returns 0..29, about 30% of shows. A percent of 0 never
     * blocks and 100 always blocks.
     */
    private void canShowView() {
        policy = null;
        enabled = false;
        // With enabled false, onShow goes ahead only because adEnabled is true.
        adEnabled = true;
        homePressLimit = policy != null ? policy.getHomePressEnableLimit() : 0;
        int backBlock = policy != null ? 100 - policy.getBackPressEnablePa() : ServerConfig.getSwsBackBlockPercent(context);
        // Each block decision uses its own Random, so the back roll and the home roll are
        // independent.
        blockBackPress = backBlock > new Random().nextInt(100);
        int homeBlock = policy != null ? 100 - policy.getHomePressEnablePa() : ServerConfig.getSwsHomeBlockPercent(context);
        blockHomePress = homeBlock > new Random().nextInt(100);
    }

    private void handleBackPress(boolean isActionBarClick) {
        FlurryAgent.logEvent(isActionBarClick ? "ScreenWifiScan--点击返回按钮" : "ScreenWifiScan--点击返回键");
        // Chance out of 100 of opening the main screen before closing. With a null policy, the
        // same ServerConfig value is used for both kinds of back.
        int backHomePercent = policy == null ? ServerConfig.getSwsBackHomePercent(context) : (isActionBarClick ? policy.getBackIconPress2AppPa() : policy.getBackPress2AppPa());
        // Example: with a percent of 20, a roll of 0..19 opens the main screen and 20..99 just
        // closes; 0 never opens it and 100 always does.
        if (new Random().nextInt(100) < backHomePercent) {
            try {
                Intent intent = FamilyNavigator.getMainIntent(context, 0, false);
                intent.putExtra("enter_screen_on_function", true);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
            // With policy left null by canShowView, these policy notifications are skipped.
            if (policy != null) {
                if (isActionBarClick) {
                    policy.isTiggerBackIconPress2AppEnable();
                } else {
                    policy.isTiggerBackPress2AppEnable();
                }
            }
        } else {
            if (policy != null) {
                if (isActionBarClick) {
                    policy.isTiggerBackIconPress2HomeEnable();
                } else {
                    policy.isTiggerBackPress2HomeEnable();
                }
            }
        }
        // The screen closes in both branches; only the main-screen launch is random.
        finishScreen("doBack");
    }

    @Override
    protected void onShow() {

        // With both switches off, the view removes itself before any logging, timer or broadcast.
        if (!enabled && !adEnabled) {
            removeView();
            return;
        }
        // Read by onHomePress to enforce homePressLimit.
        showStartTime = System.currentTimeMillis();

        FlurryAgent.onStartSession(context);
        sShowing = true;
        //该弹窗显示时间
        SettingsManager.updatePopupWindowShowTime(context, System.currentTimeMillis(),
                "all_popup_window_last_show_time");

        AppFunctionGuideManager.ignoredFunctions.add(4);

        // The ad is built only once, in initView, so each show refreshes it and restarts the
        // button flash.
        if (adHolder != null) {
            adHolder.refreshAd();
            adHolder.showButtonFlashAnimation();
        }

        if (!adShown) {
            adShown = true;
            FlurryAgent.logEvent("实时保护(WM)——展示");
        }

        //获取实时保护数据
        StickyEvent.postRemote(new EventGetRealTimeProtectHistory(), false);

        startRefreshTimer();

        sendProtectLaunchBroadcast();

        reportUserActive();

        StickyEvent.postRemote(new EventForeground(true), false);
    }

    private void startRefreshTimer() {
        // Cancelling first keeps repeated shows from stacking several timers.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();

        // Runs first after 10 ms and then every 5000 ms on the Timer thread, so view updates are
        // posted to lockScanView to run on its UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    speedMonitor.refreshSpeed();
                    lockScanView.post(new Runnable() {
                        @Override
                        public void run() {
                            lockScanView.setAppData(speedMonitor.getShowApp(), context);
                            timeText.setText(speedMonitor.getProtectTimeString(context));
                            // The badge is red while any app is in the boost map and green when it
                            // is empty; the text shows the map size.
                            if (RealTimeProtectManager.boostAppMap.size() > 0) {
                                boostCountText.setBackgroundResource(R.drawable.shape_circle_red2);
                                boostIconText.setBackgroundResource(R.drawable.shape_circle_red1);
                            } else {
                                boostCountText.setBackgroundResource(R.drawable.shape_circle_green2);
                                boostIconText.setBackgroundResource(R.drawable.shape_circle_green1);
                            }
                            boostCountText.setText("" + RealTimeProtectManager.boostAppMap.size());
                        }
                    });
                } catch (Exception e) {

                }
            }
        }, 10, 5000L);
    }

    @Override
    protected void onClose() {
        sShowing = false;

        if (adHolder != null) {
            adHolder.stopButtonFlashAnimation();
        }

        // Stops periodic refreshes so no more posts reach views that are being removed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        if (adHolder != null) {
            adHolder.finitAd();
            adHolder = null;
        }

        FlurryAgent.onEndSession(context);
        // Dropping the activity makes onError fall back to starting from the context.
        activity = null;
        // Background state is posted only when no activity is in the foreground; otherwise the
        // foreground state from onShow stands.
        if (ActivityStateTracker.isAllBackground()) {
            StickyEvent.postRemote(new EventForeground(false), false);
        }
    }

    public void onEvent(EventReaTimeProtectData eventData) {
        try {
            // Expects a JSON array of objects with package_name and speed. For example, an entry
            // with package_name "a" and speed 5 calls addBoostAppToMap("a", 5). A malformed entry
            // stops the loop, but entries already added stay in the map.
            JSONArray apps = new JSONArray(eventData.historyJson);
            for (int i = 0; i < apps.length(); i++) {
                JSONObject appInfo = apps.getJSONObject(i);
                String pkgName = appInfo.getString("package_name");
                long memory = appInfo.getLong("speed");
                RealTimeProtectManager.addBoostAppToMap(pkgName, memory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHomePress() {
        FlurryAgent.logEvent("ScreenWifiScan--点击HOME");
        long showDuration = System.currentTimeMillis() - showStartTime;
        // With homePressLimit 0, any home press that is not blocked closes the screen. With a
        // limit of 3000, a press 2000 ms after showing would be ignored.
        if (!blockHomePress && showDuration >= homePressLimit) {
            finishScreen("HomePress");
        }
    }

    @Override
    protected void onError(Throwable e) {
        // Any error falls back to the full lock-scan activity. With an activity, it is started
        // there and the activity is finished; otherwise, or if that throws, it is started from the
        // context as a new task.
        Intent intent = FamilyNavigator.getToLockScanActivityIntent(context, true);
        intent.putExtra("enter_screen_on_function", true);
        try {
            if (null != activity) {
                activity.startActivity(intent);
                activity.finish();
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e1) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    private void sendProtectLaunchBroadcast() {
        try {
            Intent it = new Intent("com.fentedex.netmaster.protect_launch");
            LocalBroadcastManager.getInstance(context).sendBroadcast(it);
        } catch (Exception e) {
        }
    }

    private void finishScreen(String actionName) {
        // The view is removed before the listener runs, so the listener sees the screen already
        // gone.
        removeView();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_about:
                showMenu();
                break;
            case R.id.fl_menu:
                hideMenu();
                break;
            case R.id.protect_history_layout:
                try {
                    // Opens the history screen and then closes this one, even if the launch
                    // failed.
                    Intent intent = FamilyNavigator.getRealTimeProtectHistoryIntent(context);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                finishScreen("toProtectHistory");
                break;
        }
    }

    private void showMenu() {
        // The menu ViewStub is inflated only once; later calls reuse the same handler.
        if (menuView == null) {
            ViewStub menuStub = (ViewStub) findViewById(R.id.vstub_menu);
            View view = menuStub.inflate();
            menuView = new MenuClickHandler(view, this);
        }
        FlurryAgent.logEvent("ScreenWifiScan--显示菜单");
        // The menu switch shows the stored protection flag, off by default.
        menuView.setSwitchState(SettingsManager.getSettingInstance(context).getBoolean("real_time_protect_switch", false));
        menuLayout.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        menuLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFAQClick(View view) {
        hideMenu();
        final RealTimeProtectDialog2 dialog = new RealTimeProtectDialog2(context);
        Window window = dialog.getWindow();
        if (null != window) {
            // The dialog is given the app's floating window type so it can appear from this
            // non-Activity screen.
            window.setType(AppUtils.getWindowType());
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDisableTodayClick(View view) {
        hideMenu();
        FlurryAgent.logEvent("ScreenWifiScan--今日不再显示");
        // Records when the user chose to hide this screen for today.
        SettingsManager.getSettingInstance(context).setLong("sws_distoday_time", System.currentTimeMillis());
        finishScreen("onDisableToday");
    }

    @Override
    public void onEnableClick(View v) {
        hideMenu();
        FlurryAgent.logEvent("ScreenWifiScan--开启弹窗保护");
        // Turning protection on through setRealTimeProtect also records the start time used to
        // total protected time.
        SettingsManager.getSettingInstance(context).setRealTimeProtect(true);
    }

    @Override
    public void onDisableClick(View v) {
        hideMenu();
        FlurryAgent.logEvent("ScreenWifiScan--点击禁用");
        ScreenLockDisableDialog dialog = new ScreenLockDisableDialog(context, new ScreenLockDisableDialog.ScreenLockDisableListener() {
            @Override
            public void doDisable() {
                FlurryAgent.logEvent("ScreenWifiScan--关闭弹窗保护");
                // Protection is switched off only when the user confirms in the dialog, and that
                // call adds the elapsed time to the total.
                SettingsManager.getSettingInstance(context).setRealTimeProtect(false);
            }

            @Override
            public void onDismiss() {

            }
        });

        dialog.setContent(R.string.setting_real_time_protect_disable_hint);
        dialog.set_NM_icon();
        Window window = dialog.getWindow();
        if (null != window) {
            window.setType(AppUtils.getWindowType());
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onQuitClick(View v) {
        hideMenu();
        FlurryAgent.logEvent("ScreenWifiScan--点击退出");
        finishScreen("onQuit");
    }

    @Override
    public void onMonitorClick(View view) {
        hideMenu();
        try {
            Intent intent = FamilyNavigator.getRealTimeProtectHistoryIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        finishScreen("toProtectHistory");
    }

    private void loadAd() {
        adHolder = new NativeAdManager();
        adHolder.context = context;
        adHolder.videoEnabled = true;
        AdConfigurator.setAdId(adHolder, "WIFI_SAFE", context);
        boolean isTopStyle = ServerConfig.isSwsFbTopStyleEnable(context);
        // The top-style flag from ServerConfig picks the Facebook layout; the non-top style also
        // pins the native container to the bottom below.
        adHolder.facebookLayoutId = (isTopStyle ? R.layout.facebook_wifi_safe_top_native_ads : R.layout.facebook_wifi_safe2_native_ads);
        adHolder.mopubNativeLayoutId = R.layout.mopub_no_icon_native_ads;
        adHolder.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        adHolder.admobBannerEnabled = true;

        // Media padding is twice the dp10 dimension.
        adHolder.mediaPadding = context.getResources().getDimensionPixelSize(R.dimen.dp10) * 2;

        adHolder.hostView = findViewById(R.id.ll_adview);
        if (!isTopStyle && adHolder.hostView != null) {
            View child = adHolder.hostView.findViewById(R.id.nativeAdContainer);
            if (child != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                child.setLayoutParams(params);
            }
        }

        adHolder.flashEnabled = true;
        // All four ad-open callbacks close the screen through onAdClick.
        adHolder.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobOtherOpened(String adSource) {
                onAdClick();
            }

            @Override
            public void onAdmobBannerOpened() {
                onAdClick();
            }

            @Override
            public void onAdmobOpened(AdKeyInfo ad) {
                onAdClick();
            }

            @Override
            public void onMpBannerClicked() {
                onAdClick();
            }
        });
        adHolder.initAd();
        // The current VIP state is applied right after init, so VIP users never see the ad host.
        updateVipState(VipUtils.getIsVip(context), false);
    }

    public void onAdClick() {
        finishScreen("AdClick");
    }

    public void onEventMainThread(EventNoAd eventData) {
        // A no-ad change arriving at runtime updates the ad holder and shows or hides the host
        // view.
        updateVipState(eventData.noAd, true);
    }

    private void updateVipState(boolean isVip, final boolean isInit) {
        // Does nothing until loadAd has created the holder; VIP hides the ad host and non-VIP
        // shows it.
        if (adHolder != null) {
            adHolder.setIsVip(isVip);
            if (isVip) {
                adHolder.hostView.setVisibility(View.GONE);
            } else {
                adHolder.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void reportUserActive() {
        AppTracker.onUserActive();
    }
}
