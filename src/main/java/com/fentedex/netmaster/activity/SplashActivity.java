package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import unnamed.SplashAnimator;
import unnamed.StatusBarUtil;

public class SplashActivity extends BaseActivity {

    /**
     * True while the first-launch rotate intro plays; an ad that loads meanwhile leaves starting
     * its progress to the intro's end.
     */
    public boolean showRotateAnim = false;
    /**
     * The intro's animator while it plays, else null.
     */
    private SplashAnimator splashAnimator;

    /**
     * True until a splash has once led on to MainActivity; startMain records that.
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
        // Keeps the splash up for 1000 ms, then opens MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMain();
            }
        }, 1000);
    }

    public void startMain() {
        Intent Intent = new Intent(this, MainActivity.class);
        Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The height is read after the delay, once the layout has been measured. If the view is
        // absent, no "height" extra is sent.
        View bigLayout = findViewById(R.id.big_layout);
        if (bigLayout != null)
            Intent.putExtra("height", bigLayout.getHeight());
        startActivity(Intent);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_launch_splash", false).apply();
        finish();
    }

}
