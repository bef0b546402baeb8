package unnamed;

import android.content.Context;

/**
 * Gives an ad placement its ids before initAd: the placement key, the admob unit used when no
 * random-id rule of the server applies, and the per-placement ids that the server config may set
 * (adx and mopub for natives, admob banner, low-value interstitial). Ids the server did not send
 * stay null, and the loaders skip those networks.
 */
public class AdConfigurator {

    /**
     * Built-in admob unit shared by every placement.
     */
    private static final String DEFAULT_ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * For native placements (NativeAdManager, NativeAdLoader).
     */
    public static void setAdId(BaseAdConfig ad, String placementKey, Context context) {
        ad.placementKey = placementKey;
        ad.defaultId = DEFAULT_ADMOB_ID;
        ad.fbAdId = ServerConfig.getFbLowId(context, placementKey, null);
        ad.backupAdId = ServerConfig.getMpId(context, placementKey, null);
        ad.mopubAdId = ad.backupAdId;
        ad.adTitle = ServerConfig.getAdmobBannerId(context, placementKey, DEFAULT_ADMOB_ID);
    }

    /**
     * For interstitial placements (PriorityInterstitialAd, InterstitialAdLoader2, the admob
     * interstitial holders).
     */
    public static void setAdId(Context context, AdmobPlacement ad, String placementKey) {
        ad.placementKey = placementKey;
        ad.defaultId = DEFAULT_ADMOB_ID;
        ad.fbAdId = ServerConfig.getInterFbLowId(context, placementKey, null);
        ad.mopubAdId = ServerConfig.getMpId(context, placementKey, null);
    }
}
