/*
 * Loads one interstitial by walking the priority list of network names for placementKey, using
 * only its "admob" entries. Each admob entry is loaded through an InterstitialAdLoader, and on
 * failure the walk resumes after it. initAd must run before loadAd, because loadFromIndex reads
 * priorityIds. state becomes 2 when AdMob reports a load, and isAdLoaded and showAd depend on it.
 * isReady2Show instead uses the ready flag and a 30-minute age limit.
 */
package unnamed;

import android.content.Context;

import com.fentedex.netmaster.ApplicationEx;

import java.util.List;

public class PriorityInterstitialAd extends AdmobPlacement{

    public Context context;
    private List<String> priorityIds;
    private int currentIndex;
    private InterstitialAdLoader admobLoader;
    private InterstitialCallback callback;
    /**
     * Set on the first AdMob failure of the current admob entry, so repeated failure callbacks
     * advance the walk only once.
     */
    private Boolean failedFlag = false;
    private Boolean leftAppFlag = false;
    private Boolean openedFlag = false;
    private int prevIndex = -1;
    private int lastIndex = -1;
    /**
     * Index of the admob entry now loading. Failure callbacks are ignored unless currentIndex
     * still equals it.
     */
    private int admobStartIndex = -1;
    /**
     * 0 while nothing is loaded and 2 after AdMob reports a load. A failed showAd resets it to 0.
     */
    private int state = 0;
    private boolean loading = false;
    private boolean ready = false;
    private long loadTime = 0;

    public void initAd(){
        priorityIds = PriorityListProvider.initInstance().getPriorityList(
                context, placementKey);
    }

    public void loadAd(){
        // A load in progress or a VIP user means no request. loading is cleared only by
        // onLoadSuccess or onLoadFailed.
        if(loading || VipUtils.getIsVip(context))
            return;
        loading = true;
        currentIndex = 0; state = 0;
        ready = false;
        failedFlag = false;
        leftAppFlag = false;
        openedFlag = false;
        loadFromIndex(currentIndex);
    }

    public boolean isAdLoaded(){
        return state == 2 && this.admobLoader != null &&
                this.admobLoader.isLoaded();
    }

    public boolean showAd() {
        boolean result = false;
        if(state == 2 && admobLoader != null && admobLoader.isLoaded()) {
            admobLoader.show();
            result = true;
        }
        else {
            // A failed show clears ready and state, so both readiness checks report false until
            // the next successful load.
            ready = false;
            state = 0;
        }
        return result;
    }

    public boolean isReady2Show(){
        // 1800000 ms is 30 minutes. For example, an ad loaded at time t stays ready until t +
        // 1800000 inclusive.
        return  ready && (System.currentTimeMillis()-loadTime)<=1800000L;
    }

    /**
     * Walks forward from loadIndex. An admob entry with ids starts a load and returns. Other
     * entries, and admob entries without ids, recurse to the next index. A "none" entry, the end
     * of the list or an exception ends in onLoadFailed. For example, [facebook, admob] loads at
     * index 1, while [none, admob] stops at 0.
     */
    private void loadFromIndex(int loadIndex) {
        try {
            if (loadIndex < priorityIds.size()) {
                String nextId = null;
                try {
                    // If reading the entry throws, it is treated as admob.
                    nextId = priorityIds.get(loadIndex);
                }catch (Exception e1){
                    nextId = "admob";
                }

                if("admob".equalsIgnoreCase(nextId)){
                    List<String> idList = getNextAdmobId(context);
                    if (idList != null && idList.size() > 0) {
                        // currentIndex and admobStartIndex are set together, so failure callbacks
                        // from this load pass the guard in onAdFailedToLoad.
                        currentIndex = admobStartIndex = loadIndex;
                        failedFlag = false;
                        loadAdmobIds(idList);
                        return;
                    } else {
                        loadFromIndex(loadIndex+1);
                        return;
                    }
                }
                else if ("none".equalsIgnoreCase(nextId)) {
                    // "none" ends the chain and reports the load as finished
                }
                else {
                    loadFromIndex(loadIndex+1);
                    return;
                }
            }
        }catch (Exception e) {}
        onLoadFailed();
    }

    private void loadAdmobIds(List<String> idList){
        // A new loader replaces the earlier one each time an admob entry starts loading.
        admobLoader = new InterstitialAdLoader(idList, context);
        admobLoader.setAdListener(new AdmobListener());
        admobLoader.loadAd();
    }

    /**
     * Admob 回调；加载失败只在当前平台第一次失败时继续下一个
     */
    class AdmobListener implements InterstitialAdLoader.AdLoadListener {
        @Override
        public void onAdClosed() {
            if(callback != null)
                callback.onAdmobClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failure counts only while currentIndex still points at the admob entry, and only
            // once per admob entry. failedFlag is reset when each admob entry starts loading.
            if(currentIndex != admobStartIndex){
                return;
            }
            if(failedFlag) return;
            failedFlag = true;

            if(callback != null)
                callback.onAdmobFailed(errorCode);

            // The walk resumes at the entry after the failed admob one.
            ++currentIndex;
            loadFromIndex(currentIndex);
        }

        @Override
        public void onAdLeftApplication() {
            NativeAdManager.logNewUserAction(ApplicationEx.getInstance());
            if(callback != null)
                callback.onAdmobClicked();

        }

        @Override
        public void onAdOpened() {
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 17);
            if(callback != null)
                callback.onAdmobOpened();
        }

        @Override
        public void onAdLoaded() {
            // state 2 is the value that isAdLoaded and showAd check.
            state = 2;
            onLoadSuccess();
            if(callback != null)
                callback.onAdmobLoaded();
        }
    }

    private void onLoadFailed() {
        loading = false;
        if(callback != null)
            callback.onAdLoadEnd();
    }

    private void onLoadSuccess() {
        loading = false;
        ready = true;
        // loadTime anchors the 30-minute window of isReady2Show.
        loadTime = System.currentTimeMillis();
        if(callback != null)
            callback.onAdLoadEnd();
    }

    public void setCallback(InterstitialCallback ls){
        this.callback = ls;
    }

    public static class InterstitialCallback {
        public void onAdmobLoaded(){}
        public void onAdmobFailed(int errorCode){}
        public void onAdmobOpened(){}
        public void onAdmobClicked(){}
        public void onAdmobClosed(){}

        public void onAdLoadEnd(){}
    }

}
