/*
 * Shows a live protection screen: a scanning animation, the protected time, and a red or green
 * badge counting the apps held in RealTimeProtectManager.boostAppMap, plus a native ad and a popup
 * settings menu. onCreate builds the views and the speed manager, and creates the ad only when
 * screenReady is set. onResume starts a Timer that refreshes speed data off the UI thread and
 * posts the results to the views, and onPause cancels it. Subclasses supply only the ad placement
 * id through getPriorityId. Menu callbacks come back from MenuClickHandler and close the popup
 * before acting.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventGetRealTimeProtectHistory;
import com.fentedex.netmaster.eventbus.message.EventReaTimeProtectData;
import com.fentedex.netmaster.view.LockScanView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MenuClickHandler;
import unnamed.NewUserRecorder;
import unnamed.RealTimeProtectManager;
import unnamed.ServerConfig;
import unnamed.FamilyNavigator;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.VipUtils;
import unnamed.RealTimeProtectDialog2;
import unnamed.ScreenLockDisableDialog;
import unnamed.StickyEvent;
import unnamed.AppFunctionGuideManager;
import unnamed.SettingsManager;
import unnamed.DensityUtil;
import unnamed.StatusBarUtil;

public abstract class ScreenWifiScanBaseActivity extends BaseScreenWifiActivity implements MenuClickHandler.MenuListener, View.OnClickListener {

    /**
     * Makes the display analytics event fire only on the first onResume of each activity instance,
     * not on every return to the screen.
     */
    private boolean realTimeLogged = false;

    private LockScanView lockScanView;
    private TextView protectTimeText, boostCountText, boostCountIcon;

    /**
     * Created in startScanView from the "support" setting (default true), and read by the timer
     * thread and by the posted UI updates.
     */
    private RealTimeProtectManager speedManager;
    /**
     * Stays null when screenReady was false in onCreate, which is why every ad call below checks
     * it first.
     */
    private NativeAdManager adController;
    /**
     * Set once, to the pixel value of 20dp, when the popup is first built, and reused for every
     * later showing.
     */
    int menuXOffset;
    int menuYOffset;

    /**
     * Replaced on each onResume and cancelled on each onPause, so the periodic refresh runs only
     * while the screen is in the foreground.
     */
    private Timer refreshTimer;
    MenuClickHandler menuHelper;

    int defaultStatus = -1;
    PopupWindow menuPopup = null;

    protected abstract String getPriorityId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the view lookups below, and lockScanView must exist before
        // startScanView calls lockScanView.start().
        setContentView(R.layout.activity_screen_wifi_scan);
        StatusBarUtil.setTranslucentStatusBarColor(this, 0xff031928);

        findViews();
        startScanView();
        initListeners();
        // Without this flag the ad is never created, and every adController use below becomes a
        // no-op.
        if (screenReady) {
            initAds();
        }
        registerEvent(false);
        AppFunctionGuideManager.ignoredFunctions.add(4);
    }

    private void findViews() {
        lockScanView = (LockScanView) findViewById(R.id.lock_scan_view);
        protectTimeText = (TextView) findViewById(R.id.time_length);
        boostCountText = (TextView) findViewById(R.id.boost_count_text);
        boostCountIcon = (TextView) findViewById(R.id.boost_count_icon);
    }

    private void startScanView() {
        // The last argument reads the "support" setting, which counts as true when it was never
        // stored.
        speedManager = new RealTimeProtectManager(this, (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE), SettingsManager.getSettingInstance(this).getBoolean("support", true));
        lockScanView.start();
    }

    private void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.menu_about).setOnClickListener(this);
        findViewById(R.id.protect_history_layout).setOnClickListener(this);
    }

    /**
     * Cancelling any previous Timer first keeps a single refresh loop running, even if onResume
     * arrives twice without a pause in between.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // The first run comes after 10 ms and then every 5000 ms, on the Timer's own background
        // thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Any exception is caught here, because an uncaught one would end the Timer thread
                // and stop every later refresh.
                try {
                    speedManager.refreshSpeed();

                    // Views may only be touched on the UI thread, so the results are posted to
                    // lockScanView rather than set from the timer thread.
                    lockScanView.post(new Runnable() {
                        @Override
                        public void run() {
                            lockScanView.setAppData(speedManager.getShowApp(), ScreenWifiScanBaseActivity.this);
                            protectTimeText.setText(speedManager.getProtectTimeString(ScreenWifiScanBaseActivity.this));
                            // The badge turns red once any app is in boostAppMap and stays green
                            // while it is empty; with 3 entries the text reads "3".
                            if (RealTimeProtectManager.boostAppMap.size() > 0) {
                                boostCountText.setBackgroundResource(R.drawable.shape_circle_red2);
                                boostCountIcon.setBackgroundResource(R.drawable.shape_circle_red1);
                            } else {
                                boostCountText.setBackgroundResource(R.drawable.shape_circle_green2);
                                boostCountIcon.setBackgroundResource(R.drawable.shape_circle_green1);
                            }
                            boostCountText.setText("" + RealTimeProtectManager.boostAppMap.size());
                        }
                    });
                } catch (Exception e) {

                }
            }
        }, 10, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both the app reference and the action code passed here are defined outside this class.
        NewUserRecorder.pendAction(app, 48);

        if (adController != null) {
            adController.refreshAd();
            adController.showButtonFlashAnimation();
        }

        if (!realTimeLogged) {
            realTimeLogged = true;
            FlurryAgent.logEvent("实时保护——展示");
        }

        // Requests the protection history on every resume, so the badge count can reflect history
        // recorded while this screen was away.
        StickyEvent.postRemote(new EventGetRealTimeProtectHistory(), false);

        startRefreshTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.stopButtonFlashAnimation();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Event handlers are unregistered before the ad is torn down, so an EventNoAd arriving
        // during teardown cannot reach the released ad views.
        unregisterEvent();
        if (adController != null) {
            adController.finitAd();
        }
        super.onDestroy();
    }

    /**
     * Parses historyJson as an array of objects, each with package_name and a long speed, and adds
     * each pair to the shared boostAppMap. If one element is malformed, the catch stops the loop,
     * and the entries added before it stay in the map.
     */
    public void onEvent(EventReaTimeProtectData data) {
        try {
            JSONArray jsonArray = new JSONArray(data.historyJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String pkn = obj.getString("package_name");
                long speed = obj.getLong("speed");
                RealTimeProtectManager.addBoostAppToMap(pkn, speed);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                doBack(false);
                break;
            case R.id.protect_history_layout:
                FamilyNavigator.toRealTimeProtectHistory(this);
                break;
            case R.id.menu_about:
                showMenu(findViewById(R.id.menu_about));
                break;
        }
    }

    /**
     * The menu view and the PopupWindow are each built once and then reused, but the switch state
     * is reread from settings on every opening, so it always matches the current
     * real_time_protect_switch value.
     */
    private void showMenu(View view) {
        FlurryAgent.logEvent("ScreenWifiScan--显示菜单");
        if (menuHelper == null) {
            final View root = LayoutInflater.from(this).inflate(R.layout.layout_sws_menu, null);
            menuHelper = new MenuClickHandler(root, this);
        }
        menuHelper.setSwitchState(SettingsManager.getSettingInstance(this).getBoolean("real_time_protect_switch", false));

        if (menuPopup == null) {
            menuPopup = new PopupWindow(menuHelper.getMenuView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setTouchable(true);
            // Returning false lets every touch go on to the popup's own handling instead of being
            // consumed here.
            menuPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // The transparent background, together with outside-touchable, lets a tap outside the
            // popup dismiss it.
            menuPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            menuPopup.setOutsideTouchable(true);
            menuXOffset = DensityUtil.dp2Px(20);
            menuYOffset = -DensityUtil.dp2Px(20);
        }


        // Skipping the call while the popup is already showing keeps repeated taps on the menu
        // button from reopening it. The offsets shift it 20dp left and 20dp up from the anchor's
        // lower-left corner.
        if (!menuPopup.isShowing()) {
            menuPopup.showAsDropDown(view, -menuXOffset, menuYOffset);
        }
    }

    @Override
    public void onFAQClick(View view) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        new RealTimeProtectDialog2(this).show();
    }

    @Override
    public void onDisableTodayClick(View view) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        FlurryAgent.logEvent("ScreenWifiScan--今日不再显示");
        SettingsManager.getSettingInstance(this).setLong("sws_distoday_time", System.currentTimeMillis());
        finish();
    }

    @Override
    public void onDisableClick(View view) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        FlurryAgent.logEvent("ScreenWifiScan--点击禁用");
        // The real-time protection setting is only turned off if the user confirms in the dialog
        // through doDisable; dismissing the dialog changes nothing.
        ScreenLockDisableDialog dialog = new ScreenLockDisableDialog(this, new ScreenLockDisableDialog.ScreenLockDisableListener() {
            @Override
            public void doDisable() {
                FlurryAgent.logEvent("ScreenWifiScan--关闭弹窗保护");
                SettingsManager.getSettingInstance(ScreenWifiScanBaseActivity.this).setRealTimeProtect(false);
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.setContent(R.string.setting_real_time_protect_disable_hint);
        dialog.set_NM_icon();
        dialog.show();
    }

    @Override
    public void onEnableClick(View view) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        FlurryAgent.logEvent("ScreenWifiScan--开启弹窗保护");
        SettingsManager.getSettingInstance(this).setRealTimeProtect(true);
    }

    @Override
    public void onQuitClick(View view) {
        FlurryAgent.logEvent("ScreenWifiScan--点击退出");
        finish();
    }

    @Override
    public void onMonitorClick(View view) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        FamilyNavigator.toRealTimeProtectHistory(this);
    }


    /**
     * Every layout and flag must be set on the controller before initAd runs at the end. The VIP
     * check afterwards decides whether the ad area is shown at all.
     */
    private void initAds() {
        adController = new NativeAdManager();
        adController.context = this;
        adController.videoEnabled = true;
        String priorityId = getPriorityId();
        AdConfigurator.setAdId(adController, priorityId, this);
        boolean topStyle = ServerConfig.isSwsFbTopStyleEnable(this);
        // A server-side flag picks the top-style or bottom-style Facebook layout; the bottom style
        // also pins the native container to the bottom, as done below.
        adController.facebookLayoutId = topStyle ? R.layout.facebook_wifi_safe_top_native_ads:R.layout.facebook_wifi_safe2_native_ads;
        adController.mopubNativeLayoutId = R.layout.mopub_no_icon_native_ads;
        adController.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        adController.admobBannerEnabled = true;
        // Twice the dp10 dimension, so for example 30px at 3x density gives 60px.
        adController.mediaPadding = getResources().getDimensionPixelSize(R.dimen.dp10) * 2;
        adController.hostView = findViewById(R.id.ll_adview);
        if(!topStyle&&adController.hostView!=null){
            View hostView = adController.hostView.findViewById(R.id.nativeAdContainer);
            if(hostView!=null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hostView.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;
                hostView.setLayoutParams(layoutParams);
            }
        }
        adController.flashEnabled = true;
        adController.initAd();
        updateVipState(VipUtils.getIsVip(this), false);
    }


    public void onEventMainThread(EventNoAd eventNoAd) {
        updateVipState(eventNoAd.noAd, true);
    }

    /**
     * Hides the ad host for VIP users and shows it otherwise, and passes the same flag to the
     * controller; it does nothing when no ad was created.
     */
    private void updateVipState(boolean isVip, boolean viewReady) {
        if (adController != null) {
            adController.setIsVip(isVip);
            if (isVip) {
                adController.hostView.setVisibility(View.GONE);
            } else {
                adController.hostView.setVisibility(View.VISIBLE);
            }
        }
    }
}
