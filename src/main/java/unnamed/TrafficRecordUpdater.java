/*
 * Refreshes stored per-app traffic records from network usage statistics and raises usage alerts.
 * update loads every stored record into a key map and queries history and today's totals through
 * the NetworkUsageManager singleton. For each installed app it runs every strategy through
 * updateAppRecord, which either creates a record or shifts the record's windows. It then sums each
 * app's last hour of minute dots to choose an alert event, fills aggregate records in
 * refreshAllHistory and updateRecordsFromTraffic, and writes everything in transactions. Each
 * record keeps a 60-slot minute window, a 24-slot hour window and a 31-slot day window, with the
 * newest value appended at the end.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;

import com.fentedex.netmaster.dao.NewTrafficInfoDao;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.fentedex.netmaster.eventbus.message.EventSpeedStateUpdate;
import com.fentedex.netmaster.eventbus.message.EventUpdateTrafficDataModel;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TrafficRecordUpdater extends TrafficMonitor {
  /**
   * Preference key holding lastPushTime of the last pass that finished its writes; the next pass
   * reads it to tell whether the day has changed.
   */
  private static String lastUpdateTimeKey = "network_stats_traffic_update_time";
  /**
   * Records created during a pass that are queued here and inserted together at the end of update,
   * then cleared; createFirstRecord and createMonthRecord insert directly instead.
   */
  private List<TrafficRecord> newRecords = new ArrayList<TrafficRecord>();
  /**
   * Set when the previous pass happened on an earlier day. It selects createMonthRecord for
   * missing records, stops minute dots from shifting and moves hourly increments to the previous
   * hour. It is reset only on passes with updateRecords true.
   */
  private boolean dayChanged = false;
  /**
   * Whole days between the morning of the previous pass and this morning; updateRecordsFromTraffic
   * shifts the aggregate day window by this many slots.
   */
  private int dayDiff = 0;

  /**
   * Package changes are ignored here; a new package's records are created on the next update that
   * writes records.
   */
  @Override
  public void onPackageAdd(DaoSession2 session, String packageName) {}

  @Override
  public void onPackageRemoved(DaoSession2 session, String packageName) {}

  @Override
  public void onCreate(DaoSession2 session) {
    // The first pass always writes records.
    update(session, true);
  }

  @Override
  public void update(DaoSession2 session, boolean updateRecords) {
    // The lock on the class keeps concurrent callers from interleaving on newRecords, dayChanged
    // and dayDiff.
    synchronized (TrafficRecordUpdater.class) {
      if (wifiService == null || !NetworkUtils.isSimNormal(wifiService))
        return;

      // get all installed packages's ApplicationInfo
      List<ApplicationInfo> packages = null;
      // If the package manager throws, packages stays null and the whole pass is skipped.
      try {
        packages = packageManager.getInstalledApplications(0);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (packages == null) {
        return;
      }
      // Timestamp of this pass. It becomes the preTime of every touched record and is persisted at
      // the end.
      lastPushTime = System.currentTimeMillis();
      NewTrafficInfoDao newTrafficInfoDao = session.getNewTrafficInfoDao();

      // load db records
      List<TrafficRecord> records = newTrafficInfoDao.loadAll();
      Map<String, TrafficRecord> map = TrafficRecord.listAsMap(records);
      NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
      // Defaults to now when the key is absent, so existing records with no stored time are
      // treated as updated today.
      long lastUpdateTime = prefs.getLong(lastUpdateTimeKey, System.currentTimeMillis());
      boolean isFirstInstall = false;
      int diffDays = 0, flag = 0;

      // A non-empty table means an earlier pass ran; an empty one takes the first-install path,
      // which backfills history.
      if (records.size() > 0) {// is updated before
        // the last update happened on an earlier day
        if (!DateUtils.isSameToady(lastUpdateTime)) {
          // Example: a previous pass yesterday at 22:00 becomes yesterday's morning, so history is
          // queried from then up to this morning and dayDiff is 1.
          lastUpdateTime = DateUtils.getTimesMorning(lastUpdateTime);
          networkUsageManager.queryHistory(lastUpdateTime, DateUtils.getCurrentTimesMorning());
          dayDiff = DateUtils.diffDays(lastUpdateTime, DateUtils.getCurrentTimesMorning());
          dayChanged = true;
        }
        networkUsageManager.queryToday(0);
        flag = 1;
      } else {// the first install
        flag = 0;
        // The history window starts at DateUtils.getTimesMonthFirstDay(installTime) and ends this
        // morning; diffDays counts the days in between, and no history is queried when it is zero.
        long twoDaysAgo = DateUtils.getTimesMonthFirstDay(installTime);
        long byteRange = DateUtils.getCurrentTimesMorning();
        diffDays = DateUtils.diffDays(twoDaysAgo, byteRange);
        if (diffDays > 0)
          networkUsageManager.queryHistory(twoDaysAgo, byteRange);
        networkUsageManager.resetToadyData();
        isFirstInstall = true;
      }
      // appInfoToTotal collects running apps whose last-hour total reached 5 MB; appInfoToUse
      // collects apps whose last-hour mobile traffic did.
      HashMap<String, AppTrafficAlert> appInfoToTotal = new HashMap<String, AppTrafficAlert>();
      // AtomicLong serves as a mutable accumulator that addRecentTraffic adds into.
      AtomicLong todayTotalByte = new AtomicLong();
      AtomicLong todayTotalMobileByte = new AtomicLong();

      HashMap<String, AppTrafficAlert> appInfoToUse = new HashMap<String, AppTrafficAlert>();
      Set<String> runningApps = getRunningApps();
      for (int i = 0; i < packages.size(); i++) {
        ApplicationInfo app = packages.get(i);
        // get today's traffic of the app
        NetworkUsageManager.TrafficInfo2 today = networkUsageManager.getTodayGroupedTrafficInfo(app.uid);
        // update db.
        if (updateRecords) {
          // An exception for one app is printed and the remaining apps still update.
          try {
            // Each strategy yields a key for the package, a traffic type that the helpers treat as
            // 1 for mobile and 0 for total, and its value taken from today's grouped info.
            for (TrafficStrategy trafficStrategy : STRATEGIES) {
              updateAppRecord(newTrafficInfoDao, map, trafficStrategy.getKey(app.packageName),
                      app.uid, trafficStrategy.getUpdateType(), trafficStrategy.getValue(today), isFirstInstall, diffDays, lastUpdateTime);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Whitelisted packages still get their records updated above, but they are left out of
        // alerts and the mobile sum.
        if (!BoostWhiteList.packages.contains(app.packageName)) {
          TrafficRecord record = map.get(TOTAL_TRAFFIC.getKey(app.packageName));
          if (record != null && runningApps.contains(app.packageName)) {
            // The snapshot lets the difference isolate this app's share, so todayTotalByte ends up
            // as the last-hour sum across running apps.
            long totalTemp = todayTotalByte.get();
            // traffic of the last hour
            addRecentTraffic(record, todayTotalByte, 3600000L, 0);
            // 5 MB
            if (todayTotalByte.get() - totalTemp >= 5242880L) {
              AppTrafficAlert appTrafficAlert = new AppTrafficAlert();
              // The alert carries TrafficRecord.getValueOfDay(record, 1), not the last-hour sum
              // used for the threshold.
              appTrafficAlert.traffic = TrafficRecord.getValueOfDay(record, 1);
              appInfoToTotal.put(app.packageName, appTrafficAlert);
            }
          }

          TrafficRecord record_use = map.get(MOBILE_TRAFFIC.getKey(app.packageName));
          if (record_use != null) {
            AtomicLong atomicLong = new AtomicLong();
            addRecentTraffic(record_use, atomicLong, 3600000L, 0);
            if (atomicLong.get() >= 5242880L) {
              AppTrafficAlert appTrafficAlert = new AppTrafficAlert();
              appTrafficAlert.traffic = TrafficRecord.getValueOfDay(record_use, 1);
              appInfoToUse.put(app.packageName, appTrafficAlert);
            }
          }

          // Sums the same 60 minute dots of the mobile record; this is skipped on the
          // first-install pass.
          if (!isFirstInstall && record_use != null) {
            List<Long> list = TrafficInfo.dataAsList(record_use.getDots(), 60);
            for (Long l : list) {
              if (l != null)
                todayTotalMobileByte.addAndGet(l);
            }
          }
        }
      }
      // Events are posted only when a network is available. The total check wins: 60 MB total with
      // 40 MB mobile posts only type 2.
      if (NetworkUtils.isNetworkAvailable(wifiService)) {
        // 50 MB in total, otherwise 30 MB of mobile traffic
        if (todayTotalByte.get() > 52428800L)
          EventBus.getDefault().post(new AppInfoEvent().setType(2).setAppInfo(appInfoToTotal));
        else if (todayTotalMobileByte.get() > 31457280L)
          EventBus.getDefault().post(new AppInfoEvent().setType(1).setAppInfo(appInfoToUse));
        // Carries the inherited todayBytes value.
        StickyEvent.postRemoteAndLoal(new EventOneHourMobileTrafficUpdate(todayBytes), true);
        // Reports how many apps crossed 5 MB in the last hour, together with their summed
        // last-hour bytes.
        StickyEvent.postRemoteAndLoal(new EventSpeedStateUpdate(appInfoToTotal.size(), todayTotalByte.get()), true);
      }
      if (isFirstInstall) {
        // Backfills the ALL_TRAFFIC aggregate records only on the first-install pass.
        refreshAllHistory(map, diffDays, lastPushTime);
      }
      // Must run before dayChanged is cleared below, because it reads that flag.
      updateRecordsFromTraffic(map, isFirstInstall, diffDays, dayDiff, lastPushTime);
      try {
        if (updateRecords) {
          // These are cleared only when records are written; on a pass with updateRecords false
          // they carry over to the next call.
          dayChanged = false;
          dayDiff = 0;
          // Writes the loaded records back in one transaction after the in-place changes made
          // through the map.
          newTrafficInfoDao.updateInTx(records);
          // flag is 1 only on the non-first-install path; the finish marker is set once and the
          // event is posted only that time.
          if (flag != 0 && !WifiRemoteService.getInstance().isUpdateTrafficDataNetworkStatsFinish()) {
            WifiRemoteService.getInstance().setUpdateTrafficDataNetworkStatsFinish(true);
            StickyEvent.postRemoteAndLoal(new EventUpdateTrafficDataModel(true), false);
          }
        }
        // Inserts records queued by createHistoryRecord, refreshAllHistory and
        // updateRecordsFromTraffic.
        if (!newRecords.isEmpty()) {
          newTrafficInfoDao.insertOrReplaceInTx(newRecords);
          newRecords.clear();
        }
        // Saved even when updateRecords is false; if an earlier write throws, the timestamp is not
        // saved and the next pass compares against the older time.
        prefs.edit().putLong(lastUpdateTimeKey, lastPushTime).apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * update an app record.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void updateAppRecord(NewTrafficInfoDao newTrafficInfoDao, Map<String, TrafficRecord> map,
                               String key, int uid, int trafficType, long value, boolean firstInstall, int days, long lastUpdate) {
    // When the key is missing, the record is built one of three ways: with history on first
    // install, with this month's days after a day change, or with just the current hour otherwise.
    // An existing record has its windows changed only when uidUseTimes(0, ...) accepts the uid.
    TrafficRecord record = map.get(key);
    NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
    // Negative readings are clamped to 0 so they never reach the windows or preValue.
    if (value < 0)
      value = 0;
    if (record == null) {
      if (firstInstall) {
        createHistoryRecord(key, uid, trafficType, days, value);
      } else if (dayChanged) {
        createMonthRecord(newTrafficInfoDao, key, uid, trafficType, value, lastPushTime);
      } else {
        createFirstRecord(newTrafficInfoDao, key, value, lastPushTime);
      }
    } else {// record already exist.
      Calendar currentCalendar = new GregorianCalendar();
      currentCalendar.setTime(new Date());
      if (networkUsageManager.uidUseTimes(0, uid, STRATEGIES.length)) {
        // The roll path is taken only when the record's preTime is earlier than lastUpdate;
        // otherwise the increment since preValue is added to the hour and minute windows.
        if (lastUpdate > record.getPreTime()) { // new day
          rollDayRecord(record, uid, trafficType, currentCalendar, networkUsageManager);
        } else {
          updateHourlyTraffic(record, uid, trafficType, value, currentCalendar, networkUsageManager);
        }
      }
      // The counters update even when uidUseTimes rejects the uid, so the next increment is
      // measured from this value.
      record.setDotNum(record.getDotNum() + 1);
      record.setPreTime(lastPushTime);
      record.setPreValue(value);
    }
  }

  private void createFirstRecord(NewTrafficInfoDao newTrafficInfoDao, String key, long value, long currentTime) {
    // insert a new record
    try {
      // Arguments are key, preTime, preValue and dotNum 0, then starting minute, hour and day
      // lists built from an empty string with lengths 60, 24 and 31.
      TrafficRecord newRecord = new TrafficRecord(key, currentTime, value, 0,
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 24)),
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31)));
      Calendar calendar = new GregorianCalendar();
      calendar.setTimeInMillis(currentTime);
      List<Long> hourList = TrafficRecord.dataAsList(newRecord.getHours(), 24);
      // The whole value goes into the current hour; at 14:20 that is index 14.
      hourList.set(calendar.get(Calendar.HOUR_OF_DAY), value);
      newRecord.setHours(TrafficRecord.listAsData(hourList));
      newTrafficInfoDao.insertOrReplace(newRecord);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void createHistoryRecord(String key, int uid, int trafficType, int lastDay, long byteRange) {
    try {
      NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
      // preTime is this morning and preValue is today's value; the record is queued in newRecords
      // rather than inserted here.
      TrafficRecord newRecord = new TrafficRecord(key, DateUtils.getCurrentTimesMorning(), byteRange, 0,
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 24)),
              TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31)));
      List<Long> dayList = TrafficRecord.dataAsList(newRecord.getDays(), 31);
      long activatedTime = 0;
      // Walks from the oldest day to yesterday. Each accepted day shifts the 31-slot window left
      // and appends that day's bytes, so yesterday ends up last. Days rejected by the check add a
      // zero slot.
      for (int i = lastDay; i > 0; i--) {
        if (!networkUsageManager.uidUseTimes(i, uid, STRATEGIES.length)) {
          dayList.remove(0);
          dayList.add(0L);
          continue;
        }
        NetworkUsageManager.TrafficInfo2 history = networkUsageManager.getHistoryGroupedTrafficInfo(uid, i);
        // Type 1 takes mobile bytes only, and type 0 adds Wi-Fi and mobile bytes.
        if (trafficType == 1)
          activatedTime = history.getTotalMobile();
        else if (trafficType == 0)
          activatedTime = (history.getTotalWifi() + history.getTotalMobile());
        dayList.remove(0);
        dayList.add(activatedTime);
      }
      newRecord.setDays(TrafficRecord.listAsData(dayList));
      newRecords.add(newRecord);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void createMonthRecord(NewTrafficInfoDao newTrafficInfoDao, String key, int uid, int trafficType, long value, long lastPushTime) {
    NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
    // Same starting layout as createFirstRecord, but preTime is this morning.
    TrafficRecord newRecord = new TrafficRecord(key, DateUtils.getCurrentTimesMorning(), value, 0,
            TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
            TrafficRecord.listAsData(TrafficRecord.dataAsList("", 24)),
            TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31)));
    Pair<Integer, SparseArray<Long>> history = null;
    // The pair holds a day count and bytes keyed by day offset; no query is made for types other
    // than 1 and 0, so nothing is inserted for them.
    if (trafficType == 1) {
      history = networkUsageManager.queryMobileHistoryForUid(uid,
              DateUtils.getTimesMonthFirstDay(installTime), DateUtils.getCurrentTimesMorning());
    } else if (trafficType == 0) {
      history = networkUsageManager.queryMobileAndWifiHistoryForUid(uid,
              DateUtils.getTimesMonthFirstDay(installTime), DateUtils.getCurrentTimesMorning());
    }
    if (history != null) {
      Integer countDay = history.first;
      SparseArray<Long> dailyBytes = history.second;
      List<Long> dayList = TrafficRecord.dataAsList(newRecord.getDays(), 31);
      // Offsets run from countDay down to 1, so the oldest day is appended first and a missing day
      // adds 0. With countDay 3 the appended order is [3], [2], [1].
      for (int i = countDay; i > 0; i--) {
        dayList.remove(0);
        Long long_state = dailyBytes.get(i);
        if (long_state == null)
          long_state = 0L;
        dayList.add(long_state);
      }
      newRecord.setDays(TrafficRecord.listAsData(dayList));
      Calendar calendar = new GregorianCalendar();
      calendar.setTimeInMillis(lastPushTime);
      List<Long> hourList = TrafficRecord.dataAsList(newRecord.getHours(), 24);
      int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
      // The value goes into the previous hour, so 09:xx writes index 8 and midnight writes index
      // 0.
      if (hourOfDay > 0)
        hourOfDay -= 1;
      hourList.set(hourOfDay, value);
      newRecord.setHours(TrafficRecord.listAsData(hourList));
      newTrafficInfoDao.insertOrReplace(newRecord);
    }
  }

  private boolean addRecentTraffic(TrafficRecord record, AtomicLong todayByte, long time, long maxBytes) {
    boolean morethanMaxSingle = false;
    // Window length in minutes plus one; for 3600000 ms count is 61, so the loop reads all 60 dots
    // from newest to oldest.
    int count = (int) (time / 60000L) + 1;
    if (record != null) {
      List<Long> list = TrafficRecord.dataAsList(record.getDots(), 60);

      long totalUsed = 0;
      for (int i = 1; i < count; i++) {
        Long dot = list.get(list.size() - i);
        totalUsed += dot;
      }
      // A null accumulator is allowed, for callers that only want the threshold result.
      if (todayByte != null)
        todayByte.addAndGet(totalUsed);

      morethanMaxSingle = totalUsed > maxBytes;
    }
    return morethanMaxSingle;
  }

  private void rollDayRecord(TrafficRecord record, int uid, int trafficType, Calendar currentCalendar, NetworkUsageManager networkUsageManager) {
    // Today's full grouped value, not an increment since preValue.
    NetworkUsageManager.TrafficInfo2 info = networkUsageManager.getTodayGroupedTrafficInfo(uid);
    long todayValue = 0;
    if (trafficType == 1) {
      todayValue = info.getTotalMobile();
    } else if (trafficType == 0) {
      todayValue = (info.getTotalWifi() + info.getTotalMobile());
    }

    // Days between the morning of preTime and this morning; a preTime two days ago gives 2.
    int diffDays = DateUtils.diffDays(DateUtils.getTimesMorning(record.getPreTime()), DateUtils.getCurrentTimesMorning());
    List<Long> hourList = TrafficRecord.dataAsList(record.getHours(), 24);
    long selectedSum = 0;

    // Starts one hour back, floored at 0, and steps back once more when a day has passed: 10:xx
    // gives 9, then 8.
    int hourOfDay = Math.max(currentCalendar.get(Calendar.HOUR_OF_DAY) - 1, 0);
    if (diffDays > 0) {
      if (hourOfDay > 0) {
        hourOfDay -= 1;
      }

      // The old hours sum to the total of the record's last day before the hour window is cleared.
      for (Long l : hourList) {
        selectedSum += l;
      }

      hourList.clear();
      for (int i = 0; i < 24; i++) {
        hourList.add(0L);
      }
    }
    hourList.set(hourOfDay, todayValue + hourList.get(hourOfDay));
    record.setHours(TrafficRecord.listAsData(hourList));

    List<Long> dayList = TrafficRecord.dataAsList(record.getDays(), 31);
    // With diffDays 2, a window ending [.., a] becomes [.., a, selectedSum, 0]: the old day's
    // total first, then a zero for the day in between.
    for (int i = diffDays; i > 0; i--) {
      dayList.remove(0);
      if (i == diffDays)
        dayList.add(selectedSum);
      else
        dayList.add(0L);
    }
    record.setDays(TrafficRecord.listAsData(dayList));
  }

  private void updateHourlyTraffic(TrafficRecord record, int uid, int trafficType, long value, Calendar currentCalendar, NetworkUsageManager networkUsageManager) {
    Calendar todayCalendar = new GregorianCalendar();
    todayCalendar.setTimeInMillis(record.getPreTime());
    // Compares only day-of-year, so the same date in different years also counts as the same day.
    boolean isSameDay = currentCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR);
    // On the same day the stored cumulative preValue is subtracted to get the increment; on
    // another day the whole value counts.
    long todayValue = value - (isSameDay ? record.getPreValue() : 0);
    if (todayValue < 0)
      todayValue = 0;

    // Minute dots are left untouched on a pass that crosses a day.
    if (!dayChanged) {
      List<Long> dotList = TrafficInfo.dataAsList(record.getDots(), 60);
      // minutes since the previous update, rounded
      int diffMinutes = (int) ((currentCalendar.getTimeInMillis() - record.getPreTime() + 30 * 1000) / 60000L);
      if (diffMinutes > 60)
        diffMinutes = 60;
      for (int i = 0; i < diffMinutes; i++) {
        dotList.remove(0);
        // Skipped minutes get 0 and only the newest slot gets the increment; diffMinutes 3 appends
        // 0, 0 and the increment.
        dotList.add(i == diffMinutes - 1 ? todayValue : 0);
      }
      record.setDots(TrafficInfo.listAsData(dotList));
    }

    List<Long> hourList = TrafficInfo.dataAsList(record.getHours(), 24);
    if (!isSameDay) { // new day
      hourList.clear();
      for (int j = 0; j < 24; j++) {
        hourList.add(0L);
      }

      List<Long> daysList = TrafficRecord.dataAsList(record.getDays(), 31);
      // Day offsets are fetched from diffDays down to 1, so the oldest day is appended first.
      int diffDays = DateUtils.diffDays(todayCalendar.getTimeInMillis(), currentCalendar.getTimeInMillis());
      while (diffDays > 0) {
        long value_temp = 0;
        NetworkUsageManager.TrafficInfo2 history = networkUsageManager.getHistoryGroupedTrafficInfo(uid, diffDays);
        if (trafficType == 1) {
          value_temp = history.getTotalMobile();
        } else if (trafficType == 0) {
          value_temp = (history.getTotalWifi() + history.getTotalMobile());
        }
        daysList.remove(0);
        daysList.add(value_temp);
        diffDays--;
      }
      record.setDays(TrafficRecord.listAsData(daysList));
    }
    // After a day change the increment goes to the previous hour, with hour 0 staying at 0;
    // otherwise it goes to the current hour. At 08:xx that is 7 versus 8.
    int updateHour = dayChanged ? currentCalendar.get(Calendar.HOUR_OF_DAY) > 0 ? currentCalendar.get(Calendar.HOUR_OF_DAY) - 1 : currentCalendar.get(Calendar.HOUR_OF_DAY) : currentCalendar
            .get(Calendar.HOUR_OF_DAY);

    hourList.set(updateHour, todayValue + hourList.get(updateHour));
    record.setHours(TrafficRecord.listAsData(hourList));
  }

  private void refreshAllHistory(Map<String, TrafficRecord> map, int diffDays, long currentTime) {
    try {
      NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
      // Per-day totals keyed by day offset, for the uid value -4, with mobile-only and
      // mobile-plus-Wi-Fi kept apart.
      SparseArray<Long> keyToStates_use = new SparseArray<>();
      SparseArray<Long> keyToStates_total = new SparseArray<>();
      for (int i = 1; i <= diffDays; i++) {
        NetworkUsageManager.TrafficInfo2 history_all = networkUsageManager.getHistoryGroupedTrafficInfo(-4, i);
        keyToStates_use.put(i, history_all.getTotalMobile());
        keyToStates_total.put(i, history_all.getTotalMobile() + history_all.getTotalWifi());
      }
      // update today.
      networkUsageManager.queryToday(0);
      NetworkUsageManager.TrafficInfo2 todayGroupedTrafficInfo = networkUsageManager.getTodayGroupedTrafficInfo(-4);
      keyToStates_use.put(0, todayGroupedTrafficInfo.getTotalMobile());
      keyToStates_total.put(0, todayGroupedTrafficInfo.getTotalMobile() + todayGroupedTrafficInfo.getTotalWifi());

      for (TrafficStrategy trafficStrategy : STRATEGIES) {
        String key = trafficStrategy.getKey(TrafficConstants.ALL_TRAFFIC);
        TrafficRecord record_temp = map.get(key);
        // A missing aggregate record is created and queued in newRecords; its windows are filled
        // in below.
        if (record_temp == null) {
          record_temp = new TrafficRecord(key, currentTime, 0L, 0,
                  TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
                  TrafficRecord.listAsData(TrafficRecord.dataAsList("", 24)),
                  TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31)));
          newRecords.add(record_temp);
        }
        List<Long> keyState_List = TrafficRecord.dataAsList(record_temp.getDays(), 31);
        // Offsets diffDays down to 1 append days oldest first, and offset 0 writes today's total
        // into one hour slot.
        for (int i = diffDays; i >= 0; i--) {
          if (i > 0) {
            keyState_List.remove(0);
            if (trafficStrategy.getUpdateType() == 1)
              keyState_List.add(keyToStates_use.get(i));
            else if (trafficStrategy.getUpdateType() == 0)
              keyState_List.add(keyToStates_total.get(i));
          } else if (i == 0) {
            List<Long> hourList = TrafficRecord.dataAsList(record_temp.getHours(), 24);
            Calendar calendar = Calendar.getInstance();
            // Hour index is the current hour minus 1, floored at 0, minus 1 again if still
            // positive: 10:xx gives 8 and 01:xx gives 0. The slot is overwritten, not added to.
            int hourOfDay = Math.max(calendar.get(Calendar.HOUR_OF_DAY) - 1, 0);
            if (hourOfDay > 0)
              hourOfDay -= 1;
            if (trafficStrategy.getUpdateType() == 1)
              hourList.set(hourOfDay, keyToStates_use.get(0));
            else if (trafficStrategy.getUpdateType() == 0)
              hourList.set(hourOfDay, keyToStates_total.get(0));
            record_temp.setHours(TrafficRecord.listAsData(hourList));
          }
        }
        record_temp.setDays(TrafficRecord.listAsData(keyState_List));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateRecordsFromTraffic(Map<String, TrafficRecord> map, boolean firstInstall, int days, int dayDiff, long currentTime) {
    try {
      NetworkUsageManager networkUsageManager = NetworkUsageManager.getInstance();
      for (TrafficStrategy trafficStrategy : STRATEGIES) {
        // Both types write the mobile totals of the uid value -5 into their own aggregate record.
        if (trafficStrategy.getUpdateType() == 1 || trafficStrategy.getUpdateType() == 0) {
          String key_all = trafficStrategy.getKey(TrafficConstants.MOBILE_TRAFFIC_ALL);
          TrafficRecord record_temp = map.get(key_all);
          if (record_temp == null) {
            record_temp = new TrafficRecord(key_all, currentTime, 0L, 0,
                    TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
                    TrafficRecord.listAsData(TrafficRecord.dataAsList("", 24)),
                    TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31)));
            newRecords.add(record_temp);
          }
          // The first-install pass only backfills days, oldest first; hours and preValue are left
          // as created.
          if (firstInstall) {
            List<Long> keyState_List = TrafficRecord.dataAsList(record_temp.getDays(), 31);
            for (int i = days; i > 0; i--) {
              NetworkUsageManager.TrafficInfo2 history = networkUsageManager.getHistoryGroupedTrafficInfo(-5, i);
              keyState_List.remove(0);
              keyState_List.add(history.getTotalMobile());
            }
            record_temp.setDays(TrafficRecord.listAsData(keyState_List));
          } else {
            List<Long> hourList = TrafficRecord.dataAsList(record_temp.getHours(), 24);
            // After a day change the hours reset and dayDiff days of history are appended, oldest
            // first.
            if (dayChanged) {
              hourList.clear();
              for (int j = 0; j < 24; j++) {
                hourList.add(0L);
              }
              List<Long> daysList = TrafficRecord.dataAsList(record_temp.getDays(), 31);
              for (int d = dayDiff; d > 0; d--) {
                NetworkUsageManager.TrafficInfo2 history = networkUsageManager.getHistoryGroupedTrafficInfo(-5, d);
                daysList.remove(0);
                daysList.add(history.getTotalMobile());
              }
              record_temp.setDays(TrafficRecord.listAsData(daysList));
            }
            NetworkUsageManager.TrafficInfo2 todayInfo = networkUsageManager.getTodayGroupedTrafficInfo(-5);
            // After a day change all of today's mobile bytes count; otherwise only the rise since
            // preValue does. With preValue 10 MB and 12 MB now, 2 MB is added to the hour.
            long preValue = dayChanged ? 0 : record_temp.getPreValue();
            long todayValue = todayInfo.getTotalMobile() - preValue;
            if (todayValue < 0)
              todayValue = 0;
            Calendar todayCalendar = Calendar.getInstance();
            int updateHour = dayChanged ? todayCalendar.get(Calendar.HOUR_OF_DAY) > 0 ? todayCalendar.get(Calendar.HOUR_OF_DAY) - 1 : todayCalendar.get(Calendar.HOUR_OF_DAY) : todayCalendar.get(Calendar.HOUR_OF_DAY);
            hourList.set(updateHour, todayValue + hourList.get(updateHour));
            record_temp.setHours(TrafficRecord.listAsData(hourList));
            record_temp.setPreTime(currentTime);
            record_temp.setDotNum(record_temp.getDotNum() + 1);
            // Stores the cumulative mobile total so the next pass can compute its increment.
            record_temp.setPreValue(todayInfo.getTotalMobile());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
