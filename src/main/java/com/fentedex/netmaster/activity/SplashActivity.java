package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import unnamed.FamilyNavigator;
import unnamed.ServerConfig;
import unnamed.SplashAdController;
import unnamed.SplashAnimator;
import unnamed.SplashInterstitial;
import unnamed.SplashNoAds;
import unnamed.SplashOldAds;
import unnamed.SplashTestAds;
import unnamed.StatusBarUtil;

public class SplashActivity extends BaseActivity implements SplashAdController.SplashCallback, SplashAnimator.RotateAnimListener {

    /**
     * True while the rotate intro plays; an ad that loads meanwhile leaves starting its progress
     * to the intro's end.
     */
    public boolean showRotateAnim = false;
    /**
     * The intro's animator; the first launch's ad hurries its progress.
     */
    private SplashAnimator splashAnimator;
    private SplashAdController adController;
    /**
     * Back leaves the splash only once the ad's skip button allows it.
     */
    private boolean backable = false;
    /**
     * The user opened the ad; coming back from it leaves the splash.
     */
    private boolean adClicked = false;

    /**
     * True until a splash has once been left (to the guide or MainActivity); startMain records
     * that.
     */
    public static boolean isFirstLaunchSplash(SharedPreferences sp) {
        return sp.getBoolean("first_launch_splash", true);
    }

    /**
     * The first splash's ad has loaded: the intro's progress hurries to its end.
     */
    public void onFirstSplashAdLoaded() {
        if (splashAnimator != null) {
            splashAnimator.onFirstSplashAdLoaded();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.translucentStatusBar(this);
        // The first launch plays the intro with its progress bar and a splash interstitial; later
        // launches show the ad style the server chooses. Each leaves through toMian.
        boolean firstLaunch = isFirstLaunchSplash(app.getGlobalSettingPreference());
        adController = firstLaunch ? new SplashInterstitial(this, true) : newAdController();
        adController.setCallBack(this);
        adController.enable();
        adController.toNormalMain();
        showRotateAnim = true;
        splashAnimator = new SplashAnimator(this, this);
        splashAnimator.startAnim();
        if (firstLaunch) {
            splashAnimator.startFirstAnim();
        }
    }

    /**
     * No ads once today's splash ads reach the server's limit (0: no limit), else the server's
     * style: 2 the full-screen test ad, 3 an interstitial, any other the native ad.
     */
    private SplashAdController newAdController() {
        int noAdsLimit = ServerConfig.getSplashNoAdsLimit(this);
        if (noAdsLimit > 0 && SplashAdController.getShowCountToday(app) >= noAdsLimit) {
            return new SplashNoAds(this);
        }
        switch (ServerConfig.getSplashAdStyle(this)) {
            case 2:
                return new SplashTestAds(this);
            case 3:
                return new SplashInterstitial(this);
            default:
                return new SplashOldAds(this);
        }
    }

    /**
     * The intro has ended (its animation, or on the first launch its progress, whichever comes
     * first): a loaded ad shows now, else the splash is left.
     */
    @Override
    public void onRotateLayoutAnimEnd() {
        if (!showRotateAnim) {
            return;
        }
        showRotateAnim = false;
        if (adController.adLoaded) {
            adController.startUpdateProgress();
        } else {
            toMian();
        }
    }

    /**
     * Leaves the splash once, whichever timer or ad callback asks first. Opened over a function
     * page (FamilyNavigator.showSplash), it only closes.
     */
    @Override
    public void toMian() {
        if (isFinishing()) {
            return;
        }
        if (getIntent().getBooleanExtra("fromFunctionPage", false)) {
            finish();
        } else {
            startMain();
        }
    }

    @Override
    public void adsClick() {
        adClicked = true;
    }

    /**
     * The skip countdown calls this from its worker thread.
     */
    @Override
    public void onAdShowEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toMian();
            }
        });
    }

    @Override
    public void setBackable(boolean status) {
        backable = status;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adClicked) {
            toMian();
        }
    }

    @Override
    public void onBackPressed() {
        if (backable) {
            toMian();
        }
    }

    @Override
    protected void onDestroy() {
        adController.onDestroy();
        super.onDestroy();
    }

    public void startMain() {
        Intent Intent = new Intent(this, MainActivity.class);
        Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The height is read after the delay, once the layout has been measured. If the view is
        // absent, no "height" extra is sent.
        View bigLayout = findViewById(R.id.big_layout);
        if (bigLayout != null)
            Intent.putExtra("height", bigLayout.getHeight());
        Intent.putExtra("is_from_splash", true);
        // A new user's first splash leads to the guide, which opens MainActivity at its end.
        if (isFirstLaunchSplash(app.getGlobalSettingPreference()))
            FamilyNavigator.toGuideActivity(this);
        else
            startActivity(Intent);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_launch_splash", false).apply();
        finish();
    }

}
