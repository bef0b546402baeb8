/*
 * Picks running apps that can be stopped to free network traffic, and tracks when each one was
 * last stopped. getBoostAppList and getBoostPercent both go through refresh, which rebuilds the
 * list at most once per server-configured interval unless setForceRefresh(true) was called. A
 * rebuild collects running apps that have speed-boost traffic, skips those stopped within the
 * timeout, then sorts the rest and pre-checks user apps. recordBoostAppTime feeds that timeout: it
 * keeps the stop time in memory and in SharedPreferences, and counts the stop in the clean history
 * database.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.beans.RealTimeProtectBoostAppBean;
import com.fentedex.netmaster.dao.CleanedAppInfoDao;
import com.fentedex.netmaster.domain.TrafficInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoostAppManager {

    private final SharedPreferences prefs;
    private Context appContext;

    private static volatile BoostAppManager instance;
    /**
     * Maps a package name to the time in milliseconds it was last stopped; it is filled from
     * preferences in the constructor and by recordBoostAppTime.
     */
    private final HashMap<String, Long> lastBoostTimes;

    private List<BatterySaverAppBean> boostAppList = new ArrayList<BatterySaverAppBean>();
    private int boostPercent = 0;
    private long lastRefreshTime = 0;
    private boolean forceRefresh = false;

    private BoostAppManager(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences("com.fentedex.netmaster.boost_app", Context.MODE_PRIVATE);
        HashMap<String, Long> lastBoostTimes = null;
        // When the server config turns this off, earlier stop times are not reloaded, so the
        // timeout window starts empty for a new instance, although recordBoostAppTime still writes
        // them to preferences.
        if (ServerConfig.enableBoostTimesave(context, true))
            lastBoostTimes = (HashMap<String, Long>) prefs.getAll();

        if (lastBoostTimes == null) {
            lastBoostTimes = new HashMap<>();
        }
        this.lastBoostTimes = lastBoostTimes;
    }

    /**
     * Double-checked locking on a volatile field builds one instance; the context from the first
     * call is kept for the instance's whole lifetime.
     */
    public static BoostAppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BoostAppManager.class) {
                if (instance == null)
                    instance = new BoostAppManager(context);
            }
        }
        return instance;
    }

    public List<BatterySaverAppBean> getBoostAppList() {
        refresh();
        return boostAppList;
    }

    public int getBoostPercent() {
        refresh();
        return boostPercent;
    }

    private void refresh() {
        // The config value is in minutes and is converted to milliseconds, e.g. 5 gives 300,000.
        long boost_refresh_time = ServerConfig.getBoostRefreshTime(appContext, true) * 60 * 1000;
        // Because lastRefreshTime starts at 0, the first call rebuilds; Math.abs also forces a
        // rebuild if the clock moves back by more than the interval.
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > boost_refresh_time
                || forceRefresh) {
            boostAppList = queryBoostApps(appContext);
            boostPercent = 0;
            for (BatterySaverAppBean appInfo : boostAppList) {
                if (appInfo.checked) {
                    // Only checked apps add to the percentage, so a whitelisted app that is left
                    // unchecked contributes nothing.
                    boostPercent += AppRunningUtils.getBoostPercent(appInfo.traffic);
                }
            }
            forceRefresh = false;
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    private List<BatterySaverAppBean> queryBoostApps(Context mContext) {
        List<BatterySaverAppBean> runningAppList = collectRunningCandidates(mContext);
        return markBoostApps(mContext, runningAppList);
    }

    /**
     * Synchronized, so concurrent callers build their candidate lists one at a time on this
     * instance.
     */
    private synchronized List<BatterySaverAppBean> collectRunningCandidates(Context context) {
        List<BatterySaverAppBean> appBeans = new ArrayList<>();
        List<RunningAppInfo> runningAppList = RunningAppsFinder.getRunningAppList(context);
        Map<String, TrafficInfo> speedBoostTrafficMap = new HashMap<>();
        try {
            DaoSession2 mDaoSession = DaoManager.createDaoSession(ApplicationEx.getInstance(), false);
            speedBoostTrafficMap.putAll(
                    TrafficDataManager.getInstance(ApplicationEx.getInstance())
                            .getSpeedBoostTrafficMap(mDaoSession));
            for (RunningAppInfo runningApp : runningAppList) {
                // Minutes are converted to milliseconds, e.g. 30 gives 1,800,000, so a package
                // stopped 10 minutes ago is skipped.
                long boost_timeout = ServerConfig.getBoostTimeout(appContext, true) * 60 * 1000;
                if (!BoostWhiteList.isPackageBoostable(runningApp.getPackageName())) {
                    // skip apps boosted within the timeout window
                    if (lastBoostTimes.containsKey(runningApp.getPackageName())) {
                        if (System.currentTimeMillis() - lastBoostTimes.get(runningApp.getPackageName()) <= boost_timeout) {
                            continue;
                        }
                    }

                    // A running app is offered only if the speed-boost map has a non-null traffic
                    // entry for its package.
                    if (speedBoostTrafficMap.containsKey(runningApp.getPackageName()) &&
                            speedBoostTrafficMap.get(runningApp.getPackageName()) != null) {

                        BatterySaverAppBean app = new BatterySaverAppBean();
                        app.name = runningApp.getAppName();
                        app.packageName = runningApp.getPackageName();
                        app.connectionCount = runningApp.getUid();
                        app.setTcpListenCount(TcpConnectionManager.getInstance(context.getApplicationContext()).
                                getTcpConnections(runningApp.getPackageName(), TcpConnectionManager.STATE_LISTEN));
                        app.setTcpEstablishedCount(TcpConnectionManager.getInstance(context.getApplicationContext()).
                                getTcpConnections(runningApp.getPackageName(), TcpConnectionManager.STATE_ESTABLISHED));

                        TrafficInfo trafficInfo = speedBoostTrafficMap.get(runningApp.getPackageName());
                        addTrafficTotal(app, trafficInfo);
                        appBeans.add(app);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, but any apps already added are still returned.
            e.printStackTrace();
        }
        return appBeans;
    }

    private List<BatterySaverAppBean> markBoostApps(Context context, List<BatterySaverAppBean> list) {
        List<BatterySaverAppBean> queryResultList = new ArrayList<>();
        if (list == null || list.size() <= 0)
        {
            return queryResultList;
        }

        HashMap<String, String> nameMap = AppUtils.getWhiteListAppIgnorePg();
        // Ordering comes from BatterySaverAppBean's own comparison; the list is sorted again
        // below, after checked and totalTraffic have been set.
        Collections.sort(list);
        BatterySaverAppBean.totalCount = 3;
        queryResultList.addAll(list);
        if (queryResultList.size() > 0) {
            // The static totalTraffic ends as the largest traffic in the list, e.g. 100, 300
            // and 200 give 300.
            BatterySaverAppBean.totalTraffic = 0;

            for (BatterySaverAppBean app : queryResultList) {
                // Packages in the whitelist map are never pre-checked; any other package is
                // checked only when isUserApp is true for it.
                app.checked = nameMap.containsKey(app.packageName) ? false :
                        AppUtils.isUserApp(app.packageName, context);

                if (app.traffic
                        > BatterySaverAppBean.totalTraffic) {
                    BatterySaverAppBean.totalTraffic = app.traffic;
                }
            }
        }
        Collections.sort(queryResultList);
        return queryResultList;
    }

    private void addTrafficTotal(BatterySaverAppBean app, TrafficInfo trafficInfo) {
        // Adds all 24 hourly buckets onto traffic, so calling it twice on one bean counts the
        // traffic twice.
        List<Long> allDataAsList = TrafficInfo.dataAsList(trafficInfo.getHours(), 24);
        for (long data : allDataAsList) {
            app.traffic += data;
        }
    }

    /**
     * A null package is ignored. The in-memory map makes the timeout apply at once, and the
     * preference write lets a later instance reload it.
     */
    public void recordBoostAppTime(String packageName) {
        if (packageName != null) {
            long cleanTime = System.currentTimeMillis();
            lastBoostTimes.put(packageName, cleanTime);
            prefs.edit().putLong(packageName, cleanTime).apply();
            recordClean(packageName, cleanTime);
        }
    }

    /**
     * Counts the stop in the clean history (CLEANED_APP_INFO) that the clean history screen lists,
     * with the highest download speed real-time protection has seen for the app.
     */
    private void recordClean(String packageName, long cleanTime) {
        DaoSession2 session = DaoManager.createDaoSession(appContext, true);
        if (session == null) {
            return;
        }
        CleanedAppInfoDao dao = session.getCleanedAppInfoDao();
        CleanAppInfo old = dao.load(packageName);
        // Keeps the larger of the stored and observed speeds, e.g. stored 500 and seen 800 writes
        // 800, while seen 300 keeps 500.
        long maxSpeed = old == null || old.getMaxDownloadSpeed() == null ? 0 : old.getMaxDownloadSpeed();
        RealTimeProtectBoostAppBean seen = RealTimeProtectManager.boostAppMap.get(packageName);
        if (seen != null && seen.getDownSpeedLong() > maxSpeed) {
            maxSpeed = seen.getDownSpeedLong();
        }
        // The first stop of a package stores a count of 1, and each later stop increments the
        // stored count; the row loaded by package name is replaced.
        dao.insertOrReplace(new CleanAppInfo(packageName, old == null ? 1 : old.getCleanTimes() + 1, maxSpeed, cleanTime));
    }
}
