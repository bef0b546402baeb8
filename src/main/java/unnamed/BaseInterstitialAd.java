/*
 * Abstract base for interstitial placements that hold an InterstitialAdLoader and an ordered id
 * list. Subclasses do the loading, and this class decides readiness and shows the ad. An ad counts
 * as ready only while the loader reports it loaded and less than an hour has passed since
 * loadTime.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class BaseInterstitialAd extends AdmobPlacement {


    public Context context;
    protected InterstitialAdLoader admobLoader;
    protected List<String> idList;
    protected BaseAdCallback callback;
    protected long loadTime = 0;
    protected long loadedTime = 0;
    protected  void resetLoadedTime(){
        loadTime = 0;
        loadedTime = 0;
    }

    public boolean isReady2Show(){
        return isAdReady();
    }

    public abstract boolean isLoading();

    public abstract boolean tryLoad();

    /**
     * 3600000 ms is one hour. With loadTime at 0, as after resetLoadedTime, the difference is the
     * whole current epoch time, so the ad is never ready.
     */
    private boolean isAdReady(){
        return admobLoader != null && admobLoader.isLoaded() &&
                System.currentTimeMillis() - loadTime < 3600000L;
    }

    /**
     * Shows only when the id list holds an "admob" entry (any case) and the ad is ready. Other
     * entries are skipped, and a null list returns false.
     */
    public boolean showAd(){
        if (idList != null) {
            for (String nextId : idList) {
                if ("admob".equalsIgnoreCase(nextId) && isAdReady()){
                    admobLoader.show();
                    return true;
                }
            }
        }
        return false;
    }

    public void setCallback(BaseAdCallback callback){
        this.callback = callback;
    }

    /**
     * Every method is a no-op, so subclasses override only the events they need.
     */
    public static class BaseAdCallback{
        public void onAdmobOpened(){}
        public void onAdmobClicked(){}
        public void onAdmobClosed(){}

        public void onAdLoadEnd(){}
    }
}
