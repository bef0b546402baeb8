/*
 * Gives callers one place to read per-app traffic figures from the database. Each query opens a
 * session through DaoManager and picks the NewTrafficInfoDao or the TrafficInfoDao tables,
 * depending on AppUtils.isUseNetworkStats(). It then turns the records into either per-day maps of
 * package name to bytes (loadDailyTrafficMaps) or monthly TrafficRankInfo rankings
 * (fillPackageTraffic with collectPackageUids). Day indexes count back from today, so 0 is today
 * and 1 is yesterday. The only shared state is the context held by the lazily created singleton.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.fentedex.netmaster.dao.NewTrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficInfoDao;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>ROUGH KEYNOTE</b>
 * <li> 作为外部统一获取流量数据入口
 */
public class TrafficDataManager {
    /**
     * Set once by the first getInstance call; later calls with another context do not replace it.
     */
    private Context context;
    private static TrafficDataManager instance;

    private TrafficDataManager(Context context) {
        this.context = context;
    }

    /**
     * 获取当前类实例
     */
    public static synchronized TrafficDataManager getInstance(Context context) {
        // Synchronized, so concurrent first calls create one instance; the context given on that
        // first call is the one kept.
        if (instance == null) {
            instance = new TrafficDataManager(context);
        }
        return instance;
    }

    /**
     * 获取今天流量使用情况
     */
    public ArrayList<TrafficRankInfo> getRankInfoListToday() {
        ArrayList<TrafficRankInfo> rankInfoList = new ArrayList<>();
        List<Integer> days = new ArrayList<>();
        days.add(0);
        // Only day index 0 is requested, so there is at most one map, today's; getReportHis
        // returns null when there is no context or session, which leaves the list empty.
        List<Map<String, Long>> listMap = getReportHis(days);
        if (listMap != null && listMap.size() > 0) {
            for (int i = 0; i < listMap.size(); i++) {
                Map<String, Long> mapReport = listMap.get(i);
                for (Map.Entry<String, Long> trafficReport : mapReport.entrySet()) {
                    TrafficRankInfo rankInfo = new TrafficRankInfo(trafficReport.getKey());
                    rankInfo.flowTraffic = trafficReport.getValue();
                    rankInfoList.add(rankInfo);
                }
            }
        }

        return rankInfoList;
    }

    /**
     * 获取今天流量统计
     */
    public long getTodayValue() {
        List<Integer> dayList = new ArrayList<>();
        dayList.add(0);
        // Same as getTotalValue with the single day index 0.
        return getTotalValue(dayList);
    }

