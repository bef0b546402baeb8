/*
 * Shows a daily data report from intent extras (today's usage, the top app and the remaining plan)
 * with a native ad and a menu to switch the report window off. onCreate binds the views, fills the
 * texts, wires the clicks and configures NativeAdManager, and onResume refreshes the ad. The menu
 * popup answers through close. That either asks for confirmation in a dialog before turning the
 * window switch in ServerConfig off, or sets the switch back on.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;

import java.util.Locale;

import unnamed.StatusBarUtil;
import unnamed.DateUtils;
import unnamed.ServerConfig;
import unnamed.FileSizeFormatter;
import unnamed.FamilyNavigator;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.VipUtils;
import unnamed.ScreenLockDisableDialog;
import unnamed.AdKeyInfo;
import unnamed.LockSettingPopup;

public class DataUsageDailyReportActivity extends BaseActivity implements View.OnClickListener, LockSettingPopup.CloseMenuCallback {


    private View adLayout;
    private TextView todayDataText, maxAppText, remainDataText, dateText;
    private Button detailButton;
    private View planLayout;
    private View closeView, menuView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_daily);
        StatusBarUtil.translucentStatusBar(this, true);
        initViews();
        bindIntentData();
        bindListeners();
        initAd();
    }

    private void initViews() {
        adLayout = findViewById(R.id.ad_layout);
        todayDataText = (TextView) findViewById(R.id.tv_report_today_data);
        maxAppText = (TextView) findViewById(R.id.tv_today_data_max_app);
        remainDataText = (TextView) findViewById(R.id.tv_remain_data_plan);
        planLayout = findViewById(R.id.layout_remain_data_plan);
        dateText = (TextView) findViewById(R.id.tv_date);
        detailButton = (Button) findViewById(R.id.btn_view_detail);
        closeView = findViewById(R.id.close_view);
        menuView = findViewById(R.id.menu_view);
    }

    private void bindIntentData() {
        Intent intent = getIntent();
        // Missing extras default to 0; a remaining-plan value of -1 hides the whole plan row.
        long todayFlow = intent.getLongExtra("today_flow", 0);
        long remainDataPlan = intent.getLongExtra("remain_Data_Plan", 0);
        String maxAppName = intent.getStringExtra("app_name");
        todayDataText.setText(getString(R.string.data_daily_window_today_flow, FileSizeFormatter.formatFileSize(this, todayFlow)));
        maxAppText.setText(getString(R.string.data_daily_window_max_app_name, maxAppName));
        if (remainDataPlan == -1) {
            planLayout.setVisibility(View.GONE);
        } else {
            remainDataText.setText(getString(R.string.data_daily_window_remain_data_plan, FileSizeFormatter.formatFileSize(this, remainDataPlan)));
        }
        // The date shown is the current device time in the default locale, not a value passed in
        // the intent.
        dateText.setText(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd", Locale.getDefault()));
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        menuView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAd();
        FlurryAgent.logEvent("今日流量日报显示");
    }

    /**
     * Back is swallowed, so the window only closes through the close view or the detail button.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_view:
                // A new popup is built on each tap and shown with the current value of the report
                // window switch.
                popupWindow = new LockSettingPopup(this).addCloseMenuCallBack(this);
                popupWindow.show(menuView, ServerConfig.getDataDailyReportWindowSwitch(this));
                break;
            case R.id.close_view:
                finish();
                break;
            case R.id.btn_view_detail:
                // Opens the full report, then finishes this window.
                FamilyNavigator.toDataUsageReport(this);
                FlurryAgent.logEvent("今日流量日报点击查看详情");
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad resources are released only when initAd created the helper.
        if (adHelper != null)
            adHelper.finitAd();
    }

    /***********Ad Logic Begin**************/
    NativeAdManager adHelper = null;

    public void refreshAd(){
        if (adHelper != null){
            adHelper.refreshAd();
        }
    }

    /**
     * Every field is set before adHelper.initAd(). The media height is the screen width minus
     * 48dp; for example, 1080 px at density 3 gives 1080 - 144 = 936 px.
     */
    private void initAd() {
        adHelper = new NativeAdManager();
        adHelper.context = this;
        AdConfigurator.setAdId(adHelper, "WINDOW_DATA_DAILY", this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        adHelper.mediaHeightOverride = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm));
        adHelper.videoEnabled = true;
        adHelper.facebookLayoutId = R.layout.facebook_data_report_native_ads_neo;
        adHelper.admobNativeLayoutId = R.layout.admob_data_report_native_ads;
        adHelper.mopubNativeLayoutId = R.layout.mopub_data_report_native_ads;
        adHelper.hostView = adLayout;
        // Each Admob or MoPub load callback closes the menu popup if one is open;
        // onAdmobOtherOpened does nothing.
        adHelper.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo admobAd, UnifiedNativeAd nativeAd) {
                dismissPopup();
            }

            @Override
            public void onAdmobOtherLoaded(String placementId, UnifiedNativeAd nativeAd) {
                dismissPopup();
            }

            @Override
            public void onAdmobOtherOpened(String placementId) {

            }

            @Override
            public void onMpLoaded() {
                dismissPopup();
            }

            @Override
            public void onMpBannerLoaded() {
                dismissPopup();
            }
        });
        adHelper.initAd();
        // For VIP users the ad host is hidden right after setup.
        setAdStatus(VipUtils.getIsVip(this), false);
    }

    private void dismissPopup(){
        if (popupWindow != null){
            popupWindow.dismiss();
        }
    }

    /**
     * noAd both marks the helper as VIP and hides the ad host view; false shows the host view
     * again.
     */
    public void setAdStatus(boolean noAd, boolean removed) {
        if (adHelper != null) {
            adHelper.setIsVip(noAd);
            if (noAd) {
                adHelper.hostView.setVisibility(View.GONE);
            } else {
                adHelper.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    /***********Ad Logic End**************/


    /***********Popup Menu Logic Begin**************/
    private LockSettingPopup popupWindow;
    /**
     * When confirmToDisable is true, a dialog asks first, and only doDisable turns the switch off
     * and logs the event. When it is false, the switch is set on at once.
     */
    @Override
    public void close(boolean confirmToDisable) {
        if (confirmToDisable) {
            ScreenLockDisableDialog dialog = new ScreenLockDisableDialog(this, new ScreenLockDisableDialog.ScreenLockDisableListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void doDisable() {
                    ServerConfig.setDataDailyReportWindowSwitch(DataUsageDailyReportActivity.this, false);
                    FlurryAgent.logEvent("今日流量日报点击关闭");
                }
            });
            dialog.setContent(R.string.data_daily_window_disable_hint);
            dialog.set_NM_icon();
            dialog.show();
        }else{
            ServerConfig.setDataDailyReportWindowSwitch(this, true);
        }
    }
    /***********Popup Menu Logic End**************/
}
