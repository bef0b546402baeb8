/*
 * Chooses, once per process, which layered interstitial manager serves ads, from a server-set type
 * read in the constructor: 1 routes loads and shows to the fill manager, 2 to the layer manager,
 * and any other value makes loads do nothing and tryShow return null.
 */
package unnamed;

import android.content.Context;

public class InterstitialAdSelector {

    private static InterstitialAdSelector instance;
    private final int adType;

    /**
     * The lock makes concurrent first calls build one instance; contexts passed later are ignored,
     * since the type was fixed by the first call.
     */
    public static InterstitialAdSelector getInstance(Context context) {
        synchronized (InterstitialAdSelector.class) {
            if (instance == null) {
                instance = new InterstitialAdSelector(context);
            }
            return instance;
        }
    }

    /**
     * Sets the chosen manager's layer priority before any load or show can reach that manager
     * through this instance.
     */
    private InterstitialAdSelector(Context context) {
        adType = ServerConfig.getAdvanceResultInterAdsType(context);
        if (adType == 1) {
            InterstitialLayerFillManager.getInstance().setLayerPriority(ServerConfig.getAdvanceResultInterAdsLayer(1, context));
        } else if (adType == 2) {
            InterstitialLayerManager.getInstance().setLayerPriority(ServerConfig.getAdvanceResultInterAdsLayer(2, context));
        }
    }


    /**
     * Only type 1 preloads at main page creation; type 2 first loads in loadOnNormalLoad.
     */
    public void loadOnMainPageCreate(Context context) {
        if (adType == 1) {
            InterstitialLayerFillManager.getInstance().tryLoadParcel(context);
        }
    }

    public void loadOnNormalLoad(Context context) {
        if (adType == 1) {
            InterstitialLayerFillManager.getInstance().tryLoadFillEmpty(context);
        } else if (adType == 2) {
            InterstitialLayerManager.getInstance().tryLoadParcel(context);
        }
    }

    public InterstitialAdHolder tryShow(BaseInterstitialAd.BaseAdCallback callback) {
        if (adType == 1) {
            return InterstitialLayerFillManager.getInstance().tryShow(callback);
        } else if (adType == 2) {
            return InterstitialLayerManager.getInstance().tryShow(callback);
        } else {
            return null;
        }
    }
}
