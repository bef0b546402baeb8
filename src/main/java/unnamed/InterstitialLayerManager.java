/*
 * Keeps its own singleton and holder map, with one InterstitialAdHolder per layer id, and walks
 * the layers in priority order. tryLoadParcel creates any missing holders and asks each one to
 * load. tryShow tries them in order and returns the first holder that shows, or null. Holders are
 * created only in tryLoadParcel, so calling tryShow before any load returns null.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InterstitialLayerManager {
    private static InterstitialLayerManager instance;
    private String[] layerIds = {
            "RESULT_INTERS_LAY1", "RESULT_INTERS_LAY2",
            "RESULT_INTERSTITIAL"
    };
    private final Map<String, InterstitialAdHolder> layerMap = new HashMap<>();

    private InterstitialLayerManager(){}
    public static InterstitialLayerManager getInstance(){
        // Locking the class makes the check and creation atomic across threads.
        synchronized (InterstitialLayerManager.class) {
            if (instance == null)
                instance = new InterstitialLayerManager();
        }
        return instance;
    }


    /**
     * A null array keeps the current order.
     */
    public void setLayerPriority(String[] layers){
        if(layers != null) {
            this.layerIds = layers;
        }
    }

    /**
     * 加载每一层
     */
    public void tryLoadParcel(Context context){
        if(layerIds != null) {
            for (String layerId : layerIds) {

                InterstitialAdHolder holder = layerMap.get(layerId);
                if(holder == null) {
                    holder = new InterstitialAdHolder(layerId);
                    layerMap.put(layerId, holder);
                }
                holder.tryLoadAds(context, true);
            }
        }
    }

    /**
     * 显示插页，返回使用的holder
     */
    public InterstitialAdHolder tryShow(BaseInterstitialAd.BaseAdCallback listener){
        if(layerIds != null) {
            for (String layerId : layerIds) {
                InterstitialAdHolder holder = layerMap.get(layerId);
                if(holder == null)
                    continue;
                // The listener is set before show and cleared if that layer cannot show, so only
                // the returned holder keeps it.
                holder.setCallback(listener);
                if(holder.show()) {
                    return holder;
                }else
                    holder.setCallback(null);
            }
        }
        return null;
    }
}
