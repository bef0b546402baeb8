/*
 * Shows each day's mobile data use per app as rows, turns runs of days that begin on a day
 * DateUtils.isSaturday accepts into week summaries, and lets the user load older days from a More
 * footer. onCreate reads SIM, VPN, saved-total and install-date state, builds the adapter, then
 * picks the first day indexes to fetch. getReportList fetches the history on a worker thread, and
 * handleReportData turns each day's package-to-bytes map into a DayReport. uiHandler then appends
 * those rows to reportList on the main thread. Clicking More fills pendingDays with further
 * indexes and runs the same path, and results for request codes 0 and 1 update the block list and
 * the saved total in place.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;
import com.fentedex.netmaster.view.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.DataFlowUpdateEvent;
import unnamed.DateUtils;
import unnamed.DayReport;
import unnamed.VpnManager;
import unnamed.ForegroundChecker;
import unnamed.FamilyNavigator;
import unnamed.LayoutUtils;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import unnamed.RefreshTimeUtil;
import unnamed.SettingsManager;
import unnamed.StatusBarUtil;
import unnamed.StickyEvent;
import unnamed.TrafficDataManager;
import unnamed.TrafficReportAdapter;
import unnamed.VipUtils;
import de.greenrobot.event.EventBus;

public class DataUsageReportActivity extends BaseActivity implements View.OnClickListener {

    private ListView reportListView;

    /**
     * Footer holding the More button; it is removed once more days are appended, or at start when
     * installDays is 0, so More is no longer offered.
     */
    public View footerView;

    private TrafficReportAdapter reportAdapter;

    private RelativeLayout noSimLayout;

    private SharedPreferences prefs;

    private ActionBar actionBar;

    private View loadingLayout;

    /**
     * Running byte total of the day being built in handleReportData; reset for each day, then
     * stored in the week list and the row's total.
     */
    private long dailyTotal = 0;

    private List<String> blockedPkgs;

    /**
     * Install time in millis, moved by DateUtils.getTimesMonthFirstDay when network stats are
     * used; handleReportData compares each day against it to close a week.
     */
    private long installTime;
    /**
     * Distance from installTime as computed by DateUtils; no day index above it is ever requested.
     */
    private int installDays = 0;

    private View animView;
    private View moreButton;

    private boolean simNormal;
    private boolean enableNMVPN;
    private boolean supportNMVPN;
    /**
     * The saved total_data_flow value, or -1 when it is unset or settings is null; passed to the
     * adapter.
     */
    private long totalDataFlow = 0;

    /**
     * Day indexes for the next fetch; handleReportData labels index n with
     * DateUtils.getCalculateTime(n, ...).
     */
    private List<Integer> pendingDays = new ArrayList<Integer>();

    /**
     * Rows behind the adapter; only uiHandler appends to it, and its size is the index
     * handleReportData gives the next fetched day.
     */
    private List<DayReport> reportList = new ArrayList<DayReport>();
    /**
     * Scratch list rebuilt by each handleReportData call and handed to uiHandler as msg.obj; it is
     * cleared at the start of the next call.
     */
    List<DayReport> newReports = new ArrayList<>();
    private SettingsManager settings;
    /**
     * True until the first fetch returns; it picks the first-load branch in getReportList and the
     * is_first flag sent to uiHandler.
     */
    private boolean firstLoad = true;

    private LayoutUtils localeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_report);
        StatusBarUtil.translucentStatusBar(this);
        prefs = getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
        settings = SettingsManager.getSettingInstance(this);

        // The order of the calls below matters. findViews finds the views, including the
        // footer's More button. loadReportSettings needs reportListView to attach the adapter.
        // initListeners needs moreButton.
        RefreshTimeUtil.initRefreshTime(prefs);
        findViews();
        loadReportSettings();
        initListeners();

        // simNormal is only set inside loadReportSettings, so this check must come after it.
        if (simNormal) {
            // Ads are set up and the first fetch starts only when the SIM reads as normal.
            reportAdapter.initAd();
            reportAdapter.setAdStatus(VipUtils.getIsVip(this),false,ForegroundChecker.isForeground(this));
            prepareInitialDays();
            getReportList(pendingDays);
        } else {
            loadingLayout.setVisibility(View.GONE);
            noSimLayout.setVisibility(View.VISIBLE);
        }

        FamilyNavigator.showSplash(getIntent(),this);
    }


    /**
     * find the views and attach the list footer
     */
    private void findViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        loadingLayout = (View) findViewById(R.id.loading_layout);
        reportListView = (ListView) findViewById(R.id.listview_report);
        noSimLayout = (RelativeLayout) findViewById(R.id.tl_no_sim);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.item_data_usage_report_footer, null);
        // The footer is added here, before loadReportSettings sets the adapter, since older
        // ListView versions need addFooterView before setAdapter.
        reportListView.addFooterView(footerView);
        moreButton = footerView.findViewById(R.id.btn_report_more);
        animView = findViewById(R.id.view_anim);

    }

    /**
     * load state and settings, then set up the adapter
     */
    private void loadReportSettings() {
        simNormal = NetworkUtils.isSimNormal(this);
        enableNMVPN = VpnManager.getInstance(this).isEnableNMVPN();
        supportNMVPN = VpnManager.getInstance(this).isSupportNMVPN();


        totalDataFlow = -1;
        if (settings != null) {
            totalDataFlow = settings.getLong("total_data_flow", -1);
        }

        installTime = DateUtils.getInStallTime();
        // With network stats in use, the install time passed on is the result of
        // getTimesMonthFirstDay, so installDays is measured from that.
        if(AppUtils.isUseNetworkStats()){
            installTime = DateUtils.getTimesMonthFirstDay(installTime);
        }
        installDays = DateUtils.getDistanceInstallTime(installTime);

        LayoutUtils.init(this);
        localeManager = LayoutUtils.get();
        blockedPkgs = VpnManager.getInstance(this).getBlockedPkgList();
        // reportList and blockedPkgs are later changed in place, and each change is followed by
        // notifyDataSetChanged.
        reportAdapter = new TrafficReportAdapter(this, reportList, blockedPkgs, totalDataFlow);
        reportListView.setAdapter(reportAdapter);

    }

    /**
     * register events and click listeners
     */
    private void initListeners() {
        registerEvent(false);

        moreButton.setOnClickListener(this);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public boolean isSimNormal() {
        return simNormal;
    }

    public boolean isEnableNMVPN() {
        return enableNMVPN;
    }

    public boolean isSupportNMVPN() {
        return supportNMVPN;
    }

    /**
     * Created during construction on the main thread, so messages from the worker thread are
     * handled there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<DayReport> temp = ((List<DayReport>) msg.obj);
                    if (temp != null && temp.size() > 0) {
                        // On the first load only the first built row is added and the footer
                        // stays; on later loads the footer is removed and every row is appended.
                        if (!msg.getData().getBoolean("is_first")) {
                            if (reportListView.getFooterViewsCount() > 0 && footerView != null) {
                                reportListView.removeFooterView(footerView);
                            }
                            reportList.addAll(temp);
                        } else {
                            reportList.add(temp.get(0));
                        }
                    }
                    // Runs even for a null or empty result, so the loading view is hidden in every
                    // case.
                    reportAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);

                    break;
            }
            // The refresh time is reset after every message, whatever its what code.
            RefreshTimeUtil.initRefreshTime(prefs);
        };
    };

    @Override
    protected void onResume() {
        super.onResume();

        NewUserRecorder.pendAction(app, 26);

        // Only the flag is refreshed here; the list is not reloaded and the no-SIM layout is not
        // shown.
        simNormal = NetworkUtils.isSimNormal(this);

        reportAdapter.refreshAD();

    }

    @Override
    public void onBackPressed() {
        if (isEnterToolsbar()) {
            FamilyNavigator.toMain(this,0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(reportAdapter!=null) {
            reportAdapter.onDestory();
        }
        // Uses the VPN state read in onCreate; the firewall event is posted only if it was enabled
        // then.
        if (isEnableNMVPN()) {
            StickyEvent.postRemote(new EventFirewallUpdataData(2, null, -1, true), false);
        }
        unregisterEvent();
    }

    /**
     * button click event
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_more:
                showLoadingAnim();
                // A fetch starts only when prepareMoreDays found day indexes; see there for the
                // cap.
                prepareMoreDays();
                if(pendingDays.size()>0){
                    getReportList(pendingDays);
                    FlurryAgent.logEvent("流量报表-点击More");
                }
                break;
            default:
                break;
        }
    }

    private void showLoadingAnim() {
        animView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_refresh);
        animView.startAnimation(operatingAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Re-reads the saved total; a value other than -1 is also broadcast as a
            // DataFlowUpdateEvent, and the adapter gets the new value either way.
            totalDataFlow = -1;
            if (settings != null) {
                totalDataFlow = settings.getLong("total_data_flow", -1);
                if (totalDataFlow != -1) {
                    EventBus.getDefault().post(new DataFlowUpdateEvent());
                }
            }
            reportAdapter.setToatalDataFlow(totalDataFlow);
            reportAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {
            // A null result intent or missing extras lands in the catch. A returned copy replaces
            // blockedPkgs; the list itself, when passed back unparcelled, is already up to date.
            try {
                Bundle bundle = data.getExtras();
                List<String> returnedBlockList = (List<String>) bundle.getSerializable("blockList");
                if (returnedBlockList != null && returnedBlockList != blockedPkgs) {
                    blockedPkgs.clear();
                    blockedPkgs.addAll(returnedBlockList);
                    reportAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one package-to-bytes map per day index off the main thread; handleReportData turns
     * them into rows and posts them through uiHandler. A null result posts no message.
     */
    public void getReportList(final List<Integer> days) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Long>> nlist = TrafficDataManager.getInstance(DataUsageReportActivity.this).getReportHis(days);
                if (nlist != null) {
                    // firstLoad is read and cleared on the worker thread.
                    if (firstLoad) {
                        firstLoad = false;
                        handleReportData(nlist, true);
                        if (reportList.size() > 1) {
                            if(!reportList.get(1).isWeekdata()){
                                // Today's day of year is compared with the stored
                                // push_todayusage_day so the log runs at most once a day; e.g. day
                                // 45 against a stored 44 logs and stores 45, and a second visit on
                                // day 45 skips it.
                                int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                int lastPushDay = prefs.getInt("push_todayusage_day", 1);
                                if (today != lastPushDay) {
                                    // log today's mobile usage once per day
                                    logTodayFlow(reportList.get(1).getTotalMoblie());
                                    prefs.edit().putInt("push_todayusage_day", today).commit();
                                }
                            }
                        }

                    } else {
                        handleReportData(nlist,false);
                    }
                }
            }
        }).start();
    }

    /**
     * With installDays above 0, a day DateUtils.isSaturday accepts requests indexes 0 to 6 capped
     * at installDays (installDays 3 gives 0, 1, 2, 3); other days request only 0. With installDays
     * 0 only index 0 is requested and the footer is removed.
     */
    private void prepareInitialDays() {
        if (installDays > 0) {
            if(DateUtils.isSaturday()){
                for(int i=0;i<7;i++){
                    if(i<=installDays)
                    pendingDays.add(i);
                }
            }else{
                pendingDays.add(0);
            }
        } else {
            pendingDays.add(0);
            reportListView.removeFooterView(footerView);
        }
    }

    /**
     * Requests indexes from reportList.size() up to 31 minus that size, capped at installDays.
     * E.g. one row with installDays 10 gives 1 to 10, and with installDays 40 gives 1 to 30. With
     * 16 or more rows the range is empty, and an empty reportList leaves pendingDays unchanged.
     */
    private void prepareMoreDays() {
        int end = 32 - reportList.size();
        if (reportList.size() > 0) {
            pendingDays.clear();
            for (int i = reportList.size(); i < end; i++) {
                if(i<=installDays)
                pendingDays.add(i);
            }
        }
    }

    /**
     * Builds one DayReport from a week's summed per-package bytes. Its total is the sum of all
     * package values, its rows are sorted like a day's rows, and it pairs each day total with its
     * index. The label spans the first and last index; e.g. weekStart 2 with 7 day totals runs
     * from 2 to 8.
     */
    private DayReport buildWeekReport(Map<String,Long> listApps,List<Long> listDays,int weekStart){
        DayReport weekReport = new DayReport();
        List<TrafficRankInfo> info = new ArrayList<>();
        List<Long> weekDays = new ArrayList<>();
        List<Integer> weekIds = new ArrayList<>();
        long totalTraffic = 0;
        for (Map.Entry<String, Long> s : listApps.entrySet()) {
            TrafficRankInfo trafficRankInfo = new TrafficRankInfo(s.getKey());
            totalTraffic+=s.getValue();
            trafficRankInfo.flowTraffic = s.getValue();
            info.add(trafficRankInfo);
        }

        for (int j=0;j<listDays.size();j++){
            weekDays.add(listDays.get(j));
            weekIds.add(weekStart+j);
        }
        int weekDay = weekStart+listDays.size()-1;
        weekReport.setDate(DateUtils.getTimeBucket(DateUtils.getCalculateTimeInMillis(weekDay),DateUtils.getCalculateTimeInMillis(weekStart),localeManager.getCurrentLocale()));
        weekReport.setTotalMoblie(totalTraffic);
        TrafficRankInfo.fillAppInfo2(info, TrafficRankInfo.createOsAAndRemoveList(this), DataUsageReportActivity.this);
        Collections.sort(info, TrafficRankInfo.flowTrafficComparator);
        weekReport.setList(info);
        weekReport.setWeekdata(true);
        weekReport.setWeekDataList(weekDays);
        weekReport.setWeekDate(weekIds);
        return weekReport;
    }

    /**
     * Builds one DayReport per map in nlist, numbering days on from reportList.size(), and swaps a
     * finished week's first day for a week summary.
     */
    private void handleReportData(List<Map<String, Long>> nlist,boolean isFirst) {
        boolean week = false;
        Map<String,Long> listWeekApps = new HashMap<>();
        List<Long> listWeekDays = new ArrayList<>();
        int weekStart = 0;
        int counter = reportList.size();

        newReports.clear();
        for(Map<String,Long> ln:nlist){
            //Week Report
            if (!week && DateUtils.isSaturday(DateUtils.getCalculateTimeInMillis(counter))) {
                // A week opens on a day DateUtils.isSaturday accepts; clearing here means only
                // that day and later ones are summed.
                listWeekApps.clear();
                listWeekDays.clear();
                week = true;
                weekStart = counter;
            }

            dailyTotal = 0;

            DayReport dailyReport = new DayReport();
            List<TrafficRankInfo> info = new ArrayList<>();
            for (Map.Entry<String, Long> s : ln.entrySet()) {
                // Zero and negative byte counts are left out of both the day's rows and the week
                // sums.
                if (s.getValue() > 0) {
                    // Package sums are kept for every day, inside a week or not; only the clearing
                    // at a week's start limits them.
                    if (listWeekApps != null) {
                        if (listWeekApps.containsKey(s.getKey())) {
                            listWeekApps.put(s.getKey(), listWeekApps.get(s.getKey()) + s.getValue());
                        } else {
                            listWeekApps.put(s.getKey(), s.getValue());
                        }
                    }

                    TrafficRankInfo trafficRankInfo = new TrafficRankInfo(s.getKey());
                    trafficRankInfo.flowTraffic = s.getValue();
                    dailyTotal += s.getValue();
                    info.add(trafficRankInfo);
                }
            }

            listWeekDays.add(dailyTotal);
            TrafficRankInfo.fillAppInfo2(info, TrafficRankInfo.createOsAAndRemoveList(this), DataUsageReportActivity.this);
            Collections.sort(info, TrafficRankInfo.flowTrafficComparator);
            // counter is raised before labelling, so counter-1 is this row's index.
            counter += 1;
            dailyReport.setDate(DateUtils.getCalculateTime(counter-1, "yyyy/MM/dd E", localeManager.getCurrentLocale()));
            dailyReport.setTotalMoblie(dailyTotal);
            dailyReport.setList(info);
            newReports.add(dailyReport);

            // A diffDays of 0 means this day falls on installTime's day, which also closes an open
            // week.
            int diffDays = DateUtils.diffDays(DateUtils.getCalculateTimeInMillis(counter-1), installTime);

            // A week closes on the install day or on a day DateUtils.isSunday accepts, once it
            // holds at least two days. The summary replaces the week's first row at
            // newReports.size() - listWeekDays.size(): a week opened at index 0 and closed on the
            // fourth row gives 4 - 4 = 0. The other rows of that week stay.
            if (week && (diffDays == 0 || DateUtils.isSunday(DateUtils.getCalculateTimeInMillis(counter-1)))
                    && listWeekDays.size() > 1) {
                week = false;
                DayReport weekReport = buildWeekReport(listWeekApps,listWeekDays,weekStart);
                int weekReportPosition = newReports.size()-listWeekDays.size();
                newReports.remove(weekReportPosition);
                newReports.add(weekReportPosition, weekReport);
            }
        }
        // Rows reach the main thread only through uiHandler; is_first tells it how to append them.
        android.os.Message msg = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first",isFirst);
        msg.setData(bundle);
        msg.obj = newReports;
        msg.what = 0;
        uiHandler.sendMessage(msg);
    }

    /**
     * Sorts a byte count into a bucket label for an analytics event. Each threshold is an
     * exclusive upper bound; e.g. 30000000 bytes is at least 20971520 but below 52428800, so it is
     * logged as 20M-50M.
     */
    private void logTodayFlow(long flow) {
        Map<String, String> logEventMap = new HashMap<>();
        String description = "";
        if (flow < 5242880L) {
            description = "<5M";
        } else if (flow < 20971520L) {
            description = "5M-20M";
        } else if (flow < 52428800L) {
            description = "20M-50M";
        } else if (flow < 104857600L) {
            description = "50M-100M";
        } else if (flow < 314572800L) {
            description = "100-300M";
        } else if (flow < 629145600L) {
            description = "300-600M";
        } else if (flow < 1048576000L) {
            description = "600M-1G";
        } else if (flow < 2097152000L) {
            description = "1G-2G";
        } else {
            description = ">2G";
        }
        logEventMap.put("today flow value", description);
        FlurryAgent.logEvent("今日流量", logEventMap);
    }

    /**
     * EventBus calls this on the main thread by its onEventMainThread naming rule, so the
     * adapter's ad state changes there.
     */
    public void onEventMainThread(EventNoAd event) {
        reportAdapter.setAdStatus(event.noAd,true,ForegroundChecker.isForeground(this));
    }
}
