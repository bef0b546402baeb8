/*
 * Shows CPU and memory load on two animated ring gauges above a list of apps, in one of two modes
 * chosen in onCreate. In live mode, a background thread started from onResume polls
 * SystemStatsMonitor about every five seconds, animates the gauges, rebuilds the AppProcessGroup
 * rows off the UI thread and posts them to the list, while a native ad sits in the header. In
 * notification mode, initBatterySaverView builds AppProcessInfo rows once, from the intent's
 * per-pid CPU map, the ActivityManager process and service lists and the installed non-system
 * packages. The user can then end the checked apps through normalOptimize or strongOptimize. Both
 * gauge animations start from displayedCpuPercent and displayedMemPercent, and the isRefreshing
 * flag, set in onResume and cleared in onPause, keeps the polling loop alive.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.ColorChangeTextView;
import com.fentedex.netmaster.view.ProcessInfoCircleProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import unnamed.StatusBarUtil;
import unnamed.FileUtils;
import unnamed.AppIconLoader;
import unnamed.BoostWhiteList;
import unnamed.NewUserRecorder;
import unnamed.SystemStatsMonitor;
import unnamed.NotificationStatistics;
import unnamed.FamilyNavigator;
import unnamed.ProcessInfoAdapter;
import unnamed.ProcessInfoAdapter2;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.ResultInterstitialAdManager;
import unnamed.ResultCachedAdManager;
import unnamed.VipUtils;
import unnamed.RunningAppInfo;
import unnamed.AppTrafficRecord;
import unnamed.AppProcessGroup;
import unnamed.AppProcessInfo;
import unnamed.ProcessInfoDialog;
import unnamed.ToastEvent;
import unnamed.AuthorToastWindow;
import unnamed.PowerBoostWindow;
import unnamed.AdKeyInfo;
import unnamed.RunningAppsFinder;
import unnamed.AppUtils;

/**
 * Owns both screen modes; the notification mode rows live in processItems and the live mode rows
 * in runningProcesses, and only one of the two is filled for a given launch.
 */
