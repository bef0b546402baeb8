/*
 * Splash variant that shows a full-screen interstitial ad. enable creates and loads an
 * InterstitialAdLoader2 once. Its callbacks set adLoaded, mark the ad as shown when it opens,
 * forward clicks to adsClick, and leave the splash through toMian when the ad closes.
 * startUpdateProgress shows the ad only if it has loaded and has not opened before, and records
 * the show first.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.SplashActivity;

public class SplashInterstitial extends SplashAdController {
    InterstitialAdLoader2 interstitialAd;
    boolean shown = false;
    private final boolean firstSplash;

    public SplashInterstitial(SplashActivity activity) {
        this(activity, false);
    }

    public SplashInterstitial(SplashActivity activity, boolean isFirstSplash) {
        super(activity);
        firstSplash = isFirstSplash;
    }

    @Override
    public void toNormalMain() {

    }

    @Override
    public void enable() {
        loadInterstitial();
    }

    private void loadInterstitial() {
        // The null check keeps a repeated enable call from creating a second loader or loading
        // again.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAdLoader2();
            interstitialAd.context = activity;
            AdConfigurator.setAdId(activity, interstitialAd, "SPLA_INTERSTITIAL");
            interstitialAd.setCallback(new InterstitialAdLoader2.InterstitialAdListener() {
                @Override
                public void onAdmobLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onAdmobOpened() {
                    onAdOpened();
                }

                @Override
                public void onAdmobClicked() {
                    onAdClicked();
                }

                @Override
                public void onAdmobClosed() {
                    onAdClosed();
                }
            });


            interstitialAd.initAd();
            interstitialAd.loadAd();
        }
    }

    private void onAdLoaded() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        adLoaded = true;
        // Only a splash built with isFirstSplash set to true notifies the activity; other splashes
        // only set adLoaded.
        if (firstSplash) {
            if (activity != null) {
                activity.onFirstSplashAdLoaded();
            }
        }
    }

    private void onAdOpened() {
        shown = true;
    }

    private void onAdClicked() {
        if (callback != null) {
            callback.adsClick();
        }
    }

    private void onAdClosed() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (callback != null) {
            callback.toMian();
        }
    }

    @Override
    public void startUpdateProgress() {
        showIfReady("startUpdateProgress");
    }

    private void showIfReady(String tag) {
        // shown is set only by onAdOpened, so after the ad has opened, later calls do nothing. A
        // call made while the ad is not yet loaded also returns without recording a show.
        if (shown || interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }

        SettingsManager.getSettingInstance(activity).setLong("show_splash_time_flag", System.currentTimeMillis());

        recordSplashAdShowed();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 1);
        interstitialAd.showAd();
    }

    @Override
    public void onDestroy() {

    }
}
