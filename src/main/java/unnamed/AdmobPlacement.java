/*
 * Holds the ad unit ids for one placement and hands out AdMob ids through a RandomIdSelector built
 * on first use. The selector's source reads this object's defaultId, defaultIdType and
 * defaultDeepIds each time it is asked, so later changes to those fields are seen. It fetches the
 * random id JSON from ServerConfig for placementKey.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class AdmobPlacement {

  public String placementKey;
  public String defaultId;
  public String fbAdId;
  public String mopubAdId;
  public int defaultIdType = 1;
  public List<String> defaultDeepIds = null;

  private RandomIdSelector idSelector = null;

  /**
   * The selector is created once and reused. Its source keeps the context passed on that first
   * call, and later context arguments are not used for fetching the JSON.
   */
  protected List<String> getNextAdmobId(final Context context) {
    if (randomIdSelector == null) {
      randomIdSelector = new RandomIdSelector(new RandomIdSelector.RandomIdSource() {

        @Override
        public String getDefaultId() {
          return AdmobPlacement.this.defaultId;
        }

        @Override
        public String getRandomJsonStr() {
          return ServerConfig.getRandomAdmobIdJsonStr(context, placementKey);
        }

        @Override
        public int getDefaultIdType() {
          return AdmobPlacement.this.defaultIdType;
        }

        @Override
        public List<String> getDefaultDeepId() {
          return AdmobPlacement.this.defaultDeepIds;
        }
      });
    }
    List<String> randomList = randomIdSelector.nextRandomId(placementKey);
    return randomList;
  }

  private RandomIdSelector randomIdSelector = null;

}
