package unnamed;

import com.fentedex.netmaster.ApplicationEx;

/**
 * Loads the exit interstitial, shows it on demand and forwards the close event to the listener.
 */
public class InterstitialAdManager extends PriorityInterstitialAd.InterstitialCallback {

    PriorityInterstitialAd ad;
    AdCloseListener listener;

    public InterstitialAdManager(AdCloseListener listener) {
        this.listener = listener;
    }
    /**
     * Builds and starts loading a new ad only when none is held; after an ad opens, the next call
     * builds a fresh one.
     */
    public synchronized void startLoad() {
        if(ad == null) {
            ad = new PriorityInterstitialAd();
            ad.context = ApplicationEx.getInstance();
            AdHelper.setAdId(ad.context, ad, "EXIT_INTERSTITIAL");
            ad.setCallback(this);
            ad.initAd();
        }
        if(!ad.isReady2Show()) {
            PriorityInterstitialAd current = ad;
        }
    }

    public boolean tryShow() {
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
        // Once the ad opens, tryShow returns false until startLoad runs again.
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
