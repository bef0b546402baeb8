/*
 * Manages a VPN-based per-app firewall: an on/off flag and an init flag in SettingsManager, one
 * NetControlInfo row per app (control type, block counts, background mobile data), and per-app
 * traffic history in ScreenLockTrafficInfo rows with 60 recent dots, 24 hourly slots and 31 daily
 * slots. The singleton registers on the default EventBus, and each EventRepeatingCheck starts a
 * worker that marks apps with heavy 24-hour traffic as control type 1. startVpnService calls
 * updateBgdata(1) to record baselines, and later updateBgdata calls with another type add the
 * growth since then and feed recordTraffic. Writes that change blocked apps post
 * EventFireWallBlockAppsChange. Database methods swallow exceptions and fall back to empty lists,
 * zero or no change.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.dao.NetControlInfoDao;
import com.fentedex.netmaster.dao.ScreenLockTrafficInfoDao;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.domain.ScreenLockTrafficInfo;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.eventbus.message.EventFireWallBlockAppsChange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.dao.query.QueryBuilder;

public class VpnManager {

    /**
     * Created lazily by getInstance, so the context passed on the first call is the one every
     * later call uses; contexts passed afterwards are ignored.
     */
    private static VpnManager instance;
    private Context context;
    private long checkIntervalMs = 10 * 1000l;
    /**
     * Worker for the latest auto-add pass; onEvent replaces it only when it is null or has
     * finished, so a new pass is not started while the previous one is still alive.
     */
    private AutoAddThread autoAddThread;


    /**
     * Registers here so EventRepeatingCheck events reach onEvent; the isRegistered check prevents
     * a duplicate registration of the same object.
     */
    private VpnManager(Context context) {
        this.context = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static synchronized VpnManager getInstance(Context context) {
        if (instance == null) {
            instance = new VpnManager(context);
        } else if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
        return instance;
    }


    //当前是否有网络
    public boolean isNetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is treated the
        // same as a network that is not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the flag; isEnableNMVPN still reports false on a device where isSupportNMVPN
     * fails.
     */
    public void enableNMVPN() {
        SettingsManager.getSettingInstance(context).setBoolean("nm_vpnfw_enabled", true);
    }

    public void setInitDB(boolean initialized) {
        SettingsManager.getSettingInstance(context).setBoolean("nm_vpnfw_init_db", initialized);
    }

    public void disableNMVPN() {
        SettingsManager.getSettingInstance(context).setBoolean("nm_vpnfw_enabled", false);

        // Deletes every NetControlInfo row and rebuilds the table from installed user apps with
        // control type 0, so all per-app block choices and counters are lost when the firewall is
        // turned off.
        resetDatabase();


    }

    //当前vap开关
    public boolean isEnableNMVPN() {
        boolean enabled = false;
        // The stored flag is read only on supported devices, so on an unsupported device the
        // result is false whatever was saved.
        if (isSupportNMVPN()) {
            enabled = SettingsManager.getSettingInstance(context).getBoolean("nm_vpnfw_enabled", false);
        }

        return enabled;
    }

    public void updateBlockApps(final List<NetControlInfo> list) {
        // A null or empty list returns at once and posts no change event.
        if (list == null || list.size() == 0) return;
        try {
            // Write paths in this class pass true to createDaoSession and read paths pass false.
            DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
            if (daoSession != null) {
                daoSession.getNetControlInfoDao().insertOrReplaceInTx(list);
                // The change event is posted only after the bulk insert-or-replace returns without
                // throwing.
                StickyEvent.postRemoteAndLoal(new EventFireWallBlockAppsChange(), false);
            }
        } catch (Exception e) {
        }
    }

    public void updateBlockApp(final Map<String, Integer> mapBlockedApps) {
        if (mapBlockedApps == null) return;
        // Each entry maps a package name to the blocked state given to updateBlockedState; an
        // empty map does nothing.
        for (Map.Entry<String, Integer> entry : mapBlockedApps.entrySet()) {
            try {
                DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
                if (daoSession != null) {
                    daoSession.getNetControlInfoDao().updateBlockedState(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
            }
            // Sits outside the try, so one change event is posted per entry even when that entry's
            // update threw; a map of three entries posts three events.
            StickyEvent.postRemoteAndLoal(new EventFireWallBlockAppsChange(), false);
        }

    }

    public void updateBlockApp(NetControlInfo info) {
        if (info == null) return;
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
            if (daoSession != null) {
                NetControlInfoDao dao = daoSession.getNetControlInfoDao();
                // Insert-or-replace, so an app that has no row yet gets a new one and an existing
                // row is overwritten as a whole.
                dao.insertOrReplace(info);
                StickyEvent.postRemoteAndLoal(new EventFireWallBlockAppsChange(), false);
            }
        } catch (Exception e) {
        }
    }

    //按控制类型获取app列表
    public List<NetControlInfo> getControlList(int contraltype) {
        List<NetControlInfo> list = new ArrayList<NetControlInfo>();
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                List<NetControlInfo> psquery;
                // The control type is bound as a parameter rather than concatenated into the
                // clause; an empty list comes back on any failure.
                String sql = " where CONTROLTYPE = ? ";
                psquery = daoSession.getNetControlInfoDao().queryRaw(sql, String.valueOf(contraltype));
                list.addAll(psquery);
            }
        } catch (Exception e) {
        }

        return list;
    }

    public List<String> getBlockedPkgList() {
        List<String> list = new ArrayList<>();
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                // The DAO decides which packages count as blocked; an exception leaves the
                // returned list empty.
                List<String> pkgs = daoSession.getNetControlInfoDao().getBlockedPkgs();
                list.addAll(pkgs);
            }
        } catch (Exception e) {
        }
        return list;
    }

    //有拦截数据的包名
    public List<NetControlInfo> getListBlocked() {
        List<NetControlInfo> list = new ArrayList<NetControlInfo>();
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                List<NetControlInfo> psquery;
                // Rows with a block count above zero, passed as the bound string "0".
                String sql = " where blockcount > ? ";
                psquery = daoSession.getNetControlInfoDao().queryRaw(sql, String.valueOf(0));
                list.addAll(psquery);
            }
        } catch (Exception e) {
        }

        return list;
    }

    //有拦截数据的包名.以包名／拦截总数返回Map
    public Map<String, Integer> getBlockAppAndCount() {
        Map<String, Integer> map = new HashMap<>();
        // Only rows of control type 1 are scanned, and a zero pre_blockcount is skipped; keys are
        // package names, so a later row for the same package replaces an earlier one.
        List<NetControlInfo> psquery = getControlList(1);
        for (NetControlInfo pq : psquery) {
            if (pq != null && pq.getPre_blockcount() > 0) {
                map.put(pq.getPkgname(), pq.getPre_blockcount());
            }
        }
        return map;
    }

    //AppData数据 ,以包名／数据返回Map
    public Map<String, Long> getAppData() {
        Map<String, Long> map = new HashMap<>();
        List<NetControlInfo> psquery = getAllList();
        for (NetControlInfo pq : psquery) {
            // bg_mobile_data_end is the background mobile data accumulated by updateBgdata since
            // the last clearLastCountAndData; rows at zero are left out.
            if (pq != null && pq.getBg_mobile_data_end() > 0) {
                map.put(pq.getPkgname(), pq.getBg_mobile_data_end());
            }
        }
        return map;
    }

    public long dataCount() {
        long count = 0;
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                // An exception also yields 0, so a failed count cannot be told apart from an empty
                // table.
                count = daoSession.getNetControlInfoDao().count();
            }
        } catch (Exception e) {
        }
        return count;
    }

    //全部list
    public List<NetControlInfo> getAllList() {
        List<NetControlInfo> list = new ArrayList<NetControlInfo>();
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                List<NetControlInfo> psquery;
                // Rows come from the DAO's paging loader with 50 as its argument; any failure
                // yields an empty list.
                psquery = daoSession.getNetControlInfoDao().getAllByPaging(50);
                list.addAll(psquery);
            }
        } catch (Exception e) {
        }

        return list;
    }

    //type=1 记录起始值，其他值计算流量
    public void updateBgdata(int type) {
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
            if (daoSession != null) {
                NetControlInfoDao netControlInfoDao = daoSession.getNetControlInfoDao();
                List<NetControlInfo> list = netControlInfoDao.getAllByPaging(50);
                ScreenLockTrafficInfoDao trafficInfoDao = daoSession.getScreenLockTrafficInfoDao();
                List<ScreenLockTrafficInfo> trafficInfoList = trafficInfoDao.getAllByPaging(50);
                Map<String, ScreenLockTrafficInfo> trafficInfoMap = ScreenLockTrafficInfo.listAsMap(trafficInfoList);
                if (list != null && list.size() > 0) {
                    for (NetControlInfo info : list) {
                        if (info != null) {
                            // Current background mobile counter for the app, read fresh for every
                            // row.
                            long bgDataNow = TrafficDataManager.getInstance(context).getBgMobile(info.getPkgname());
                            if (type == 1) {
                                // The baseline is written only here; the accumulating branch never
                                // moves it, so each later call measures from the last type 1 call.
                                info.setBg_mobile_data_start(bgDataNow);
                            } else {

                                long preTotal = info.getBg_mobile_data_end();
                                long preTotal2 = info.getBg_mobile_data_total();
                                long start = info.getBg_mobile_data_start();
                                // No baseline recorded yet: the current reading is used as the
                                // baseline, so the difference is zero and nothing is added this
                                // time.
                                if (start <= 0) {
                                    start = bgDataNow;
                                }
                                // Example: start 1000, now 1500, end 200, total 5000 gives a
                                // difference of 500, a total of 5500 and an end of 700.
                                long dataDiff = (bgDataNow - start);
                                // A reading at or below the baseline leaves both counters as they
                                // were, so they never shrink.
                                if (dataDiff > 0) {
                                    info.setBg_mobile_data_total(preTotal2 + dataDiff);
                                    long mobilestart = info.getBg_mobile_data_end();
                                    long end = mobilestart + dataDiff;
                                    info.setBg_mobile_data_end(end);
                                } else {
                                    //防止出现负数
                                    info.setBg_mobile_data_total(0 + preTotal2);
                                    info.setBg_mobile_data_end(0 + preTotal);
                                }

                                //计算流量图表数据
                                for (ScreenLockTrafficInfo.TrafficDimension dimension : ScreenLockTrafficInfo.dimensions) {
                                    // Each dimension picks its own value from the row and is
                                    // stored under its own data type; existing series are changed
                                    // in memory inside trafficInfoMap, while missing ones are
                                    // inserted at once by insertTrafficInfo.
                                    recordTraffic(trafficInfoDao, trafficInfoMap, info.getPkgname(), dimension.getType(), dimension.getValue(info));
                                }
                                // Writes back every loaded traffic row, and this runs once per app
                                // inside the loop.
                                trafficInfoDao.updateInTx(trafficInfoList);

                            }
                        }
                    }
                }
                // All rows are saved after the loop for both types, so type 1 baselines are
                // persisted too.
                netControlInfoDao.insertOrReplaceInTx(list);
            }


        } catch (Exception e) {
        }
    }

    public long getBgMobileData(String pkname) {
        long data = 0;

        try {
            // Any exception from the traffic reader leaves the result at 0.
            data = TrafficDataManager.getInstance(context).getBgMobile(pkname);

        } catch (Exception e) {
        }
        return data;

    }

    //清空netcontrol表的count=0 end=0
    public void clearLastCountAndData() {
        // Resets the block count and the accumulated end value of every row to zero; the baseline
        // and the running total are kept.
        List<NetControlInfo> list = getAllList();
        int s = list.size();
        try {
            // With no rows, no session is opened and nothing is written.
            if (s > 0) {
                DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
                if (daoSession != null) {
                    NetControlInfoDao netControlInfoDao = daoSession.getNetControlInfoDao();
                    for (NetControlInfo info : list) {
                        if (info != null) {
                            info.setPre_blockcount(0);
                            info.setBg_mobile_data_end(0l);
                        }
                    }
                    netControlInfoDao.insertOrReplaceInTx(list);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so two concurrent initializations cannot both see an empty table and insert the
     * same apps.
     */
    public synchronized void initDB() {
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
            if (daoSession != null) {
                NetControlInfoDao netControlInfoDao = daoSession.getNetControlInfoDao();
                //表为空时才进行初始化
                if (netControlInfoDao.count() == 0) {
                    List<NetControlInfo> list = new ArrayList<>();
                    //获取已安装的非系统应用
                    Set<String> appss = getPkgByPM();
                    for (String pk : appss) {
                        NetControlInfo info = new NetControlInfo();
                        info.setControltype(0);
                        info.setPkgname(pk);
                        list.add(info);
                    }
                    netControlInfoDao.insertOrReplaceInTx(list);
                }
                // Marks the table initialized even when it already had rows; an exception above
                // skips this, leaving the flag unchanged.
                setInitDB(true);

            }

        } catch (Exception e) {
        }
    }

    //重置NETCONTRAL表
    private void resetDatabase() {
        try {
            DaoSession2 daoSession = DaoManager.createDaoSession(context, true);
            if (daoSession != null) {
                NetControlInfoDao netControlInfoDao = daoSession.getNetControlInfoDao();
                netControlInfoDao.deleteAll();
                setInitDB(false);
            }

        } catch (Exception e) {
        }
        // Outside the try, so initialization still runs if the delete failed; after a successful
        // delete the table is empty and is repopulated.
        initDB();
    }

    public boolean isSupportNMVPN() {
        // Devices below Android 5.0 are never supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            SettingsManager settingsStore = SettingsManager.getSettingInstance(context);
            //sim卡正常 且 vpn 支持标识没有被标注为不支持
            if (NetworkUtils.isSimNormal(context) && settingsStore.getBoolean("nm_vpn_support", true))
                return true;
            else return false;
        }
    }

    //通过包名获取应用名
    public String getAppNameByPkg(String pkgName) {
        // Returns an empty string for an empty package name or for a package that is not
        // installed, since the lookup exception is caught here.
        String appName = "";
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                if (ai != null) {
                    appName = String.valueOf(ai.loadLabel(pm));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public Set<String> getPkgByPM() {
        Set<String> map = new HashSet<String>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            try {
                PackageInfo packageInfo = packages.get(i);
                String pkname = packageInfo.packageName;
                //剔除白名单和系统包
                if (!BoostWhiteList.packages.contains(pkname)) {
                    // Masking with FLAG_SYSTEM leaves either 0 or the flag bit, so the test keeps
                    // only apps whose system bit is clear.
                    int r = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                    if (r <= 0) {
                        map.add(pkname);
                    }
                }
            } catch (Exception e) {

            }

        }
        return map;
    }


    public void updateVpnAccessDay() {
        // Only the day-of-year number is stored, and isAccessVpnToday compares just that number,
        // so the year plays no part in the check.
        int day = AppRunningUtils.getTodayDayInYearLocal();
        SettingsManager settingsStore = SettingsManager.getSettingInstance(context);
        settingsStore.setInt("vpn_access_day", day);
    }

    public boolean isAccessVpnToday() {
        int day = AppRunningUtils.getTodayDayInYearLocal();
        SettingsManager settingsStore = SettingsManager.getSettingInstance(context);
        // -1 never equals a real day number, so before the first updateVpnAccessDay this returns
        // false.
        return settingsStore.getInt("vpn_access_day", -1) == day;
    }


    //自动添加到防火墙
    public List<NetControlInfo> getAutoAddFirewallProtectList() {
        List<NetControlInfo> tmpl = new ArrayList<>();

        if (isEnableNMVPN()) {
            SettingsManager settingsStore = SettingsManager.getSettingInstance(context);
            // Threshold in bytes, defaulting to 800 * 1024 = 819200.
            long lockAppDataSize = settingsStore.getLong("lock_app_data_size", 800 * 1024);

            DaoSession2 daoSession = DaoManager.createDaoSession(context, false);
            if (daoSession != null) {
                NetControlInfoDao netControlInfoDao = daoSession.getNetControlInfoDao();
                ScreenLockTrafficInfoDao trafficInfoDao = daoSession.getScreenLockTrafficInfoDao();
                QueryBuilder<NetControlInfo> queryBuilder = netControlInfoDao.queryBuilder();
                // Apps already at control type 1 or 2 are collected so they are not proposed
                // again.
                List<NetControlInfo> hadAddList = queryBuilder.where(queryBuilder.or(NetControlInfoDao.Properties.controltype.eq(1),
                        NetControlInfoDao.Properties.controltype.eq(2))).build().list();

                Map<String, NetControlInfo> hadAddMap = NetControlInfo.listAsMap(hadAddList);
                // Only traffic series of data type 1 are considered.
                List<ScreenLockTrafficInfo> trafficInfoList = trafficInfoDao.queryBuilder().where(ScreenLockTrafficInfoDao.Properties.dataType.eq(1)).build().list();
                if (trafficInfoList != null) {
                    for (int index = 0; index < trafficInfoList.size(); index++) {
                        if (!hadAddMap.containsKey(trafficInfoList.get(index).getPname())) {
                            NetControlInfo info = hadAddMap.get(trafficInfoList.get(index).getPname());
                            if (info == null) {
                                info = new NetControlInfo();
                                info.setPkgname(trafficInfoList.get(index).getPname());
                            }
                            // The value derived from the 24 hourly slots decides the case; for
                            // example 900000 exceeds the default 819200, while 500000 does not.
                            info.blockTime = ScreenLockTrafficInfo.DataAsLong(trafficInfoList.get(index).getHours(), 24);
                            if (info.blockTime > lockAppDataSize) {
                                // Besides crossing the threshold, the package must be a user app
                                // and must not be in the firewall white list.
                                if (AppUtils.isUserApp(info.getPkgname(), context, true) && !BoostWhiteList.isPackageInFirewall(info.getPkgname())) {
                                    info.setControltype(1);
                                    tmpl.add(info);
                                }
                            }
                        }
                    }
                }
            }
            // Saves the chosen rows with control type 1 and posts one change event; an empty
            // result writes nothing.
            updateBlockApps(tmpl);
        }

        return tmpl;
    }

    //记录流量数据
    private void recordTraffic(ScreenLockTrafficInfoDao screenLockTrafficInfoDao, Map<String, ScreenLockTrafficInfo> map, String pkgName, int dataType, long noseTime) {
        Calendar current = new GregorianCalendar();
        Date dateNow = new Date();
        current.setTime(dateNow);
        ScreenLockTrafficInfo preTrafficInfo = map.get(pkgName + dataType);
        if (preTrafficInfo == null) {
            insertTrafficInfo(screenLockTrafficInfoDao, pkgName, dataType, noseTime);
        } else {
            Calendar preTime = new GregorianCalendar();
            preTime.setTimeInMillis(preTrafficInfo.getPreTime());

            //更新流量
            long wlanData = noseTime - preTrafficInfo.getPreValue();

            if (wlanData < 0) {
                wlanData = 0;
            }

            //更新60次流量数据
            List<Long> tempList = TrafficInfo.dataAsList(preTrafficInfo.getDots(), 60);
            // Adding 30 seconds before integer division counts a slot even when up to 30 seconds
            // short of it; with a 60000 ms interval, 125000 ms elapsed gives 2 steps and 20000 ms
            // gives 0.
            int steps = (int) ((current.getTimeInMillis() - preTrafficInfo.getPreTime() + 30 * 1000l) / ApplicationEx.getInstance().uploadIntervalMs);
            // Capped at 60, so a long gap replaces the whole dot series rather than shifting more
            // than its length.
            if (steps > 60) {
                steps = 60;
            }
            // Each step drops the oldest dot and appends one; the growth goes into the last
            // appended slot and earlier appended slots get 0, so with 0 steps the dots stay as
            // they were.
            for (int index = 0; index < steps; index++) {
                tempList.remove(0);
                tempList.add(index == steps - 1 ? wlanData : 0);
            }
            preTrafficInfo.setDots(ScreenLockTrafficInfo.listAsData(tempList));

            //更新24小时
            List<Long> hoursList = ScreenLockTrafficInfo.dataAsList(preTrafficInfo.getHours(), 24);
            // On a new day the hourly slots are summed into the previous day's total and reset to
            // 24 zeros before this reading is added.
            if (current.get(Calendar.DAY_OF_YEAR) != preTime.get(Calendar.DAY_OF_YEAR)) {
                long daysData = 0;
                for (Long item : hoursList) {
                    daysData += item;
                }
                hoursList.clear();
                for (int index = 0; index < 24; index++) {
                    hoursList.add(0l);
                }

                //更新31天
                List<Long> daysList = ScreenLockTrafficInfo.dataAsList(preTrafficInfo.getDays(), 31);
                // With a gap of 3 days, the 3 oldest day slots are dropped and the previous day's
                // total, 0 and 0 are appended in that order.
                int dayNum = DateUtils.diffDays(preTime.getTimeInMillis(), current.getTimeInMillis());

                for (int index = 0; index < dayNum; index++) {
                    daysList.remove(0);
                    daysList.add(index == 0 ? daysData : 0);
                }
                preTrafficInfo.setDays(ScreenLockTrafficInfo.listAsData(daysList));
            }

            // The growth is added to the slot for the current hour of the day, 0 to 23.
            hoursList.set(current.get(Calendar.HOUR_OF_DAY), wlanData + hoursList.get(current.get(Calendar.HOUR_OF_DAY)));
            preTrafficInfo.setHours(ScreenLockTrafficInfo.listAsData(hoursList));
            preTrafficInfo.setDotNum(preTrafficInfo.getDotNum() + 1);
            preTrafficInfo.setPreTime(current.getTimeInMillis());
            // The reading becomes the baseline for the next call, and dotNum counts how many
            // readings have been folded in.
            preTrafficInfo.setPreValue(noseTime);
            preTrafficInfo.setDataType(dataType);
        }
    }

    //首次插入数据
    private void insertTrafficInfo(ScreenLockTrafficInfoDao screenLockTrafficInfoDao, String pkgName, int dataType, long noseTime) {

        try {
            ScreenLockTrafficInfo trafficInfo = new ScreenLockTrafficInfo();
            trafficInfo.setPname(pkgName);
            trafficInfo.setDataType(dataType);
            // The baseline is the current time and value, so the first later call measures growth
            // from this reading.
            trafficInfo.setPreTime(System.currentTimeMillis());
            trafficInfo.setPreValue(noseTime);
            trafficInfo.setDotNum(0);
            // Builds 60 dot, 24 hour and 31 day series from an empty source string, the same
            // lengths recordTraffic later reads them with.
            trafficInfo.setDots(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("", 60)));
            trafficInfo.setHours(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("", 24)));
            trafficInfo.setDays(ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("", 31)));

            // Written directly rather than added to the in-memory map, so updateBgdata's later
            // updateInTx does not cover this row.
            screenLockTrafficInfoDao.insertOrReplace(trafficInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by EventBus for each posted EventRepeatingCheck; the auto-add query runs on a
     * separate thread instead of the posting one.
     */
    public void onEvent(EventRepeatingCheck event) {
        if (autoAddThread == null || !autoAddThread.isAlive()) {
            autoAddThread = new AutoAddThread();
            autoAddThread.start();
        }
    }

    /**
     * Interrupts a running auto-add pass and stops event delivery; a later getInstance call
     * registers the instance again.
     */
    public void cleanUp() {
        if (autoAddThread != null && autoAddThread.isAlive()) {
            autoAddThread.interrupt();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void startVpnService(Context context, final boolean success) {
        // Baselines are recorded before the start broadcast, so background data is measured from
        // the moment the VPN starts; nothing happens unless the device is supported, the switch is
        // on and the start succeeded.
        if (isSupportNMVPN() && isEnableNMVPN() && success) {
            updateBgdata(1);
            sendVpnStartBroadcast(context, true);

        }
    }

    private void sendVpnStartBroadcast(Context context, boolean immediately) {
        if (context != null) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.fentedex.netmaster.startvpnfirewall");
                // The extra carries the immediately argument, which startVpnService always passes
                // as true.
                intent.putExtra("is_start_success", immediately);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                // A failed broadcast is only reported through FlurryHelper with the action string;
                // no retry is made.
                FlurryHelper.flurryParamsByService(context, "broadcast exception", "action", "com.fentedex.netmaster.startvpnfirewall");
            }
        }
    }

    /**
     * Runs one auto-add pass and ends; the returned list is dropped, since
     * getAutoAddFirewallProtectList saves its own result.
     */
    class AutoAddThread extends Thread {
        @Override
        public void run() {
            getAutoAddFirewallProtectList();
        }
    }

}
