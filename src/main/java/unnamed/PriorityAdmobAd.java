/*
 * Loads one interstitial by walking a per-placement priority list and starting an AdMob load for
 * the first "admob" entry that yields a non-empty id list. loading spans the whole attempt and
 * admobLoading the network load; finishLoad clears loading and reports onAdLoadEnd once no load is
 * pending, whether the walk found nothing or the listener reported a result. The listener also
 * forwards open, click and close events to the callback.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;

import java.util.List;

public class PriorityAdmobAd extends BaseInterstitialAd {
    private Boolean admobFailed = false;
    private boolean loading = false;

    boolean adLoaded = false;
    boolean admobLoading = false;


    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean tryLoad() {
        // Refuses while an attempt runs, for VIP users, or when an ad is already ready, returning
        // false so the caller knows nothing started.
        if (!loading && !VipUtils.getIsVip(context) && !isReady2Show()) {
            loading = true;

            idList = PriorityListProvider.initInstance().getPriorityList(context, placementKey);

            admobFailed = false;
            admobLoading = false;
            adLoaded = false;
            resetLoadedTime();
            loadPriorityAdmob();
            return true;
        } else {
            return false;
        }
    }

    /**
     * finishLoad runs straight after the walk: if loadAdmob started a load it waits for the
     * listener, otherwise the attempt ends here; an exception in the walk also falls through to
     * it.
     */
    private void loadPriorityAdmob() {
        try {
            for (String id : idList) {
                // An admob entry whose id list is empty is skipped and the walk goes on; e.g. in
                // other, admob, admob only the first admob entry with ids is loaded, and that ends
                // the walk.
                if ("admob".equalsIgnoreCase(id)) {
                    List<String> idList = getNextAdmobId(context);
                    if (idList != null && idList.size() > 0) {
                        loadAdmob(idList);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        finishLoad();
    }

    private void finishLoad() {
        if (!adLoaded && !admobLoading) {
            loading = false;
            if (null != callback) {
                callback.onAdLoadEnd();
            }
        }
    }

    //=============================================================================
    //                         Admob Interstitial
    //=============================================================================
    private void loadAdmob(List<String> idList) {
        admobLoading = true;
        admobLoader = new InterstitialAdLoader(idList, context);
        admobLoader.setAdListener(new AdmobListener());
        admobLoader.loadAd();
    }

    class AdmobListener implements InterstitialAdLoader.AdLoadListener {

        @Override
        public void onAdLoaded() {
            admobLoading = false;
            loadTime = System.currentTimeMillis();
            finishLoad();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // admobFailed keeps a repeated failure report in the same attempt from ending it
            // twice; tryLoad resets it.
            if (!admobFailed) {
                admobFailed = true;
                admobLoading = false;
                finishLoad();
            }
        }

        @Override
        public void onAdOpened() {
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 17);
            admobLoader = null;
            if (null != callback) {
                callback.onAdmobOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
            NativeAdManager.logNewUserAction(ApplicationEx.getInstance());
            if (null != callback) {
                callback.onAdmobClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (null != callback) {
                callback.onAdmobClosed();
            }
        }
    }
}
