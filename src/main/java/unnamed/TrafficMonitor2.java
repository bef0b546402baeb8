/*
 * Runs traffic bookkeeping on its own HandlerThread. onCreate picks TrafficRecordUpdater or
 * TrafficMonitorTask according to isUseNetworkStats, queues database init (message 2) and
 * registers on EventBus. The onEvent handlers turn bus events into numbered messages, and
 * handleMessage opens a session and dispatches them to trafficApi: 0 update, 1 calculate plus
 * data-plan push, 4 install, 7 uninstall. onCreate must run before any event arrives, because the
 * handlers post to handler without a null check; onDestroy clears the queue, quits the looper and
 * unregisters.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentedex.netmaster.eventbus.message.EventBoostApps;
import com.fentedex.netmaster.eventbus.message.EventForcedUpdateTraffic;
import com.fentedex.netmaster.eventbus.message.EventPackageAdd;
import com.fentedex.netmaster.eventbus.message.EventPackageRemove;
import com.fentedex.netmaster.eventbus.message.EventRepeatingTask;
import com.fentedex.netmaster.eventbus.message.EventTrafficHisReports;
import com.fentedex.netmaster.eventbus.message.EventTrafficReports;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.List;

/**
 * <b>ROUGH KEYNOTE</b>
 * <li> 流量监控：在后台线程中处理流量更新相关事件
 */
public class TrafficMonitor2 implements Handler.Callback {

    /**
     * The active implementation, replaced whenever handleMessage detects an API switch.
     */
    private TrafficMonitor trafficApi;
    private WifiRemoteService service;
    private Handler handler;

    public void onCreate(WifiRemoteService service, boolean prefsReload, SharedPreferences prefs) {
        HandlerThread thread = new HandlerThread("TrafficMonitor");
        thread.start();
        this.handler = new Handler(thread.getLooper(), this);
        this.service = service;
        if (AppUtils.isUseNetworkStats()) {
            // On reload, the current source's finish flag is set to false and the other's to true,
            // so message 1 waits until this source has finished an update.
            if (prefsReload) {
                WifiRemoteService.getInstance().setUpdateTrafficDataNetworkStatsFinish(false);
                WifiRemoteService.getInstance().setUpdateTrafficDataReadFileFinish(true);
            }
            trafficApi = new TrafficRecordUpdater();
            TrafficMonitor.networkStatsEnabled = true;
        } else {
            if (prefsReload) {
                WifiRemoteService.getInstance().setUpdateTrafficDataNetworkStatsFinish(true);
                WifiRemoteService.getInstance().setUpdateTrafficDataReadFileFinish(false);
            }
            trafficApi = new TrafficMonitorTask();
            // Sets enabled on the new task when the previous run used network stats.
            if (TrafficMonitor.networkStatsEnabled) {
                trafficApi.enabled = true;
            }
            TrafficMonitor.networkStatsEnabled = false;
        }
        trafficApi.onCreate(service, prefs);
        // The init message is queued before any update messages, so the database is set up first.
        handler.sendEmptyMessage(2);
        // The guard matters because onCreate runs again on every API switch.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        DaoSession2 daoSession = DaoManager.createDaoSession(service, true);
        if (daoSession != null) {
            switch (msg.what) {
                case 0: {// 更新流量数据
                    if (TrafficMonitor.isSwitchTrafficApi()) {
                        // Each re-run starts a new HandlerThread and replaces handler and
                        // trafficApi; the update is then re-queued behind the new init message.
                        Handler oldHandler = handler;
                        onCreate(service, true, TrafficMonitor.prefs);
                        oldHandler.getLooper().quitSafely();
                        // Keeps the original arg1, so a forced update stays forced on the new
                        // thread.
                        handler.obtainMessage(0, msg.arg1, 0).sendToTarget();
                        break;
                    }
                    // An arg1 of 1 is passed as the boolean flag; boosted-app events send 0.
                    trafficApi.update(daoSession, msg.arg1 == 1);
                }
                break;
                case 1: {// 计算流量并处理流量套餐推送
                    // This local shadows the field and reads the service singleton instead.
                    WifiRemoteService service = WifiRemoteService.getInstance();
                    // Calculation runs only after both the file-read and network-stats updates
                    // have reported finishing.
                    if (service == null
                            || !service.isUpdateTrafficDataReadFileFinish()
                            || !service.isUpdateTrafficDataNetworkStatsFinish()) {
                        break;
                    }
                    if (trafficApi.calcTrafficData()) {
                        trafficApi.handleDataPlanPush();
                    }
                }
                break;
                case 2: {// 初始化数据库
                    trafficApi.onCreate(daoSession);
                }
                break;
                case 4: {// 应用安装
                    String pkg = (String) msg.obj;
                    trafficApi.onPackageAdd(daoSession, pkg);
                }
                break;
                case 7: {// 应用卸载
                    String pkg = (String) msg.obj;
                    trafficApi.onPackageRemoved(daoSession, pkg);
                }
                break;
                default:
                    break;
            }
        }
        return true;
    }

    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(EventRepeatingTask task) {
        // arg1 is always 1 here.
        handler.obtainMessage(0, true ? 1 : 0, 0).sendToTarget();
    }

    public void onEvent(EventRepeatingCheck task) {
        handler.obtainMessage(1, true ? 1 : 0, 0).sendToTarget();
    }

    public void onEvent(EventPackageAdd intent) {
        handler.obtainMessage(4, intent.packageName).sendToTarget();
    }

    public void onEvent(EventPackageRemove remove) {
        handler.obtainMessage(7, remove.packageName).sendToTarget();
    }

    public void onEvent(EventTrafficReports reports) {
        if (reports != null) {
            handler.obtainMessage(6, reports.flag ? 1 : 0, -1).sendToTarget();
        }
    }

    public void onEvent(EventTrafficHisReports eventTrafficReports) {
        if (eventTrafficReports != null) {
            handler.obtainMessage(8, eventTrafficReports.payload).sendToTarget();
        }
    }

    public void onEvent(EventBoostApps apps) {
        // The lock on lastSeen keeps the timestamp writes from overlapping with other code that
        // locks the same map.
        synchronized (trafficApi.lastSeen) {
            List<String> lists = apps.packages;
            long now = System.currentTimeMillis();
            for (String pkg : lists) {
                trafficApi.lastSeen.put(pkg, System.currentTimeMillis());
            }
        }
        // Queues a non-forced update (arg1 0) after the boosted packages are stamped.
        handler.obtainMessage(0, 0, 0).sendToTarget();
    }

    public void onEvent(EventForcedUpdateTraffic traffic) {
        // Clears pending update and calculation messages, keeping queued install and uninstall
        // ones, so the forced update replaces them.
        handler.removeMessages(0);
        handler.removeMessages(1);
        // The replacement update is forced (arg1 1).
        handler.obtainMessage(0, 1, 0).sendToTarget();
    }
}
