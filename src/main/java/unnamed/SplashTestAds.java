/*
 * Splash variant that loads a native ad into an inflated stub and reveals it later. enable
 * inflates the stub once, wires the act button to toMian and starts the load, but hides the root
 * on every call. startUpdateProgress makes the root visible, fades in the icon and plays a pop-up
 * animation on the ad area. The ad callbacks only update adLoaded, the show-time flag and clicked;
 * they never show the view themselves.
 */
package unnamed;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SplashActivity;

public class SplashTestAds extends SplashAdController {
    NativeAdManager nativeAd;
    private View rootView2, adViewLayout, iconLayout, actButton;
    private boolean clicked;

    public SplashTestAds(SplashActivity activity) {
        super(activity);
    }

    @Override
    public void toNormalMain() {

    }

    @Override
    public void enable() {
        if (rootView2 == null) {
            rootView2 = ((ViewStub) activity.findViewById(R.id.vstub_splash_test_xa)).inflate();
            adViewLayout = rootView2.findViewById(R.id.ll_adview);
            iconLayout = rootView2.findViewById(R.id.layout_icon);
            actButton = rootView2.findViewById(R.id.act);
            actButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.toMian();
                    }
                }
            });
            loadAds();
        }
        // This is set outside the null check, so even a repeated enable hides the view until
        // startUpdateProgress shows it.
        rootView2.setVisibility(View.GONE);
    }

    @Override
    public void startUpdateProgress() {
        if (rootView2 != null) {
            // adLoaded is not checked here, so the view is shown and animated on every call once
            // enable has inflated the stub.
            rootView2.setVisibility(View.VISIBLE);

            // The icon goes from transparent to opaque over 1000 ms, while the ad area uses the
            // xa_popup_in resource, slowed toward its end by the DecelerateInterpolator.
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(1000);

            iconLayout.startAnimation(alphaAnimation);

            final Animation popUpIn = AnimationUtils.loadAnimation(activity, R.anim.xa_popup_in);
            popUpIn.setInterpolator(new DecelerateInterpolator());

            adViewLayout.startAnimation(popUpIn);
        }
    }

    private void loadAds() {
        nativeAd = new NativeAdManager();
        nativeAd.context = activity;
        nativeAd.videoEnabled = true;
        nativeAd.spareOffset = DensityUtil.dp2Px(6);

        AdConfigurator.setAdId(nativeAd, "SPLASH", activity);

        nativeAd.admobNativeLayoutId = R.layout.admob_splash_test_native_ads;
        nativeAd.facebookLayoutId = R.layout.facebook_native_spf_full_ads;

        nativeAd.hostView = adViewLayout;
        // Only the admob callbacks are overridden here, so only those load and open events reach
        // onAdLoaded and onAdClicked.
        nativeAd.setCallback(new NativeAdManager.AdCallback() {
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
    }

    private void onAdClicked() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(mainRunnable);
        }
        if (callback != null) {
            callback.adsClick();
        }
        clicked = true;
    }

    @Override
    public void onDestroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(mainRunnable);
        }
        if (nativeAd != null) {
            nativeAd.finitAd();
        }
    }
}
