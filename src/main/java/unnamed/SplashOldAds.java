/*
 * Splash variant that shows a native ad with a skip control in an inflated stub. enable inflates
 * the views once and starts loading through NativeAdManager. A load callback sets adLoaded and,
 * unless the activity's showRotateAnim is set, starts the display phase at once.
 * startUpdateProgress records the show and, after the server's minimum show time, either counts
 * down to onAdShowEnd or shows a skip button and enables back through setBackable. toNormalMain is
 * a timeout, and onDestroy cancels pending posts, the countdown thread and the ad.
 */
package unnamed;

import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SplashActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashOldAds extends SplashAdController {
    NativeAdManager nativeAd;
    private View oldAdsView, nativeAdContainer, admobLayout, mopubLayout, adViewLayout;
    private TextView skipText;
    private View skipLayout;
    private boolean clicked;
    private ExecutorService cachedThreadPool;

    public SplashOldAds(SplashActivity activity) {
        super(activity);
    }

    @Override
    public void toNormalMain() {
        if (mainHandler != null) {
            // Because this runnable is anonymous, only removeCallbacksAndMessages(null) in
            // onDestroy cancels it. It leaves for the main screen only if all three ad layouts
            // exist and are still GONE, so any visible layout keeps the splash open.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && nativeAdContainer != null
                            && nativeAdContainer.getVisibility() == View.GONE
                            && admobLayout != null
                            && admobLayout.getVisibility() == View.GONE
                            && mopubLayout != null
                            && mopubLayout.getVisibility() == View.GONE) {
                        callback.toMian();
                    }
                }
            }, ServerConfig.getSplashMaxLoadTime(activity));
        }
    }

    @Override
    public void enable() {
        if (oldAdsView == null) {
            oldAdsView = ((ViewStub) activity.findViewById(R.id.vstub_splash_old_ads)).inflate();
            nativeAdContainer = oldAdsView.findViewById(R.id.nativeAdContainer);
            admobLayout = oldAdsView.findViewById(R.id.layout_admob);
            mopubLayout = oldAdsView.findViewById(R.id.layout_mopub);
            adViewLayout = oldAdsView.findViewById(R.id.ll_adview);
            skipText = (TextView) oldAdsView.findViewById(R.id.tv_skip_text);
            skipLayout = oldAdsView.findViewById(R.id.fl_skip);

            // The skip text and the skip button share this listener, so either one leaves the
            // splash through toMian.
            View.OnClickListener lis = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.toMian();
                    }
                }
            };
            skipText.setOnClickListener(lis);
            skipLayout.setOnClickListener(lis);

            loadAds();
        }
    }

    private void loadAds() {
        nativeAd = new NativeAdManager();
        nativeAd.context = activity;
        nativeAd.videoEnabled = true;
        nativeAd.spareOffset = DensityUtil.dp2Px(6);

        AdConfigurator.setAdId(nativeAd, "SPLASH", activity);

        // facebookLayoutId holds a layout resource id chosen by the server style flag.
        if (ServerConfig.isSplashUse80Style(activity)) {
            nativeAd.facebookLayoutId = R.layout.facebook_splash_top_native_ads;
        } else {
            nativeAd.facebookLayoutId = R.layout.facebook_splash_top_tight_native_ads;
        }

        nativeAd.mopubNativeLayoutId = R.layout.mopub_splash_top_native_ads;
        nativeAd.admobNativeLayoutId = R.layout.admob_splash_top_native_ads;

        nativeAd.hostView = adViewLayout;
        // Every load callback leads to onAdLoaded and every open or click callback leads to
        // onAdClicked, whichever source served the ad.
        nativeAd.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onMpLoaded() {
                onAdLoaded();
            }

            @Override
            public void onMpClicked() {
                onAdClicked();
            }

            @Override
            public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd ad) {
                onAdLoaded();
            }

            @Override
            public void onAdmobOpened(AdKeyInfo keyInfo) {
                onAdClicked();
            }

            @Override
            public void onAdmobOtherLoaded(String key, UnifiedNativeAd ad) {
                onAdLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String key) {
                onAdClicked();
            }
        });
        nativeAd.initAd();
        nativeAd.refreshAd();
    }

    private void onAdLoaded() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SettingsManager.getSettingInstance(activity).setLong("show_splash_time_flag", System.currentTimeMillis());
        adLoaded = true;
        if (mainHandler != null) {
            mainHandler.removeCallbacks(mainRunnable);
        }
        // When showRotateAnim is set, the display phase is not started here; otherwise it starts
        // as soon as the ad loads.
        if (!activity.showRotateAnim) {
            startUpdateProgress();
        }
    }

    private void onAdClicked() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(mainRunnable);
        }
        if (callback != null) {
            callback.adsClick();
        }
        // clicked stops both auto-close paths, scheduleAutoSkip and runSkipCountdown, from calling
        // onAdShowEnd after the user clicks the ad.
        clicked = true;
    }

    @Override
    public void startUpdateProgress() {
        if (oldAdsView != null) {
            recordSplashAdShowed();
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 1);

            // A visible native container takes the countdown path, whose style depends on server
            // flags. Every other case uses startUpdateProgressOther, which only checks
            // isAdAutoClose.
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                startCountdown();
            } else {
                startUpdateProgressOther();
            }
        }
    }

    private void startCountdown() {
        // isAdAutoClose is read once here because a false result also writes the manual-close
        // counter; reading it again inside the delayed runnable would count a second close.
        final boolean autoClose = isAdAutoClose();
        final boolean fbCountdown = ServerConfig.enableSplashFbCountdown(activity);

        // Unless the server delays the close control, one is shown at once, and the delayed
        // runnable then settles the final one. With auto-close and countdown, the text shows and
        // counts down. With auto-close and no countdown, the button shows and the splash skips
        // after the skip time. With a manual close, the button shows and back navigation is
        // enabled.
        if (!ServerConfig.isSplashCloseDelayShow(activity)) {
            if (autoClose && fbCountdown) {
                showSkipText();
            } else {
                showSkipButton();
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoClose) {
                    if (fbCountdown) {
                        showSkipText();
                        runSkipCountdown();
                    } else {
                        showSkipButton();
                        scheduleAutoSkip();
                    }
                } else {
                    showSkipButton();
                    if (callback != null) {
                        callback.setBackable(true);
                    }
                }
            }
        }, ServerConfig.getSplashShowMinTime(activity));
    }

    public void startUpdateProgressOther() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAdAutoClose()) {

                    showSkipText();
                    runSkipCountdown();
                } else {
                    showSkipButton();
                    if (callback != null) {
                        callback.setBackable(true);
                    }
                }

            }
        }, ServerConfig.getSplashShowMinTime(activity));
    }

    private void scheduleAutoSkip() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!clicked) {
                    callback.onAdShowEnd();
                }
            }
        }, ServerConfig.getSplashShowSkipTime(activity));
    }

    /**
     * The sleeps run on a new cached pool to keep them off the main thread, and each label update
     * is posted back to mainHandler. With a skip time of 4000 ms, the loop shows 3, 2, 1 and 0 and
     * sleeps 4000 / 4 = 1000 ms after each, so onAdShowEnd follows about 4 s later.
     */
    private void runSkipCountdown() {
        cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    long count = ServerConfig.getSplashShowSkipTime(activity);
                    final int secondCount = 3;
                    for (int i = secondCount; i >= 0; i--) {
                        final int secondsLeft = i;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setSkipText(String.format(activity.getString(R.string.skip), secondsLeft + ""));
                            }
                        });

                        Thread.sleep(count / (secondCount + 1));
                    }
                    // shutdownNow in onDestroy interrupts a sleep and lands in the catch block.
                    // The interrupt check covers an interrupt that arrives after the last sleep,
                    // so onAdShowEnd is skipped after teardown.
                    if (!clicked && !Thread.currentThread().isInterrupted()) {
                        callback.onAdShowEnd();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showSkipText() {
        skipText.setVisibility(View.VISIBLE);
        skipLayout.setVisibility(View.GONE);
    }

    private void showSkipButton() {
        skipText.setVisibility(View.GONE);
        skipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The text is parsed with Html.fromHtml, so markup in the skip string is rendered; the call
     * also forces the label visible.
     */
    private void setSkipText(String text) {
        skipText.setVisibility(View.VISIBLE);
        skipText.setText(Html.fromHtml(text));

    }

    @Override
    public void onDestroy() {
        // Passing null removes every post on this handler, including the anonymous timeout,
        // minimum-time and auto-skip runnables.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (cachedThreadPool != null) {
            cachedThreadPool.shutdownNow();
        }
        if (nativeAd != null) {
            nativeAd.finitAd();
        }
    }
}
