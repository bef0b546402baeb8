/*
 * Holds at most one preloaded native ad for the result screen and shows it once. tryLoad starts a
 * NativeAdLoader for the "RESULT" placement only when ServerConfig allows it, no valid ad is
 * cached and no load is running. tryShow renders the cached ad with full or card layouts and then
 * drops it, so each loaded ad is shown at most once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.fentedex.netmaster.R;

public class ResultCachedAdManager {
    static ResultCachedAdManager instance;
    private NativeAdLoader cachedAd;

    public static ResultCachedAdManager getInstance() {
        if(instance == null)
            instance = new ResultCachedAdManager();
        return instance;
    }

    public boolean isCachedAdValid() {
        if(cachedAd != null) {
            if(cachedAd.isAdLoaded()) {
                if(cachedAd.isTimeValid()) {
                    return true;
                }
                else {
                    // An ad past its time limit is dropped so that tryLoad can replace it.
                    cachedAd = null;
                }
            }
        }
        return false;
    }

    public boolean tryShow(Activity act, boolean outsideLayout,
                           View insideLayout, NativeAdLoader.NativeAdListener listener) {
        boolean ret = false;
        if(isCachedAdValid()) {
            // outsideLayout picks the full layouts with no padding; otherwise the card layouts are
            // used, padded by getCardPadding.
            cachedAd.showAd(act, insideLayout,
                    outsideLayout ? R.layout.facebook_result_native_full_ads_neo:
                            R.layout.facebook_result_native_card_ads,
                    outsideLayout ? R.layout.admob_result_native_full_ads_neo:
                            R.layout.admob_result_native_card_ads,
                    outsideLayout ? R.layout.mopub_result_native_full_ads_neo:
                            R.layout.mopub_result_native_card_ads,
                    listener, true, outsideLayout ? 0 : getCardPadding(act));
            cachedAd = null;
            ret = true;
        }
        return ret;
    }

    private static int getCardPadding(Context context) {
        Resources resources = context.getResources();
        int small = resources.getDimensionPixelSize(R.dimen.dp8);
        int large = resources.getDimensionPixelSize(R.dimen.dp12);
        // Both sizes are doubled and summed. For example, 8 px and 12 px give (8 + 12) * 2 = 40
        // px.
        return (small+large)*2;
    }

    public void tryLoad(Activity act) {
        if(!ServerConfig.enableResultCachedAd(act))
            return;

        // A loader still loading is kept rather than replaced, so repeated calls do not restart a
        // load.
        if(!isCachedAdValid() &&
                (cachedAd==null || !cachedAd.isLoading())) {
            cachedAd = new NativeAdLoader();
            cachedAd.initAd(act, "RESULT");
        }
    }
}