    /**
     * 根据天数汇总流量
     *
     * @param days 指定天数
     */
    public long getTotalValue(List<Integer> days) {
        // Adds every package's value in every requested day map. For example, days [0,1] with
        // today {a:10, b:5} and yesterday {a:3} gives 18. Returns 0 when there is no context, no
        // session or no data.
        long value = 0L;
        DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
        if (context != null && daoSession != null) {
            List<TrafficInfo> trafficInfos = loadMobileTraffic(daoSession);
            List<Map<String, Long>> listMap = loadDailyTrafficMaps(context, daoSession, days, trafficInfos);
            if (listMap != null && listMap.size() > 0) {
                value = 0l;
                for (Map<String, Long> maps : listMap) {
                    if (maps != null) {
                        for (Map.Entry<String, Long> map : maps.entrySet()) {
                            value = value + map.getValue().longValue();
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * 汇总今天、周、月流量统计
     */
    public Pair<Long[], Integer> getTodayWeekMonthMobileFlowValue(List<Integer> dayList, int lastWeekDayIndex) {
        DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
        long todayFlow = 0l;
        long weekFlow = 0l;
        long monthFlow = 0l;
        // Stays -1 when no session could be opened; otherwise 0 for the legacy table or 1 for the
        // network-stats table. It is returned so callers know where the figures came from.
        int source = -1;
        if (context != null && daoSession != null) {
            Pair<List<TrafficInfo>, Integer> tir = loadMobileTrafficWithSource(daoSession);
            source = tir.second;
            if (source != -1) {
                List<Map<String, Long>> listMap = loadDailyTrafficMaps(context, daoSession, dayList, tir.first);
                // loadDailyTrafficMaps never returns null, so size() is safe to call here.
                int max = listMap.size();
                Map<String, Long> maps;
                if (listMap != null && max > 0) {
                    for (int i = 0; i < max; i++) {
                        maps = listMap.get(i);
                        for (Map.Entry<String, Long> map : maps.entrySet()) {
                            // monthFlow is a running total in dayList order. After index 0 it
                            // equals today, and weekFlow copies it while i <= lastWeekDayIndex.
                            // For example, day totals 10, 20, 30, 40 with lastWeekDayIndex 2 give
                            // today 10, week 60 and month 100.
                            monthFlow = monthFlow + map.getValue().longValue();
                        }
                        if (i == 0) {
                            todayFlow = monthFlow;
                            weekFlow = monthFlow;
                        } else {
                            if (i <= lastWeekDayIndex) {
                                weekFlow = monthFlow;
                            }
                        }
                    }
                }
            }
        }
        return new Pair<Long[], Integer>(new Long[]{todayFlow, weekFlow, monthFlow}, source);
    }

    /**
     * 获取当前今天、周、月流量统计
     */
    public Pair<Long[], Integer> getTodayWeekMonthMobileFlowValue(Context context) {
        List<Integer> dayList = new ArrayList<>();
        // With network stats, the install time is moved back to the first day of its month, so the
        // whole install month counts.
        long installDate = DateUtils.getInStallTime();
        if (AppUtils.isUseNetworkStats()) {
            installDate = DateUtils.getTimesMonthFirstDay(installDate);
        }
        int installDay = DateUtils.getDistanceInstallTime(installDate);
        int days = DateUtils.getCurrentDayOfMonth();
        // Collects day indexes 0..min(dayOfMonth-1, installDay). For example, on the 10th with
        // installDay 3 this gives [0,1,2,3].
        for (int i = 0; i < days; i++) {
            if (i <= installDay) {
                dayList.add(i);
            }
        }
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one is the number of days back to
        // Sunday. On Wednesday (4), indexes 0..3 count as this week, capped at installDay when the
        // install was more recent.
        int lastWeekDayIndex = c.get(Calendar.DAY_OF_WEEK);
        if (installDay >= lastWeekDayIndex) {
            lastWeekDayIndex = lastWeekDayIndex - 1;
        } else {
            lastWeekDayIndex = installDay;
        }
        return getTodayWeekMonthMobileFlowValue(dayList, lastWeekDayIndex);
    }

    /**
     * 根据传入指定天数，获取流量统计数据
     *
     * @param days 指定天数
     */
    public List<Map<String, Long>> getReportHis(List<Integer> days) {
        // Returns null rather than an empty list when the context or session is missing.
        DaoSession2 session = DaoManager.createDaoSession(context, false);
        List<Map<String, Long>> list = null;
        if (context != null && session != null) {
            List<TrafficInfo> trafficInfos = loadMobileTraffic(session);
            list = loadDailyTrafficMaps(context, session, days, trafficInfos);
        }
        return list;
    }

    /**
     * Returns one map per requested day index, each mapping package name to that day's bytes. The
     * list is empty when any argument is null.
     */
    private List<Map<String, Long>> loadDailyTrafficMaps(Context context, DaoSession2 daoSession, List<Integer> days, List<TrafficInfo> trafficList) {
        List<Map<String, Long>> result = new ArrayList<>();
        if (context == null || daoSession == null || days == null || trafficList == null) {
            return result;
        }
        // The install day-of-year is the lower bound for how far back a record's day history can
        // reach.
        long installTimeMills = DateUtils.getInStallTime(0l);
        int installDayInYear = AppRunningUtils.getDayByTime(installTimeMills);
        try {
            Map<String, Long> itemMaps = null;
            for (Integer dayIndex : days) {//需要获取的天数索引，0为今天，1为昨天，以此类推
                itemMaps = new HashMap<String, Long>();
                // For today, only records whose preTime falls on today are included, read through
                // getValueOfDay(tf, 1).
                if (dayIndex == 0) {
                    for (TrafficInfo tf : trafficList) {
                        if (DateUtils.isSameToady(tf.getPreTime())) {
                            itemMaps.put(tf.getPname(), tf.getValueOfDay(tf, 1));
                        }
                    }
                    // Inserting at 0 keeps today's map first wherever 0 sits in days. For example,
                    // days [1,0] yields [today, yesterday].
                    result.add(0, itemMaps);//today 必须保证在顶部
                    continue;
                }
                int todayDayInYear = AppRunningUtils.getTodayDayInYearLocal();
                long itemValue = 0l;
                for (TrafficInfo trafficInfo : trafficList) {
                    int lastUseDay = AppRunningUtils.getDayByTime(trafficInfo.getPreTime());
                    // A record updated today has a day history that ends today, so dayIndex
                    // indexes it directly.
                    if (lastUseDay == todayDayInYear) {
                        itemValue = trafficInfo.dataForDay(trafficInfo.getDays(), dayIndex);
                        itemMaps.put(trafficInfo.getPname(), itemValue);
                    } else {
                        // Otherwise the history ends on the last-use day, so the index is shifted
                        // back by the gap. It must stay within the days between install and last
                        // use. For example, install day 100, last use 105, today 108 and dayIndex
                        // 4 read index 1. dayIndex 2 gives index -1, and the package is left out
                        // of that day's map.
                        int pkgCount = lastUseDay - installDayInYear;
                        if (pkgCount < 0) {
                            pkgCount = 0;
                        }
                        int daysSinceLastUse = todayDayInYear - lastUseDay;
                        int index = dayIndex - daysSinceLastUse;//保证数据有效性，否则溢出
                        if (index >= 0 && index <= pkgCount) {
                            itemValue = trafficInfo.dataForDay(trafficInfo.getDays(), index);
                            // On the exact last-use day, a zero reading is topped up with
                            // dataForDeleteApp.
                            if (itemValue == 0l && daysSinceLastUse == dayIndex) {
                                itemValue = itemValue + TrafficInfo.dataForDeleteApp(trafficInfo);
                            }
                            itemMaps.put(trafficInfo.getPname(), itemValue);
                        }
                    }
                }
                // Any exception ends the loop, and the maps built so far are returned.
                result.add(itemMaps);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 组装外部所需业务流量排行对象
     */
    private List<TrafficRankInfo> buildRankList(List<List<Long>> tmp) {
        // The caller must supply at least two lists: per-day mobile values at index 0 and per-day
        // total values at index 1.
        List<Long> todaysMobileTraffic = tmp.get(0);
        List<Long> todaysTotalTraffic = tmp.get(1);
        List<TrafficRankInfo> trafficRankInfos = new ArrayList<>();
        try {
            DaoSession2 session = DaoManager.createDaoSession(context, false);
            if (context == null || session == null) {
                return trafficRankInfos;
            }
            Set<String> packages = new HashSet<String>();
            Map<String, TrafficInfo> recordmap = new HashMap<String, TrafficInfo>();
            // Fills packages and recordmap from whichever table isUseNetworkStats selects.
            fillPackageTraffic(session, packages, recordmap);
            // The keys cover every recorded package (uid -1) and every installed app (real uid),
            // so -1 marks a recorded package that is no longer installed.
            Map<String, Integer> uidmap = collectPackageUids(context, packages);
            Set<String> pkgs = uidmap.keySet();
            for (String pkg : pkgs) {
                if (TextUtils.isEmpty(pkg) || BoostWhiteList.packages.contains(pkg)) {
                    continue;
                }
                TrafficRankInfo trafficRankInfo = new TrafficRankInfo(pkg);
                // Mobile and total records are stored under separate TrafficMonitor keys; a
                // package missing either one is dropped.
                TrafficInfo mobileTrafficInfo = recordmap.get(TrafficMonitor.MOBILE_TRAFFIC.getKey(pkg));
                TrafficInfo totalTrafficInfo = recordmap.get(TrafficMonitor.TOTAL_TRAFFIC.getKey(pkg));
                if (mobileTrafficInfo == null || totalTrafficInfo == null) {
                    continue;
                }
                int uid = uidmap.get(pkg);
                // Traffic for an uninstalled app is set only if it was last used this month.
                // Otherwise the entry is still added, with the traffic fields left unset.
                if (uid == -1) {//已被卸载的App数据查询做特殊处理
                    long lastUseTime = mobileTrafficInfo.getPreTime();
                    if (AppRunningUtils.isSameMonth(lastUseTime)) {
                        // lostDays tells getValueOfDayForDeleteApp how far the record's history
                        // ends before today.
                        int lostDays = DateUtils.diffDays(System.currentTimeMillis(), lastUseTime);//距离上次使用过了多少天
                        long mobileFlow = TrafficInfo.getValueOfDayForDeleteApp(mobileTrafficInfo, lostDays, todaysMobileTraffic);
                        long totalFlow = TrafficInfo.getValueOfDayForDeleteApp(totalTrafficInfo, lostDays, todaysTotalTraffic);
                        trafficRankInfo.setMobiForegroundRx(mobileFlow);
                        trafficRankInfo.setTotalTraffic(totalFlow);
                    }
                } else {
                    long mobileFlow = TrafficInfo.getValueOfDay(mobileTrafficInfo, todaysMobileTraffic);
                    long totalFlow = TrafficInfo.getValueOfDay(totalTrafficInfo, todaysTotalTraffic);
                    trafficRankInfo.setMobiForegroundRx(mobileFlow);
                    trafficRankInfo.setTotalTraffic(totalFlow);
                }
                trafficRankInfos.add(trafficRankInfo);
            }
        } catch (Exception e) {

        }
        // An exception returns whatever entries were built up to that point.
        return trafficRankInfos;
    }

    /**
     * 获取月流量信息排行
     */
    public List<TrafficRankInfo> getMonthReport(List<List<Long>> tmp) {
        // Each list gets one zero slot per day from today back to the install day or month start,
        // min(dayOfMonth, installDay+1). For example, on the 20th with installDay 5 each list
        // holds 6 zeros.
        List<Long> todaysMobileTraffic = new ArrayList<>();
        List<Long> todaysTotalTraffic = new ArrayList<>();
        long installDate = DateUtils.getInStallTime();
        if (AppUtils.isUseNetworkStats()) {
            installDate = DateUtils.getTimesMonthFirstDay(installDate);
        }
        int installDay = DateUtils.getDistanceInstallTime(installDate);
        int days = DateUtils.getCurrentDayOfMonth();
        for (int i = 0; i < days; i++) {
            if (i <= installDay) {
                todaysMobileTraffic.add(0l);
                todaysTotalTraffic.add(0l);
            }
        }
        if (tmp == null) {
            tmp = new ArrayList<>();
        }
        // Inserting at the front shifts the caller's own lists to index 2 onward, so buildRankList
        // reads the zero lists at 0 and 1. The caller's list object is modified.
        tmp.add(0, todaysMobileTraffic);
        tmp.add(1, todaysTotalTraffic);
        return getInstance(context).buildRankList(tmp);
    }

    /**
     * 获取月流量信息
     */
    public List<TrafficRankInfo> getMonthReport() {
        List<TrafficRankInfo> trafficRankInfos = new ArrayList<>();
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (context == null || daoSession == null) {
                return trafficRankInfos;
            }
            long installDate = DateUtils.getInStallTime();
            if (AppUtils.isUseNetworkStats()) {
                installDate = DateUtils.getTimesMonthFirstDay(installDate);
            }
            int installDay = DateUtils.getDistanceInstallTime(installDate);
            int totalDays = DateUtils.getCurrentDayOfMonth();
            // today ends up as min(totalDays, installDay+1), the number of days to aggregate. For
            // example, on the 20th with installDay 5 it is 6.
            int today = 0;
            for (int i = 0; i < totalDays; i++) {
                if (i <= installDay) {
                    today = today + 1;
                }
            }
            Set<String> packages = new HashSet<String>();
            Map<String, TrafficInfo> recordmap = new HashMap<String, TrafficInfo>();
            fillPackageTraffic(daoSession, packages, recordmap);
            Map<String, Integer> uidmap = collectPackageUids(context, packages);
            Set<String> pkgs = uidmap.keySet();
            for (String pkg : pkgs) {
                if (TextUtils.isEmpty(pkg) || BoostWhiteList.packages.contains(pkg)) {
                    continue;
                }
                TrafficRankInfo trafficRankInfo = new TrafficRankInfo(pkg);
                TrafficInfo mobileTrafficInfo = recordmap.get(TrafficMonitor.MOBILE_TRAFFIC.getKey(pkg));
                TrafficInfo totalTrafficInfo = recordmap.get(TrafficMonitor.TOTAL_TRAFFIC.getKey(pkg));
                if (mobileTrafficInfo == null || totalTrafficInfo == null) {
                    continue;
                }
                int uid = uidmap.get(pkg);
                if (uid == -1) {//已被卸载的App数据查询做特殊处理
                    long lastUseTime = mobileTrafficInfo.getPreTime();
                    if (AppRunningUtils.isSameMonth(lastUseTime)) {
                        int lostDays = DateUtils.diffDays(System.currentTimeMillis(), lastUseTime);//距离上次使用过了多少天
                        // The days since last use are subtracted, so the count covers only days up
                        // to the last use. For example, today 6 and lostDays 2 read 4 days.
                        long mobileFlow = TrafficInfo.getValueOfDay(mobileTrafficInfo, today - lostDays);
                        long totalFlow = TrafficInfo.getValueOfDay(totalTrafficInfo, today - lostDays);
                        trafficRankInfo.setMobiForegroundRx(mobileFlow);
                        trafficRankInfo.setTotalTraffic(totalFlow);
                    }
                } else {
                    long mobileFlow = TrafficInfo.getValueOfDay(mobileTrafficInfo, today);
                    long totalFlow = TrafficInfo.getValueOfDay(totalTrafficInfo, today);
                    trafficRankInfo.setMobiForegroundRx(mobileFlow);
                    trafficRankInfo.setTotalTraffic(totalFlow);
                }
                // Uninstalled apps last used before this month are still added, without traffic
                // values.
                trafficRankInfos.add(trafficRankInfo);
            }
        } catch (Exception e) {

        }
        return trafficRankInfos;
    }

    /**
     * 收集App的Uid
     */
    private Map<String, Integer> collectPackageUids(Context context, Set<String> packages) {
        // Each recorded package starts at -1 and keeps it unless an installed app with that name
        // overwrites it.
        Map<String, Integer> uidmap = new HashMap<String, Integer>();
        if (packages != null && packages.size() > 0) {
            for (String pkg : packages) {
                uidmap.put(pkg, -1);
            }
        }
        PackageManager pm = context.getPackageManager();
        // The class-level lock makes concurrent calls take turns on the package query.
        synchronized (TrafficDataManager.class) {
            try {
                final List<ApplicationInfo> installed = pm.getInstalledApplications(0);
                if (installed != null && installed.size() > 0) {
                    for (int i = 0; i < installed.size(); i++) {
                        try {
                            ApplicationInfo info = installed.get(i);
                            // Whitelisted installed apps are not given a uid. If recorded they
                            // stay at -1, but both callers skip whitelisted packages anyway.
                            if (info != null && !BoostWhiteList.packages.contains(info.packageName)) {
                                uidmap.put(info.packageName, Integer.valueOf(info.uid));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
            }
            // If the installed-app query throws, the map holds only the -1 seeds.
            return uidmap;
        }
    }

    /**
     * 获取后台移动数据流量
     */
    public long getBgMobile(String pkg) {
        // With network stats this sums every package's traffic for day indexes 0 and 1 through
        // getTotalValue. Otherwise it asks the rank-info table for pkg's background mobile value,
        // and returns 0 when there is no session.
        long bg = 00l;
        if (AppUtils.isUseNetworkStats()) {
            List<Integer> days = new ArrayList<>();
            days.add(0);
            days.add(1);
            bg = getTotalValue(days);
        } else {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                bg = daoSession.getTrafficRankInfoDao().getBgMobileData(pkg);
            }
        }
        return bg;
    }

    /**
     * Adds to the caller's set and map in place. With network stats, all rows are converted
     * through TrafficRecord.listAsTrafficMap; otherwise only the legacy monthly report rows are
     * used.
     */
    private void fillPackageTraffic(DaoSession2 daoSession, Set<String> packages, Map<String, TrafficInfo> recordmap) {
        if (daoSession == null) {
            return;
        }
        if (AppUtils.isUseNetworkStats()) {
            NewTrafficInfoDao newTrafficInfoDao = daoSession.getNewTrafficInfoDao();
            packages.addAll(newTrafficInfoDao.getAllPkg());
            recordmap.putAll(TrafficRecord.listAsTrafficMap(newTrafficInfoDao.loadAll()));
        } else {
            TrafficInfoDao trafficInfoDao = daoSession.getTrafficInfoDao();
            packages.addAll(trafficInfoDao.getAllPkg());
            List<TrafficInfo> trafficList = trafficInfoDao.getMonthReport();
            recordmap.putAll(TrafficInfo.listAsMap(trafficList));
        }
    }

    /**
     * Never returns null; the list is empty when there is no session.
     */
    private List<TrafficInfo> loadMobileTraffic(DaoSession2 daoSession) {
        List<TrafficInfo> trafficList = new ArrayList<>();
        if (daoSession == null) {
            return trafficList;
        }
        if (AppUtils.isUseNetworkStats()) {
            NewTrafficInfoDao trafficInfoDao = daoSession.getNewTrafficInfoDao();
            trafficList.addAll(trafficInfoDao.getAllMobileTraffic());
        } else {
            TrafficInfoDao trafficInfoDao = daoSession.getTrafficInfoDao();
            trafficList.addAll(trafficInfoDao.getAllMobileTraffic());
        }
        return trafficList;
    }

    /**
     * Loads the same records as loadMobileTraffic and also returns the source flag: 1 for network
     * stats, 0 for legacy, -1 when there is no session.
     */
    private Pair<List<TrafficInfo>, Integer> loadMobileTrafficWithSource(DaoSession2 daoSession) {
        int source = -1;
        List<TrafficInfo> trafficList = new ArrayList<>();
        if (daoSession == null) {
            return new Pair<List<TrafficInfo>, Integer>(trafficList, source);
        }
        if (AppUtils.isUseNetworkStats()) {
            source = 1;
            NewTrafficInfoDao trafficInfoDao = daoSession.getNewTrafficInfoDao();
            trafficList.addAll(trafficInfoDao.getAllMobileTraffic());
        } else {
            source = 0;
            TrafficInfoDao trafficInfoDao = daoSession.getTrafficInfoDao();
            trafficList.addAll(trafficInfoDao.getAllMobileTraffic());
        }
        return new Pair<List<TrafficInfo>, Integer>(trafficList, source);
    }

    /**
     * 获取加速应用的流量记录
     */
    public Map<String, TrafficInfo> getSpeedBoostTrafficMap(DaoSession2 daoSession) {
        // Returns an empty map when there is no session or the DAO yields null.
        Map<String, TrafficInfo> result = new HashMap<>();
        List<TrafficInfo> trafficInfoList = null;
        if (daoSession != null) {
            if (AppUtils.isUseNetworkStats()) {
                NewTrafficInfoDao trafficInfoDao = daoSession.getNewTrafficInfoDao();
                trafficInfoList = trafficInfoDao.getAllSpeedBoostTraffic();
            } else {
                TrafficInfoDao trafficInfoDao = daoSession.getTrafficInfoDao();
                trafficInfoList = trafficInfoDao.getAllSpeedBoostTraffic();
            }
        }
        if(trafficInfoList != null){
            result.putAll(TrafficInfo.listAsMap(trafficInfoList));
        }
        return result;
    }


}
