/*
 * Shows the result screen that follows a network task, such as a speed test, Wi-Fi boost, security
 * check, firewall or data plan. Either it forwards the intent extras to SaveResultFullActivity, or
 * it builds a failure panel or extra content chosen by startFrom. Around that content it sizes a
 * scroll area, loads a native ad into a slot and grows the scroll area to fit it, and pulses a
 * rate button. It also shows one of several promotional banners. The show* branches, the posted
 * layout runnables and the ad callbacks share contentView, adDisabled and the height fields.
 * Because of that, findViews must run before showResultForStartFrom, and the posted runnables read
 * values the branches set.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.FontIconView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdItem;
import unnamed.AdConfigurator;
import unnamed.AdKeyInfo;
import unnamed.AdManager;
import unnamed.AppFunctionGuideManager;
import unnamed.AppRunningUtils;
import unnamed.AppUtils;
import unnamed.BaseResultView;
import unnamed.ExtraResultView;
import unnamed.VpnManager;
import unnamed.GooglePlayLinks;
import unnamed.FamilyNavigator;
import unnamed.InterstitialAdSelector;
import unnamed.LionAdHelper;
import unnamed.NativeAdManager;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.RatePreferences;
import unnamed.ResultPanelView;
import unnamed.ServerConfig;
import unnamed.SpeedFailedResultView;
import unnamed.SpeedTest;
import unnamed.StatusBarUtil;
import unnamed.VipUtils;
import unnamed.WifiBoost;
import unnamed.WifiHelper;
import de.greenrobot.event.EventBus;

/**
 * Screen state is split between these fields and the base activity, which supplies startFrom,
 * resumed, app, handler, screenWidth and the firewall helpers used below.
 */