public class ProcessInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created only by initAds in live mode, so it stays null in notification mode; onResume,
     * onDestroy and updateVipState each check for null before use.
     */
    NativeAdManager adManager;
    private View headerView;
    private ProcessInfoCircleProgressBar cpuProgressBar;
    private ProcessInfoCircleProgressBar memProgressBar;
    private ColorChangeTextView cpuText;
    private ColorChangeTextView memText;
    private ListView listView;
    private SystemStatsMonitor processManager;
    /**
     * Backing list of the live adapter. It is replaced in full on the UI thread by each refresh
     * pass and read by the item click handler.
     */
    private List<AppProcessGroup> runningProcesses;
    private ProcessInfoAdapter adapter;
    /**
     * Loop condition of the refresh thread: onResume sets it and onPause clears it, so the thread
     * exits at the end of its current pass.
     */
    private boolean isRefreshing = false;
    private Thread refreshThread;
    private TextView gettingProcessText;
    private AuthorToastWindow loadingDialog;
    private CheckBox smartLockCheckBox;
    private View nativeAdContainer;
    /**
     * Value each gauge last finished animating to; the next animation starts here. Both fields are
     * written only when an animation ends.
     */
    private int displayedCpuPercent = 0;
    private int displayedMemPercent = 0;

    /**
     * Cycles through 1, 2, 3, 4, 0, so every fifth refresh pass hands true to
     * processManager.setMem.
     */
    private int refreshCount = 0;
    /**
     * Rows of the notification mode; it stays null in live mode, and the optimize buttons that
     * read it exist only in notification mode.
     */
    private List<AppProcessInfo> processItems;
    private boolean isFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_info);
        StatusBarUtil.translucentStatusBar(this);
        findViews();
        initProcessList();
        // The mode also depends on this list: with no running apps the screen falls back to live
        // mode even when launched from a notification.
        List<RunningAppInfo> list = RunningAppsFinder.getRunningAppList(ProcessInfoActivity.this);
        if(isFromNotification&&list.size()>0){
            initBatterySaverView();
            // The smart lock switch is shown and bound only while smart lock is off; otherwise
            // smartLockCheckBox stays null and updateSmartLock does nothing.
            if(!AppUtils.isSmartlockOpen(ProcessInfoActivity.this)){
                findViewById(R.id.fast_charge_layout).setVisibility(View.VISIBLE);
                smartLockCheckBox = (CheckBox) headerView.findViewById(R.id.fast_charge_box);
                FlurryAgent.logEvent("CPU优化-展示SmartLock开关");
            }
        }else {
            // Live mode wires item clicks and ads here, while its polling thread starts later in
            // onResume.
            initListeners();
            initAds();
        }
        FamilyNavigator.showSplash(getIntent(), ProcessInfoActivity.this);
        registerEvent(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvent();
        // Ad resources are released only in live mode, the only mode that creates the manager.
        if(adManager!=null) adManager.finitAd();
    }


    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 41);
        // Only the live layout calls initAds, so adManager is null in the notification layout. It
        // must only be touched on this branch.
        if (adManager != null) {
            isRefreshing = true;
            // A new thread is started only when none is alive. After a quick pause and resume,
            // setting isRefreshing back to true lets a still-running thread keep looping instead
            // of spawning a second one.
            if (refreshThread == null || !refreshThread.isAlive()) {
                startRefreshThread();
            }
            adManager.refreshAd();
        }

        // Hides the loading window that a type 2 ToastEvent may have shown before the user left
        // the screen.
        if(loadingDialog!=null) loadingDialog.dismiss();
    }



    @Override
    protected void onPause() {
        super.onPause();
        NotificationStatistics.statisticsStayTime("ProcessInfoActivity", lastResumeTime);
        // The loop checks this flag only between passes, so polling may go on for up to about five
        // seconds after the pause.
        isRefreshing = false;
    }

    @Override
    public void onBackPressed() {
        // When the screen was entered from the toolbar or the smart lock entry, the main screen is
        // opened before this one finishes.
        if(isEnterToolsbar()||isEnterSmartLock()){
            FamilyNavigator.toMain(this,0);
        }
        finish();
        super.onBackPressed();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.list_view);
        // The header is inflated without a parent and later added to the list, so the gauges,
        // texts and ad container inside it must be looked up through headerView and not the
        // activity.
        headerView = LayoutInflater.from(ProcessInfoActivity.this).inflate(R.layout.header_process_info2, null);
        cpuText = (ColorChangeTextView) headerView.findViewById(R.id.cpu_text);
        memText = (ColorChangeTextView) headerView.findViewById(R.id.mem_text);
        cpuProgressBar = (ProcessInfoCircleProgressBar) headerView.findViewById(R.id.cpu_progress_bar);
        memProgressBar = (ProcessInfoCircleProgressBar) headerView.findViewById(R.id.mem_progress_bar);
        nativeAdContainer = headerView.findViewById(R.id.nativeAdContainer);
        // Placeholder text that is hidden once the first rows are in place, in either mode.
        gettingProcessText = (TextView) findViewById(R.id.getting_process);
        ((ActionBar)findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initProcessList() {
        // Notification mode needs one of the two flag values and a non-null cpu_map_flag extra.
        // For example, flag "click_toolbar_cpu" with no map gives false and therefore live mode.
        // onCreate reads the result right after this call.
        isFromNotification = ("click_toolbar_cpu".equals(getIntent().getStringExtra("NOTIFICATION_FLAG"))
                || "click_notification_cpu".equals(getIntent().getStringExtra("NOTIFICATION_FLAG"))) && getIntent().getSerializableExtra("cpu_map_flag") != null;
        // The header is added before setAdapter and marked not selectable, so it never acts as a
        // clickable row. It stays in place when notification mode later swaps in
        // ProcessInfoAdapter2.
        listView.addHeaderView(headerView, null, false);
        processManager = SystemStatsMonitor.getInstance();
        runningProcesses = new ArrayList<>();
        adapter = new ProcessInfoAdapter(runningProcesses, ProcessInfoActivity.this);
        listView.setAdapter(adapter);
        // Only the memory gauge and text get the green type color; the CPU pair keeps its default.
        memProgressBar.setTypeColor(getResources().getColor(R.color.process_info_mem_green));
        memText.setTypeColor(getResources().getColor(R.color.process_info_mem_green));
    }

    private void initListeners() {
        registerEvent(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions count the header rows. With one header, position 1 maps to
                // runningProcesses index 0, and positions outside the list are ignored.
                if (position >= listView.getHeaderViewsCount()
                        && position < runningProcesses.size()
                        + listView.getHeaderViewsCount()) {
                    AppProcessGroup appItem = runningProcesses
                            .get(position - listView.getHeaderViewsCount());
                    // Only rows of type 0 open the detail dialog; the type 3 rows built from
                    // leftover CPU entries, and any other types, do nothing on click.
                    if (appItem.getType() == 0) {
                        new ProcessInfoDialog(ProcessInfoActivity.this,
                                processManager, appItem).show();
                    }
                }

            }
        });
    }

    private void startRefreshThread() {
        // With no rows loaded yet, the texts and rings are reset to 0 before the first animation.
        if (runningProcesses.size() == 0) {
            cpuText.setNumberText(0);
            memText.setNumberText(0);
            cpuProgressBar.setProgess(0);
            memProgressBar.setProgess(0);
        }
        refreshThread = new Thread() {
            public void run() {
                // Each pass measures CPU and memory, animates the gauges, rebuilds the list and
                // then waits so that a pass lasts at least five seconds.
                while (ProcessInfoActivity.this != null && !ProcessInfoActivity.this.isFinishing() && isRefreshing) {
                    try {

                        long time = System.currentTimeMillis();
                        int cpuPercent = processManager.getCpuInfo(false)
                                .getTotalCpuPercent();

                        // Once rows exist, a zero CPU reading is retried up to 20 times, 50 ms
                        // apart (about one second). If it is still zero, the pass is skipped with
                        // no wait, so polling restarts at once.
                        if (runningProcesses.size() != 0) {
                            for (int i = 0; i < 20; i++) {
                                Thread.sleep(50);
                                cpuPercent = processManager.getCpuInfo(false)
                                        .getTotalCpuPercent();
                                if (cpuPercent != 0) {
                                    break;
                                }
                            }
                            if (cpuPercent == 0) {
                                continue;
                            }
                        }else {
                            // On the first pass, with no rows yet, a zero reading falls back to
                            // readCpuAverageRatio(true) instead of retrying.
                            if(cpuPercent==0){
                                cpuPercent = SystemStatsMonitor.readCpuAverageRatio(true);
                            }
                        }

                        int memPercent = processManager.readTotalMemInfo(ProcessInfoActivity.this);
                        final int finalCpuPercent = cpuPercent;
                        final int finalMemPercent = memPercent;
                        // The animation must run on the UI thread, so it is posted through the
                        // list view; it moves both gauges from their last shown values to the new
                        // ones over three seconds.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                ValueAnimator valueAnimator = new ValueAnimator();
                                valueAnimator.setDuration(3000);
                                // The dummy object value only gives the animator something to
                                // evaluate; the evaluator works from the fraction alone and draws
                                // as a side effect. For example, displayed 20 and new 50 at
                                // fraction 0.5 shows 35.
                                valueAnimator.setObjectValues("");
                                valueAnimator.setEvaluator(new TypeEvaluator() {
                                    @Override
                                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                                        float tempCpuPercent = displayedCpuPercent + (finalCpuPercent - displayedCpuPercent) * fraction;
                                        float tempMemPercent = displayedMemPercent + (finalMemPercent - displayedMemPercent) * fraction;
                                        cpuText.setNumberText((int) tempCpuPercent);
                                        memText.setNumberText((int) tempMemPercent);
                                        cpuProgressBar.setProgess(tempCpuPercent);
                                        memProgressBar.setProgess(tempMemPercent);
                                        return null;
                                    }
                                });
                                valueAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Storing the end values here makes them the start of the
                                        // next animation; a pass lasts at least five seconds, so
                                        // the three-second animation has normally ended by then.
                                        displayedCpuPercent = finalCpuPercent;
                                        displayedMemPercent = finalMemPercent;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });

                                valueAnimator.start();
                            }
                        });

                        // The list is built on this background thread and copied into
                        // runningProcesses only on the UI thread, so the adapter never sees a
                        // half-built list.
                        final List<AppProcessGroup> list = loadRunningProcessList();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                runningProcesses.clear();
                                runningProcesses.addAll(list);
                                // Order comes from AppProcessGroup's natural ordering.
                                Collections.sort(runningProcesses);

                                adapter.notifyDataSetChanged();
                                gettingProcessText.setVisibility(View.GONE);
                            }
                        });
                        // Pads the pass to five seconds from its start. For example, a pass that
                        // took 1.2 s sleeps 3.8 s.
                        if ((System.currentTimeMillis() - time) < 5000) {
                            Thread.sleep(Math.max(0, 5000 - (System.currentTimeMillis() - time)));
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop then checks its conditions again.
                        e.printStackTrace();
                    }
                }

            }
        };
        refreshThread.start();

    }

    private void initBatterySaverView(){
        // Requests interstitial ads under the "CpuBoost" tag early; startBoost later loads ads
        // under the same tag.
        ResultInterstitialAdManager.getInstance(this).requestInterstitialAds(false, "CpuBoost");
        View footer = LayoutInflater.from(ProcessInfoActivity.this).inflate(R.layout.battery_saver_footer,
                null);
        footer.setBackgroundColor(Color.WHITE);
        // The footer is added after the header row, below the app rows.
        listView.addFooterView(footer);

        // Reveals the layout holding the two optimize buttons, whose clicks reach onClick.
        findViewById(R.id.LinearLayout_battery).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_Normal).setOnClickListener(this);
        findViewById(R.id.bt_Strong).setOnClickListener(this);

        long usedMem = 0;
        int memPercent = 0;
        try {
            // MemTotal is read from /proc/meminfo. The split with limit 3 turns "MemTotal:
            // 4000000 kB" into "MemTotal:", "4000000" and "kB", so index 1 is the number.
            byte[] buffer = FileUtils.readFile("/proc/meminfo");

            Scanner scanner = new Scanner(new String(buffer));
            long total = 0;
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (total == 0 && line.startsWith("MemTotal:")) {
                    String[] arraryOfString = line.split("[ ]+", 3);
                    total = Long.parseLong(arraryOfString[1]);
                    break;
                }
            }
            // The available memory from processManager is divided by 1024 before it is taken from
            // MemTotal. For example, total 4000000 and available 2048000000 give 2000000 used and
            // 50 percent. Any exception leaves both values at 0.
            usedMem = (total - processManager.getAvailMemory(ProcessInfoActivity.this) / 1024);
            memPercent = (int) ((total - processManager.getAvailMemory(ProcessInfoActivity.this) / 1024f) * 100 / total);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The CPU target is not measured here; it comes from the launching intent and is 0 when
        // the extra is absent.
        final int targetCpu =  getIntent().getIntExtra("cpu_TOTAL_PERCENT", 0);
        final int targetMem = memPercent;

        // Same gauge animation as in live mode but over one second, run once since notification
        // mode has no polling thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setDuration(1000);
                valueAnimator.setObjectValues("");
                valueAnimator.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        float tempCpuPercent = displayedCpuPercent+(targetCpu-displayedCpuPercent)*fraction;
                        float tempMemPercent = displayedMemPercent+(targetMem-displayedMemPercent)*fraction;
                        cpuText.setNumberText((int)tempCpuPercent);
                        memText.setNumberText((int)tempMemPercent);
                        cpuProgressBar.setProgess(tempCpuPercent);
                        memProgressBar.setProgess(tempMemPercent);
                       return null;
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        displayedCpuPercent = targetCpu;
                        displayedMemPercent = targetMem;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.start();
            }
        });
        // Map keyed by pid. Entries are removed below once credited to a package, so the map is
        // consumed as rows are built.
        Map<Integer, AppTrafficRecord> map = (Map<Integer, AppTrafficRecord>) getIntent().getSerializableExtra("cpu_map_flag");
        processItems = new ArrayList<AppProcessInfo>();
        Map<String,AppProcessInfo> governItems = new HashMap<String, AppProcessInfo>();
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Pids are grouped by package: the first name in pkgList, cut at the first ':', with
        // packages in BoostWhiteList skipped.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();

        // Services, up to 500, add their pids to the same per-package entries as the processes.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(500);

        for (int i = 0; i < runningAppProcessList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcessList.get(i);
            if(runningAppProcessInfo.pkgList.length>0) {
                String packageName = runningAppProcessInfo.pkgList[0];
                if(packageName.contains(":"))
                    packageName = packageName.split("\\:")[0];
                if(!BoostWhiteList.whiteList.contains(packageName)){
                    AppProcessInfo governItem = null;
                    if(governItems.containsKey(packageName)){
                        governItem = governItems.get(packageName);
                    }else{
                        governItem = new AppProcessInfo();
                        governItem.setpName(packageName);
                        governItems.put(packageName,governItem);
                    }
                    governItem.getPid().add(runningAppProcessInfo.pid);
                }
            }
        }
        for(int i=0;i<runningServiceInfos.size();i++){
            ActivityManager.RunningServiceInfo runningServiceInfo = runningServiceInfos.get(i);
            String packageName = runningServiceInfo.service.getPackageName();
            if(packageName.contains(":"))
                packageName = packageName.split(":")[0];
            if(!BoostWhiteList.whiteList.contains(packageName)){
                AppProcessInfo governItem = null;
                if(governItems.containsKey(packageName)){
                    governItem = governItems.get(packageName);
                }else{
                    governItem = new AppProcessInfo();
                    governItem.setpName(packageName);
                    governItems.put(packageName,governItem);
                }
                governItem.getPid().add(runningServiceInfo.pid);
            }
        }
        // 获得安装在手机上的所有包的信息
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        int appCpu = 0;
        HashMap<String,String> ignorLists = AppUtils.getWhiteListAppIgnorePg();
        // Only non-system packages become rows; CPU not credited to them ends up in the system row
        // through the difference computed below.
        for (PackageInfo info : packages) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ) {
                AppProcessInfo appCpuInfo = null;
                if(governItems.containsKey(info.packageName)){
                    appCpuInfo = governItems.get(info.packageName);
                    appCpuInfo.setAppName(info.applicationInfo.loadLabel(getPackageManager()).toString());
                    // Rows start checked unless the package is in the ignore list from
                    // AppUtils.getWhiteListAppIgnorePg.
                    appCpuInfo.setCheck(!ignorLists.containsKey(appCpuInfo.getpName()));
                    Iterator it = appCpuInfo.getPid().iterator();
                    while(it.hasNext()){
                        int apppid = (Integer)it.next();
                        // Each live pid found in the map adds its CPU and memory to the row and to
                        // the app total, then is removed so the describe-based pass below cannot
                        // count it again.
                        if(map.containsKey(apppid)){
                            appCpuInfo.setPercentCPU(appCpuInfo.getPercentCPU()+map.get(apppid).getCpuPercent());
                            appCpuInfo.setMemorySize(appCpuInfo.getMemorySize()+map.get(apppid).getMemSize());
                            appCpu+=map.get(apppid).getCpuPercent();
                            map.remove(apppid);
                        }
                    }
                }
                // Leftover map entries with CPU above 0 are credited to this package if the package
                // part of their describe text equals its name. These entries are not removed from
                // the map.
                Iterator<Integer> it = map.keySet().iterator();
                while (it.hasNext()) {
                    int pid = it.next();
                    AppTrafficRecord item = map.get(pid);
                    if (item.getCpuPercent() > 0) {
                        String pack = item.getDescribe().contains(":")?item.getDescribe().split(":")[0]:item.getDescribe();
                        if(!BoostWhiteList.whiteList.contains(pack)) {
                            if (pack.equals(info.packageName)) {
                                // A package with no live pids still gets a row when a leftover
                                // entry names it.
                                if (appCpuInfo == null) {
                                    appCpuInfo = new AppProcessInfo();
                                    appCpuInfo.setpName(info.packageName);
                                    appCpuInfo.setAppName(info.applicationInfo.loadLabel(getPackageManager()).toString());
                                    appCpuInfo.setCheck(!ignorLists.containsKey(appCpuInfo.getpName()));
                                    appCpuInfo.setPercentCPU(item.getCpuPercent());
                                    appCpuInfo.setMemorySize(item.getMemSize());
                                    appCpu += item.getCpuPercent();
                                } else {
                                    appCpuInfo.setPercentCPU(appCpuInfo.getPercentCPU() + item.getCpuPercent());
                                    appCpuInfo.setMemorySize(appCpuInfo.getMemorySize() + item.getMemSize());
                                    appCpu += item.getCpuPercent();

                                }
                                appCpuInfo.getPid().add(pid);
                            }
                        }
                    }
                }

                // Only packages with live pids or a matching CPU entry become rows.
                if(appCpuInfo!=null) {
                    processItems.add(appCpuInfo);
                }
            }
        }

        // The system row gets the intent's total CPU minus what was credited to apps. For example,
        // 60 total and 45 for apps gives 15. It has no pids, is type 1 and is never checked, so
        // neither optimize path ends it.
        final AppProcessInfo systemItem = new AppProcessInfo();
        systemItem.setPercentCPU(targetCpu - appCpu);
        systemItem.setType(1);
        systemItem.setAppName(getResources().getString(R.string.system));
        systemItem.setCheck(false);
        processItems.add(systemItem);

        // This local adapter shadows the live mode field and replaces the list's adapter for
        // notification mode.
        final ProcessInfoAdapter2 adapter = new ProcessInfoAdapter2(ProcessInfoActivity.this,processItems);

        final long finalUsedMem = usedMem;
        Thread getMemThread = new Thread(){
            @Override
            public void run() {
                // The pid array is sized from at least the process count plus the service count. Memory is
                // read on a separate thread, and the system row gets usedMem minus the summed app
                // PSS.
                long memory = setMem(activityManager,runningAppProcessList.size()+runningServiceInfos.size(),processItems,adapter);
                systemItem.setMemorySize(finalUsedMem - memory);
            }
        };
        // Rows are sorted before the memory thread starts; setMem sorts them again on the UI
        // thread once sizes are known.
        Collections.sort(processItems);
        getMemThread.start();
        listView.setAdapter(adapter);
        gettingProcessText.setVisibility(View.GONE);
    }

    /**
     * Builds one pid array in row order, makes a single getProcessMemoryInfo call and walks the
     * results in the same order, so the result index lines up with each row's pids. It returns the
     * summed PSS of all rows.
     */
    public long setMem(ActivityManager am,int processCount,List<AppProcessInfo> listItems,final ProcessInfoAdapter2 adapter) {
        long totalMem=0;
        int pidCount = 0;
        for(int i=0;i<listItems.size();i++){
            pidCount+=listItems.get(i).getPid().size();
        }
        // The array may be longer than the pids collected; the trailing slots stay 0 and their
        // results are never read, since the walk below stops after pidCount entries.
        int[] pids = new int[Math.max(processCount,pidCount)];
        int k=0;
        for(int i=0;i<listItems.size();i++){
            AppProcessInfo item = listItems.get(i);
            Iterator it1 = item.getPid().iterator();
            while(it1.hasNext()){
                pids[k++] = (Integer)it1.next();
            }
        }
        Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(pids);
        int index =0;
        // 采用循环获取内存大小
        for(int i=0;i<listItems.size();i++){
            long appMem=0;
            AppProcessInfo item = listItems.get(i);
            for(int j=0;j<item.getPid().size();j++){
                // getTotalPss is reported in kilobytes, and every pid adds to both the grand total
                // and its own row.
                totalMem+=mem[index].getTotalPss();
                appMem+=mem[index].getTotalPss();
                index++;
            }
            // Rows whose pids report no PSS keep the memory size already taken from the CPU map.
            if(appMem!=0 ){
                item.setMemorySize(appMem);
            }
        }
        // Sizes changed on this background thread, so sorting and the adapter refresh are posted
        // to the UI thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(processItems);
                adapter.notifyDataSetChanged();
            }
        });
        return totalMem;
    }

    /**
     * Runs on the refresh thread: it merges RunningAppsFinder's apps with SystemStatsMonitor's
     * per-pid CPU map, then turns the unmatched entries into rows of their own.
     */
    private List<AppProcessGroup> loadRunningProcessList() {
        List<AppProcessGroup> appProcessItems = new ArrayList<AppProcessGroup>();
        final ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppInfo> runningProcessesList = RunningAppsFinder.getRunningAppList(ProcessInfoActivity.this);
        for (RunningAppInfo appItem : runningProcessesList) {
            // Packages in BoostWhiteList never become rows.
            if (!BoostWhiteList.whiteList.contains(appItem.getPackageName())) {
                AppProcessGroup item = new AppProcessGroup();
                item.setpName(appItem.getPackageName());
                item.setAppName(appItem.getAppName());
                item.setVersion(appItem.getVersionName());
                item.setInstallTime(appItem.getFirstInstallTime());
                item.setType(appItem.getType());
                item.getPid().addAll(appItem.getPid());
                item.setPercentCPU(processManager.readCpu(item.getPid()));
                // The app's own pids are removed from the shared CPU map. Entries whose describe
                // names the package (before any ':') are then attached to this app and removed, so
                // that whatever is left becomes a standalone row below.
                processManager.removeCpuPercent(appItem.getPid());
                Map<Integer, AppTrafficRecord> cpuMap = processManager
                        .getCpuInfoMap();
                Iterator<Integer> it = cpuMap.keySet().iterator();
                while (it.hasNext()) {
                    AppTrafficRecord cpuItem = cpuMap.get(it.next());
                    String pack = cpuItem.getDescribe().contains(":") ? cpuItem.getDescribe().split(":")[0] : cpuItem.getDescribe();
                    if (pack.equals(item.getpName())) {
                        item.getPid().add(cpuItem.getPid());
                        item.setPercentCPU(item.getPercentCPU()
                                + cpuItem.getCpuPercent());
                        it.remove();
                    }
                }
                // System processes are listed only while they use CPU; all other apps are always
                // kept.
                if (!item.isSystemProcess()
                        || (item.isSystemProcess() && item.getPercentCPU() > 0)) {
                    appProcessItems.add(item);
                }
            }
        }
        // Every fifth call passes true to processManager.setMem, and the rest pass false.
        refreshCount = (++refreshCount) % 5;

        processManager.setMem(activityManager, appProcessItems,
                refreshCount == 0);
        Map<Integer, AppTrafficRecord> cpuMap = processManager
                .getCpuInfoMap();
        Iterator<Integer> it = cpuMap.keySet().iterator();
        while (it.hasNext()) {
            AppTrafficRecord cpuItem = cpuMap.get(it.next());
            boolean check = false;
            // Leftover entries are dropped when their describe text contains any whitelisted name,
            // a looser test than the exact package match used above.
            for(String pack:BoostWhiteList.whiteList){
                if(cpuItem.getDescribe().contains(pack)){
                    check = true;
                    break;
                }
            }
            if (!check) {
                AppProcessGroup item = new AppProcessGroup();
                item.setAppName(cpuItem.getDescribe());
                item.setMemorySize(cpuItem.getMemSize());
                item.setPercentCPU(cpuItem.getCpuPercent());

                // Type 3 marks a standalone entry with no package, which the click handler
                // ignores.
                item.setType(3);
                appProcessItems.add(item);
            }
        }

        return appProcessItems;
    }

    private void initAds() {

        // Every field is set before initAd; hostView is the ad root inside the list header.
        adManager = new NativeAdManager();
        adManager.context = this;
        adManager.videoEnabled = false;
        AdConfigurator.setAdId(adManager, "WIFI_CONNECT", this);
        adManager.facebookLayoutId = R.layout.facebook_listview_ad_margin_16dp;

        adManager.debugMode = true;
        adManager.admobNativeLayoutId = R.layout.admob_listview_ad_margin_16dp;
        adManager.mopubNativeLayoutId = R.layout.mopub_listview_ad_margin_16dp;

        adManager.hostView = headerView.findViewById(R.id.ll_ad_root);
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobOtherOpened(String tag) {
            }

            @Override
            public void onAdmobLoaded(AdKeyInfo firstAdPositionInfo, UnifiedNativeAd unifiedNativeAd) {
            }

            @Override
            public void onAdmobOtherLoaded(String tag, UnifiedNativeAd unifiedNativeAd) {
            }
        });
        adManager.initAd();
        // Applies the stored VIP state at once, which hides the ad host for VIP users.
        updateVipState(VipUtils.getIsVip(this),false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Normal:
                normalOptimize();
                break;
            case R.id.bt_Strong:
                strongOptimize();
                break;
            default:
                break;
        }
    }

    private void normalOptimize(){
        // Counts the checked rows; the system row is never checked, so it never counts.
        int count=0;
        for(int i=0;i<processItems.size();i++){
            AppProcessInfo item = processItems.get(i);
            if(item.isCheck()){
                count++;
            }
        }
        if(count==0){
            Toast.makeText(this,getString(R.string.activity_savebattery_no_item),Toast.LENGTH_LONG).show();
        }else {
            // The smart lock choice is saved before any app is ended.
            updateSmartLock();
            FlurryAgent.logEvent("CPU优化-普通优化");
            // Hides the list and buttons and shows the result view that the animation below plays
            // in.
            listView.setVisibility(View.GONE);
            findViewById(R.id.LinearLayout_battery).setVisibility(View.GONE);
            final View resultView = findViewById(R.id.rl_img_source);
            resultView.setVisibility(View.VISIBLE);
            final ImageView[] icons = new ImageView[]{
                    (ImageView) findViewById(R.id.iv_bit_one),
                    (ImageView) findViewById(R.id.iv_bit_two),
                    (ImageView) findViewById(R.id.iv_bit_three)
            };
            long tempMem = 0;
            int tempCpu = 0;
            int tempCount = 0;
            for(AppProcessInfo item:processItems){
                if(item.isCheck()){
                    // The first three checked apps fill the three icons; every checked app is
                    // ended and its memory and CPU are summed for the result screen.
                    if(tempCount<3)
                    AppIconLoader.setImage(item.getpName(),getPackageManager(),icons[tempCount]);
                    AppUtils.killApp(this,item.getpName());
                    tempMem+=item.getMemorySize();
                    tempCpu+=item.getPercentCPU();
                    tempCount++;
                }
            }
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setDuration(1000);
            valueAnimator.setObjectValues("");
            valueAnimator.setInterpolator(new LinearInterpolator());
            final int finalCount = tempCount;
            valueAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Phase one (fraction below 0.4): icons 0 and 1 move out from icon 2 and turn
                    // up to 48 degrees (120 times 0.4), a step skipped when only one app was
                    // ended.
                    if(fraction<0.4){
                        if(finalCount!=1) {
                            icons[0].setRotation(360 / 3 * fraction);
                            icons[1].setRotation(-360 / 3 * fraction);
                            icons[0].setX(icons[2].getX()+icons[2].getWidth()*fraction*2);
                            icons[1].setX(icons[2].getX()-icons[2].getWidth()*fraction*2);
                            icons[0].setY(icons[2].getY()+icons[2].getHeight()*fraction);
                            icons[1].setY(icons[2].getY()+icons[2].getHeight()*fraction);
                        }
                    }else if(fraction<0.6){
                        // Phase two (0.4 to 0.6): saturation falls from 1 to 0 (times 5) and scale
                        // from 1 to 0.4 (times 3); at 0.5 that is 0.5 and 0.7.
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(1-(fraction-0.4f)*5);
                        ColorMatrixColorFilter colorMatrixColorFilter= new ColorMatrixColorFilter(colorMatrix);
                        icons[0].setColorFilter(colorMatrixColorFilter);
                        icons[1].setColorFilter(colorMatrixColorFilter);
                        icons[2].setColorFilter(colorMatrixColorFilter);
                        float scale = 1-(fraction-0.4f)*3;
                        icons[0].setScaleX(scale);
                        icons[0].setScaleY(scale);
                        icons[1].setScaleX(scale);
                        icons[1].setScaleY(scale);
                        icons[2].setScaleX(scale);
                        icons[2].setScaleY(scale);
                    }else{
                        // Last phase: alpha falls from 1 to 0 by fraction 1 (times 2.5) while the
                        // view moves up 6 px on each frame.
                        resultView.setAlpha(1-(fraction-0.6f)*2.5f);
                        resultView.setY(resultView.getY()-6);
                    }
                    return null;
                }
            });
            final int finalCpu = tempCpu;
            final long finalMem = tempMem;
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Passes the count, CPU total and memory total to the result screen, then
                    // closes this one.
                    FamilyNavigator.toSaveResult(ProcessInfoActivity.this,10,finalCount,finalCpu, finalMem);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code that strongOptimize passes to getAuthority; the boost runs only if the
            // accessibility service is enabled on return.
            case 0x632:{
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                      startBoost();
                }
                break;
            }
        }
    }

    private void strongOptimize(){
        int count=0;
        for(int i=0;i<processItems.size();i++){
            AppProcessInfo item = processItems.get(i);
            if(item.isCheck()){
                count++;
            }
        }
        // Same check as normalOptimize; without the accessibility service the boost waits for
        // onActivityResult.
        if(count==0){
            Toast.makeText(this,getString(R.string.activity_savebattery_no_item),Toast.LENGTH_LONG).show();
        }else {
            if (!PowerAccessibilityService.isEnabled(this)) {
                getAuthority(this, 2, 0x632);
            } else {
                startBoost();
            }
        }
    }

    private void startBoost(){
        updateSmartLock();
        ResultInterstitialAdManager.getInstance(this).loadInterstitialAds("CpuBoost");
        ResultCachedAdManager.getInstance().tryLoad(this);

        FlurryAgent.logEvent("CPU优化-强力优化");
        // Each checked row becomes a bean carrying its package, memory size in traffic, name and
        // CPU percent.
        List<BatterySaverAppBean> list = new ArrayList<>();
        try{
            for(int i=0;i<processItems.size();i++){
                AppProcessInfo item = processItems.get(i);
                if(item.isCheck()){
                    BatterySaverAppBean bb=new BatterySaverAppBean();
                    bb.packageName=item.getpName();
                    bb.traffic=item.getMemorySize();
                    bb.name=item.getAppName();
                    bb.usagePercent=item.getPercentCPU();
                    list.add(bb);
                }
            }
            PowerBoostWindow boostWindow  = new PowerBoostWindow(this,list,0,0,0.0,true,0,null, false);
            boostWindow.setType(1);
            // init runs before doBoost, and the type is set before either.
            boostWindow.init();
            boostWindow.doBoost();
        }catch (SecurityException se){
            // A SecurityException falls back to the plain optimize path and logs the refusal; any
            // other exception is ignored.
            normalOptimize();
            FlurryAgent.logEvent("用户拒绝弹窗权限");
        }
        catch (Exception e){
        }
    }

    private void updateSmartLock(){
        // The box exists only in notification mode while smart lock was off. Checked turns smart
        // lock on, and unchecked only logs an analytics event.
        if(smartLockCheckBox!=null){
            if(smartLockCheckBox.isChecked()){
                AppUtils.setSmartlockOpen(this,true);
                FlurryAgent.logEvent("CPU优化-开启SmartLock成功");
            }else {
                FlurryAgent.logEvent("CPU优化-开启SmartLock失败-用户手动点击关闭");
            }
        }
    }

    public void onEventMainThread(ToastEvent event) {
        if(event.getToastType()== 2){
            // The loading window is created once and reused; onResume and a home click both
            // dismiss it.
            if(loadingDialog==null) loadingDialog = new AuthorToastWindow(this);
            loadingDialog.show();
        }
    }

    public void onEventMainThread(EventOnHomeClick event){
        if(loadingDialog!=null) loadingDialog.dismiss();
    }

    public void onEventMainThread(EventNoAd event) {
        // Ad visibility follows the no-ad state carried by the event.
        updateVipState(event.noAd, true);
    }
    private void updateVipState(boolean isVip, boolean isEvent){
        // Only live mode has an ad manager, so this does nothing in notification mode.
        if( adManager != null ) {
            adManager.setIsVip(isVip);
            if(isVip){
                adManager.hostView.setVisibility(View.GONE);
            }else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }

    }

}
