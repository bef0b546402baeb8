package com.fentedex.netmaster.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import unnamed.AdConfigurator;
import unnamed.AdKeyInfo;
import unnamed.NativeAdManager;
import unnamed.VipUtils;

/**
 * Native ad of one page, loaded through NativeAdManager under pageTag, so that the placement's
 * source order applies, and shown in rootView's ad containers. A loaded ad stays for adCacheTime;
 * after that refreshAd asks again, at most once per refreshInterval. With autoShow, initAd loads at
 * once; otherwise the first load waits for refreshAd. VIP users get no request.
 */
public class AdManager {
    public Context context;
    public Activity activity;
    public boolean autoShow = true;
    public String pageTag;
    public String admobUnitId;
    public String fbPlacementId;
    public long adCacheTime;
    public long refreshInterval;
    /**
     * NativeAdManager's source order has no Facebook native step, so this layout is not inflated.
     */
    public int fbLayoutId;
    /**
     * Unified native ads share one layout, so the content layout serves both kinds; the install
     * layout is kept for the pages that set it.
     */
    public int admobContentLayoutId;
    public int admobInstallLayoutId;
    public View rootView;

    private AdListener callback;
    private NativeAdManager nativeAd;
    private long requestTime = 0;
    private long loadedTime = 0;

    public void setCallback(AdListener callback) {
        this.callback = callback;
    }

    public void initAd() {
        nativeAd = new NativeAdManager();
        nativeAd.context = activity != null ? activity : context;
        AdConfigurator.setAdId(nativeAd, pageTag, context);
        if (!TextUtils.isEmpty(admobUnitId)) {
            nativeAd.defaultId = admobUnitId;
        }
        nativeAd.setFbId(fbPlacementId);
        nativeAd.admobNativeLayoutId = admobContentLayoutId;
        nativeAd.hostView = rootView;
        nativeAd.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd ad) {
                onLoaded();
            }

            @Override
            public void onAdmobOtherLoaded(String adId, UnifiedNativeAd ad) {
                onLoaded();
            }

            @Override
            public void onAdmobFailed(int errorCode) {
                if (callback != null) {
                    callback.onAdmobFailed(errorCode);
                }
            }
        });
        nativeAd.initAd();
        if (autoShow) {
            refreshAd();
        }
    }

    private void onLoaded() {
        loadedTime = System.currentTimeMillis();
        if (callback != null) {
            callback.onAdmobLoaded();
        }
    }

    public void refreshAd() {
        if (nativeAd == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (loadedTime != 0 && now - loadedTime < adCacheTime) {
            return;
        }
        if (requestTime != 0 && now - requestTime < refreshInterval) {
            return;
        }
        requestTime = now;
        nativeAd.setIsVip(VipUtils.getIsVip(nativeAd.context));
        nativeAd.refreshAd();
    }
}
