/*
 * Loads and shows one admob interstitial by walking a per-placement priority list, where only
 * "admob" entries start a request and every other entry is skipped. initAd fills priorityList and
 * has to run before loadAd; without it the walk ends at once. loadAd resets state and starts at
 * index 0, and the admob listener then either marks the ad loaded (loadState 2) or advances
 * currentIndex and resumes the walk. The callback object hears each step, and both clearLoading
 * and markLoaded fire onAdLoadEnd, so it marks the end of a walk with or without an ad.
 */
package unnamed;

import android.content.Context;

import com.fentedex.netmaster.ApplicationEx;

import java.util.List;

public class InterstitialAdLoader2 extends AdmobPlacement {
    public Context context;
    /**
     * 优先级
     */
    private List<String> priorityList;
    /**
     * 当前尝试的优先级下标
     */
    private int currentIndex;
    /**
     * 0 重置状态
     * 2 admob拉取完成
     */
    private int loadState = 0;
    /**
     * admob广告是否没有成功
     */
    private Boolean admobFailed = false;


    /**
     * admob广告尝试的优先级下标
     */
    private int admobIndex = -1;

    private InterstitialAdLoader admobLoader;

    private InterstitialAdListener callback;

    public void initAd() {
        priorityList = PriorityListProvider.initInstance().getPriorityList(context, placementKey);
    }

    /**
     * The loading flag blocks a second walk while one is running; only clearLoading or markLoaded
     * clear it.
     */
    public void loadAd() {
        if (loading)
            return;
        loading = true;
        currentIndex = 0;
        loadState = 0;
        loadedFlag = false;
        admobFailed = false;
        loadAdAt(currentIndex);
    }

    public boolean isAdLoaded() {
        if (loadState == 2 && admobLoader != null) {
            return admobLoader.isLoaded();
        }
        return false;
    }

    /**
     * loadState drops to 0 whether or not the ad was shown, so isAdLoaded reports false until the
     * next successful load.
     */
    public boolean showAd() {
        if (loadState == 2 && admobLoader != null && admobLoader.isLoaded()) {
            admobLoader.show();
            loadedFlag = false;
            loadState = 0;
            return true;
        }
        loadState = 0;
        return false;
    }

    /**
     * index and currentIndex move together because every recursive call passes ++currentIndex.
     * With ["x", "admob"], entry 0 is skipped, entry 1 starts admob with admobIndex 1, and an
     * admob failure moves to 2, past the end, so clearLoading runs. A null priorityList throws
     * inside the try and also ends in clearLoading.
     */
    private void loadAdAt(int index) {
        try {
            if (index < priorityList.size()) {
                String key = "admob";
                try {
                    key = priorityList.get(index);
                } catch (Exception e) {
                }
                if ("admob".equalsIgnoreCase(key)) {
                    // An admob entry with no ids is skipped like any other entry.
                    List<String> admobIds = getNextAdmobId(context);
                    if (admobIds == null || admobIds.size() <= 0) {
                        loadAdAt(++currentIndex);
                        return;
                    }
                    admobIndex = index;
                    admobFailed = false;
                    startAdmobLoad(admobIds);
                    return;
                }
                loadAdAt(++currentIndex);
                return;
            }
        } catch (Exception ex) {
        }
        clearLoading();
    }

    private void startAdmobLoad(List<String> ids) {
        admobLoader = new InterstitialAdLoader(ids, context);
        admobLoader.setAdListener(new AdmobListenerAdapter());
        admobLoader.loadAd();
    }

    class AdmobListenerAdapter implements InterstitialAdLoader.AdLoadListener {

        @Override
        public void onAdClosed() {
            if (callback != null)
                callback.onAdmobClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // Handled once per admob attempt, and only while admob is the current entry. The callback fires
            // before the walk moves on.
            if (currentIndex == admobIndex && admobFailed == false) {
                admobFailed = true;
                if (callback != null)
                    callback.onAdmobFailed(i);
                loadAdAt(++currentIndex);
            }
        }

        @Override
        public void onAdLeftApplication() {
            NativeAdManager.logNewUserAction(ApplicationEx.getInstance());
            if (callback != null)
                callback.onAdmobClicked();
        }

        @Override
        public void onAdOpened() {
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 17);
            if (callback != null)
                callback.onAdmobOpened();
        }

        @Override
        public void onAdLoaded() {
            loadState = 2;
            // markLoaded fires onAdLoadEnd before callback.onAdmobLoaded is called.
            markLoaded();
            if (callback != null)
                callback.onAdmobLoaded();
        }

    }

    private void clearLoading() {
        loading = false;
        if (callback != null)
            callback.onAdLoadEnd();
    }

    private void markLoaded() {
        loading = false;
        loadedFlag = true;
        loadedTime = System.currentTimeMillis();
        if (callback != null)
            callback.onAdLoadEnd();
    }

    private boolean loading = false;
    private boolean loadedFlag = false;
    private long loadedTime = 0;

    public void setCallback(InterstitialAdListener callback) {
        this.callback = callback;
    }

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs.
     */
    public static class InterstitialAdListener {

        public void onAdmobLoaded() {
        }

        public void onAdmobFailed(int i) {
        }

        public void onAdmobOpened() {
        }

        public void onAdmobClicked() {
        }

        public void onAdmobClosed() {
        }

        public void onAdLoadEnd() {
        }
    }
}
