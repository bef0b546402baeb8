/*
 * Shared per-placement ad configuration: ids for several ad networks, counters for loads, shows,
 * clicks and retries, a retry limit, and the facebook id picked for regular or new users. Like
 * AdmobPlacement, it lazily builds one RandomIdSelector. That selector's source reads the default
 * id fields live and gets the shared random AdMob id JSON for placementKey from ServerConfig.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public abstract class BaseAdConfig {

    public String placementKey = null;
    public String fbAdId;

    public int loadCount = 0;
    public int defaultIdType = 1;
    public List<String> defaultDeepIds = null;
    public String admobAdId;
    public String defaultId;
    public String backupAdId;

    /**
     * mopub广告位
     */
    public String mopubAdId;

    public int showCount = 0;

    public int clickCount = 0;

    public int retryCount = 0;

    public String adTitle = null;

    /**配置最大重试次数**/
    public int maxRetry = 0;


    private String fbId;
    private String fbPlacementId;

    private RandomIdSelector idSelector = null;

    /**
     * Pairs the id with the plain placement key, copied at call time. placementKey must therefore
     * be set before this call, or null is stored as the placement id.
     */
    public void setFbId(String fbId) {
        this.fbId = fbId;
        this.fbPlacementId=placementKey;
    }

    /**
     * For new users the placement id gets a "_NEW" suffix, so "HOME" becomes "HOME_NEW". When
     * placementKey is null, fbId still changes but the previous fbPlacementId is kept.
     */
    public void setNewUserFbId(String newFbId){
        this.fbId = newFbId;
        if (placementKey != null) {
            this.fbPlacementId = placementKey + "_NEW";
        }
    }

    /**
     * Package-private. The selector is built on the first call, and its source keeps that call's
     * context for every later ServerConfig lookup.
     */
    List<String> getNextAdmobId(final Context context) {
        if (randomIdSelector == null) {
            randomIdSelector = new RandomIdSelector(new RandomIdSelector.RandomIdSource() {

                @Override
                public String getDefaultId() {
                    return BaseAdConfig.this.defaultId;
                }

                @Override
                public String getRandomJsonStr() {
                    // 使用公用的admobid随机配置
                    return ServerConfig.getRandomAdmobIdJsonStr(context, placementKey);
                }

                @Override
                public int getDefaultIdType() {
                    return BaseAdConfig.this.defaultIdType;
                }

                @Override
                public List<String> getDefaultDeepId() {
                    return BaseAdConfig.this.defaultDeepIds;
                }
            });
        }
        // The per-placement selection is done by RandomIdSelector; this method only supplies the
        // key and the lazily built source.
        return randomIdSelector.nextRandomId(placementKey);
    }

    private RandomIdSelector randomIdSelector = null;

}
