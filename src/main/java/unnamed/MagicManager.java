/*
 * Holds server-supplied ad key configurations, one set for regular placements and one for banners,
 * each mapping a type to a DeepGroupSet of key groups ordered by depth. The singleton loads both
 * on creation and again through updateParam, replacing map contents under the manager's lock.
 * Callers ask for a key by depth and type, and a group hands out the first, or a random, key whose
 * persisted use count is below its cap; recordIDUsed raises that count in PrefsStore3. Lookups
 * return null while the install-time limit applies.
 */
package unnamed;

import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagicManager {
    /**
     * Double-checked locking; volatile makes a fully constructed instance visible to other
     * threads.
     */
    private static volatile MagicManager instance;
    /**
     * magic 多深度配置
     */
    private final ConcurrentHashMap<String, DeepGroupSet> magicKeys = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, DeepGroupSet> bannerKeys = new ConcurrentHashMap<>();
    /**
     * Both fields are overwritten by each loadConfig; if it fails partway, the fields after the
     * failure keep their old values.
     */
    private boolean magicOpened = false;
    private long limitMillis = 0L;

    public static MagicManager getInstance() {
        if (instance == null) {
            synchronized (MagicManager.class) {
                if (instance == null) {
                    instance = new MagicManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing until getInstance has created the manager.
     */
    public static void updateParam() {
        if (instance != null) {
            instance.loadConfig();
        }
    }

    private MagicManager() {
        loadConfig();
    }

    private void loadConfig() {
        try {
            ApplicationEx context = ApplicationEx.getInstance();
            magicOpened = ServerConfig.isMagicOpened(context);
            // Days to milliseconds in long arithmetic: a limit of 3 days gives 259,200,000 ms; 0
            // or less turns the limit off in isLimited.
            limitMillis = ServerConfig.getSpFunctionLimitDay(context) * 24L * 60 * 60 * 1000;
            JSONObject jsonObject = ServerConfig.getMagicConfig(context);
            parseConfig(magicKeys, jsonObject);
            jsonObject = ServerConfig.getBannerMagicConfig(context);
            parseConfig(bannerKeys, jsonObject);
        } catch (Exception e) {
        }
    }

    public boolean isUseMagic() {
        return magicOpened;
    }

    private boolean isLimited() {
        return limitMillis > 0 && InstallTimeTracker.isInLimit(ApplicationEx.getInstance(), limitMillis, false);
    }

    /**
     * Reads the persisted count, falling back to the object's own, adds one and stores it under
     * the key's id; null or empty ids are ignored.
     */
    public synchronized void recordIDUsed(AdKeyInfo adKeyInfo) {
        if (adKeyInfo == null || TextUtils.isEmpty(adKeyInfo.id)) {
            return;
        }
        adKeyInfo.usedCount = PrefsStore3.getInstance().getInt(adKeyInfo.id, adKeyInfo.usedCount) + 1;
        PrefsStore3.getInstance().setInt(adKeyInfo.id, adKeyInfo.usedCount);
    }

    /**
     * magic是否是可用的key
     */
    public boolean isMagicUsable(String type) {
        return magicOpened && !TextUtils.isEmpty(type) && magicKeys.containsKey(type);
    }

    /**
     * type 对应的广告位key是否是可用的
     */
    public boolean isMagicUsableBanner(String type) {
        return magicOpened && !TextUtils.isEmpty(type) && bannerKeys.containsKey(type);
    }

    /**
     * 根据深度和广告类型取广告ID
     */
    public AdKeyInfo getAdKeyByDeepAndType(int deep, String type) {
        // Unlike isMagicUsable, this does not check magicOpened; it returns null when the type is
        // empty or unknown, when the limit applies, or when the depth has no usable key.
        if (!TextUtils.isEmpty(type) && !isLimited() && magicKeys.containsKey(type)) {
            DeepGroupSet groupSet = magicKeys.get(type);
            return groupSet == null ? null : groupSet.getValidId(deep);
        }
        return null;
    }

    /**
     * 根据深度和广告类型取banner广告ID
     */
    public AdKeyInfo getBannerAdKeyByDeepAndType(int deep, String type) {
        if (!TextUtils.isEmpty(type) && !isLimited() && bannerKeys.containsKey(type)) {
            DeepGroupSet groupSet = bannerKeys.get(type);
            return groupSet == null ? null : groupSet.getValidId(deep);
        }
        return null;
    }

    /**
     * 指定type的最大深度
     */
    public int getDeep(String type) {
        // Number of depth groups parsed for the type, 0 if there are none.
        return !TextUtils.isEmpty(type) && magicKeys.get(type) != null ? magicKeys.get(type).groupCount : 0;
    }

    /**
     * 指定type对应的banner广告位最大深度
     */
    public int getBannerDeep(String type) {
        return !TextUtils.isEmpty(type) && bannerKeys.get(type) != null ? bannerKeys.get(type).groupCount : 0;
    }

    /**
     * A null config empties the target. Otherwise entries are built in a separate map and swapped
     * in only at the end, so a JSON error leaves the current entries as they were. Empty keys are
     * skipped; missing fields fall back to weight 1,1,5,1,2, not GP-only, the 1800##2200 slot and
     * fixed order.
     */
    private void parseConfig(final ConcurrentHashMap<String, DeepGroupSet> target, JSONObject jsonObject) {
        synchronized (MagicManager.this) {
            try {
                if (jsonObject == null) {
                    target.clear();
                    return;
                }
                ConcurrentHashMap<String, DeepGroupSet> newOne = new ConcurrentHashMap<>();
                String key;
                JSONObject js;
                Iterator<String> iterator = jsonObject.keys();
                if (iterator == null) {
                    return;
                }
                for (; iterator.hasNext(); ) {
                    key = iterator.next();
                    if (key.isEmpty()) {
                        continue;
                    }
                    js = jsonObject.getJSONObject(key);
                    String weight = JsonUtils.getString(js, "weight", "1,1,5,1,2");
                    boolean isOnlyGp = JsonUtils.getInt(js, "is_onlygp", 0) == 1;
                    String timeSlot = JsonUtils.getString(js, "vld_time", "1800##2200");
                    boolean brMode = JsonUtils.getInt(js, "brmode", 0) == 1; // 是否随机分组
                    // The current magicOpened value is passed as isWifi, so loadConfig must set it
                    // before parsing.
                    newOne.put(key, new DeepGroupSet(JsonUtils.getJSONArray(js, "sets"), magicOpened, weight, isOnlyGp, timeSlot, brMode));
                }
                target.clear();
                target.putAll(newOne);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 广告配置存储模型
     */
    class DeepGroupSet {

        private final List<List<AdKeyInfo>> groups = new ArrayList<>();

        public final int groupCount;

        private final boolean brMode;

        /**
         * Each element of sets becomes one depth: its ct becomes each key's maxCount, its rt the
         * rateLimit, and each string in list a key id whose used count is loaded from PrefsStore3.
         * A parse error stops at that element and keeps the earlier groups; groupCount is fixed
         * only afterwards.
         */
        DeepGroupSet(JSONArray jsonArray, boolean isWifi, String weight, boolean isOnlyGp, String timeSlot, boolean brMode) {
            this.brMode = brMode;
            try {
                List<AdKeyInfo> adKeyInfoList;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int maxCount = JsonUtils.getInt(jsonObject, "ct", 0);
                    int rateLimit = JsonUtils.getInt(jsonObject, "rt", 0);
                    JSONArray array = JsonUtils.getJSONArray(jsonObject, "list");
                    adKeyInfoList = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        AdKeyInfo adKeyInfo = new AdKeyInfo();
                        adKeyInfo.id = array.getString(j);
                        adKeyInfo.maxCount = maxCount;
                        adKeyInfo.weight = weight;
                        adKeyInfo.isWifi = isWifi;
                        adKeyInfo.isOnlyGp = isOnlyGp;
                        adKeyInfo.rateLimit = rateLimit;
                        adKeyInfo.usedCount = PrefsStore3.getInstance().getInt(adKeyInfo.id, 0);

                        adKeyInfo.timeSlot = TimeSlotParser.resolveMs(timeSlot);

                        adKeyInfoList.add(adKeyInfo);
                    }
                    groups.add(adKeyInfoList);
                }
            } catch (Exception ignore) {
            }
            groupCount = groups.size();
        }

        /**
         * 取当前深度的广告位ID  都不可用则为空
         *
         * @param curGroupIndex 当前深度
         */
        public AdKeyInfo getValidId(int curGroupIndex) {
            // Depths at or past groupCount have no key. A key is usable while its persisted used
            // count is under maxCount, or always when maxCount is -1; with ct 3 and 3 uses the key
            // is skipped, and ct 0 is never usable.
            if (curGroupIndex < groupCount) {
                List<AdKeyInfo> group = groups.get(curGroupIndex);
                if (group == null) {
                    return null;
                }
                // Fixed order returns the first usable key, so later keys serve only once earlier
                // ones reach their caps.
                if (!brMode) { // 非随机模式
                    for (AdKeyInfo info : group) {
                        info.usedCount = PrefsStore3.getInstance().getInt(info.id, info.usedCount);
                        if (info.usedCount < info.maxCount || info.maxCount == -1) {
                            return info;
                        }
                    }
                } else {
                    // Random mode picks uniformly among all usable keys, and returns null if there
                    // are none.
                    List<AdKeyInfo> adKeyInfoList = new ArrayList<>();
                    for (AdKeyInfo info : group) {
                        info.usedCount = PrefsStore3.getInstance().getInt(info.id, info.usedCount);
                        if (info.usedCount < info.maxCount || info.maxCount == -1) {
                            adKeyInfoList.add(info);
                        }
                    }

                    int total = adKeyInfoList.size();
                    if (total > 0) {
                        return adKeyInfoList.get(new Random().nextInt(total));
                    }
                }
            }
            return null;
        }
    }
}
