/*
 * Keeps one interstitial ad loaded and shows it on demand. startLoad builds the ad on first use
 * with the application context and the "EXIT_INTERSTITIAL" id, then loads it whenever it is not
 * ready. Opening the ad drops it, so the next startLoad builds a new one. tryShow shows only an ad
 * that reports loaded, and a close is forwarded to the optional listener.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;

public class InterstitialAdManager extends PriorityInterstitialAd.InterstitialCallback {

    PriorityInterstitialAd ad;
    AdCloseListener listener;

    public InterstitialAdManager(AdCloseListener listener) {
        this.listener = listener;
    }

    private static InterstitialAdManager instance;

    /**
     * Shared manager without a close listener, for screens that only show the ad. Each call starts
     * a load when none is held, so the ad is ready by a later call.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager(null);
        }
        instance.startLoad();
        return instance;
    }
    public synchronized void startLoad() {
        if(ad == null) {
            ad = new PriorityInterstitialAd();
            ad.context = ApplicationEx.getInstance();
            AdConfigurator.setAdId(ad.context, ad, "EXIT_INTERSTITIAL");
            ad.setCallback(this);
            ad.initAd();
        }
        if(!ad.isReady2Show()) {
            PriorityInterstitialAd current = ad;
            current.loadAd();
        }
    }

    public boolean tryShow() {
        // Returns false while the ad is null (after opening and before the next startLoad) or
        // still loading.
        if(ad != null && ad.isAdLoaded()) {
            return ad.showAd();
        }
        return false;
    }

    @Override
    public void onAdmobLoaded() {

    }

    @Override
    public void onAdLoadEnd() {

    }

    @Override
    public void onAdmobOpened() {
        // The shown ad is dropped, so the next startLoad builds and loads a new one instead of
        // reusing it.
        ad = null;
    }



    @Override
    public void onAdmobClosed() {
        if(listener != null) {
            listener.onAdClose();
        }
    }

    public interface AdCloseListener {
        public void onAdClose();

    }
}
