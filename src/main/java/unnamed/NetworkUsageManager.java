/*
 * Collects per-app network traffic from the platform's NetworkStatsManager and groups it by uid
 * for display. queryHistory fills day-indexed maps of mobile and Wi-Fi detail buckets, and
 * queryToday fills today's per-uid summary maps. getHistoryGroupedTrafficInfo and
 * getTodayGroupedTrafficInfo then add those stored buckets into a TrafficInfo2, so the matching
 * query must run first or the totals stay zero. The per-uid history methods skip the stored maps,
 * query the service directly and return byte totals per day offset. The stored maps are filled and
 * read under a lock on the class object, and the shared instance comes from getInstance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.util.SparseArray;

import com.fentedex.netmaster.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络流量管理类
 */
public class NetworkUsageManager {
    /**
     * Double-checked singleton; volatile makes a thread that sees a non-null reference also see
     * the fields set by the constructor.
     */
    private static volatile NetworkUsageManager instance;
    /**
     * Today's mobile summary buckets keyed by uid; filled by queryToday and emptied by
     * resetToadyData.
     */
    private HashMap<Integer, List<NetworkStats.Bucket>> todayMobileBuckets = new HashMap<>();
    private HashMap<Integer, List<NetworkStats.Bucket>> todayWifiBuckets = new HashMap<>();
    private HashMap<Integer, List<NetworkStats.Bucket>> mobileBucketCache = new HashMap<>();
    private HashMap<Integer, List<NetworkStats.Bucket>> wifiBucketCache = new HashMap<>();
    /**
     * Mobile detail buckets from queryHistory, keyed first by the day offset of each bucket's
     * start from the current time, then by uid.
     */
    private HashMap<Integer, HashMap<Integer, List<NetworkStats.Bucket>>> mobileHistoryByDay = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, List<NetworkStats.Bucket>>> wifiHistoryByDay = new HashMap<>();
    /**
     * Per day index, how many times uidUseTimes has counted each uid; emptied whenever
     * queryHistory or fillTodaySummary refills its maps.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> uidUseCounts = new HashMap<>();


    private Context context;

    private NetworkStatsManager networkStatsManager;

    /**
     * Failures are only printed, so networkStatsManager can stay null; the queries that use it do
     * so inside their own try blocks and then return empty or earlier results.
     */
    public NetworkUsageManager(Context context) {
        try {
            this.context = context;
            networkStatsManager = (NetworkStatsManager) this.context.getApplicationContext()
                    .getSystemService(Context.NETWORK_STATS_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built lazily with the application object as context; the second null check inside the lock
     * stops two racing threads from each building an instance.
     */
    public static NetworkUsageManager getInstance() {
        if (instance == null) {
            synchronized (NetworkUsageManager.class) {
                if (instance == null) {
                    instance = new NetworkUsageManager(ApplicationEx.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the day-indexed history maps from detail buckets between startTime and endTime for
     * both networks, and resets the uid use counts. Holding the class lock keeps the getters from
     * reading half-filled maps. A new Bucket is allocated on each pass because the list keeps that
     * reference.
     */
    @TargetApi(23)
    public void queryHistory(long startTime, long endTime) {
        synchronized (NetworkUsageManager.class) {
            try {
                NetworkStats mobileNetworkStat = networkStatsManager.queryDetails(ConnectivityManager.TYPE_MOBILE, getSubscriberId2(context, ConnectivityManager.TYPE_MOBILE), startTime, endTime);
                NetworkStats wifiNetWorkStat = networkStatsManager.queryDetails(ConnectivityManager.TYPE_WIFI, getSubscriberId2(context, ConnectivityManager.TYPE_WIFI), startTime, endTime);


                // The maps are cleared only after both queries have been created, so a failed
                // query leaves the previous history in place.
                mobileHistoryByDay.clear();
                wifiHistoryByDay.clear();
                uidUseCounts.clear();
                while (mobileNetworkStat.hasNextBucket()) {
                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                    if (mobileNetworkStat.getNextBucket(bucket)) {
                        // getHistoryGroupedTrafficInfo must pass this same day offset as its
                        // historyIndex to find the bucket.
                        int diffDays = DateUtils.diffDays(bucket.getStartTimeStamp(), System.currentTimeMillis());
                        HashMap<Integer, List<NetworkStats.Bucket>> uidBuckets = mobileHistoryByDay.get(diffDays);
                        if (uidBuckets == null) {
                            uidBuckets = new HashMap<>();
                            mobileHistoryByDay.put(diffDays, uidBuckets);
                        }
                        List<NetworkStats.Bucket> timeBuckets = uidBuckets.get(bucket.getUid());
                        if (timeBuckets == null) {
                            timeBuckets = new ArrayList<>();
                            uidBuckets.put(bucket.getUid(), timeBuckets);
                        }
                        timeBuckets.add(bucket);
                    }
                }

                while (wifiNetWorkStat.hasNextBucket()) {
                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                    if (wifiNetWorkStat.getNextBucket(bucket)) {
                        // Wi-Fi buckets are keyed by start time like mobile ones, so both networks
                        // use the same day index.
                        int diffDays = DateUtils.diffDays(bucket.getStartTimeStamp(), System.currentTimeMillis());
                        HashMap<Integer, List<NetworkStats.Bucket>> uidBuckets = wifiHistoryByDay.get(diffDays);
                        if (uidBuckets == null) {
                            uidBuckets = new HashMap<>();
                            wifiHistoryByDay.put(diffDays, uidBuckets);
                        }
                        List<NetworkStats.Bucket> timeBuckets = uidBuckets.get(bucket.getUid());
                        if (timeBuckets == null) {
                            timeBuckets = new ArrayList<>();
                            uidBuckets.put(bucket.getUid(), timeBuckets);
                        }
                        timeBuckets.add(bucket);
                    }
                }
                mobileNetworkStat.close();
                wifiNetWorkStat.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get history net stats by uid
     * only Day based
     *
     * @param uid Application uid
     * @param startTime Starting timestamp in {@link System#currentTimeMillis()} time base.
     * @param  endTime Ending timestamp in {@link System#currentTimeMillis()} time base.
     * @return day count and mobile traffic per day
     */
    public Pair<Integer, SparseArray<Long>> queryMobileHistoryForUid(int uid, long startTime, long endTime) {
        // dayCount is the span the caller asked for, but the keys in the returned array are
        // offsets of each bucket's start from now, not from startTime.
        int dayCount = DateUtils.diffDays(startTime, endTime);
        // Never null: queryUidBytesByDay catches its own failures and returns an empty or partly
        // filled array.
        SparseArray<Long> queryTraffic =  queryUidBytesByDay(uid, ConnectivityManager.TYPE_MOBILE, getSubscriberId2(context, ConnectivityManager.TYPE_MOBILE), startTime, endTime);
        return new Pair<>(dayCount, queryTraffic);

    }

    /**
     * Like the mobile-only query but adds the uid's Wi-Fi and mobile bytes into one sum per day
     * offset, each bucket contributing rx plus tx. Example: Wi-Fi buckets of 100 and 50 bytes and
     * a mobile bucket of 30 bytes on the same day give 180 under that day's key. If a query
     * throws, whatever was summed before the failure is returned.
     */
    @TargetApi(23)
    public Pair<Integer, SparseArray<Long>> queryMobileAndWifiHistoryForUid(int uid, long startTime, long endTime) {
        int dayCount = DateUtils.diffDays(startTime, endTime);
        SparseArray<Long> summary = new SparseArray<>();
        try {

            NetworkStats wifiNetWorkStat = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, getSubscriberId2(context, ConnectivityManager.TYPE_WIFI), startTime, endTime, uid);
            NetworkStats mobileNetworkStat = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, getSubscriberId2(context, ConnectivityManager.TYPE_MOBILE), startTime, endTime, uid);

            while (wifiNetWorkStat.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (wifiNetWorkStat.getNextBucket(bucket)) {
                    int diffDays = DateUtils.diffDays(bucket.getStartTimeStamp(), System.currentTimeMillis());
                    // SparseArray.get returns null for a missing key, which marks the first bucket
                    // seen for that day.
                    Long bucketTotal = summary.get(diffDays);
                    if (bucketTotal == null) {
                        summary.put(diffDays, bucket.getRxBytes() + bucket.getTxBytes());
                    } else {
                        summary.put(diffDays, bucketTotal + (bucket.getRxBytes() + bucket.getTxBytes()));
                    }

                }
            }

            while (mobileNetworkStat.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (mobileNetworkStat.getNextBucket(bucket)) {
                    int diffDays = DateUtils.diffDays(bucket.getStartTimeStamp(), System.currentTimeMillis());
                    Long bucketTotal = summary.get(diffDays);
                    if (bucketTotal == null) {
                        summary.put(diffDays, bucket.getRxBytes() + bucket.getTxBytes());
                    } else {
                        summary.put(diffDays, bucketTotal + (bucket.getRxBytes() + bucket.getTxBytes()));
                    }

                }
            }
            wifiNetWorkStat.close();
            mobileNetworkStat.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(dayCount, summary);
    }

    /**
     * Sums rx plus tx for one uid and network type, keyed by the day offset of each bucket's start
     * from now; on failure it returns what was summed so far.
     */
    @TargetApi(23)
    private SparseArray<Long> queryUidBytesByDay(int uid, int type, String subscriberId, long startTime, long endTime) {
        SparseArray<Long> queryDetails = new SparseArray<>();
        try {

            NetworkStats networkStat = networkStatsManager.queryDetailsForUid(type, subscriberId, startTime, endTime, uid);

            while (networkStat.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (networkStat.getNextBucket(bucket)) {
                    int diffDays = DateUtils.diffDays(bucket.getStartTimeStamp(), System.currentTimeMillis());
                    Long bucketTotal = queryDetails.get(diffDays);
                    if (bucketTotal == null) {
                        queryDetails.put(diffDays, bucket.getRxBytes() + bucket.getTxBytes());
                    } else {
                        queryDetails.put(diffDays, bucketTotal + (bucket.getRxBytes() + bucket.getTxBytes()));
                    }

                }
            }
            networkStat.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryDetails;
    }


    /**
     * Refreshes today's per-uid summary maps from the time DateUtils.getCurrentTimesMorning gives.
     * Type 1 ends the window at DateUtils.getInStallTime; 0 and any other value end it at the
     * current time.
     */
    public void queryToday(int type) {
        synchronized (NetworkUsageManager.class) {

            long startTime = DateUtils.getCurrentTimesMorning();
            long endTime = System.currentTimeMillis();
            switch (type) {
                case 1:
                    endTime = DateUtils.getInStallTime();
                    break;
                case 0:
                default:
                    break;
            }
            fillTodaySummary(startTime, endTime, todayMobileBuckets, todayWifiBuckets);
        }

    }

    /**
     * Replaces the contents of the given maps with summary buckets grouped by uid. Every bucket
     * for a uid is kept in its list so sumTrafficInfo adds them all. The uid use counts are reset
     * here as well.
     */
    @TargetApi(23)
    private void fillTodaySummary(long startTime, long endTime, HashMap<Integer, List<NetworkStats.Bucket>> mobileMap, HashMap<Integer, List<NetworkStats.Bucket>> wifiMap) {

        try {
            NetworkStats mobileNetworkStat = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, getSubscriberId2(context, ConnectivityManager.TYPE_MOBILE), startTime, endTime);
            NetworkStats wifiNetWorkStat = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, getSubscriberId2(context, ConnectivityManager.TYPE_WIFI), startTime, endTime);

            // Cleared only after both queries have been created, so a failed query keeps the last
            // results.
            mobileMap.clear();
            wifiMap.clear();
            uidUseCounts.clear();
            while (mobileNetworkStat.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (mobileNetworkStat.getNextBucket(bucket)) {
                    List<NetworkStats.Bucket> timeBuckets = mobileMap.get(bucket.getUid());
                    if (timeBuckets == null) {
                        timeBuckets = new ArrayList<>();
                        mobileMap.put(bucket.getUid(), timeBuckets);
                    }
                    timeBuckets.add(bucket);
                }
            }

            while (wifiNetWorkStat.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (wifiNetWorkStat.getNextBucket(bucket)) {
                    List<NetworkStats.Bucket> timeBuckets = wifiMap.get(bucket.getUid());
                    if (timeBuckets == null) {
                        timeBuckets = new ArrayList<>();
                        wifiMap.put(bucket.getUid(), timeBuckets);
                    }
                    timeBuckets.add(bucket);
                }
            }
            mobileNetworkStat.close();
            wifiNetWorkStat.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For mobile the query is scoped to the SIM's subscriber id from TelephonyManager; any other
     * type gets an empty string.
     */
    private String getSubscriberId2(Context context, int type) {
        if (type == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        }
        return "";
    }


    /**
     * historyIndex is the day offset key used by queryHistory; an index with no stored mobile map
     * makes sumTrafficInfo return all-zero fields.
     */
    public TrafficInfo2 getHistoryGroupedTrafficInfo(int uid, int historyIndex) {
        synchronized (NetworkUsageManager.class) {
            return sumTrafficInfo(uid, mobileHistoryByDay.get(historyIndex), wifiHistoryByDay.get(historyIndex));
        }
    }

    public TrafficInfo2 getTodayGroupedTrafficInfo(int uid) {
        synchronized (NetworkUsageManager.class) {
            return sumTrafficInfo(uid, todayMobileBuckets, todayWifiBuckets);
        }
    }

    /**
     * Adds received and transmitted bytes across every stored bucket for the uid, separately per
     * network. wifiMap may be null; a null mobileMap throws inside the try and the empty catch
     * returns the info with all fields zero. Example: mobile buckets with rx 10, tx 2 and rx 5, tx
     * 1 give mobileRx 15 and mobileTx 3.
     */
    @TargetApi(23)
    private TrafficInfo2 sumTrafficInfo(int uid, HashMap<Integer, List<NetworkStats.Bucket>> mobileMap, HashMap<Integer, List<NetworkStats.Bucket>> wifiMap) {
        TrafficInfo2 info = new TrafficInfo2();
        try {
            List<NetworkStats.Bucket> mobileBuckets = mobileMap.get(uid);
            List<NetworkStats.Bucket> wifiBuckets = wifiMap == null ? null : wifiMap.get(uid);

            if (mobileBuckets != null) {
                for (int i = 0; i < mobileBuckets.size(); i++) {
                    NetworkStats.Bucket bucket = mobileBuckets.get(i);
                    info.mobileRx += bucket.getRxBytes();
                    info.mobileTx += bucket.getTxBytes();
                }
            }

            if (wifiBuckets != null) {
                for (int i = 0; i < wifiBuckets.size(); i++) {
                    NetworkStats.Bucket bucket = wifiBuckets.get(i);
                    info.wifiRx += bucket.getRxBytes();
                    info.wifiTx += bucket.getTxBytes();
                }
            }

        } catch (Exception e) {

        }
        return info;
    }

    /**
     * Empties today's maps, so getTodayGroupedTrafficInfo returns zeros until queryToday runs
     * again.
     */
    public void resetToadyData() {
        synchronized (NetworkUsageManager.class) {
            todayMobileBuckets.clear();
            todayWifiBuckets.clear();
        }
    }

    /**
     * Counts calls per day index and uid and reports whether this call is still within the limit.
     * While the stored count is below times it increments the count and returns true; once the
     * count reaches times it returns false and leaves it unchanged. Example with times 2: the
     * first two calls return true (count 1, then 2), the third returns false. The first call for a
     * uid always returns true, even when times is 0 or less, because a missing entry skips the
     * check.
     */
    public boolean uidUseTimes(int dayIndex, int uid, int times) {
        HashMap<Integer, Integer> uidUses = uidUseCounts.get(dayIndex);
        Integer useCount = 0;
        if (uidUses != null) {
            useCount = uidUses.get(uid);
            if (useCount == null) {
                useCount = 0;
            } else {
                if (useCount >= times) {
                    return false;
                }
            }
        } else {
            uidUses = new HashMap<>();
        }
        uidUses.put(uid, useCount + 1);
        // Stored again on every pass because a map created in the branch above is not yet in
        // uidUseCounts.
        uidUseCounts.put(dayIndex, uidUses);
        return true;
    }

    /**
     * Byte totals per direction and network for one uid, filled in by sumTrafficInfo.
     */
    public static class TrafficInfo2 {
        public long wifiRx;
        public long wifiTx;
        public long mobileRx;
        public long mobileTx;

        public long getTotalWifi() {
            return wifiRx + wifiTx;
        }

        public long getTotalMobile() {
            return mobileRx + mobileTx;
        }

        public long getTotalBackground() {
            return 0;
        }
    }

}
