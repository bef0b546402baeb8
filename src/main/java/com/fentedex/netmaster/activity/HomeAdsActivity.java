/*
 * Shows a home ad in its own window through the shared HomeAdManager, showing a cached ad at once
 * or keeping a loading view up while a load is joined or started. A shown ad slides down from
 * above the screen. A server-set timeout closes the page if no ad was shown, and opening the ad
 * also closes it.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;

import unnamed.AdKeyInfo;
import unnamed.EventHomeAdShow;
import unnamed.HomeAdManager;
import unnamed.NativeAdLoader;
import unnamed.ServerConfig;
import de.greenrobot.event.EventBus;

public class HomeAdsActivity extends BaseActivity {
    View loadingView;
    View adLayout;
    /**
     * Back is ignored until this is set from server config two seconds after the slide-in ends.
     */
    boolean backable = false;
    boolean autoCloseScheduled = false;
    boolean slideInStarted = false;
    boolean adShown = false;
    /**
     * Set when the ad is opened, so the page also finishes in onResume if it returns to the front.
     */
    boolean finishRequested = false;
    private HomeAdCallback adCallback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_window);
        loadHomeAd();
    }

    private void loadHomeAd() {
        adCallback = new HomeAdCallback();
        loadingView = findViewById(R.id.ll_loading);
        adLayout = findViewById(R.id.ad_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Three cases: a valid cached ad is shown right away; a load already in progress is joined
        // by attaching the callback; otherwise a load is started first.
        if (HomeAdManager.getInstance().isCachedAdValid()) {
            loadingView.setVisibility(View.GONE);
            showCachedAd();
        } else if (HomeAdManager.getInstance().isLoading()) {
            HomeAdManager.getInstance().setCallback(adCallback);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            HomeAdManager.getInstance().tryLoad(this);
            HomeAdManager.getInstance().setCallback(adCallback);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (finishRequested) {
            finish();
        }
        // The timer starts only on the first resume; if no ad was shown when it fires, the page
        // closes and the event is posted right away.
        scheduleAutoClose();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback so the shared manager stops calling into this page. The event is
        // posted here, two seconds later, only when an ad was shown; the timeout path posts it
        // itself while adShown is false.
        HomeAdManager.getInstance().setCallback(null);
        if (adShown) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    postHomeAdShow();
                }
            }, 2000);
        }
    }

    @Override public void onBackPressed() {
        if (backable) {
            super.onBackPressed();
        }
    }

    private void postHomeAdShow() {
        EventBus.getDefault().post(new EventHomeAdShow());
    }

    private void scheduleAutoClose() {
        if (!autoCloseScheduled) {
            autoCloseScheduled = true;
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (!adShown) {
                        finish();
                        postHomeAdShow();
                    }
                }
            }, ServerConfig.getHomesusWaitTime(this));
        }
    }

    private void slideInAdLayout() {
        if (!slideInStarted) {
            slideInStarted = true;
            // The offset is the view's top plus its height, so the layout starts just above the
            // screen: with y = 300 and height 900 it starts at −1200, with its bottom edge at y =
            // 0.
            int distance = (int) (adLayout.getY() + adLayout.getMeasuredHeight());
            TranslateAnimation animation = new TranslateAnimation(0, 0, -distance, 0);
            animation.setDuration(700);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    adLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            backable = ServerConfig.isHomesusBackable(HomeAdsActivity.this);
                        }
                    }, 2000);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            adLayout.startAnimation(animation);
        }
    }

    private void showCachedAd() {
        // Set before the manager's show call, so the timeout no longer closes the page.
        adShown = true;
        HomeAdManager.getInstance().tryShow(this, adLayout, adCallback);
    }

    private void onAdShown() {
        HomeAdManager.recordShowHomeSus(app);
        // INVISIBLE keeps the layout measured while hidden, and the post waits for layout so
        // slideInAdLayout reads its real position and height.
        adLayout.setVisibility(View.INVISIBLE);
        adLayout.post(new Runnable() {
            @Override public void run() {
                loadingView.setVisibility(View.GONE);
                slideInAdLayout();
            }
        });
    }

    private void finishOnAdOpened() {
        finishRequested = true;
        finish();
    }

    class HomeAdCallback extends NativeAdLoader.NativeAdListener {
        @Override public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd unifiedNativeAd) {
            showCachedAd();
        }

        @Override public void onAdmobShow(NativeAdLoader nativeAdLoader) {
            nativeAdLoader.showAdmobLayout();
            onAdShown();
        }

        @Override public void onAdmobOpened(AdKeyInfo adKeyInfo) {
            finishOnAdOpened();
        }
    }
}
