/*
 * Keeps per-app traffic history in two DAO tables, fed from a uid-grouped snapshot of current byte
 * counters. Rank records come in pairs per package: the plain name accumulates totals, and the
 * name plus "/history" holds the counters seen last time, so update() adds each difference.
 * Traffic records, one per strategy key, hold a previous value and time plus 60-dot, 24-hour and
 * 31-day series that recordDot() rolls forward. onCreate(DaoSession2) re-bases stored values after
 * a counter reset, detected through the total received bytes that update() saves in prefs.
 * update() also sums recent mobile use and posts alert and state events.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.dao.TrafficInfoDao;
import com.fentedex.netmaster.dao.TrafficRankInfoDao;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.fentedex.netmaster.eventbus.message.EventSpeedStateUpdate;
import com.fentedex.netmaster.eventbus.message.EventUpdateTrafficDataModel;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.FileSizeFormatter.UidTrafficInfo;

public class TrafficMonitorTask extends TrafficMonitor{

	@Override
	public void onCreate(WifiRemoteService service,SharedPreferences prefs) {
		super.onCreate(service, prefs);
		// The cached totalIncludesMobile later decides, in update(), whether the mobile strategy
		// always gets dots or depends on the last network type.
		totalIncludesMobile = checkRawTrafficSupport(settings);
	}

	@Override
	public void onCreate(DaoSession2 daoSession) {
		// update() saves the total received bytes on each run. The live counter restarts at boot,
		// so a saved value above the current one marks a reset, and reuseApp then zeroes the saved
		// baselines below.
		long lastRx = prefs.getLong("traffic_monitor_last_total_rx_bytes", 0);
		long nowRx = TrafficStats.getTotalRxBytes();
		boolean reuseApp = lastRx > nowRx;//是否开机过	
		List<ApplicationInfo> installedApps = null;
		// Package manager calls are serialised on the class lock, as in update() and
		// onPackageAdd(). A failure leaves the list null and the method returns.
		synchronized (TrafficMonitorTask.class) {
			try{
				installedApps = packageManager.getInstalledApplications(0);
			}catch (Exception e) {
			}
		}

		if (installedApps == null ){
			return;
		}

		// A failed reload of trafficData ends the pass with nothing re-based.
		try {
			trafficData.reload();
		} catch (IOException ex) {
			return;
		}catch (Exception e){
			return;
		}

		TrafficInfoDao tiDao = daoSession.getTrafficInfoDao();
		TrafficRankInfoDao trDao = daoSession.getTrafficRankInfoDao();
		// Pages of 30 traffic records, rounded up, with one page when the table is empty: 60 rows
		// give 2 pages, 61 give 3, and 0 give 1.
		int pN = (int) (tiDao.count() / 30);

		if(tiDao.count() % 30 != 0 || tiDao.count() == 0){
			pN ++;
		}

		int traffic_count = (int) tiDao.count();
		int rank_count = (int) trDao.count();

		List<String> pnameHistory = tiDao.getPkgListFromDB();

		for (int page = 0; page < pN; page ++){

			List<TrafficInfo> trafficInfos = tiDao.getTrafficInfoListByPage(30, page,traffic_count);

			Map<String, TrafficInfo> trafficInfoMap = TrafficInfo.listAsMap(trafficInfos);
			// Rank records are read again on each page, after the previous page's updateInTx.
			List<TrafficRankInfo> trOldList = trDao.getAllByPaging(50);
			Map<String, TrafficRankInfo> trOldMap = new HashMap<String, TrafficRankInfo>();
			for (int i = 0; i < trOldList.size(); i++) {
				TrafficRankInfo tri = trOldList.get(i);
				trOldMap.put(tri.getPname(), tri);
			}

			List<String> nowPnameHistory = tiDao.getPkgListFromPage(trafficInfos);
			
			for (int i = 0; i < installedApps.size(); i++) {
				ApplicationInfo pAppInfo = installedApps.get(i);
				
				// && binds tighter than ||, so an app is skipped when it is whitelisted, or when
				// it is in pnameHistory but not in this page's list. Apps in neither list pass
				// through, get records inserted, and join pnameHistory when their rank pair is
				// created, so later pages skip them.
				if(BoostWhiteList.packages.contains(pAppInfo.packageName) || pnameHistory.contains(pAppInfo.packageName)&&!nowPnameHistory.contains(pAppInfo.packageName)){
					continue;
				}
				
				UidTrafficInfo uti = trafficData.getUidGroupedTrafficInfo(pAppInfo.uid);
				
				// set by the total-traffic strategy when its stored value is above the current counter
				boolean recording = false;
				// recording is reset for each app and changes only on the TOTAL_TRAFFIC pass.
				// Strategies ordered before it in STRATEGIES always see false, while later ones
				// and the rank update below see the total-traffic result.
				for (TrafficStrategy strategy : STRATEGIES) {
					String key = strategy.getKey(pAppInfo.packageName);
					TrafficInfo ti = trafficInfoMap.get(key);
					if (ti == null) {
						insertTrafficInfo(tiDao, key, strategy.getValue(uti));
					} else {
						if (strategy == TOTAL_TRAFFIC) {
							recording = ti.getPreValue() > strategy.getValue(uti);
						}
						// After a reset the baseline drops to 0, so the next delta counts every
						// byte since boot. Otherwise, when the stored total is above the current
						// one, each baseline moves down to its current value.
						if (reuseApp) {
							ti.setPreValue(0);
						}else if(recording){
							ti.setPreValue(strategy.getValue(uti));
						}
					}
				}
				// update rank info
				TrafficRankInfo tri = trOldMap.get(pAppInfo.packageName);
				// A missing half of the rank pair rewrites both halves with the current counters,
				// so no bytes are added for this app until the next update().
				TrafficRankInfo hi = trOldMap.get(historyKey(pAppInfo.packageName));
				if (tri == null || hi == null) {
					insertRankInfo(trDao, pAppInfo.packageName, uti);
					pnameHistory.add(pAppInfo.packageName);
				}else {
					// Zeroing the history half makes update() count all bytes since boot as new.
					// These edits change objects in trOldList, which updateInTx writes at the end
					// of the page.
					if (reuseApp) {
						hi.setMobiBackgroundTx(0);
						hi.setMobiBackgroundRx(0);
						hi.setMobiForegroundTx(0);
						hi.setMobiForegroundRx(0);
						hi.setWifiBackgroundTx(0);
						hi.setWifiBackgroundRx(0);
						hi.setWifiForegroundTx(0);
						hi.setWifiForegroundRx(0);
					}else if (recording) {
						hi.setMobiBackgroundTx(uti.mobiBackgroundTx);
						hi.setMobiBackgroundRx(uti.mobiBackgroundRx);
						hi.setMobiForegroundTx(uti.mobiForegroundTx);
						hi.setMobiForegroundRx(uti.mobiForegroundRx);
						hi.setWifiBackgroundTx(uti.wifiBackgroundTx);
						hi.setWifiBackgroundRx(uti.wifiBackgroundRx);
						hi.setWifiForegroundTx(uti.wifiForegroundTx);
						hi.setWifiForegroundRx(uti.wifiForegroundRx);
					}
				}
			}
			
			// A failed write is only logged, and the next page still runs.
			try {
				tiDao.updateInTx(trafficInfos);
				trDao.updateInTx(trOldList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPackageAdd(DaoSession2 daoSession, String pname) {
		// A package the manager cannot resolve is ignored. For a known package, only the history
		// half of the rank pair is replaced; if the plain half is also missing, update() rewrites
		// both from current counters. Each strategy's baseline becomes 0, either in a new record
		// or in an existing one saved at once with dao.update.
		try {
			ApplicationInfo pAppInfo = null;
			synchronized (TrafficMonitorTask.class) {
				try {
					pAppInfo = packageManager.getApplicationInfo(pname, 0);
				} catch (Exception e) {
					
				}
			}
			
			if (pAppInfo == null) {
				return;
			}
	
			TrafficRankInfoDao trDao = daoSession.getTrafficRankInfoDao();
			trDao.insertOrReplace(new TrafficRankInfo(historyKey(pname)));
			TrafficInfoDao dao = daoSession.getTrafficInfoDao();
			for (TrafficStrategy strategy : STRATEGIES) {
				String key = strategy.getKey(pname);
				TrafficInfo ti = dao.load(key);
				if(ti == null){
					insertTrafficInfo(dao, key, 0);
				} else {
					ti.setPreValue(0);
					dao.update(ti);
				}
			}
		  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPackageRemoved(DaoSession2 daoSession, String pname) {

	}

	@Override
	public void update(DaoSession2 daoSession, boolean daoFlush) {
		List<ApplicationInfo> installedApps = null;
		// settings may still be null here, so it is fetched from wifiService before use.
		if (settings == null){
			settings = SettingsManager.getSettingInstance(wifiService);
		}
		// retryCount holds the network type saved at the end of the previous update(), with the
		// current type as the default; it decides below how MOBILE_TRAFFIC is recorded.
		retryCount = settings.getInt("LastNetworkType", NetworkUtils.getNowNetType(wifiService));
		synchronized (TrafficMonitorTask.class) {
			try{
				installedApps = packageManager.getInstalledApplications(0);
			}catch (Exception e) {
			}
		}
		
		if (installedApps == null) {
			return ;
		}

		try {
			trafficData.reload();
			
		} catch (IOException ex) {
			return ;
		}
		
		// Saved only after a successful reload; onCreate(DaoSession2) compares this value with the
		// live counter to detect a reset.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("traffic_monitor_last_total_rx_bytes", TrafficStats.getTotalRxBytes());
		editor.apply();
		
		UidTrafficInfo nowTrafficInfo;
		
		// load rank info
		TrafficRankInfoDao trDao = daoSession.getTrafficRankInfoDao();
		List<TrafficRankInfo> trList = trDao.getAllByPaging(50);

		Map<String, TrafficRankInfo> trMap = new HashMap<String, TrafficRankInfo>();
		for (int i = 0; i < trList.size(); i++) {
			TrafficRankInfo tri = trList.get(i);
			trMap.put(tri.getPname(), tri);
		}

		// load traffic info
		Map<String, TrafficInfo> tMap = new HashMap<String, TrafficInfo>();
		TrafficInfoDao tiDao = null;
		List<TrafficInfo> trafficList = null;
		// Traffic records load only when daoFlush is set; otherwise tiDao stays null and each app
		// leaves the loop after its rank update. A load failure leaves tMap empty, so each key
		// goes through insertTrafficInfo.
		if (daoFlush) {
			try {
				tiDao = daoSession.getTrafficInfoDao();
				trafficList = tiDao.getAllByPaging(50);


				tMap.putAll(TrafficInfo.listAsMap(trafficList));
			}catch (Exception e){
				
			}
		}

		TrafficRankInfo tri;
		TrafficRankInfo hi;
		// backgroundCellularBytes and appData sum over all apps in this run, while cellularData
		// and mobileAbout collect per-app alert entries.
		AtomicLong backgroundCellularBytes = new AtomicLong();
		HashMap<String, AppTrafficAlert> mobileAbout = new HashMap<String, AppTrafficAlert>();
		Set<String> runningProcess = getRunningApps();
		HashMap<String, AppTrafficAlert> cellularData = new HashMap<String, AppTrafficAlert>();
		AtomicLong appData = new AtomicLong();
		for (int i = 0; i < installedApps.size(); i++) {
			ApplicationInfo pAppInfo = installedApps.get(i);
			tri = trMap.get(pAppInfo.packageName);
			hi = trMap.get(historyKey(pAppInfo.packageName));
			nowTrafficInfo = trafficData.getUidGroupedTrafficInfo(pAppInfo.uid);
			
			// A new or incomplete pair is created from the current counters and the app is skipped
			// for this run, so its first counted bytes come from the next update().
			if (tri == null || hi == null) {
				insertRankInfo(trDao, pAppInfo.packageName, nowTrafficInfo);
				continue;
			}
			
			// Each total grows by the change since the history snapshot: history 1000, now 1500
			// and total 4000 give 4500, and history then becomes 1500.
			long hmbRx = (nowTrafficInfo.mobiBackgroundRx - hi.getMobiBackgroundRx()) + tri.getMobiBackgroundRx();
			long hmbTx = (nowTrafficInfo.mobiBackgroundTx - hi.getMobiBackgroundTx()) + tri.getMobiBackgroundTx();
			long hmfRx = (nowTrafficInfo.mobiForegroundRx - hi.getMobiForegroundRx()) + tri.getMobiForegroundRx();
			long hmfTx = (nowTrafficInfo.mobiForegroundTx - hi.getMobiForegroundTx()) + tri.getMobiForegroundTx();

			long hwbRx = (nowTrafficInfo.wifiBackgroundRx - hi.getWifiBackgroundRx()) + tri.getWifiBackgroundRx();
			long hwbTx = (nowTrafficInfo.wifiBackgroundTx - hi.getWifiBackgroundTx()) + tri.getWifiBackgroundTx();
			long hwfRx = (nowTrafficInfo.wifiForegroundRx - hi.getWifiForegroundRx()) + tri.getWifiForegroundRx();
			long hwfTx = (nowTrafficInfo.wifiForegroundTx - hi.getWifiForegroundTx()) + tri.getWifiForegroundTx();

			// accumulate totals since the last snapshot
			tri.setMobiBackgroundRx(hmbRx);
			tri.setMobiBackgroundTx(hmbTx);
			tri.setMobiForegroundRx(hmfRx);
			tri.setMobiForegroundTx(hmfTx);
			tri.setWifiBackgroundRx(hwbRx);
			tri.setWifiBackgroundTx(hwbTx);
			tri.setWifiForegroundRx(hwfRx);
			tri.setWifiForegroundTx(hwfTx);
			// set history value
			hi.setMobiBackgroundRx(nowTrafficInfo.mobiBackgroundRx);
			hi.setMobiBackgroundTx(nowTrafficInfo.mobiBackgroundTx);
			hi.setMobiForegroundRx(nowTrafficInfo.mobiForegroundRx);
			hi.setMobiForegroundTx(nowTrafficInfo.mobiForegroundTx);
			hi.setWifiBackgroundRx(nowTrafficInfo.wifiBackgroundRx);
			hi.setWifiBackgroundTx(nowTrafficInfo.wifiBackgroundTx);
			hi.setWifiForegroundRx(nowTrafficInfo.wifiForegroundRx);
			hi.setWifiForegroundTx(nowTrafficInfo.wifiForegroundTx);
			// Without daoFlush, only rank records change in this run.
			if (!daoFlush) {
				continue;
			}
			
			
			for (TrafficStrategy strategy : STRATEGIES) {

				// With totalIncludesMobile, every strategy gets dots. Otherwise MOBILE_TRAFFIC
				// gets dots only when the saved network type is 0; for any other type it is just
				// re-based with recordSimple, so that interval's bytes stay out of its series.
				if (totalIncludesMobile) {
					recordDot(tiDao, tMap, strategy.getKey(pAppInfo.packageName), strategy.getValue(nowTrafficInfo));

				}else {
					if (strategy == MOBILE_TRAFFIC) {
						if (retryCount == 0) {
							recordDot(tiDao, tMap, strategy.getKey(pAppInfo.packageName), strategy.getValue(nowTrafficInfo));
						}else {
							recordSimple(tiDao, tMap, strategy.getKey(pAppInfo.packageName), strategy.getValue(nowTrafficInfo));
						}
					}else {
						recordDot(tiDao, tMap, strategy.getKey(pAppInfo.packageName), strategy.getValue(nowTrafficInfo));
					}
				}
			}

			// consumption alert
			if(!BoostWhiteList.packages.contains(pAppInfo.packageName)){
				// Only apps in the running set add to the background total and can enter
				// cellularData.
				TrafficInfo backCellularTi = tMap.get(BACKGROUND_TRAFFIC.getKey(pAppInfo.packageName));
				if (runningProcess.contains(pAppInfo.packageName)) {
					// backgroundCellularBytes sums over all apps, so the difference is this app's share. A span of
					// 3600000 ms sums the last 60 dots. 5*1024*1024 = 5242880 bytes.
					long before = backgroundCellularBytes.get();
					isOverThreshold(backCellularTi, backgroundCellularBytes, 3600000, 0);
					if (backgroundCellularBytes.get() - before >= 5*1024*1024) {
						AppTrafficAlert about = new AppTrafficAlert();
						about.traffic = TrafficInfo.getValueOfDay(backCellularTi, 1);
						cellularData.put(pAppInfo.packageName, about);
					}
				}
				// traffic consumption alert
				TrafficInfo mobTi = tMap.get(MOBILE_TRAFFIC.getKey(pAppInfo.packageName));
				// A fresh counter per app, so this test is per app: the last 60 mobile dots
				// summing to 5242880 bytes or more put the app in mobileAbout.
				AtomicLong mobileHourBytes = new AtomicLong();
				isOverThreshold(mobTi, mobileHourBytes, 3600000, 0);
				if (mobileHourBytes.get() >= 5*1024*1024) {
					AppTrafficAlert about = new AppTrafficAlert();
					about.traffic = TrafficInfo.getValueOfDay(mobTi, 1);
					mobileAbout.put(pAppInfo.packageName, about);
				}

				// An app without a mobile record in tMap gets one here; otherwise all 60 of its
				// mobile dots go into appData, skipping null slots.
				if(mobTi == null){
					insertTrafficInfo(tiDao, MOBILE_TRAFFIC.getKey(pAppInfo.packageName), nowTrafficInfo.getTotalMobile());
				} else {
					List<Long> dotsList = TrafficInfo.dataAsList(mobTi.getDots(), 60);
					for (Long val:dotsList) {
						if (val != null){
							appData.addAndGet(val);
						}
					}
				}
			}
		}

		// Events are posted only when a network is available. Background use above 52428800 bytes
		// across running apps posts type 2 with cellularData; only when that test fails can more
		// than 31457280 bytes of mobile dots across apps post type 1 with mobileAbout.
		if(NetworkUtils.isNetworkAvailable(wifiService)){
			if(backgroundCellularBytes.get() > 50 * 1024 * 1024){
				EventBus.getDefault().post(new AppInfoEvent().setType(2).setAppInfo(cellularData));
			}else if(appData.get() > 30 * 1024 * 1024){
				EventBus.getDefault().post(new AppInfoEvent().setType(1).setAppInfo(mobileAbout));
			}

			StickyEvent.postRemoteAndLoal(new EventOneHourMobileTrafficUpdate(todayBytes), true);
			StickyEvent.postRemoteAndLoal(new EventSpeedStateUpdate(cellularData.size(), backgroundCellularBytes.get()), true);

		}


		if (daoFlush) {
			try {
				// The service flag makes this event go out once, until something clears the flag.
				if (!WifiRemoteService.getInstance().isUpdateTrafficDataReadFileFinish()){
					WifiRemoteService.getInstance().setUpdateTrafficDataReadFileFinish(true);
					EventUpdateTrafficDataModel eventUpdateTrafficDataModel = new EventUpdateTrafficDataModel(true);
					StickyEvent.postRemoteAndLoal(eventUpdateTrafficDataModel, false);
				}

				// Writes trafficList back; records newly inserted this run were already stored by
				// insertTrafficInfo.
				tiDao.updateInTx(trafficList);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			trDao.updateInTx(trList);
			// enabled is cleared only after the rank records are saved. While it is true,
			// recordDot only moves preValue and preTime and fills no series.
			enabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int nowNetType = NetworkUtils.getNowNetType(wifiService);
		// The saved type, read back as retryCount on the next run, changes only when the current
		// type is 0 or 1; any other value keeps the previous one.
		if (nowNetType == 0 ||nowNetType == 1 ) {
			settings.setInt("LastNetworkType",nowNetType);
		}
	}

	/**
	 * Rolls one traffic record forward to now. rawValue is the rise since preValue, floored at 0
	 * when the counter went down. The dot list shifts left by the number of upload intervals
	 * elapsed, rounded to the nearest by the added 30000 ms and capped at 60, with rawValue in the
	 * newest slot and zeros in the skipped ones: with uploadIntervalMs of 60000 and 150000 ms
	 * elapsed, times is 3 and the list ends 0, 0, rawValue.
	 */
	private void recordDot(TrafficInfoDao tiDao, Map<String, TrafficInfo> tMap, String keyString, long appliedValue) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		
		TrafficInfo pTraffic = tMap.get(keyString);
		if (pTraffic == null) {
			insertTrafficInfo(tiDao, keyString, appliedValue);
		} else {
			if (!enabled) {
				long rawValue = appliedValue - pTraffic.getPreValue();
				rawValue = rawValue >= 0 ? rawValue : 0;
				Calendar preCalendar = new GregorianCalendar();
				preCalendar.setTimeInMillis(pTraffic.getPreTime());
				List<Long> bytesList = TrafficInfo.dataAsList(pTraffic.getDots(), 60);
				// If less than half an interval has passed, times is 0 and no dot changes, but
				// rawValue still goes into the hour bucket and preValue still moves on.
				int times = (int) ((calendar.getTimeInMillis() - pTraffic.getPreTime() + 30000) / ApplicationEx.getInstance().uploadIntervalMs);
				if (times > 60) {
					times = 60;
				}
				for (int i = 0; i < times; i ++) {
					bytesList.remove(0);
					bytesList.add(i == times - 1 ? rawValue : 0);
				}
				
				pTraffic.setDots(TrafficInfo.listAsData(bytesList));
				
				List<Long> bytesHours = TrafficInfo.dataAsList(pTraffic.getHours(), 24);
				// On a new day of the year, the 24 hours are summed into top and cleared, and the
				// day list shifts by the day gap with top written first: a gap of 2 days appends
				// top, then 0.
				if (calendar.get(Calendar.DAY_OF_YEAR) != preCalendar.get(Calendar.DAY_OF_YEAR)) {
					long top = 0;
					for (Long bytes : bytesHours) {
						top += bytes;
					}
					bytesHours.clear();
					for (int k = 0; k < 24 ; k ++) {
						bytesHours.add(0l);
					}
					
					List<Long> bytesDays = TrafficInfo.dataAsList(pTraffic.getDays(), 31);
					int L = DateUtils.diffDays(preCalendar.getTimeInMillis(), calendar.getTimeInMillis());
					for (int j = 0; j < L; j ++) {
						bytesDays.remove(0);
						bytesDays.add(j == 0 ? top : 0);
					}
					
					pTraffic.setDays(TrafficInfo.listAsData(bytesDays));
				}
				
				// The rise is credited to the current hour, after any rollover has cleared the
				// list.
				int indexHours = calendar.get(Calendar.HOUR_OF_DAY);
				bytesHours.set(indexHours, rawValue + bytesHours.get(indexHours));
				pTraffic.setHours(TrafficInfo.listAsData(bytesHours));
			}
			
			// Runs even while enabled is true, so the baseline follows the counter either way.
			pTraffic.setDotNum(pTraffic.getDotNum()+1);
			pTraffic.setPreTime(calendar.getTimeInMillis());
			pTraffic.setPreValue(appliedValue);
			lastPushTime = calendar.getTimeInMillis();
		}
	}

	/**
	 * Moves preValue, preTime and dotNum forward without touching the dot, hour or day series, so
	 * the bytes since the last baseline are recorded nowhere.
	 */
	private void recordSimple(TrafficInfoDao tiDao, Map<String, TrafficInfo> tMap, String key, long value) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		TrafficInfo trafficInfo = tMap.get(key);
		if (trafficInfo == null) {
			insertTrafficInfo(tiDao, key, value);
		} else {
			trafficInfo.setDotNum(trafficInfo.getDotNum() + 1);
			trafficInfo.setPreTime(calendar.getTimeInMillis());
			trafficInfo.setPreValue(value);
			lastPushTime = calendar.getTimeInMillis();
		}
	}

	private String historyKey(String pname) {
		return pname + "/history";
	}
	
	/**
	 * Stores a record starting at the current time with val as its baseline and series of 60, 24
	 * and 31 slots. insertOrReplace overwrites any record with the same key, and failures are only
	 * logged.
	 */
	private void insertTrafficInfo(TrafficInfoDao tiDao, String key, long val) {
		try {
			tiDao.insertOrReplace(new TrafficInfo(key, System.currentTimeMillis(), val, 0, 
					TrafficInfo.listAsData(TrafficInfo.dataAsList("", 60)), 
					TrafficInfo.listAsData(TrafficInfo.dataAsList("", 24)), 
					TrafficInfo.listAsData(TrafficInfo.dataAsList("", 31))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both halves of the pair get the same counters, so the first difference computed by update()
	 * starts from this moment.
	 */
	private void insertRankInfo(TrafficRankInfoDao trDao, String pname, UidTrafficInfo uti) {
		try {
	    	TrafficRankInfo nTri;
			nTri = new TrafficRankInfo(pname);
			nTri.setMobiBackgroundTx(uti.mobiBackgroundTx);
			nTri.setMobiBackgroundRx(uti.mobiBackgroundRx);
			nTri.setMobiForegroundTx(uti.mobiForegroundTx);
			nTri.setMobiForegroundRx(uti.mobiForegroundRx);
			nTri.setWifiBackgroundTx(uti.wifiBackgroundTx);
			nTri.setWifiBackgroundRx(uti.wifiBackgroundRx);
			nTri.setWifiForegroundTx(uti.wifiForegroundTx);
			nTri.setWifiForegroundRx(uti.wifiForegroundRx);
			trDao.insertOrReplace(nTri);

			nTri = new TrafficRankInfo(historyKey(pname));
			nTri.setMobiBackgroundTx(uti.mobiBackgroundTx);
			nTri.setMobiBackgroundRx(uti.mobiBackgroundRx);
			nTri.setMobiForegroundTx(uti.mobiForegroundTx);
			nTri.setMobiForegroundRx(uti.mobiForegroundRx);
			nTri.setWifiBackgroundTx(uti.wifiBackgroundTx);
			nTri.setWifiBackgroundRx(uti.wifiBackgroundRx);
			nTri.setWifiForegroundTx(uti.wifiForegroundTx);
			nTri.setWifiForegroundRx(uti.wifiForegroundRx);
			trDao.insertOrReplace(nTri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the newest dots covered by span to value and reports whether their sum exceeds
	 * threshold: 3600000 ms gives preMinutes 61, and the loop reads indexes 59 down to 0 of the
	 * 60-dot list. A null record adds nothing and returns false. Callers here pass threshold 0 and
	 * use only value.
	 */
	private boolean isOverThreshold(TrafficInfo trafficInfo, AtomicLong value, long span, long threshold) {
		int preMinutes = (int) (span / 60000) + 1;
		boolean overThreshold = false;
		if (trafficInfo != null) {
			long preBytes = 0;
			List<Long> bytesList = TrafficInfo.dataAsList(trafficInfo.getDots(), 60);
			for(int i = 1; i < preMinutes ; i++){
				preBytes += bytesList.get(bytesList.size() - i);
			}
			if (value != null) {
				value.addAndGet(preBytes);
			}

			overThreshold = preBytes > threshold;
		}
		return overThreshold;
	}


	/**
	 * Returns true when there is no wifiService. Otherwise the TrafficStats probe runs when
	 * traffic_check_time is not today by DateUtils.isSameToady; it stamps the time and reports the
	 * result inside a Flurry session. On other calls the result comes from Traffic_Support, where
	 * 1, the default, means supported. Fetched settings replace only the parameter, not the field.
	 */
	private boolean checkRawTrafficSupport(SettingsManager settings){
		boolean support = true;
		if (wifiService!=null){
			if (settings == null){
				settings = SettingsManager.getSettingInstance(wifiService);
			}
			long checkTime = settings.getLong("traffic_check_time", 0);
			if(!DateUtils.isSameToady(checkTime)){
				support = FileSizeFormatter.isSupportTrafficStats(wifiService);
				settings.setLong("traffic_check_time", System.currentTimeMillis());

				Map<String,String> map = new HashMap<String,String>();
				FlurryAgent.onStartSession(wifiService.getBaseContext());
				if (support){
					map.put("支持原始获取流量方式","支持");//判断是否支持原始获取流量方式
					FlurryAgent.logEvent("主页面--支持原始获取流量方式",map);
				}else {
					map.put("支持原始获取流量方式","不支持");
					FlurryAgent.logEvent("主页面--支持原始获取流量方式",map);
				}
				FlurryAgent.onEndSession(wifiService.getBaseContext());
			}else {
				int flag = settings.getInt("Traffic_Support", 1);
				support = flag == 1?true:false;
			}
		}

		return support;
	}



}
