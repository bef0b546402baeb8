package unnamed;

import android.content.Context;
import android.view.View;

import com.fentedex.netmaster.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The lock screen's ads: the LOCK_SCREEN native placement in the ad container and, when the server
 * enables it, the MOPUB_SL banner placement in the mopub container. Any load reports onAdLoaded
 * and any click onAdClicked. VIP users get no request.
 */
public class LockScreenAdManager {
    private Context context;
    private NativeAdManager nativeAd;
    private NativeAdManager mopubAd;
    private LockAdCallback callback;

    public LockScreenAdManager(Context context, View mopubContainer, View adContainer) {
        this.context = context;
        nativeAd = createAd("LOCK_SCREEN", adContainer);
        if (ServerConfig.enableLockMopub(context)) {
            mopubAd = createAd("MOPUB_SL", mopubContainer);
        }
    }

    private NativeAdManager createAd(String placement, View container) {
        NativeAdManager ad = new NativeAdManager();
        ad.context = context;
        ad.videoEnabled = true;
        AdConfigurator.setAdId(ad, placement, context);
        ad.mopubNativeLayoutId = R.layout.mopub_screenlock_no_iocn_bootom_native_ads;
        ad.admobNativeLayoutId = R.layout.admob_screenlock_no_iocn_bottom_native_ads;
        ad.hostView = container;
        ad.mediaPadding = context.getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
        ad.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onMpLoaded() {
                notifyLoaded();
            }

            @Override
            public void onMpClicked() {
                notifyClicked();
            }

            @Override
            public void onMpBannerLoaded() {
                notifyLoaded();
            }

            @Override
            public void onMpBannerClicked() {
                notifyClicked();
            }

            @Override
            public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd nativeAd) {
                notifyLoaded();
            }

            @Override
            public void onAdmobOpened(AdKeyInfo keyInfo) {
                notifyClicked();
            }

            @Override
            public void onAdmobOtherLoaded(String adId, UnifiedNativeAd nativeAd) {
                notifyLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String adId) {
                notifyClicked();
            }
        });
        ad.initAd();
        return ad;
    }

    private void notifyLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    private void notifyClicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    public void setLockMopubAdCallback(LockAdCallback callback) {
        this.callback = callback;
    }

    public void updateAd() {
        boolean vip = VipUtils.getIsVip(context);
        nativeAd.setIsVip(vip);
        nativeAd.refreshAd();
        if (mopubAd != null) {
            mopubAd.setIsVip(vip);
            mopubAd.refreshAd();
        }
    }

    public void finitAd() {
        nativeAd.finitAd();
        if (mopubAd != null) {
            mopubAd.finitAd();
        }
    }

    public interface LockAdCallback {
        void onAdLoaded();

        void onAdClicked();
    }
}
