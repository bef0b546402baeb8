package unnamed;

import com.fentedex.netmaster.ApplicationEx;

import java.util.List;

public class SequentialAdmobAd extends BaseInterstitialAd {
    private Boolean failed = false;
    private Boolean adLoaded = false;

    private boolean loading = false;

    private int index;


    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean tryLoad() {
        if (!loading && !VipUtils.getIsVip(context) && !isReady2Show()) {
            loading = true;
            index = 0;

            idList = PriorityListProvider.initInstance().getPriorityList(context, placementKey);


            failed = false;
            adLoaded = false;
            resetLoadedTime();

            loadFromIndex(index);
            return true;
        } else {
            return false;
        }
    }


    private void loadFromIndex(int index) {
        try {
            if (index < idList.size()) {
                String id;
                try {
                    id = idList.get(index);
                } catch (Exception e) {
                    id = "none";
                }

                if ("admob".equalsIgnoreCase(id)) {
                    List<String> admobList = getNextAdmobId(context);
                    if (admobList != null && admobList.size() > 0) {
                        this.index = index;
                        failed = false;
                        loadAdmob(admobList);
                    } else {
                        loadFromIndex(index + 1);
                    }
                } else {
                    loadFromIndex(index + 1);
                }
                return;
            }
        } catch (Exception e) {
        }
        loading = false;
        if (null != callback) {
            callback.onAdLoadEnd();
        }
    }


    private void loadAdmob(List<String> idList) {
        admobLoader = new InterstitialAdLoader(idList, context);
        admobLoader.setAdListener(new AdmobListener());
        admobLoader.loadAd();
    }

    class AdmobListener implements InterstitialAdLoader.AdLoadListener {

        @Override
        public void onAdLoaded() {
            loadTime = System.currentTimeMillis();
            loadFromIndex(++index);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (!failed) {
                failed = true;
                loadFromIndex(++index);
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
