/*
 * Holds one ad placement id with its usage cap, rate limit, weight, time slot and isWifi and
 * isOnlyGp flags, filled in by MagicManager from configuration.
 */
package unnamed;

/**
 * magic包的广告位ID
 */

public class AdKeyInfo {
     /**广告位ID*/
    public String id;
    public boolean isWifi = false;
    /**只在GooglePlay环境下使用*/
    public boolean isOnlyGp = false;
    /**广告位生效时间段*/
    public int[] timeSlot = new int[2];
    /**已经使用次数*/
    public int usedCount = 0;
    /**设定最大使用次数*/
    public int maxCount = 0;
    public int rateLimit = 0;

    /**广告位加载权重*/
    public String weight = "";


    @Override
    public String toString() {
        return super.toString();
    }


}
