/*
 * Loads one AdMob banner by walking a chain of ad unit IDs. refreshAd starts at depth 0, and
 * loadByDepth asks MagicManager for the key at each depth while its use flag is on and the depth
 * stays within the banner depth for adType. After that it tries the provider's default ID once at
 * depth -4, and gives up at -3. The depth field is shared between the chain and every AdView
 * callback, so only the callback of the latest attempt moves it on. Results go to the
 * BannerListener, and context must be set before refreshAd does anything.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerManager {

    private BannerListener listener;
    private BannerIdProvider idProvider;
    /**
     * True from refreshAd until a banner loads or the chain fails; while it is true, further
     * refreshAd calls are ignored.
     */
    private boolean loading;
    /**
     * Position in the chain: 0 and up for MagicManager keys, -4 for the default ID, -3 once
     * everything is exhausted.
     */
    private int depth;
    public String adType;
    public Context context;
    public AdSize adSize;

    public AdmobBannerManager(BannerIdProvider idProvider) {
        this.loading = false;
        this.adType = "";
        this.adSize = AdSize.MEDIUM_RECTANGLE;
        this.idProvider = idProvider;
    }

    public void refreshAd() {
        if (!loading && context != null) {
            loading = true;
            depth = 0;
            loadByDepth(depth);
        }
    }

    private void loadByDepth(int depth) {
        // Only reached as -4 plus one, after the default ID failed or was empty; error 4 tells the
        // listener nothing is left.
        if (depth == -3) {
            notifyFailed(4);
        } else {
            try {
                // Example with a banner depth of 1: keys at 0 and 1 are tried, then depth 2 fails
                // this test and the default branch runs.
                if (MagicManager.getInstance().isUseMagic() && depth <= MagicManager.getInstance().getBannerDeep(adType)) {
                    AdKeyInfo keyInfo = MagicManager.getInstance().getBannerAdKeyByDeepAndType(depth, adType);
                    if (keyInfo != null && !TextUtils.isEmpty(keyInfo.id)) {
                        loadBannerAd(keyInfo, depth);
                    } else {
                        // The parameter shadows the field, so this increments the field and tries
                        // the next depth at once, skipping a missing or empty key.
                        loadByDepth(++this.depth);
                    }
                } else {
                    // Jumping to -4 makes the next increment land on -3, so the default ID gets a
                    // single attempt.
                    this.depth = -4;
                    AdKeyInfo keyInfo = createDefaultKey();
                    if (TextUtils.isEmpty(keyInfo.id)) {
                        loadByDepth(++this.depth);
                    } else {
                        loadBannerAd(keyInfo, -4);
                    }
                }
            } catch (Exception e) {
                // An exception while choosing or starting a key ends the chain with error -1 and
                // clears loading.
                notifyFailed(-1);
            }
        }
    }

    private AdKeyInfo createDefaultKey() {
        AdKeyInfo keyInfo = new AdKeyInfo();
        if (idProvider != null) {
            keyInfo.id = idProvider.getDefaultAdmobBannerId();
        }
        keyInfo.isWifi = false;
        return keyInfo;
    }

    private void notifyFailed(int errorCode) {
        loading = false;
        if (listener != null) {
            listener.onAdmobBannerFailed(errorCode);
        }
    }

    private boolean isActivityAlive() {
        return context != null ? (context instanceof Activity ? !((Activity) context).isFinishing() : true) : false;
    }

    /**
     * Each attempt builds a fresh AdView sized from adSize; depth is captured so its listener can
     * tell whether it still belongs to the current attempt.
     */
    private void loadBannerAd(final AdKeyInfo keyInfo, final int depth) {

        try {
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            AdSize size = adSize;
            adView.setAdSize(size);
            adView.setAdUnitId(keyInfo.id);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (isActivityAlive()) {
                        // A late callback from an earlier AdView no longer matches the field and
                        // is ignored, so the chain never skips a step; with a finishing Activity
                        // as context no further key is tried.
                        if (depth == AdmobBannerManager.this.depth) {
                            loadByDepth(++AdmobBannerManager.this.depth);
                        }
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        listener.onAdmobBannerOpened(keyInfo);
                    }
                    // The key is reported to MagicManager as used when the ad is opened, not when
                    // it loads.
                    MagicManager.getInstance().recordIDUsed(keyInfo);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Clearing loading lets the next refreshAd start a new chain from depth 0.
                    loading = false;
                    if (listener != null) {
                        listener.onAdmobBannerLoaded(adView, keyInfo);
                    }
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Throwable e) {
            // A throw while creating or configuring the AdView moves to the next step just like a
            // load failure.
            loadByDepth(++this.depth);
        }
    }

    public void setAdmobNativeLoadManagerCallback(BannerListener callback) {
        this.listener = callback;
    }

    public interface BannerIdProvider {
        public String getDefaultAdmobBannerId();
    }

    public interface BannerListener {
        public void onAdmobBannerLoaded(AdView adView, AdKeyInfo keyInfo);

        public void onAdClosed();

        public void onAdmobBannerFailed(int error);

        public void onAdmobBannerOpened(AdKeyInfo keyInfo);
    }
}
