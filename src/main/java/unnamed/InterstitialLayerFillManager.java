/*
 * A process-wide singleton that keeps one InterstitialAdHolder per layer id in layerMap and walks
 * the layers in priority order. tryLoadParcel asks every layer to load. tryLoadFillEmpty loads
 * only when no layer already has an ad ready. tryShow offers the listener to each layer in turn
 * and returns the first holder that shows. setLayerPriority replaces the order, and holders for
 * layers dropped from it stay in the map.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InterstitialLayerFillManager {

    private static InterstitialLayerFillManager instance;

    /**
     * Layer ids in show priority, with the first tried first; they are also the keys of layerMap.
     */
    private String[] layerIds = {
            "RESULT_INTERS_LAY1", "RESULT_INTERS_LAY2",
            "RESULT_INTERSTITIAL"
    };
    private final Map<String, InterstitialAdHolder> layerMap = new HashMap<>();

    private InterstitialLayerFillManager(){}
    public static InterstitialLayerFillManager getInstance(){
        // Locking the class makes the null check and the creation one step, so concurrent first
        // calls get the same instance.
        synchronized (InterstitialLayerFillManager.class) {
            if (instance == null)
                instance = new InterstitialLayerFillManager();
        }
        return instance;
    }


    /**
     * A null array is ignored, so the current order stays.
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

                // Holders are created on first use and reused, so each layer keeps its loaded ad
                // across calls.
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
     * 填充空的插页位置
     */
    public void tryLoadFillEmpty(Context context) {
        if(layerIds != null) {
            // Any layer already holding a ready ad stops the fill. For example, with LAY2 ready,
            // LAY1 and RESULT_INTERSTITIAL are not loaded.
            boolean find = false;
            for (String layerId : layerIds) {
                InterstitialAdHolder holder = layerMap.get(layerId);
                if(holder != null && holder.isReady2Show()) {
                    find = true;
                    break;
                }
            }
            if(!find) {
                for (String layerId : layerIds) {
                    InterstitialAdHolder holder = layerMap.get(layerId);
                    if(holder == null){
                        holder = new InterstitialAdHolder(layerId);
                        layerMap.put(layerId, holder);
                    }
                    holder.tryLoadAds(context, false);
                }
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
                // The listener is attached before show so the shown ad's events reach it. It is
                // cleared again on a failed show so only the returned holder keeps it.
                holder.setCallback(listener);
                if(holder.show()) {
                    return holder;
                }else
                    holder.setCallback(null);
            }
        }
        // Null when no layer has a holder yet or none of them could show.
        return null;
    }
}
