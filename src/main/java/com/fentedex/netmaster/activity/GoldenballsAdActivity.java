/*
 * Shows a native ad full-screen: the ad container is sized and parked one screen width to the
 * left, a NativeAdManager is configured and started, and when an ad loads the container slides
 * into view after a delay while the dandelion animation stops. Setup in onCreate runs in a fixed
 * order, because initData uses the views found by initView and creates the manager that onResume
 * refreshes. Tapping the root layout or the ad's close button finishes the page, and the VIP flag
 * hides the ad host.
 */
package com.fentedex.netmaster.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.view.FlyDandelionView;

import unnamed.AdConfigurator;
import unnamed.AdKeyInfo;
import unnamed.DensityUtil;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.NativeAdManager;
import unnamed.StatusBarUtil;
import unnamed.VipUtils;

public class GoldenballsAdActivity extends Activity implements View.OnClickListener {

    private LinearLayout adContainer;
    private RelativeLayout rootLayout;
    private ApplicationEx appInstance;
    private int screenWidth, screenHeight;
    private FlyDandelionView dandelionView;
    private NativeAdManager adManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldenballs_ad);
        StatusBarUtil.translucentStatusBar(this, true);
        initView();
        initData();
        listener();
    }

    @Override protected void onResume() {
        super.onResume();
        // Records new-user action 12 on each resume before refreshing; adManager already exists
        // here because onCreate built it through initData.
        NewUserRecorder.pendAction(appInstance, 12);
        adManager.refreshAd();
    }

    public void initView() {
        dandelionView = (FlyDandelionView) findViewById(R.id.fly_dandelion);
        adContainer = (LinearLayout) findViewById(R.id.facebook_egg_ad);
        rootLayout = (RelativeLayout) findViewById(R.id.facebook_root);
    }

    public void initData() {
        appInstance = (ApplicationEx) getApplication();
        initScreenSize();
        adjustAdLayout();
        dandelionView.startAnimation();
    }

    public void listener() {
        rootLayout.setOnClickListener(this);
    }

    private void adjustAdLayout(){
        // Width leaves 8dp on each side (16dp in total), and the equal negative left and positive
        // right margins shift the container a full screen width to the left, so it starts off
        // screen. For example, at 1080px with 8dp = 24px the card is 1032px wide and sits at x =
        // -1080.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.width = screenWidth - DensityUtil.dp2Px(16);
        params.leftMargin = -screenWidth;
        params.rightMargin = screenWidth;
        adContainer.setLayoutParams(params);
        loadAdManager();
    }

    private int getAdCloseSize(){
        int adCloseSize = appInstance.getAdCloseSize();
        // Zero from the application means no size is configured, so 28 is used as the default.
        if(adCloseSize == 0)
            adCloseSize = 28;
        return adCloseSize;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.facebook_root:
            finish();
            break;
        default:
            break;
        }
    }

    @Override protected void onDestroy() {
        dandelionView.stopAnimation(true);
        if (adManager != null) {
            adManager.finitAd();
        }
        super.onDestroy();
    }

    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void startEggAnimation() {
        int distanceX;
        // The distance cancels the -screenWidth offset and adds 8dp, so in a left-to-right layout
        // the card rests 8dp from the left edge: with 1080px and 24px it moves 1104px, from x =
        // -1080 to x = 24. A reversed layout subtracts the 8dp instead.
        if (LayoutUtils.isLayoutReverse(this)) {
            distanceX = screenWidth - DensityUtil.dp2Px(8);
        } else {
            distanceX = screenWidth + DensityUtil.dp2Px(8);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(adContainer, "translationX", 0, distanceX);
        animator.setDuration(1000);
        animator.start();
    }

    private void loadAdManager() {
        adManager = new NativeAdManager();
        // Every field, layout and the ad id must be set before initAd, which starts loading with
        // them; hostView is the same container that the slide animation moves.
        adManager.context = this;
        adManager.videoEnabled = true;
        adManager.closeButtonEnabled = true;
        adManager.adChoicesPlacement = 0;

        AdConfigurator.setAdId(adManager,"COLORFUL_EGG",this);
        adManager.facebookLayoutId = R.layout.facebook_goldenballs_native_ads;
        adManager.admobNativeLayoutId = R.layout.admob_goldenballs_native_ads;
        adManager.mopubNativeLayoutId = R.layout.mopub_goldenballs_native_ads;
        adManager.closeButtonSize = getAdCloseSize();
        adManager.hostView = findViewById(R.id.facebook_egg_ad);
        // All four load callbacks lead to the same onAdReady, whichever network or format
        // delivered the ad; the ad's close button finishes the page.
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd ad) {
                onAdReady();
            }

            @Override
            public void onAdmobOtherLoaded(String keyInfo, UnifiedNativeAd ad) {
                onAdReady();
            }

            @Override
            public void onMpLoaded() {
                onAdReady();
            }

            @Override
            public void onMpBannerLoaded() {
                onAdReady();
            }

            @Override
            public void onClosedClick() {
                finish();
            }
        });
        adManager.initAd();
        // Applies the stored VIP flag right after init, so a VIP user gets the host view hidden
        // from the start.
        updateVipState(VipUtils.getIsVip(this),false);
    }

    private void onAdReady() {
        // Waits 1.5 seconds after the ad reports ready before sliding it in and stopping the
        // dandelion animation.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                startEggAnimation();
                dandelionView.stopAnimation(false);
            }
        },1500);
    }

    public void onEventMainThread(EventNoAd event){
        updateVipState(event.noAd,true);
    }

    /**
     * VIP hides the ad host with GONE and non-VIP shows it; nothing happens before the manager
     * exists.
     */
    private void updateVipState(boolean isVip, boolean checkState){
        if(adManager !=null){
            adManager.setIsVip(isVip);
            if(isVip){
                adManager.hostView.setVisibility(View.GONE);
            }else{
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }
}