public class SaveResultActivity extends SaveResultBaseActivity {
    private View             rootView;
    private ResultPanelView  resultView;
    /**
     * Set only by the show* branches; it stays null for speed-test failures and some security and
     * Wi-Fi states, and a null value turns off both the head-height term in setupScrollHeight and
     * the ad animation.
     */
    private BaseResultView   contentView;
    private View             scrollRootView;
    private View             scrollView;
    private ImageView        praiseShareView;
    private ViewGroup        adViewContainer;
    private View             contentLayout;
    private View             adContainer;
    private LinearLayout     pcAdLayout;
    private LinearLayout     functionAdLayout;
    private NativeAdManager  nativeAdManager;
    View                     smartlockView;
    private View             admobAdView;
    /**
     * Set by any ad-loaded callback; startAdAnimation waits for it so that the animation starts
     * after both the ad load and the resume.
     */
    private boolean          adLoaded      = false;
    /**
     * Set by branches that hide the ad container; once true, no NativeAdManager is created and
     * onResume skips refreshing.
     */
    private boolean          adDisabled    = false;
    /**
     * Once the firewall banner is inflated, initLionAd hides the other promotional slot so the two
     * are not shown together.
     */
    private boolean          firewallAdShown = false;
    /**
     * Stops startAdAnimation from running more than once, even though both onResume and the ad
     * callback call it.
     */
    private boolean          adAnimStarted = false;
    /**
     * These three heights are in pixels and are filled by the runnable posted in
     * setupScrollHeight; prepareAdAnim reads them later.
     */
    int                      contentHeight       = 0;
    int                      scrollTargetHeight  = 0;
    int                      resultHeadHeight    = 0;
    /**
     * Read from ServerConfig only when ads are enabled, so interstitials are never tried for
     * results that hide the ad slot.
     */
    private boolean          advanceAdsEnabled   = false;
    /**
     * A one-shot flag: the first call to tryShowInterAd clears it, so an interstitial is attempted
     * at most once per activity.
     */
    private boolean          interAdPending      = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_result);
        StatusBarUtil.translucentStatusBar(SaveResultActivity.this);
        // When shouldShowFullResult is true, the extras are forwarded unchanged to
        // SaveResultFullActivity and this screen finishes before any view lookup, so none of the
        // setup below runs.
        if (shouldShowFullResult()) {
            Intent intent = new Intent(this, SaveResultFullActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        } else {
            // This must run before showResultForStartFrom, because the show* methods use resultView,
            // adViewContainer and praiseShareView, which are assigned here.
            findViews();
            showResultForStartFrom();
            // adDisabled is set by the show* branches that showResultForStartFrom reaches, so the native
            // ad manager is only created for results that keep the ad slot.
            if (!adDisabled) {
                advanceAdsEnabled = ServerConfig.enableAdvanceResultInterAds(this);
                initNativeAds();
            }
            // showSmartlockBanner inflates its banner as a side effect and returns true only when
            // smartlock is off; in that case the other promotional slot is hidden.
            if (!showSmartlockBanner()) {
                if (isAdEligible(startFrom)) {
                    functionAdLayout.setVisibility(View.VISIBLE);
                    pcAdLayout.setVisibility(View.GONE);
                    showFirewallBanner();
                } else {
                    functionAdLayout.setVisibility(View.VISIBLE);
                    pcAdLayout.setVisibility(View.VISIBLE);
                }
            } else {
                pcAdLayout.setVisibility(View.GONE);
                functionAdLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Looks up views and wires the action bar back button to onBackPressed, so the toolbar path
     * takes the same navigation rule as the hardware back key.
     */
    private void findViews() {
        rootView = findViewById(R.id.llt_root);
        scrollRootView = findViewById(R.id.ll_scroll_root);
        scrollView = findViewById(R.id.scroll_view);
        praiseShareView = (ImageView) findViewById(R.id.iv_action_praise_share);
        adViewContainer = (ViewGroup) findViewById(R.id.ll_adview);
        contentLayout = findViewById(R.id.ll_content_view);
        adContainer = findViewById(R.id.ll_ad_container);
        pcAdLayout = (LinearLayout) findViewById(R.id.pc_ad_layout);
        functionAdLayout = (LinearLayout) findViewById(R.id.function_ad_layout);
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The result panel is built in code rather than found in the layout; the show* methods
        // fill it later through fillView.
        resultView = new ResultPanelView(this);
        // The size calculation is posted, so it runs after onCreate returns. By then
        // showResultForStartFrom has set contentView, whose head height it reads.
        setupScrollHeight();
        setupPraiseShare();
    }

    public View getAdLayout() {
        return adContainer;
    }

    public ImageView getPariseShareView() {
        return praiseShareView;
    }

    /**
     * Each case logs an analytics event, except case 9, and records a function code in the shared
     * AppFunctionGuideManager.ignoredFunctions set. It then builds the content. A startFrom value
     * with no case leaves contentView null and the ad slot enabled.
     */
    private void showResultForStartFrom() {
        switch (startFrom) {
            case 6:
                FlurryAgent.logEvent("结果页面--数据套餐");
                AppFunctionGuideManager.ignoredFunctions.add(-1);
                showDataPlanResult();
                break;
            case 4:
                FlurryAgent.logEvent("结果页面--WIFI加速");
                AppFunctionGuideManager.ignoredFunctions.add(-1);
                showWifiAccelResult();
                break;
            case 2:
                FlurryAgent.logEvent("结果页面--速度测试");
                AppFunctionGuideManager.ignoredFunctions.add(-1);
                showSpeedResult();
                break;

            case 8:
                FlurryAgent.logEvent("结果页面--防火墙");
                AppFunctionGuideManager.ignoredFunctions.add(1);
                showFirewallResult();
                break;

            case 9:
                AppFunctionGuideManager.ignoredFunctions.add(1);
                showFirewallRecommend();
                break;

            case 3:
                FlurryAgent.logEvent("结果页面--安全检测");
                AppFunctionGuideManager.ignoredFunctions.add(0);
                showSecurityResult();
                break;

            case 5:
                FlurryAgent.logEvent("结果页面--综合测试");
                AppFunctionGuideManager.ignoredFunctions.add(2);
                showComprehensiveResult();
                break;
        }
    }

    /**
     * When the screen was opened from the toolbar or the smartlock entry, it opens the main screen
     * through FamilyNavigator before finishing.
     */
    @Override
    public void onBackPressed() {
        if(isEnterToolsbar() || isEnterSmartLock()){
            FamilyNavigator.toMain(this, -1);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle onSaveInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a pending action with code 44 for new-user tracking on every resume, not only on
        // the first one.
        NewUserRecorder.pendAction(app, 44);
        FlurryAgent.logEvent("结果页面");
        if (!adDisabled && nativeAdManager != null) {
            nativeAdManager.refreshAd();
        }
        // Posted so that it runs after layout. If an interstitial is shown, both animations are
        // skipped on this pass; interAdPending is false afterward, so the next onResume runs them.
        scrollRootView.post(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    if (tryShowInterAd()) {
                        return;
                    }
                }

                startAdAnimation();
                startPariseShareAnim();
            }
        });
        // Runs on each resume, but the lionAdContainer check inside means the banner is inflated
        // at most once.
        initLionAd();

        if(adShowInfo != null) {
            AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).onAdShowBegin("RESULT_PAGE", adShowInfo.id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed makes startAdAnimation and the posted interstitial check do nothing
        // until the screen resumes again.
        resumed = false;
        if(adShowInfo != null) {
            AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).onAdShowSuccess("RESULT_PAGE", adShowInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAdManager is null when ads were disabled, so the release happens only if the ad
        // was set up.
        if (nativeAdManager != null) {
            nativeAdManager.finitAd();
        }
    }

    /**
     * Returns true when the result deserves the full screen. For example, startFrom 2 with
     * speed_test_success true but http_speed 0 stays false and shows the failure panel here.
     * Values 1, 10, 11 and 12 always forward, and 5 forwards only when http_speed is above 0.
     */
    private boolean shouldShowFullResult() {
        boolean showFull = false;
        if (startFrom == 1||startFrom==11) {
            showFull = true;
        } else if (startFrom == 2) {
            long speed = getIntent().getLongExtra("http_speed", 0);
            if (getIntent().getBooleanExtra("speed_test_success", false) && speed > 0) {
                showFull = true;
            }
        } else if (startFrom == 3) {
            if (getIntent().getBooleanExtra("security_test_success", false)) {
                showFull = true;
            }
        } else if (startFrom == 4) {
            // For Wi-Fi boost, only state 5 is checked; other states always stay on this screen.
            int state = getIntent().getIntExtra("state", 0);
            if (state == 5) {
                WifiHelper wifiHelper = new WifiHelper(this);
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                // The check below is true for any level above 5, so with state 5 this screen is
                // kept only when the level is 5 or less and WifiBoost does not report the SSID as
                // improved.
                int signalStrength = AppRunningUtils.levelPercent(wifiInfo.getRssi());
                if (signalStrength>=95||WifiBoost.isImproved(this, wifiInfo.getSSID()) ||(signalStrength<95&&signalStrength>5)) {
                    showFull = true;
                }
            }

        } else if ((startFrom == 5 && getIntent().getLongExtra("http_speed", 0) > 0) ||
                startFrom == 10 || startFrom == 12) {
            showFull = true;
        }

        return showFull;
    }

    /**
     * Shows the failure header and panel through showSpeedTestFailed; leaving contentView null
     * means no extra content, no head height in the scroll sizing and no ad animation.
     */
    private void showSpeedResult() {
        showSpeedTestFailed();

        contentView = null;
    }

    /**
     * When step is 1 and extra is 0 or 1, it shows the failure header and panel type 2 for 0 or
     * type 1 for 1. Any other combination builds a SpeedFailedResultView for the step and hides
     * the ad slot.
     */
    private void showSecurityResult() {
        int step = getIntent().getIntExtra("security_step", -1);
        // The boxed Integer is compared with int literals below, so it is unboxed and compared by
        // value.
        Integer port = getIntent().getIntExtra("extra", -1);

        if (step == 1 && (port == 0 || port == 1)) {
            showFailedHeader();

            if (port == 0) {
                resultView.fillView(2, null);
            } else if (port == 1) {
                resultView.fillView(1, null);
            }

            contentView = null;
        } else {
            // content
            SpeedFailedResultView failed = new SpeedFailedResultView(this);
            failed.setContentSecurity(step);
            contentView = failed;

            // no ad
            adDisabled = true;
            adViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps state 5, 6 and 7 to SpeedFailedResultView accel codes 8, 6 and 7. Any other state
     * leaves contentView null. The ad slot is hidden in every case.
     */
    private void showWifiAccelResult() {
        int state = getIntent().getIntExtra("state", 0);
        switch (state) {
            case 5: {
                // content
                SpeedFailedResultView failed = new SpeedFailedResultView(this);
                failed.setContentAccel(8);
                contentView = failed;
                break;
            }
            case 6: {
                // content
                SpeedFailedResultView failed = new SpeedFailedResultView(this);
                failed.setContentAccel(6);
                contentView = failed;
                break;
            }
            case 7: {
                // content
                SpeedFailedResultView failed = new SpeedFailedResultView(this);
                failed.setContentAccel(7);
                contentView = failed;
                break;
            }
        }

        // no ad
        adDisabled = true;
        adViewContainer.setVisibility(View.GONE);
    }

    /**
     * Reached only when http_speed is 0 or missing, because a positive speed with startFrom 5 is
     * forwarded by shouldShowFullResult.
     */
    private void showComprehensiveResult() {
        showSpeedTestFailed();
    }

    private void showDataPlanResult() {
        // content
        ExtraResultView extra = new ExtraResultView(this, screenWidth);
        // The extra defaults to -1 when it is missing, and that value is passed straight to the
        // content view.
        extra.setContentDataPlan(getIntent().getLongExtra("data_plan_total_value", -1));
        contentView = extra;

        // agreeShowDialog has already been read by setupPraiseShare, which findViews runs before
        // this branch.
        updatePraiseVisibility();

        // ad -- default show
    }

    private void showFirewallResult() {
        // content
        ExtraResultView extra = new ExtraResultView(this, screenWidth);
        // A missing extra counts as enabled. Unlike the data-plan and recommend branches, this one
        // leaves the rate button's visibility as setupPraiseShare set it.
        extra.setContentFirewall(getIntent().getBooleanExtra("nm_vpn_is_enabled", true));
        contentView = extra;

        // ad -- default show
    }

    private void showFirewallRecommend() {
        // content
        ExtraResultView extra = new ExtraResultView(this, screenWidth);
        extra.setContentFirewallRecommend();
        contentView = extra;
        updatePraiseVisibility();
        // ad -- default show
    }

    /**
     * Switches to the orange failure background, shows the result panel and tints the status bar
     * to match. Every caller therefore also ends up with the ad slot hidden.
     */
    private void showFailedHeader() {
        rootView.setBackgroundResource(R.drawable.shape_bg_result_failed);
        resultView.setVisibility(View.VISIBLE);
        StatusBarUtil.setTranslucentStatusBarColor(this, Color.parseColor("#ef8721"));

        // no ad
        adDisabled = true;
        adViewContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the failure panel for speed tests. A missing or wrongly typed extra becomes an empty
     * failed result, so fillView always gets a non-null value.
     */
    private void showSpeedTestFailed() {
        FlurryAgent.logEvent("结果页面-测速失败");

        // content
        SpeedTest.SpeedTestResult downResult = null;
        Serializable extra = getIntent().getSerializableExtra("extra");
        if (extra instanceof SpeedTest.SpeedTestResult) {
            downResult = (SpeedTest.SpeedTestResult) extra;
        }
        if (downResult == null) {
            downResult = new SpeedTest.SpeedTestResult(false, null, null);
        }

        int failType = 0;
        long dnsSpeed = getIntent().getLongExtra("dns_speed", 0);
        // The connection event is read as a sticky EventBus event, so it is the last one posted
        // and may be null if none was ever posted.
        EventConnectionTypeChanged connSpeed = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);

        // failType becomes 1 on a timeout when the connection is not mobile, or on no timeout when
        // networkType differs from 0x1000. With no sticky event it stays 0.
        if (connSpeed != null) {
            if (downResult.timeout) {
                if (!connSpeed.isMobile()) {
                    failType = 1;
                }
            } else if (connSpeed.networkType != 0x1000) {
                failType = 1;
            }
        }

        showFailedHeader();

        // Panel type is 3 for a connection failure, 4 when a DNS speed was measured, and 5
        // otherwise. For example, failType 0 with dns_speed 120 gives 4 and logs the test site.
        int resultType = 5;
        if (failType != 0) {
            resultType = 3;
        } else if (dnsSpeed > 0) {
            resultType = 4;
            String country = app.getUserCountry();
            Map<String, String> map = new HashMap<String, String>();
            // The logged value is the URL alone when the user country is empty; otherwise it is
            // the URL plus the result's own country field.
            map.put("Speed measuring site", downResult != null ? TextUtils.isEmpty(country) ? downResult.url : (downResult.url + " - " + downResult.country) : "speedInfo for failure");
            FlurryAgent.logEvent("结果页面--测速站点", map);
        } else {
            resultType = 5;
        }

        resultView.fillView(resultType, downResult);

        // ad -- default show
    }

    /**
     * Both the ad callback and the post in onResume call this, and whichever meets every condition
     * first starts the animation. Posting to the ad view defers the work until it has been
     * measured.
     */
    public void startAdAnimation() {
        if (adLoaded && resumed&& contentView != null && admobAdView != null && !adAnimStarted) {
            adAnimStarted = true;
            admobAdView.post(new Runnable() {
                @Override
                public void run() {
                    prepareAdAnim(contentView.adScrollY);
                    contentView.startAdAnimation();
                }
            });
        }
    }

    /**
     * The size is set in a posted runnable because measured heights are zero before the first
     * layout pass. For example, a 1000 px scroll view, a 300 px head and 900 px of content give
     * sct 700 and a target of 1000 + 200 = 1200. Content of 600 px keeps the target at 1000.
     */
    private void setupScrollHeight() {
        scrollRootView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView != null) {
                    resultHeadHeight = contentView.getResultHeadHeight();
                }
                // content
                contentHeight = contentLayout.getMeasuredHeight();

                int srh = scrollView.getMeasuredHeight();
                int sct = srh - resultHeadHeight;  // real content height
                if (contentHeight > sct) {
                    scrollTargetHeight = srh + (contentHeight - sct);
                } else {
                    scrollTargetHeight = srh;
                }

                scrollRootView.getLayoutParams().height = scrollTargetHeight;
                scrollRootView.setLayoutParams(scrollRootView.getLayoutParams());
                scrollRootView.invalidate();
            }
        });
    }

    /**
     * Grows the scroll root when the ad and content do not fit below the scroll offset. For
     * example, a target of 1200 and a head of 300 give sch 900; an ad of 250, content of 900 and
     * adScrollY 100 give dif 150 and a height of 1350. The height never shrinks.
     */
    public void prepareAdAnim(int adScrollY) {
        int adc = 0;
        if (admobAdView != null) {
            adc = admobAdView.getMeasuredHeight();
        }
        int sch = scrollTargetHeight - resultHeadHeight;
        int dif = adc + contentHeight - (sch + adScrollY);
        if (dif > 0) {
            scrollRootView.getLayoutParams().height = scrollTargetHeight + dif;
            scrollRootView.setLayoutParams(scrollRootView.getLayoutParams());
            scrollRootView.invalidate();
        }
    }

    /**
     * Every ad callback except onAdmobOtherOpened ends here. The ad view is looked up only after
     * loading, because the ad layout is filled in by the manager.
     */
    private void onNativeAdLoaded() {
        adLoaded = true;
        if (!isFinishing()) {
            // start animated
            admobAdView = findViewById(R.id.layout_admob);
            startAdAnimation();
        }
    }

    /**
     * Tries an interstitial only on the first call, and only when server config allows it. A
     * non-null result from tryShow counts as shown.
     */
    private boolean tryShowInterAd() {
        boolean shown = false;
        if (advanceAdsEnabled) {
            boolean firstShow = interAdPending;
            interAdPending = false;
            if (firstShow) {
                shown = InterstitialAdSelector.getInstance(this).tryShow(null) != null;
            }
        }

        return shown;
    }

    /**
     * Every field must be set before initAd, which loads into hostView; hostView is the same
     * ll_adview container held in adViewContainer.
     */
    private void initNativeAds() {
        nativeAdManager = new NativeAdManager();
        nativeAdManager.context = this;
        nativeAdManager.videoEnabled = true;
        AdConfigurator.setAdId(nativeAdManager, "RESULT",this);
        nativeAdManager.facebookLayoutId = R.layout.facebook_result_native_ads;
        nativeAdManager.mopubNativeLayoutId = R.layout.mopub_result_native_ads;
        nativeAdManager.admobNativeLayoutId = R.layout.admob_result_native_ads;

        nativeAdManager.admobBannerEnabled = true;
        // Sets the padding to twice the 14dp dimension, once for each side of the media view.
        nativeAdManager.mediaPadding = getResources().getDimensionPixelSize(R.dimen.dp14) * 2;
        nativeAdManager.hostView = findViewById(R.id.ll_adview);
        nativeAdManager.flashEnabled = true;
        nativeAdManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onMpBannerLoaded() {
                onNativeAdLoaded();
            }

            @Override
            public void onMpLoaded() {
                onNativeAdLoaded();
            }

            @Override
            public void onAdmobLoaded(AdKeyInfo info, UnifiedNativeAd ad) {
                onNativeAdLoaded();
            }

            @Override
            public void onAdmobOtherLoaded(String scene,UnifiedNativeAd ad) {
                onNativeAdLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String scene) {

            }

            @Override
            public void onAdmobBannerLoaded(AdKeyInfo info, AdView ad) {
                onNativeAdLoaded();
            }
        });
        nativeAdManager.initAd();

        // Applies the stored VIP flag at once so paying users never see the host view. Later
        // changes arrive through onEventMainThread.
        applyVipState(VipUtils.getIsVip(this), false);
    }

    /**
     * The other promotional slot is hidden when there is no network, when the screen is finishing,
     * when the firewall banner is shown, or when it is not visible and nothing has been inflated
     * yet.
     */
    public void initLionAd() {
        if (!NetworkUtils.isNetworkAvailable(this) || isFinishing()) {
            pcAdLayout.setVisibility(View.GONE);
            return;
        }
        if(firewallAdShown){
            pcAdLayout.setVisibility(View.GONE);
            return;
        }
        if(pcAdLayout.getVisibility()==View.VISIBLE && lionAdContainer == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate with a non-null root attaches the layout and returns the root, so
            // lionAdContainer refers to pcAdLayout itself. Being non-null, it stops a second
            // inflation on later resumes.
            lionAdContainer = (LinearLayout) inflater.inflate(R.layout.fentedex_banner_ad, pcAdLayout);

            // When the helper reports that it could not fill the view, the slot is hidden. A click
            // on the banner leaves the screen through onBackPressed.
            if (!LionAdHelper.inflateLionFamilyAdView(this, lionAdContainer, new LionAdHelper.LionFamilyClickListener() {

                @Override
                public void lionFamilyClick() {
                    onBackPressed();
                }
            })) {
                pcAdLayout.setVisibility(View.GONE);
            }
        }else if(lionAdContainer == null){
            pcAdLayout.setVisibility(View.GONE);
        }
    }

    private LinearLayout lionAdContainer;

    private AdItem adShowInfo;

    /**
     * Launches the promoted app if it is installed; any launch failure is printed and ignored.
     * Otherwise it opens its store page with a referrer that tags this screen.
     */
    public void onPowerClean(View view) {
        String powerCleanPackage = "com.fentedex.powerclean";

        if (AppRunningUtils.isAppInstalled(this, powerCleanPackage)) {
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(powerCleanPackage);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            String url = "market://details?id=" + powerCleanPackage + "&referrer=channel%3Dnetwork_master%26sub_ch%3Dsave_result";
            try {
                Uri uri = Uri.parse(url);
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                // The market URI is pinned to the store app only when that app is installed. If no
                // activity handles it, the catch below retries with the web URL and ignores any
                // further failure.
                if (AppRunningUtils.isAppInstalled(this, "com.android.vending")) {
                    intent1.setPackage("com.android.vending");
                }
                startActivity(intent1);
            } catch (ActivityNotFoundException anf) {
                try {
                    String url2 = "https://play.google.com/store/apps/details?id=" + powerCleanPackage + "&referrer=channel%3Dnetwork_master%26sub_ch%3Dsave_result";
                    Uri uri = Uri.parse(url2);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);

                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Inflates the firewall banner into the function slot and sends clicks to onClickFirewallOpen.
     * Setting firewallAdShown makes initLionAd hide the other slot on the following onResume.
     */
    private void showFirewallBanner() {
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.firewall_banner_ad, functionAdLayout);
        functionAdLayout.findViewById(R.id.ll_firewall_banner_ad).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickFirewallOpen();
            }
        });
        TextView description = (TextView) functionAdLayout.findViewById(R.id.firewall_ad_description);
        // The suffix string is appended to the description, so both strings appear as a single
        // line of text.
        description.setText(getString(R.string.save_result_ad_firewall_des) + getString(R.string.may_contain_ad));
        initFirewallFunc();
        firewallAdShown = true;

    }

    /**
     * Turns the firewall banner into its enabled state: it blocks further clicks, hides the
     * description and spins the icon. After 350 ms it shows the green circle and the success
     * title. It does nothing if the banner was never inflated.
     */
    @Override
    protected void changeFirewallAdEnable() {
        final View functionLayoutAD = functionAdLayout.findViewById(R.id.ll_firewall_banner_ad);
        if (functionLayoutAD != null) {
            functionLayoutAD.setEnabled(false);
            functionLayoutAD.setClickable(false);
            final FontIconView firewallLogoIcon = (FontIconView) functionLayoutAD.findViewById(R.id.font_icon_img);
            final View firewallADDescription = functionLayoutAD.findViewById(R.id.firewall_ad_description);
            firewallADDescription.setVisibility(View.INVISIBLE);

            this.rotateYAnimation(firewallLogoIcon);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    firewallLogoIcon.setBackgroundResource(R.drawable.shape_firewall_green_circle);
                    firewallADDescription.setVisibility(View.GONE);
                    ((TextView) functionLayoutAD.findViewById(R.id.firewall_ad_title)).setText(R.string.save_result_ad_firewall_open_success_des);

                }
            }, 350);
        }
    }

    private boolean isAdEligible(int stf) {
        VpnManager instance = VpnManager.getInstance(this);

        boolean bol = !instance.isAccessVpnToday() && instance.isSupportNMVPN() && !instance.isSupportNMVPN() && (stf == 3 || stf == 4 || stf == 5 || stf == 1 || stf == 2);

        return bol;
    }



    /**
     * Read from RatePreferences in setupPraiseShare; it decides whether the rate button is shown
     * and given a click handler.
     */
    private boolean agreeShowDialog = false;

    /**
     * Returns true and inflates the banner only when smartlock is off. A ViewStub can be inflated
     * only once, so this must run only once per activity, as it does in onCreate.
     */
    private boolean showSmartlockBanner() {
        boolean showable = false;
        if (!AppUtils.isSmartlockOpen(this)) {
            showable = true;
            FlurryAgent.logEvent("结果页-展示快充AD");
            ViewStub stub = (ViewStub) findViewById(R.id.vstub_smartlock);
            smartlockView = stub.inflate();
            final FontIconView iconView = (FontIconView) smartlockView.findViewById(R.id.font_icon_img);
            iconView.setText(R.string.icon_firewall_add_app);
            final TextView titleView = (TextView) smartlockView.findViewById(R.id.firewall_ad_title);
            final TextView descriptionView = (TextView) smartlockView.findViewById(R.id.firewall_ad_description);

            titleView.setText(R.string.setting_smartlock_name);
            descriptionView.setText(R.string.setting_smartlock_des);
            smartlockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the setting on here saves it at once. After that the banner is
                    // disabled and, after 350 ms, shows the success text next to a green icon.
                    smartlockView.setEnabled(false);
                    smartlockView.setClickable(false);
                    AppUtils.setSmartlockOpen(SaveResultActivity.this, true);
                    descriptionView.setText("");
                    rotateYAnimation(iconView);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            iconView.setBackgroundResource(R.drawable.shape_firewall_green_circle);
                            descriptionView.setText(R.string.setting_smartlock_open_success);

                        }
                    }, 350);
                }
            });
        }
        return showable;
    }

    /**
     * Schedules a single pulse of the rate button. It returns early when the button is hidden,
     * already at full scale, already scheduled, or while the content view is still animating. The
     * delay is 1500 ms, or 3000 ms when startFrom is 5.
     */
    public void startPariseShareAnim() {
        if (praiseShareView.getVisibility() == View.GONE) {
            return;
        }
        if (praiseShareView.getScaleX() == 1.0f) {
            return;
        }
        if (praiseAnimRunning) {
            return;
        }
        if(contentView != null) {
            if (contentView.isAnimRunning()) {
                return;
            }
        }
            praiseAnimRunning = true;
        // Removing any queued copy first keeps two pulses from being posted.
        handler.removeCallbacks(praiseAnimRunnable);

        long delay = 1500;
        if(startFrom==5){
            delay = 3000;
        }
        handler.postDelayed(praiseAnimRunnable, delay);

    }

    /**
     * A pulse stopped while growing goes back to scale 0, so a later start can replay it. One
     * stopped in the overshoot goes to 1.0, so startPariseShareAnim will not run it again.
     */
    public void cancelPariseShareAnim() {
        if (praiseShareView.getScaleX() < 1.0f && praiseAnimRunning) {
            praiseAnimRunning = false;
            handler.removeCallbacks(praiseAnimRunnable);
            praiseShareView.animate().cancel();
            praiseShareView.setScaleX(0.0f);
            praiseShareView.setScaleY(0.0f);
        } else if (praiseShareView.getScaleX() > 1.0f && praiseAnimRunning) {
            praiseAnimRunning = false;
            handler.removeCallbacks(praiseAnimRunnable);
            praiseShareView.animate().cancel();
            praiseShareView.setScaleX(1.0f);
            praiseShareView.setScaleY(1.0f);

        }
    }

    /**
     * Shared by the start, cancel and runnable code; it is true from scheduling until the second
     * stage ends or the first stage is cancelled.
     */
    boolean praiseAnimRunning = false;
    /**
     * Scales the button from its bottom-right corner up to 1.2 over 500 ms and then back to 1.0.
     * The pivot is set on each run because measured sizes exist only after layout.
     */
    private Runnable praiseAnimRunnable = new Runnable() {

        @Override
        public void run() {
            if (praiseAnimRunning) {
                ViewPropertyAnimator ani = praiseShareView.animate();
                praiseShareView.setPivotX(praiseShareView.getMeasuredWidth());
                praiseShareView.setPivotY(praiseShareView.getMeasuredHeight());
                ani.scaleX(1.2f).scaleY(1.2f).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        praiseShareView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Scale is forced to exactly 1.0 here, so startPariseShareAnim's
                                // check for full scale stops any repeat.
                                praiseAnimRunning = false;
                                praiseShareView.setScaleX(1.0f);
                                praiseShareView.setScaleY(1.0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                        praiseAnimRunning = false;
                    }
                }).start();

            }
        }
    };


    /**
     * The button starts at scale 0, and that differs from 1.0, so the first startPariseShareAnim
     * call grows it. When startFrom is 5, its bottom margin is set to zero.
     */
    private void setupPraiseShare() {
        if(startFrom==5){
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) praiseShareView.getLayoutParams();
            l.bottomMargin = 0;
        }
        praiseShareView.setScaleX(0.0f);
        praiseShareView.setScaleY(0.0f);
        agreeShowDialog = RatePreferences.getIsAgreeShowDialog(this);
        if (agreeShowDialog) {
            praiseShareView.setImageResource(R.drawable.icon_parise);
            praiseShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String pn = SaveResultActivity.this.getApplicationContext().getPackageName();

                        // First tries the store's own activity for this app's package. On any
                        // exception it falls back to a plain view intent, and it returns without
                        // updating the preferences if nothing can handle that intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayLinks.getGooglePlay(pn));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        SaveResultActivity.this.startActivity(intent);

                        System.gc();
                    } catch (Exception e) {
                        String pn = SaveResultActivity.this.getApplicationContext().getPackageName();

                        Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayLinks.getGooglePlay(pn));

                        try {
                            SaveResultActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            return;
                        }
                    }
                    // Once a store page opens, the agreement flag is cleared, so later result
                    // screens hide the button.
                    SaveResultActivity.this.markDialog(SaveResultActivity.this);
                    RatePreferences.setAgreeShowDialog(SaveResultActivity.this, false);
                }
            });
        } else {
            praiseShareView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets visibility from agreeShowDialog, which must already have been read by setupPraiseShare.
     */
    private void updatePraiseVisibility() {
        if (agreeShowDialog) {
            praiseShareView.setVisibility(View.VISIBLE);
        } else {
            praiseShareView.setVisibility(View.GONE);
        }
    }


    /**
     * EventBus calls methods with this name on the main thread. It applies a change to the no-ads
     * state.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventNoAd event) {
        applyVipState(event.noAd, true);
    }

    /**
     * Does nothing when ads were disabled and no manager exists. Otherwise it passes the VIP flag
     * to the manager and hides or shows the ad host to match.
     */
    private void applyVipState(boolean isNoAds, boolean doRefresh) {
        if (nativeAdManager != null) {
            nativeAdManager.setIsVip(isNoAds);
            if(isNoAds){
                nativeAdManager.hostView.setVisibility(View.GONE);
            }else{
                nativeAdManager.hostView.setVisibility(View.VISIBLE);
            }

        }

    }

}
