/*
 * Loads one AdMob unified native ad through a chain of ad unit IDs. refreshAd resets failCount to
 * 0, and loadByDepth takes the MagicManager key for each depth of adType while that source is
 * enabled and the depth is in range. It then tries the provider's default ID once at -4, and
 * reports error 4 when -3 is reached. failCount is the shared cursor, and each AdLoader's failure
 * callback advances it only when its own depth is still current. adChoicesPlacement and
 * imageOrientation go into the NativeAdOptions of every attempt.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobNativeManager {

    private NativeListener listener;
    private NativeIdProvider idProvider;
    /**
     * Set by refreshAd and cleared only by a non-null loaded ad or by notifyFailed, so refreshes
     * while a chain runs are dropped.
     */
    private boolean loading;
    public String adType;
    public Context context;
    public int adChoicesPlacement;
    public int imageOrientation;
    /**
     * Holds the chain position rather than a count: 0 upward for MagicManager keys, -4 for the
     * default ID, -3 when exhausted.
     */
    private int failCount;

    public AdmobNativeManager(NativeIdProvider idProvider) {
        this.loading = false;
        this.adType = "";
        this.adChoicesPlacement = 1;
        this.imageOrientation = 2;
        this.idProvider = idProvider;
    }

    public void refreshAd() {
        if (!loading && context != null) {
            loading = true;
            failCount = 0;
            loadByDepth(failCount);
        }
    }

    private void loadByDepth(int deep) {
        // Reachable only after the default step at -4, so error 4 means every source was tried.
        if (deep == -3) {
            notifyFailed(4);
        } else {
            try {
                if (MagicManager.getInstance().isUseMagic() && deep <= MagicManager.getInstance().getDeep(adType)) {
                    AdKeyInfo keyInfo = MagicManager.getInstance().getAdKeyByDeepAndType(deep, adType);
                    if (keyInfo != null && !TextUtils.isEmpty(keyInfo.id)) {
                        loadNativeAd(keyInfo, deep);
                    } else {
                        // The key at this depth is missing or empty, so the shared cursor moves on
                        // and the next depth is tried immediately.
                        loadByDepth(++failCount);
                    }
                } else {
                    // From here one more increment reaches -3, so the default ID is tried at most
                    // once.
                    failCount = -4;
                    AdKeyInfo keyInfo = createDefaultKey();
                    if (TextUtils.isEmpty(keyInfo.id)) {
                        loadByDepth(++failCount);
                    } else {
                        loadNativeAd(keyInfo, -4);
                    }
                }
            } catch (Exception e) {
                // loadNativeAd runs inside this try, so a throw while building the loader also
                // lands here and ends the chain with error -1.
                notifyFailed(-1);
            }
        }
    }

    private AdKeyInfo createDefaultKey() {
        AdKeyInfo keyInfo = new AdKeyInfo();
        if (idProvider != null) {
            keyInfo.id = idProvider.getDefaultAdmobId();
        }
        keyInfo.isWifi = false;
        return keyInfo;
    }

    private void notifyFailed(int errorCode) {
        loading = false;
        if (listener != null) {
            listener.onAdmobFailed(errorCode);
        }
    }

    private boolean isActivityAlive() {
        return context != null ? (context instanceof Activity ? !((Activity) context).isFinishing() : true) : false;
    }

    private void loadNativeAd(final AdKeyInfo keyInfo, final int curDepth) {
        AdLoader.Builder builder = new AdLoader.Builder(context, keyInfo.id);
        builder.forUnifiedNativeAd
                (new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd appInstallAd) {
                        // A null ad leaves loading set and is not passed to the listener.
                        if (appInstallAd != null) {
                            loading = false;
                            if (listener != null) {
                                listener.onAdmobLoaded(keyInfo, appInstallAd);
                            }
                        }
                    }
                });

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
        adOptionsBuilder.setImageOrientation(imageOrientation);
        NativeAdOptions nativeOptions = adOptionsBuilder.build();
        builder.withNativeAdOptions(nativeOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (isActivityAlive()) {
                            // Callbacks from superseded loaders no longer match failCount and are
                            // dropped; a finishing Activity context stops the chain.
                            if (curDepth == failCount) {
                                loadByDepth(++failCount);
                            }
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (listener != null) {
                            listener.onAdmobOpened(keyInfo);
                        }
                        // The key is recorded as used when the ad is opened, not when it loads.
                        MagicManager.getInstance().recordIDUsed(keyInfo);
                    }
                }).build();
        try {
            // Only the load call is guarded here; if it throws, the chain advances to the next
            // step instead of failing outright.
            builder.build().loadAd(AdRequests.getAdRequestBuilder().build());
        } catch (Throwable e) {
            loadByDepth(++failCount);
        }
    }

    public void setAdmobNativeLoadManagerCallback(NativeListener callback) {
        this.listener = callback;
    }

    public interface NativeIdProvider {
        public String getDefaultAdmobId();
    }

    public interface NativeListener {
        public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd ad);

        public void onAdmobFailed(int error);

        public void onAdmobOpened(AdKeyInfo keyInfo);
    }

}
