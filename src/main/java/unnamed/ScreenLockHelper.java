/*
 * Chooses which screen-lock suggestion to show from per-day display counters kept in the global
 * settings preferences, and supplies the app lists shown with it. getScreenLockFunction reads five
 * counters, which are reset together once a new day begins. It then either asks BoostDataManager
 * for boostable apps or hands off to pickLockAction, which walks a fixed priority order and bumps
 * the counter of the chosen suggestion. The result code reaches the caller through
 * RefreshListener.onRefresh, with -1 meaning nothing to show. runningApps is shared state: both
 * the boost callback and getDataUsage overwrite it, and getRunningAppData hands out that same
 * list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScreenLockHelper {

	/**
	 * Created lazily by getInstance; volatile so the double-checked locking there publishes a
	 * fully built object.
	 */
	private static volatile ScreenLockHelper sInstance;
	private Context appContext;
	private List<BatterySaverAppBean> runningApps = new ArrayList<>();

	public ScreenLockHelper(Context context) {
		appContext = context;
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static ScreenLockHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (ScreenLockHelper.class) {
				if (sInstance == null) {
					sInstance = new ScreenLockHelper(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns the live list rather than a copy, so its contents are whatever the boost callback or
	 * getDataUsage stored last.
	 */
	public List<BatterySaverAppBean> getRunningAppData() {
		return runningApps;
	}

	/**
	 * Boost (code 0) is tried first while its count is below 2, and only if the boost data has a
	 * positive total and a non-empty app list; only apps marked checked are kept. Otherwise
	 * pickLockAction decides. Example: counts boost 2, data 0, speed 1, firewall 0, wifi 1, with
	 * weak wifi and no app using mobile data: boost is skipped, and pickLockAction returns 5 from
	 * its fourth branch.
	 */
	public void getScreenLockFunction(final ScreenLockFunctionManager.RefreshListener refreshListener) {
		if (appContext == null) {
			refreshListener.onRefresh(-1);
		} else {
			synchronized (ScreenLockHelper.class) {
				// Order matters: positions 0–4 of count are read below as boost, data usage, speed
				// protection, firewall and wifi.
				List<String> names = Arrays.asList("SCREEN_LOCK_FUNCTION_NETWORK_BOOST", "SCREEN_LOCK_FUNCTION_DATA_USAGE", "SCREEN_LOCK_FUNCTION_NETWORK_SPEED_PROTECTION", "SCREEN_LOCK_FUNCTION_FIREWALL", "SCREEN_LOCK_FUNCTION_WIFI_SIGNALS");
				final List<Integer> count = new ArrayList<Integer>();
				for (int i = 0; i < names.size(); i++) {
					int value = getDailyCount(names.get(i));
					// getDailyCount returns -1 when a read throws; dropping that value leaves
					// fewer than five entries, which the next check turns into -1.
					if (value != -1) count.add(value);
				}
				/*if count < 5 return -1*/
				if (count.size() < 5 || appContext == null) {
					refreshListener.onRefresh(-1);
				} else {
					final int myCount = count.get(0);
					final int composeCount = count.get(1);
					final int netCount = count.get(2);
					final int firewallCount = count.get(3);
					final int wifiCount = count.get(4);

					if (myCount < 2) {
						BoostDataManager.getInstance().getBoostData(new BoostDataManager.BoostCallback() {
							@Override
							public void onUpdate(List<BatterySaverAppBean> apps, int totalBoostNumb) {
								if (totalBoostNumb > 0 && apps != null && apps.size() > 0) {
									runningApps.clear();
									for (BatterySaverAppBean app : apps) {
										if (app.checked) {
											runningApps.add(app);
										}
									}
									// Stores myCount + 1, using the count read before the boost
									// data was fetched.
									incrementCount("SCREEN_LOCK_FUNCTION_NETWORK_BOOST", myCount);
									refreshListener.onRefresh(0);
								} else {
									int type = pickLockAction(composeCount, netCount, firewallCount, wifiCount);
									refreshListener.onRefresh(type);
								}
							}
						});
					} else {
						int type = pickLockAction(composeCount, netCount, firewallCount, wifiCount);
						refreshListener.onRefresh(type);
					}

				}
			}
		}
	}

	/**
	 * Runs two rounds over the same priority: wifi (5) if the signal is weak, data usage (1) if
	 * any app used mobile data, then speed protection (2). The first round allows each suggestion
	 * once a day and the second allows it twice. The chosen branch stores its count plus one; when
	 * all are used up, 3 is returned without touching any counter. The data-usage test calls
	 * getDataUsage, which refills runningApps.
	 */
	private int pickLockAction(int composeCount, int netCount,int firewallCount, int wifiCount) {
		if (wifiCount < 1 && isWifiSignalsWeak(appContext)) {
			incrementCount("SCREEN_LOCK_FUNCTION_WIFI_SIGNALS", wifiCount);
			return 5;
		} else if (composeCount < 1 && getDataUsage(appContext).size() > 0) {
			incrementCount("SCREEN_LOCK_FUNCTION_DATA_USAGE", composeCount);
			return 1;
		} else if (netCount < 1) {
			incrementCount("SCREEN_LOCK_FUNCTION_NETWORK_SPEED_PROTECTION", netCount);
			return 2;
		} else if (wifiCount < 2 && isWifiSignalsWeak(appContext)) {
			incrementCount("SCREEN_LOCK_FUNCTION_WIFI_SIGNALS", wifiCount);
			return 5;
		} else if (composeCount < 2 && getDataUsage(appContext).size() > 0) {
			incrementCount("SCREEN_LOCK_FUNCTION_DATA_USAGE", composeCount);
			return 1;
		} else if (netCount < 2) {
			incrementCount("SCREEN_LOCK_FUNCTION_NETWORK_SPEED_PROTECTION", netCount);
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Sorts the month report with mobileTrafficComparator and refills runningApps with up to three
	 * user apps that have positive mobile traffic. This replaces any boost list already stored;
	 * with a null context the list is returned unchanged.
	 */
	public List<BatterySaverAppBean> getDataUsage(Context context) {
		if (context != null) {

			List<TrafficRankInfo> rankInfos = TrafficDataManager.getInstance(context).getMonthReport();
			Collections.sort(rankInfos, TrafficRankInfo.mobileTrafficComparator); // 根据流量排序
			runningApps.clear();
			int i = 0;
			for (int j = 0; j < rankInfos.size(); j++) {
				TrafficRankInfo appInfo = rankInfos.get(j);
				if (appInfo.getMobileTraffic() > 0
						&& AppUtils.isUserApp(appInfo.getPname(), context, true)) {
					BatterySaverAppBean bean = new BatterySaverAppBean();
					bean.packageName = appInfo.getPname();
					bean.traffic = appInfo.getMobileTraffic();
					runningApps.add(bean);

					i++;
					// i counts only accepted apps, so the loop stops after the third match,
					// however many entries are skipped.
					if (i >= 3) {
						break;
					}
				}
			}
			return runningApps;

		}
		return runningApps;
	}

	/**
	 * 返回移动流量最多且尚未加入防火墙的用户应用
	 *
	 * @param context
	 */
	public List<NetControlInfo> getFirewallData(Context context) {
		// A new list is built on each call. With network stats, it holds up to four user apps that
		// have mobile traffic and are not yet in the firewall. Otherwise it holds every
		// recommended app from FirewallAppManager, created from appContext, whose mobileData is
		// above zero.
		List<NetControlInfo> firewallData = new ArrayList<>();
		if (AppUtils.isUseNetworkStats()) {
			List<TrafficRankInfo> rankInfos = TrafficDataManager.getInstance(context).getMonthReport();
			Collections.sort(rankInfos, TrafficRankInfo.mobileTrafficComparator); // 根据流量排序

			int i = 0;
			for (int j = 0; j < rankInfos.size(); j++) {
				TrafficRankInfo info = rankInfos.get(j);
				if (info.getMobileTraffic() > 0
						&& AppUtils.isUserApp(info.getPname(), context, true)
						&& !BoostWhiteList.isPackageInFirewall(info.getPname())) {

					NetControlInfo controlInfo = new NetControlInfo();
					controlInfo.setPkgname(info.getPname());
					controlInfo.mobileData = info.getMobileTraffic();
					firewallData.add(controlInfo);

					i++;
					if (i >= 4) {
						break;
					}
				}
			}
		} else {
			List<NetControlInfo> list = FirewallAppManager.getInstance(appContext).getFirallRecommendAppList();
			for (int i = 0; i < list.size(); i++) {
				NetControlInfo info = list.get(i);
				if (info.mobileData > 0) {
					firewallData.add(info);
				}
			}
		}


		return firewallData;
	}

	/**
	 * Returns true only when on wifi and the computed percent is below 70; not being on wifi, or
	 * any exception, gives false.
	 */
	public boolean isWifiSignalsWeak(Context context) {
		if (NetworkUtils.isWifi(context)) {
			try {
				WifiManager wManager = (WifiManager) ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// 获得已经连接的wifi信息
				WifiInfo wi = wManager.getConnectionInfo();
				int rssi = wi.getRssi();
				// The access point's BSSID, not its SSID, is what gets passed to the percent
				// calculation.
				String ssid = wi.getBSSID();
				int percent = AppRunningUtils.levelPercentAndSingleImprove(ApplicationEx.getInstance().getApplicationContext(), rssi, ssid);
				return percent < 70;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Yields the stored count, 0 when absent, or -1 if reading threw. The first read on a new day
	 * resets all five counters and stores the current time, so later reads that day skip the
	 * reset.
	 */
	private int getDailyCount(String key) {
		int count = -1;
		try {
			SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
			android.content.SharedPreferences.Editor editor = sp.edit();
			if (!DateUtils.isSameToady(sp.getLong("SCREEN_LOCK_FUNCTION_TIME", 0))) {
				resetDailyCounts();
				editor.putLong("SCREEN_LOCK_FUNCTION_TIME", System.currentTimeMillis()).apply();
			}
			count = sp.getInt(key, 0);
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * Writes count + 1, so callers must pass the value they last read; any failure is swallowed
	 * and the counter keeps its old value.
	 */
	private void incrementCount(String key, int count) {
		try {
			SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
			android.content.SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, count + 1).apply();
		} catch (Exception e){

		}
	}

	/**
	 * Zeroes all five counters in one apply; these keys must match the names read in
	 * getScreenLockFunction.
	 */
	private void resetDailyCounts() {
		try {
			SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
			android.content.SharedPreferences.Editor editor = sp.edit();
			editor.putInt("SCREEN_LOCK_FUNCTION_NETWORK_BOOST",0);
			editor.putInt("SCREEN_LOCK_FUNCTION_DATA_USAGE",0);
			editor.putInt("SCREEN_LOCK_FUNCTION_NETWORK_SPEED_PROTECTION",0);
			editor.putInt("SCREEN_LOCK_FUNCTION_FIREWALL",0);
			editor.putInt("SCREEN_LOCK_FUNCTION_WIFI_SIGNALS",0);
			editor.apply();
		}catch (Exception e){

		}


	}

}
