/*
 * Keeps one interstitial for a fixed ad id, reloading only when the server-set interval has passed
 * and the current ad is neither ready nor loading; before the first load the other methods return
 * false or do nothing.
 */
package unnamed;

import android.content.Context;

public class InterstitialAdHolder {
    private long lastLoadTime = 0;
    private BaseInterstitialAd ad;
    final String adId;

    public InterstitialAdHolder(String adId) {
        this.adId = adId;
    }


    public void tryLoadAds(Context context, boolean usePriority) {
        long intervalSeconds = ServerConfig.getAdvanceResultInterAdsTimeout(context);
        // The interval is in seconds; e.g. 30 allows a new load once 30000 ms have passed since
        // lastLoadTime, and its start value 0 lets the first call through.
        if (System.currentTimeMillis() - lastLoadTime >= intervalSeconds * 1000) {
            if (ad == null || !(ad.isReady2Show() || ad.isLoading())) {
                ad = usePriority ? new PriorityAdmobAd() : new SequentialAdmobAd();
                ad.context = context.getApplicationContext();
                AdConfigurator.setAdId(context.getApplicationContext(), ad, adId);
                ad.tryLoad();
                lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    public boolean isReady2Show() {
        return ad != null && ad.isReady2Show();
    }

    public boolean show() {
        return ad != null && ad.showAd();
    }

    public void setCallback(BaseInterstitialAd.BaseAdCallback callback) {
        if (ad != null) {
            ad.setCallback(callback);
        }
    }
}
