/*
 * Base for traffic monitors. Subclasses implement creation, updates and package add/remove against
 * a DaoSession2, while this class holds the shared service objects, the today/week/month mobile
 * byte totals and the alert logic. Three TrafficStrategy constants choose which counter of a
 * traffic record is read, plus the key suffix and update type that go with it. onCreate(service,
 * preferences) must run first, because it sets the service and ActivityManager that the other
 * methods use. calcTrafficData then fills the byte totals, which handleDataPlanPush reads to post
 * EventBus alerts.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TrafficMonitor {
    protected int retryCount = 0;
	
	/**
	 * getKey appends the strategy's suffix to a prefix. For example, MOBILE_TRAFFIC turns "app"
	 * into "app/mobile".
	 */
	public abstract static class TrafficStrategy {
		public abstract String getDimensionality();
        public abstract long getValue(FileSizeFormatter.UidTrafficInfo info);
        public abstract long getValue(NetworkUsageManager.TrafficInfo2 info);
        public abstract int getUpdateType();
        public String getKey(String prefix) {
			return prefix + getDimensionality();
		}
	};
	
	
	public static final TrafficStrategy TOTAL_TRAFFIC = new TrafficStrategy() {

		@Override
		public long getValue(FileSizeFormatter.UidTrafficInfo info) {
			// For per-UID records, totalIncludesMobile decides whether mobile bytes count toward
			// the total. The TrafficInfo2 overload always sums both.
			return totalIncludesMobile ? 
					info.getTotalMobile() + info.getTotalWifi() :
						info.getTotalWifi();
		}
		
		@Override
		public String getDimensionality() {
			return "";
		}

        @Override
        public long getValue(NetworkUsageManager.TrafficInfo2 info) {
            return info.getTotalMobile() + info.getTotalWifi();
        }

        @Override
        public int getUpdateType() {
            return 0;
        }
	};
	
	public static final TrafficStrategy MOBILE_TRAFFIC = new TrafficStrategy() {

		@Override
		public long getValue(FileSizeFormatter.UidTrafficInfo info) {
			return info.getTotalMobile();
		}

		@Override
		public String getDimensionality() {
			return "/mobile";
		}

        @Override
        public long getValue(NetworkUsageManager.TrafficInfo2 info) {
            return info.getTotalMobile();
        }

        @Override
        public int getUpdateType() {
            return 1;
        }
    };
	
	public static final TrafficStrategy BACKGROUND_TRAFFIC = new TrafficStrategy() {

		@Override
		public long getValue(FileSizeFormatter.UidTrafficInfo info) {
			return info.getTotalBackground();
		}

		@Override
		public String getDimensionality() {
			return "/total/background";
		}

        @Override
        public long getValue(NetworkUsageManager.TrafficInfo2 info) {
            return info.getTotalBackground();
        }

        @Override
        public int getUpdateType() {
            return 3;
        }
	};
	
	/**
	 * Static, so the choice applies to every monitor at once.
	 */
	protected static boolean totalIncludesMobile = true;

    /**
     * isSwitchTrafficApi compares this flag with the current setting.
     */
    public static boolean networkStatsEnabled = false;
	
	/**
	 * TOTAL, MOBILE and BACKGROUND, in that order.
	 */
	protected static final TrafficStrategy[] STRATEGIES = new TrafficStrategy[] {
		TOTAL_TRAFFIC, MOBILE_TRAFFIC, BACKGROUND_TRAFFIC
	};

	protected ActivityManager activityManager;
	protected PackageManager packageManager;
	protected SettingsManager settings;
    protected long installTime;
    public boolean enabled  = false;
    protected FileSizeFormatter trafficData;
    /**
     * Static fields are shared by all monitors, and the most recent onCreate call sets them.
     */
    public static WifiRemoteService wifiService;
    public static SharedPreferences prefs;
    public void onCreate(WifiRemoteService service, SharedPreferences preferences){
        settings = SettingsManager.getSettingInstance(service);
        wifiService = service;
        packageManager = service.getPackageManager();
        prefs = preferences;
        trafficData = new FileSizeFormatter(service);
        activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        installTime = DateUtils.getInStallTime();
    }
	public abstract void onCreate(DaoSession2 daoSession);
	public abstract void update(DaoSession2 daoSession, boolean add);
	public abstract void onPackageAdd(DaoSession2 daoSession, String str);
	public abstract void onPackageRemoved(DaoSession2 daoSession, String str);

    /**
     * Maps a package name to a time in milliseconds. getRunningApps locks on this map while it
     * reads and prunes it.
     */
    public final Map<String,Long> lastSeen = new HashMap<>();

    public long monthBytes = 0;
    public long todayBytes = 0;
    public long weekBytes = 0;
    public boolean pendingPush = false;
    public long lastPushTime = 0;
    public int planStartDay = -1;

    public boolean calcTrafficData(){
        try {
            // The Pair's first value is a Long[] of today, week and month bytes in that order, and
            // its second is the plan start day. On any exception, including a failed cast, the
            // method returns false and the fields keep whatever was assigned before the failure.
            Pair result = TrafficDataManager.getInstance(wifiService).getTodayWeekMonthMobileFlowValue(wifiService);
            Long[] data = (Long[]) result.first;
            planStartDay = (Integer) result.second;
            todayBytes = data[0];
            weekBytes = data[1];
            monthBytes = data[2];
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
   public void handleDataPlanPush(){
       // Data-plan alerts are only considered while a service is set and the SIM is reported
       // normal.
       if(wifiService != null && NetworkUtils.isSimNormal(wifiService)) {
           DataPlanBean plan = DataPlanCalculator.updateDataPlanData(wifiService, planStartDay, todayBytes, monthBytes);
           if (!plan.isSetDataPlan()) {
               // 10 * 1024 * 1024 = 10,485,760 bytes. With no plan set, a type-1 alert is posted
               // once today's use passes 10 MiB.
               if (todayBytes > 10 * 1024 * 1024) {
                   TypedFlowInfo tfi = new TypedFlowInfo();
                   tfi.setType(1);
                   tfi.downBytes = this.todayBytes;
                   EventBus.getDefault().post(tfi);
               }
           }else{
               // At 80% or more, a type-2 alert goes out when today passes 10 MiB, and from 100%
               // the toolbar warning is also refreshed. For example, at 85% with a plan of 1000
               // and 850 used, upBytes is 150 and there is no toolbar refresh.
               int percentage = plan.getUsedPercent();
               if(percentage >= 80){
                   if(percentage >= 100){
                       EventRefreshToolbarWarningState evt = new EventRefreshToolbarWarningState();
                       evt.refreshDataPlan = true;
                       StickyEvent.postRemoteAndLoal(evt, false);
                   }
                   if (todayBytes > 10 * 1024 * 1024) {
                       TypedFlowInfo tfi = new TypedFlowInfo();
                       tfi.setType(2);
                       tfi.downBytes = this.todayBytes;
                       tfi.upBytes = plan.getTotalDataPlan() - plan.getUsedDataPlan();
                       // Usage beyond the plan would make the remainder negative, so it is clamped
                       // to 0.
                       tfi.upBytes = tfi.upBytes < 0 ? 0 : tfi.upBytes;
                       tfi.flag = percentage;
                       EventBus.getDefault().post(tfi);
                   }
               }
           }
       }

       // 1024 * 1024 = 1,048,576 bytes. This step runs whatever the SIM state, and it reuses
       // FlowCounter's fields to carry the today, week and month totals.
       if(todayBytes > 1024*1024) {
           FlowCounter fc = new FlowCounter();
           fc.mobileBytes = todayBytes;
           fc.wifiBytes = weekBytes;
           fc.otherBytes = monthBytes;
           EventBus.getDefault().post(fc);
       }
   }

    protected Set<String> getRunningApps() {
		Set<String> applications = new HashSet<>();
		// Integer.MAX_VALUE keeps the list of running services from being capped.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				applications.add(service.service.getPackageName());
			}
		}
		
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the first package of each process's package list is taken.
				applications.add(process.pkgList[0]);
			}
		}

        synchronized (lastSeen) {
            // Iterating over a copy of the keys lets entries be removed during the loop without a
            // ConcurrentModificationException.
            Set<String> lastSet = new HashSet<>(lastSeen.keySet());
            long now = System.currentTimeMillis();
            for (String packageName : lastSet) {
                // 120 * 1000 = 120,000 ms. A package seen 90 s ago is left out of the result. For
                // one seen 150 s ago, the entry is dropped and the package stays in the result if
                // it is running.
                if (now - lastSeen.get(packageName) < 120 * 1000) {
                    applications.remove(packageName);
                } else {
                    lastSeen.remove(packageName);
                }
            }
        }
		return applications;
	}

    public static  boolean isSwitchTrafficApi(){
        boolean useApi = AppUtils.isUseNetworkStats();
        // Returns true when the stored flag differs from the current setting, meaning the traffic
        // source has changed since the flag was set.
        return networkStatsEnabled != useApi;
    }
}
