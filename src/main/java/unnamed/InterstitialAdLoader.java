/*
 * Loads one AdMob interstitial by trying a list of ad unit ids in order until one loads, then lets
 * the caller show it. loadAd starts at index 0, and loadAdAt skips empty ids. loadAdUnit creates a
 * fresh InterstitialAd for each attempt, and that attempt's ForwardingAdListener moves on to the
 * next index when loading fails. When the ids run out, the listener receives onAdFailedToLoad(-4).
 * The loading flag keeps two runs from overlapping.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class InterstitialAdLoader {
    private InterstitialAd interstitialAd;

    private final List<String> adUnitIds;
    private final int adUnitCount;
    private int currentIndex = 0;

    private boolean loading = false;
    private boolean loaded = false;

    private AdLoadListener listener;

    private Context context;

    public interface AdLoadListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClosed();

        void onAdLeftApplication();
    }

    public InterstitialAdLoader(List<String> adUnitIds, Context context) {
        this.adUnitIds = adUnitIds;
        // A null list counts as empty, so loadAd reports all-failed at once.
        this.adUnitCount = this.adUnitIds != null ? this.adUnitIds.size() : 0;
        this.context = context;
    }

    public boolean isLoaded() {
        return loaded && interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Returns false with no side effects when nothing is ready. After showing, loaded is cleared,
     * so isLoaded is false until the next successful load.
     */
    public boolean show() {
        boolean result = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loaded = false;
            result = true;
        }
        return result;
    }

    /**
     * 开始加载逻辑
     */
    public void loadAd() {
        // Calls made while a run is in progress are ignored. loading is cleared only by
        // notifyAllFailed or markLoaded.
        if (!loading) {
            loading = true;
            currentIndex = 0;
            loaded = false;
            loadAdAt(currentIndex);
        }
    }


    /**
     * 加载startIndex对应的广告, 如果id为空，切换到startIndex+1对应的广告
     */
    private void loadAdAt(int startIndex) {
        // Example with ids ["", "a", "b"]: index 0 is empty and skipped, so "a" is requested. If
        // "a" fails, its listener moves to "b". If "b" also fails, index 3 equals the count and
        // all-failed is reported.
        final int index = startIndex;
        if (index < adUnitCount) {
            String id = adUnitIds.get(index);
            // 排除空值
            if (!TextUtils.isEmpty(id)) {
                loadAdUnit(id);
            } else {
                loadAdAt(++currentIndex);
            }
        } else {
            notifyAllFailed();
        }
    }


    private void loadAdUnit(String id) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        // The listener records the index it was created for, so callbacks from an earlier attempt
        // can be recognised.
        interstitialAd.setAdListener(new ForwardingAdListener(currentIndex));
        try {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e){
            // If building or sending the request throws, the next id is tried right away.
            loadAdAt(++currentIndex);
        }
    }

    private void notifyAllFailed() {
        loading = false;
        if (listener != null) {
            listener.onAdFailedToLoad(-4);
        }
    }

    private void markLoaded() {
        loading = false;
        loaded = true;
    }


    class ForwardingAdListener extends AdListener {
        private final int requestIndex;
        private boolean reported = false;

        public ForwardingAdListener(int requestIndex) {
            this.requestIndex = requestIndex;
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Drops failures from an attempt that is no longer current and handles each attempt's
            // failure only once, so one ad unit cannot advance the index twice.
            if (currentIndex != requestIndex || reported) {
                return;
            }
            reported = true;
            loadAdAt(++currentIndex);
        }

        @Override
        public void onAdLeftApplication() {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdLoaded() {
            // There is no index check here, so a success from any attempt marks the loader as
            // loaded.
            markLoaded();
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    }

    public void setAdListener(AdLoadListener listener) {
        this.listener = listener;
    }

}
