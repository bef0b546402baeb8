/*
 * Scans the running app processes and running services for non-system apps that used at least 5 MB
 * of network traffic, shows them in a selectable list and then stops the selected ones with a
 * short icon animation. onCreate wires up the views and calls startScan, which runs
 * findBoostableApps on a background thread, marks entries that already have a saved boost record
 * as unselected, and posts message 1 to messageHandler on the main thread. The handler either
 * shows the result or leaves through finishWithResult when nothing qualifies. A button press leads
 * to performClean, which records history and then either hands the work to BoostManager or walks
 * boostList with boostNextApp every 200 ms. Afterwards endAnimation or an error path ends in
 * finishWithResult, which opens SaveResultActivity. Dragging the list runs a pair of head scale
 * animations that share captured view positions and the headScaledUp and headRestored flags.
 */
package com.ralvitec.powerwifi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.ApplicationEx;
import com.ralvitec.powerwifi.adapter.CleanListAdapter;
import com.ralvitec.powerwifi.adapter.SectionListAdapter;
import com.ralvitec.powerwifi.model.AppEntry;
import com.ralvitec.powerwifi.history.BoostRecord;
import com.ralvitec.powerwifi.history.DaoFactory;
import com.ralvitec.powerwifi.history.HistoryItem;
import com.ralvitec.powerwifi.history.HistoryItemDao;
import com.ralvitec.powerwifi.history.HistoryPackageItem;
import com.ralvitec.powerwifi.history.ItemDao;
import com.ralvitec.powerwifi.dialog.AccessibilityCallback;
import com.ralvitec.powerwifi.dialog.AccessibilityGuideDialog;
import com.ralvitec.powerwifi.dialog.MiuiPopupDialog;
import com.ralvitec.powerwifi.dialog.PopupWindowCallback;
import com.ralvitec.powerwifi.dao.DaoMaster;
import com.ralvitec.powerwifi.dao.DatabaseHelper;
import com.ralvitec.powerwifi.domain.TrafficInfo;
import com.ralvitec.powerwifi.eventbus.message.EventBoostApps;
import com.ralvitec.powerwifi.eventbus.message.EventMessage;
import com.ralvitec.powerwifi.manager.BoostManager;
import com.ralvitec.powerwifi.manager.ScreenUtils;
import com.ralvitec.powerwifi.service.PowerAccessibilityService;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.AppUtils2;
import com.ralvitec.powerwifi.utils.IgnoreListUtils;
import com.ralvitec.powerwifi.utils.MiuiUtils;
import com.ralvitec.powerwifi.utils.NetworkInterfaceUtils;
import com.ralvitec.powerwifi.utils.SettingsUtil;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.utils.UrlConfig;
import com.ralvitec.powerwifi.view.BatteryProgressBar;
import com.ralvitec.powerwifi.view.DragListener;
import com.ralvitec.powerwifi.view.PullToScaleLayout;
import com.ralvitec.powerwifi.view.SpeedBoostCleanRote;
import com.ralvitec.powerwifi.view.SpeedBoostView;
import com.ralvitec.powerwifi.view.SubViewClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements PopupWindowCallback so that the MIUI popup permission dialog shown from performClean
 * can call back into openPopupWindow.
 */
public class SpeedBoostActivity extends BaseActivity implements PopupWindowCallback{
    private RelativeLayout headerLayout;

    private LinearLayout batteryLayout;
    Button saverButton;
    private Button normalButton;
    private Button strongButton;

    private View footerView;
    ListView powerList;

    TextView infoText;
    SpeedBoostView boostView;
    private View emptyView;

    /**
     * Read from the "PushToolsBar_type" extra and -1 when the extra is absent; any other value
     * overrides the section header text, with 5 choosing the half-hour wording.
     */
    int pushBarType;

    /**
     * The selected subset of boostList built by performClean; the delayed runnable and
     * BoostManager read it after performClean returns.
     */
    List appList;

    /**
     * These six fields are captured at the start of listHeadScaleAnimation and serve as the
     * targets that listHeadScaleAnimationR animates back to, so a reverse run needs an earlier
     * forward run.
     */
    int speedViewX;
    int speedViewY;
    int infoX;
    int infoY;
    int promoX;
    int promoY;
    /**
     * The list container's height before the scale-up grows it; listHeadScaleAnimationR restores
     * it when it ends.
     */
    int listHeight;
    /**
     * Captured only on the first scale-up, when it is still 0, so later runs start the list from
     * the same original Y.
     */
    float listStartY;
    private CleanListAdapter cleanAdapter;
    private ListView cleanList;

    ApplicationEx app;

    private DatabaseHelper dbHelper;

    private Signature systemSignature;

    LinearLayout listLayout;
    ViewGroup.LayoutParams listLayoutParams;
    TextView promoText;

    ImageView bitOne;
    ImageView bitTwo;
    ImageView bitThree;
    /**
     * Not changed anywhere in this class; it is only passed through to BoostManager.
     */
    private int sortMode=0;
    PullToScaleLayout scaleLayout;

    /**
     * Set by estimateTraffic when stored traffic history fed an estimate; it picks the section
     * header wording.
     */
    boolean hasHistory=false;
    /**
     * Sum of traffic over the scanned entries, written by the scan thread before it posts message
     * 1 and read by showScanResult on the main thread.
     */
    long totalBytes=0;

    /**
     * The two flags keep the two head animations from overlapping: DragUp needs not-scaled-up and
     * restored, DragDown needs the opposite, and each animation flips one flag at its start and
     * the other at its end.
     */
    boolean headScaledUp=false;
    boolean headRestored=true;
    /**
     * Adapter with a single section that is backed directly by boostList; it is attached to
     * powerList only when message 1 arrives, after boostList has been filled.
     */
    SectionListAdapter listAdapter = new SectionListAdapter() {
        @Override
        public Object getItem(int section, int position) {
            // Ignores the section index because there is only one section.
            return boostList == null ? null
                    : (AppEntry) boostList.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getCountForSection(int section) {
            // Needs boostList to be non-null; this holds because the adapter is set only after the
            // scan thread has assigned boostList.
            return boostList.size();
        }
        // One shared listener for every row; it writes the checked state into the AppEntry stored
        // as the checkbox's tag, and performClean and boostNextApp later read that selected flag.
        private CompoundButton.OnCheckedChangeListener checkListener=new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                AppEntry e = (AppEntry)buttonView.getTag();
                if(e != null) {
                    e.selected = isChecked;
                }
            }

        };
        @Override
        public View getItemView(int section, int position, View convertView,
                                ViewGroup parent) {
            FlowItemHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_flowlist_speed, parent, false);
                holder = new FlowItemHolder();
                holder.flowSize = (TextView) convertView.findViewById(R.id.flow_size);
                holder.icon = (ImageView) convertView.findViewById(R.id.process_icon);
                holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox) ;
                holder.name = (TextView) convertView.findViewById(R.id.tv_processname);
                holder.progressBar=(BatteryProgressBar)convertView.findViewById(R.id.ranking_battery_progress);
                // The icon keeps a reference to its row's checkbox as its tag.
                holder.icon.setTag(holder.checkBox);
                holder.checkBox.setOnCheckedChangeListener(checkListener);

                convertView.setTag(holder);
            }else {
                holder = (FlowItemHolder) convertView.getTag();
            }

            AppEntry cpi = (AppEntry) boostList.get(position);

            holder.flowSize.setText(Formatter.formatFileSize(getApplicationContext(),cpi.traffic));
            holder.icon.setImageDrawable(cpi.icon);
            holder.name.setText(cpi.label);
            // The tag is set before setChecked because setChecked can fire checkListener; on a
            // recycled row, doing it the other way round would write this row's state into the
            // entry the row showed before.
            holder.checkBox.setTag(cpi);
            holder.checkBox.setChecked(cpi.selected);
            holder.progressBar.setProgress(cpi.getRate());
            return convertView;
        }

        // Inflates a new header on every call instead of reusing convertView, so the texts below
        // always reflect the current state.
        @Override
        public View getSectionHeaderView(int section, View convertView,
                                         ViewGroup parent) {
            convertView = getLayoutInflater().inflate(
                    R.layout.battery_saver_section, parent, false);

            TextView tv = (TextView) convertView.findViewById(R.id.tv_runningProcessTxt);
            // Chooses the last-hour wording when stored history was used for the estimates,
            // otherwise the since-restart wording.
            if(hasHistory){
                tv.setText(R.string.recent_one_houre);
            }else{
                tv.setText(R.string.recent_restart_phone);
            }

            // A push bar type, when present, takes priority over the history-based wording set
            // just above.
            if (pushBarType!=-1) {
                tv.setText(pushBarType==5?R.string.recent_halfhour:R.string.recent_overproof);
            }
            TextView tv2=(TextView)convertView.findViewById(R.id.power_consuming_number);
            tv2.setVisibility(View.VISIBLE);
            tv2 .setText(""+boostList.size());
            TextView tv3=(TextView)convertView.findViewById(R.id.power_consuming_number2);
            // Uses the singular label for zero or one entry and the plural for two or more.
            if(boostList.size()> 1)
                tv3.setText("Apps");
            else
                tv3.setText("App");
            return convertView;
        }

        @Override
        public int getClickSubViewResId() {
            return 0;
        }

        @Override
        public SubViewClickListener getOnSubViewClickListener() {
            return null;
        }
    };
    /**
     * Entries found by the scan, sorted and capped at 15. boostNextApp consumes it by removing
     * from the front, and onDestroy clears it.
     */
    List boostList=null;

    /**
     * Neither value is changed anywhere in this class; both are only passed to BoostManager.
     */
    private int batteryLevel=0;
    private double batteryRate=0;

    /**
     * True from startScan until showScanResult; while it is true the saver button only shows a
     * toast.
     */
    boolean scanning=true;

    /**
     * boostRequested picks the boost branch in performClean and normalMode picks which variant of
     * it; the normal and strong buttons set both flags, while the saver button clears only
     * boostRequested.
     */
    boolean normalMode=false;
    boolean boostRequested=false;
    /**
     * Built with a callback on the activity's construction thread, so message 1 sent by the scan
     * thread is handled on the UI thread, where the views can be touched.
     */
    Handler messageHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Drops the result if the activity is already closing, because the scan thread can
            // finish after the user has left.
            if(isFinishing())
                return false;
            switch(msg.what){
                case 1:
                    powerList.setAdapter(listAdapter);
                    // An empty scan skips the list and goes straight to the result screen with
                    // type 1.
                    if (boostList == null || boostList.size() == 0) {
                        saverButton.setVisibility(View.GONE);
                        finishWithResult(1);
                        break;
                    }else{
                        AppEntry top = (AppEntry)boostList.get(0);
                        // topTraffic holds the traffic of the first entry after sorting in
                        // findBoostableApps; 10 * 1024 * 1024 is 10485760 bytes, so a top entry of
                        // 8 MB also leads to finishWithResult(1).
                        if(AppEntry.topTraffic >= (10*1024*1024)) { //流量大于10MB
                            saverButton.setText(R.string.save_battery);
                            try {
                                showScanResult();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            saverButton.setVisibility(View.GONE);
                            finishWithResult(1);
                        }
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

    });
    /**
     * Collects the package names of every performClean call and is never cleared, so a second call
     * adds its names again; finishWithResult posts the whole list in EventBoostApps.
     */
    private List boostedPackages = new ArrayList<>();
    /**
     * Set by boostNextApp and never reset here, so once stopping starts, the back and ignore-list
     * buttons do nothing.
     */
    boolean animating = false;

    /**
     * Running total of traffic from the entries boostNextApp stopped; it is passed to the result
     * screen as "killed_app_flow".
     */
    private long savedBytes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view work because the section header and the scan both depend on it.
        pushBarType=getIntent().getIntExtra("PushToolsBar_type", -1);

        app = (ApplicationEx)getApplication();
        // The helper is kept for the activity's lifetime; findBoostableApps opens and closes one
        // database from it per scan, and onDestroy closes the helper.
        dbHelper = new DatabaseHelper(this.getApplicationContext(), "traffic.db", null);

        setContentView(R.layout.activity_speed_boost);
        StatusBarUtils.translucentStatusBar(this);
        listLayout=(LinearLayout)findViewById(R.id.ll_list_source);
        infoText=(TextView)findViewById(R.id.ll_text_info);

        powerList=(ListView)findViewById(R.id.power_consumption_list);
        headerLayout=(RelativeLayout)findViewById(R.id.ll_speed_header);

        scaleLayout=(PullToScaleLayout) findViewById(R.id.pcl_scale_layout);
        // The scale layout needs both the header and the list so it can detect drags on the list
        // and report them through the listener below.
        scaleLayout.setmHeader(headerLayout);
        scaleLayout.setmListView(powerList);
        // Drag directions start the forward or the reverse head animation, guarded by the two
        // flags so that a drag during a running animation starts nothing.
        scaleLayout.setOnDragListener(new DragListener() {
            @Override
            public void DragUp() {
                if(!headScaledUp&&headRestored) {
                    listHeadScaleAnimation();
                }
            }
            @Override
            public void DragDown() {
                if(!headRestored&&headScaledUp){
                    listHeadScaleAnimationR();
                }
            }
        });
        // The footer is added before any adapter is set, which older ListView versions require.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.battery_saver_footer, null);
        powerList.addFooterView(footerView);

        boostView=(SpeedBoostView)findViewById(R.id.speed_boost);
        promoText=(TextView)findViewById(R.id.tv_network_promotion);
        headerLayout=(RelativeLayout)findViewById(R.id.ll_speed_header);

        emptyView = findViewById(R.id.empty_view);
        batteryLayout = (LinearLayout)findViewById(R.id.LinearLayout_battery);
        saverButton=(Button)findViewById(R.id.bt_saver);
        saverButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only acts once the scan has finished; before that boostList may still be unset.
                if(scanning){
                    Toast.makeText(SpeedBoostActivity.this, R.string.scan_not_finished, Toast.LENGTH_LONG).show();
                }else{
                    // The saver path clears boostRequested but leaves normalMode as it is;
                    // performClean then takes its simple branch regardless of normalMode.
                    boostRequested=false;
                    performClean();
                }

            }

        });
        normalButton = (Button)findViewById(R.id.bt_Normal);
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal mode stops apps in this activity through boostNextApp.
                boostRequested=true;
                normalMode=true;
                performClean();
            }
        });
        strongButton = (Button)findViewById(R.id.bt_Strong);
        strongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strong mode goes through the accessibility service and BoostManager.
                boostRequested=true;
                normalMode=false;
                performClean();
            }
        });
        findViewById(R.id.imgReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked while stopping is under way so the sequence of delayed boostNextApp
                // calls is not abandoned halfway.
                if (!animating) {
                    onBackPressed();
                }
            }
        });
        findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animating) {
                    startActivity(new Intent(SpeedBoostActivity.this, AppIgnoreListActivity.class));
                }
            }
        });

        // The loading layout stays up until showScanResult, or until the activity leaves for an
        // empty or light scan.
        showLoading();
        startScan();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the stop sequence, the same rule as for the return button.
        if (!animating) {
            // When opened from the tools bar, MainActivity is brought forward with CLEAR_TOP on
            // fragment 0 so that back leads into the app instead of out of it.
            if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment_index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("网络加速页面");
        if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
            FlurryAgent.logEvent("网络加速页面--工具栏");
        }
        // Refreshes the rows, for instance after returning from the ignore-list screen.
        if(listAdapter!=null){
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent on every destroy, whether or not anything was stopped.
        sendBroadcast(new Intent("com.fentedex.powerwifi.update"));
        super.onDestroy();
        // Clearing drops the icon drawables held by the entries.
        if(boostList!=null)boostList.clear();
        if(cleanAdapter!=null) cleanAdapter.recycle();

        dbHelper.close();
    }

    /**
     * Runs on the scan thread. It builds candidates in two passes, first from running app
     * processes and then from running services, with appsSet preventing a package from being added
     * twice. Recently cleaned packages, entries in the ignore lists, system packages, names
     * containing "fentedex", input methods and must-ignore processes are skipped. Traffic comes
     * from the intent map when present, otherwise from estimateTraffic with a 5 MB threshold. The
     * result is sorted, the first entry's traffic goes to AppEntry.topTraffic, and the list is cut
     * to 15.
     */
    final List findBoostableApps(){
        // Map from package name to traffic supplied by the push bar; when present it replaces the
        // estimate and the 5 MB threshold.
        HashMap<String,Long> savedApps = (HashMap<String, Long>) getIntent().getSerializableExtra("PushToolsBar_data");
        long seconds = System.currentTimeMillis() / 1000;
        // Keys are compared with the current time in seconds; each value is a collection of
        // package names cleaned at that key.
        android.support.v4.util.LongSparseArray recentCleaned = app.getSavePkgNameList();
        List<String> recentApps = null;
        List<Long> expiredKeys = new ArrayList<Long>();
        // collect recently cleaned packages and drop the expired entries
        for(int i = 0; i<recentCleaned.size(); i++) {
            long sec = recentCleaned.keyAt(i);
            // Keys within 300000 of the current seconds count as recent and exclude their packages
            // from this scan; older keys are removed from the shared array.
            if(seconds - sec < 300000){
                if(recentApps == null) {
                    recentApps = new ArrayList<String>();
                }
                recentApps.addAll((Collection) recentCleaned.get(sec));
            } else {
                expiredKeys.add(sec);
            }
        }
        // Removal happens after the loop because removing inside it would shift the indices that
        // keyAt walks over.
        for(Long key: expiredKeys){
            recentCleaned.remove(key);
        }
        PackageManager pm = getPackageManager();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Signature signature = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES).signatures[0];
        } catch (NameNotFoundException e3) {
            e3.printStackTrace();
        }
        List boostList = new ArrayList();
        // Processes are visited first, so a package that also has running services keeps the pid
        // of its process entry.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        Set<String> appsSet = new HashSet<String>();
        // The database is closed in finally, so a failing DAO load leaves infos empty and every
        // app falls back to its raw total traffic.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<String, TrafficInfo> infos = new HashMap<String, TrafficInfo>();
        try {
            DaoMaster master = new DaoMaster(db);
            infos.putAll(TrafficInfo.listAsMap(master.newSession().getTrafficInfoDao().loadAll()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        // If any stored record has reached 120 dots, every app uses its raw total traffic instead
        // of the history sum.
        boolean hasLongTime = false;
        Iterator<String> keyIterator = infos.keySet().iterator();
        while(keyIterator.hasNext()){
            String key = keyIterator.next();
            TrafficInfo info = infos.get(key);
            if(info.getDotNum() >= 120) {
                hasLongTime = true;
                break;
            }
        }
        // Reset before the loops; estimateTraffic sets it again if any app uses history.
        hasHistory=false;
        for(int n = 0; n<runningAppProcesses.size(); n++) {

            int pid = runningAppProcesses.get(n).pid;
            // Only the first package of a process's package list is considered.
            String pkgName = runningAppProcesses.get(n).pkgList[0];
            if(UrlConfig.ignorePackages.contains(pkgName)) continue;
            try {
                // The recent list is null when nothing was cleaned recently, and then every
                // package passes this check.
                if(recentApps == null || !recentApps.contains(pkgName)){
                    if(!appsSet.contains(pkgName)) {
                        PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

                        if(!AppUtils2.isThisASystemPackage(pm, packageInfo)) {
                            ApplicationInfo ai2 = pm.getApplicationInfo(pkgName, 0);
                            if(!pkgName.toLowerCase().contains("fentedex")&&!AppUtils2.isInputMethodApp(this, runningAppProcesses.get(n).processName) && !(IgnoreListUtils.getMustIgnoreSysPkg().contains(runningAppProcesses.get(n).processName))){
                                        AppEntry cpi = new AppEntry();
                                        cpi.packageName = pkgName;
                                        cpi.label = ai2.loadLabel(pm).toString();
                                        cpi.pid = pid;
                                        cpi.icon = ai2.loadIcon(pm);
                                        // With a supplied map, every app that passes the filters
                                        // is added whatever its traffic.
                                        if(savedApps != null){
                                            cpi.traffic = savedApps.get(cpi.packageName);
                                            appsSet.add(cpi.packageName);
                                            boostList.add(cpi);
                                        }else {
                                            estimateTraffic(cpi, infos.get(pkgName), runningAppProcesses.get(n).uid, hasLongTime);
                                            // 5 * 1024 * 1024 is 5242880 bytes; an app estimated
                                            // at 4 MB is left out.
                                            if (cpi.traffic >= 5 * 1024 * 1024) {
                                                appsSet.add(cpi.packageName);
                                                boostList.add(cpi);
                                            }
                                        }

                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any lookup failure, for example a package that disappeared after the process
                // list was read, skips just that process.
                continue;
            }
        }

        try {
            systemSignature = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES).signatures[0];
        } catch (NameNotFoundException e3) {
            e3.printStackTrace();
        }

        // Integer.MAX_VALUE asks for every running service.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for(int y = 0; y<services.size(); y++) {
            int pid = services.get(y).pid;
            String pkgName = services.get(y).service.getPackageName();
            if (UrlConfig.ignorePackages.contains(pkgName)) continue;
            TrafficInfo info = infos.get(pkgName);

            if(recentApps == null || !recentApps.contains(pkgName)){
                try {
                    PackageInfo aPackageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    if (!AppUtils2.isThisASystemPackage(pm, aPackageInfo) &&
                            !pkgName.toLowerCase().contains ("fentedex") && !AppUtils2.isInputMethodApp(this, pkgName) && !(IgnoreListUtils.getMustIgnoreSysPkg().contains(pkgName))) {
                        if(!appsSet.contains(pkgName)) {
                            ApplicationInfo ai2 = pm.getApplicationInfo(pkgName, 0);
                            // When the platform signature is known, the signature comparison
                            // decides; otherwise the check falls back to the FLAG_SYSTEM bit.
                            if (systemSignature != null) {
                                // packages signed with the platform key are skipped
                                Signature appSignature = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures[0];
                                // Accepts a package whose first signature differs from the
                                // platform's, or one with no first signature.
                                if (appSignature != null && !appSignature.equals(systemSignature) || appSignature == null) {
                                    AppEntry cpi = new AppEntry();
                                    cpi.label = ai2.loadLabel(pm).toString();
                                    cpi.packageName = pkgName;
                                    cpi.pid = pid;
                                    cpi.icon = ai2.loadIcon(pm);
                                    if (savedApps != null) {
                                        cpi.traffic = savedApps.get(cpi.packageName);
                                        appsSet.add(cpi.packageName);
                                        boostList.add(cpi);
                                    } else {
                                        estimateTraffic(cpi, info, ai2.uid, hasLongTime);
                                        if (cpi.traffic >= 5 * 1024 * 1024) {
                                            appsSet.add(cpi.packageName);
                                            boostList.add(cpi);
                                        }
                                    }
                                }
                            } else {
                                // FLAG_SYSTEM has the value 1, so comparing the masked flags with
                                // 1 tests that bit.
                                boolean is_sys = (ai2.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
                                if (!is_sys) {
                                    AppEntry cpi = new AppEntry();
                                    cpi.label = ai2.loadLabel(pm).toString();
                                    cpi.packageName = pkgName;
                                    cpi.pid = pid;
                                    cpi.icon = ai2.loadIcon(pm);
                                    if (savedApps != null) {
                                        cpi.traffic = savedApps.get(cpi.packageName);
                                        appsSet.add(cpi.packageName);
                                        boostList.add(cpi);
                                    } else {
                                        estimateTraffic(cpi, info, ai2.uid, hasLongTime);
                                        if (cpi.traffic >= 5 * 1024 * 1024) {
                                            appsSet.add(cpi.packageName);
                                            boostList.add(cpi);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception e){
                    continue;
                }
            }
        }
        // Ordering comes from AppEntry's natural order, and topTraffic becomes the traffic of
        // whichever entry sorts first.
        if(boostList.size()>0){
            Collections.sort(boostList);
            AppEntry top=(AppEntry)boostList.get(0);
            AppEntry.topTraffic=top.traffic;
        }

        // subList returns a view backed by the sorted list, holding its first 15 entries.
        if(boostList.size() > 15) boostList = boostList.subList(0, 15);
        return boostList;
    }

    /**
     * Without stored history, or when any record has 120 dots, the estimate is the uid's total
     * traffic. Otherwise up to 120 stored dots are summed and the traffic since the stored
     * previous value is added. Example: dots 1 MB and 2 MB, a total of 50 MB and a previous value
     * of 48 MB give 1 + 2 + 2 = 5 MB, which just reaches the threshold.
     */
    private void estimateTraffic(AppEntry cpi, TrafficInfo info, int uid, boolean hasLongHistory){
        long tx = NetworkInterfaceUtils.getTotalTraffic(uid);
        if(info != null && !hasLongHistory){
            hasHistory = true;
            // The dot data is parsed into at most 120 values.
            List<Long> flows = TrafficInfo.dataAsList(info.getDots(), 120);
            for(int k = 0 ; k<flows.size(); k++){
                cpi.traffic += flows.get(k);
            }
            // Adds the traffic counted since the last stored sample.
            cpi.traffic += tx-info.getPreValue();
        } else {
            cpi.traffic = tx;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Must run on the UI thread because it touches views before it starts the worker thread.
     */
    public void startScan(){
        scanning = true;
        // Below API 16 there is no accessibility service, so the plain saver button is shown and
        // the mode buttons' layout is hidden.
        if(!isSupportAccessibility()) {
            saverButton.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.GONE);
        }
        saverButton.setText(R.string.scanning);
        totalBytes=0;

        // The worker writes boostList and totalBytes and then posts message 1; the handler reads
        // them only after the post, which orders the writes before the reads.
        new Thread(new Runnable(){
            @Override
            public void run() {
                List ll = findBoostableApps();
                HashMap<String, String> history = getSavedPackages();
                // A null result becomes an empty list so that the handler's size check and the
                // adapter never see null.
                boostList = ll == null ? new ArrayList() : ll;
                for(AppEntry cpi : (List<AppEntry>)boostList){
                    totalBytes+=cpi.traffic;
                    // Packages that already have a saved boost record start unchecked; every other
                    // entry starts checked.
                    cpi.selected = !history.containsKey(cpi.packageName);
                }
                // Hands over to messageHandler case 1 on the UI thread.
                messageHandler.sendEmptyMessage(1);
            }
        }).start();

    }

    private void showLoading() {
        findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Turns totalBytes into a percentage of 800 MB, clamped to 3..50, shows it and sizes the gauge
     * arcs from it. The empty branch is reached only if listAdapter or boostList is null.
     */
    final void showScanResult(){
        scanning=false;
        if(listAdapter!=null&&boostList!=null){
            // The multiplication is done in long because totalBytes is long. Example: 200 MB gives
            // 20971520000 / 838860800 = 25.
            int percent = (int) (totalBytes * 100 / (1024 * 1024 * 800));

            if(percent>50) percent = 50;if(percent < 3) percent = 3;

            promoText.setText(String.format("%d%%", percent));
            saverButton.setText(R.string.save_battery);
            saverButton.setVisibility(View.GONE);
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.power_consumption_list).setVisibility(View.VISIBLE);
            findViewById(R.id.view_white).setVisibility(View.VISIBLE);

            if(isSupportAccessibility()) {
                batteryLayout.setVisibility(View.VISIBLE);
            }

            // For 25 percent, a = 270 × (0.8 − 0.25) = 148.5 and b = 270 × 0.25 = 67.5, so the two
            // arcs always add up to 216 degrees.
            float a = (float) (270 *(0.8-percent/100.0));
            float b = (float) (270*percent/100.0);
            boostView.setDegrees(a, b);
            boostView.initAnimation();
        } else {
            //空列表则显示未发现 App
            saverButton.setText(R.string.rescan);
            saverButton.setVisibility(View.GONE);

            findViewById(R.id.loading_layout).setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.power_consumption_list).setVisibility(View.VISIBLE);
            findViewById(R.id.view_white).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            ((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.app_not_found);

        }
    }

    /**
     * Copies the checked entries of boostList into appList and adds their names to
     * boostedPackages. It then takes one of three paths: the strong boost through the
     * accessibility service and BoostManager, the normal boost that records history and animates
     * while boostNextApp stops apps, or the saver path, which records history and stops apps
     * without the icon animation.
     */
    final void performClean() {
        appList = new ArrayList();
        appList.addAll(boostList);
        // Unchecked entries are removed through the iterator because removing from the list during
        // a for-each loop would throw.
        Iterator<AppEntry> it = appList.iterator();
        while(it.hasNext()) {
            AppEntry s = it.next();
            if(!s.selected)
                it.remove();
        }
        // Names are added before the empty check, so an empty selection adds nothing.
        for(AppEntry se : (List<AppEntry>)appList){
            boostedPackages.add(se.packageName);
        }
        if(appList == null || appList.size() == 0){
            Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
        } else {
            // boostRequested is false only for the saver button.
            if(boostRequested) {
                if(!normalMode) {
                    //使用可访问性服务
                    if(PowerAccessibilityService.isEnabled(this))
                    {
                        // On MIUI without popup permission, a dialog asks for it and its callback
                        // opens the permission screen; no apps are stopped on this path.
                        if(MiuiUtils.isMiui() && !MiuiUtils.isMiuiPopupAllowed(this)){
                            MiuiPopupDialog mpd = new MiuiPopupDialog(this);
                            mpd.setListener(this);
                            mpd.show();
                            Display display = SpeedBoostActivity.this.getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams p = mpd.getWindow().getAttributes();
                            p.width = display.getWidth();
                            mpd.getWindow().setAttributes(p);
                        } else {
                            // BoostManager gets the selected list and does the stopping itself;
                            // this activity only updates the counters.
                            BoostManager bm = new BoostManager(SpeedBoostActivity.this, appList, sortMode, batteryLevel, batteryRate);
                            bm.init();
                            bm.doBoost();
                            recordCleanStats();
                        }
                    } else {
                        // When the accessibility service is off, a guide dialog offers to open the
                        // system accessibility settings and shows a toast layout there.
                        AccessibilityGuideDialog agd = new AccessibilityGuideDialog(this);
                        agd.setListener(new AccessibilityCallback(){
                            @Override
                            public void opensystemsting() {
                                if (PowerAccessibilityService.showAccessibilitySettings(SpeedBoostActivity.this)){
                                    Toast toast = new Toast(SpeedBoostActivity.this);
                                    View view = ((LayoutInflater)getApplication().getSystemService("layout_inflater")).inflate(R.layout.setting_package_uasestate_authorize, null);
                                    toast.setView(view);
                                    toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
                                    // The value 1 is the constant for a long toast.
                                    toast.setDuration(1);
                                    toast.show();
                                }
                            }

                        });
                        agd.show();

                        //设置对话框大小
                        Display display = SpeedBoostActivity.this.getWindowManager().getDefaultDisplay();
                        WindowManager.LayoutParams p = agd.getWindow().getAttributes();
                        p.width = display.getWidth();
                        agd.getWindow().setAttributes(p);
                    }
                } else {
                    // The history entry uses type 41 and lists each selected package name.
                    if (appList != null && appList.size() > 0) {
                        HistoryItemDao dao = (HistoryItemDao) DaoFactory.getInstance().createItemDao(3);
                        HistoryItem item = new HistoryItem();
                        List<HistoryPackageItem> items = new ArrayList<HistoryPackageItem>();
                        item.setType(41);
                        item.setDescription(getString(R.string.activity_historyrecord_savebattery_description));
                        item.setTimestamp(System.currentTimeMillis());
                        for (int i = 0; i < appList.size(); ++i) {
                            AppEntry cpi = (AppEntry) appList.get(i);
                            HistoryPackageItem hpItem = new HistoryPackageItem();
                            hpItem.setPackagsname(cpi.packageName);
                            items.add(hpItem);
                        }
                        item.setPackageinfo(items);
                        dao.saveItem(item);
                        recordCleanStats();
                    }

                    // The adapter is created but not attached on this path; the rotating image and
                    // the icon animation are shown instead.
                    cleanList = (ListView)findViewById(R.id.clean_list);
                    cleanAdapter = new CleanListAdapter(this, appList);

                    SpeedBoostCleanRote mCleanRote = (SpeedBoostCleanRote) findViewById(R.id.power_boost_clean_rote);
                    mCleanRote.start();

                    headerLayout.setVisibility(View.GONE);
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                    findViewById(R.id.view_white).setVisibility(View.GONE);
                    saverButton.setVisibility(View.GONE);
                    batteryLayout.setVisibility(View.GONE);

                    findViewById(R.id.rl_img_source).setVisibility(View.VISIBLE);

                    listLayout.setVisibility(View.GONE);

                    // Starts the icon fan-out for up to three of the selected apps before stopping
                    // begins.
                    cleanAnimation(appList);
                    // After 200 ms the selected names are stored as recently cleaned, so the next
                    // scan within the recent window skips them, and the stop chain starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List pkgNames = new ArrayList();
                            for (AppEntry cpi : (List<AppEntry>) appList) {
                                pkgNames.add(cpi.packageName);
                            }
                            app.addSavePkgNameList(pkgNames);
                            boostNextApp();
                        }
                    }, 200);
                }
            } else {
                // Same history record as the normal boost; here the clean list adapter is attached
                // and shown instead of the animation.
                if (appList != null && appList.size() > 0) {
                    HistoryItemDao dao = (HistoryItemDao)DaoFactory.getInstance().createItemDao(3);
                    HistoryItem item = new HistoryItem();
                    List<HistoryPackageItem> items = new ArrayList<HistoryPackageItem>();
                    item.setType(41);
                    item.setDescription(getString(R.string.activity_historyrecord_savebattery_description));
                    item.setTimestamp(System.currentTimeMillis());
                    for(int i = 0; i<appList.size(); ++i) {
                        AppEntry cpi = (AppEntry)appList.get(i);
                        HistoryPackageItem hpItem = new HistoryPackageItem();
                        hpItem.setPackagsname(cpi.packageName);
                        items.add(hpItem);
                    }
                    item.setPackageinfo(items);
                    dao.saveItem(item);
                    recordCleanStats();
                }

                cleanList = (ListView)findViewById(R.id.clean_list);
                cleanAdapter = new CleanListAdapter(this, appList);
                cleanList.setAdapter(cleanAdapter);

                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
                findViewById(R.id.empty_view).setVisibility(View.GONE);

                saverButton.setVisibility(View.GONE);

                // This path stores every name in boostList as recently cleaned, checked or not,
                // whereas boostNextApp stops only the checked ones.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List pkgNames = new ArrayList();
                        for (AppEntry cpi : (List<AppEntry>) boostList) {
                            pkgNames.add(cpi.packageName);
                        }
                        app.addSavePkgNameList(pkgNames);
                        boostNextApp();
                    }
                }, 200);
            }
        }
    }

    /**
     * Consumes boostList one entry per call, 200 ms apart, stopping only checked entries and
     * adding their traffic to savedBytes. After the last entry endAnimation runs and ends in
     * finishWithResult(3). Any exception, including remove(0) on an empty list, leads straight to
     * finishWithResult(3).
     */
    final void boostNextApp(){
        try {
            animating = true;
            AppEntry e = (AppEntry) boostList.remove(0);
            // Unchecked entries are removed without being stopped, so the chain still walks the
            // whole list.
            if (e.selected) {
                killPackage(e.packageName);
                savedBytes += e.traffic;
            }
            // Each step posts the next one instead of looping, so the UI thread can draw between
            // stops.
            if (boostList.size() > 0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boostNextApp();
                    }
                }, 200);
            } else {
                // On the saver path rl_img_source was never made visible, yet its animation still
                // runs and leads to the result screen.
                endAnimation((RelativeLayout)findViewById(R.id.rl_img_source));
            }
        } catch (Exception ex) {
            // The error is reported with an event name and then the flow jumps to the result
            // screen.
            FlurryAgent.onError("BatterySaverActivity", "SaveAppAnimation", ex);
            finishWithResult(3);
        }
    }

    /**
     * Posts the stopped package names, opens the result screen with the result type and
     * savedBytes, and closes this activity; types 1 and 3 are used in this class.
     */
    private void finishWithResult(int type){
        // The second argument to postRemote is false on every call shown here.
        EventMessage.postRemote(new EventBoostApps(boostedPackages), false);
        Intent intent = new Intent(this, SaveResultActivity.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("result_type", type);
        intent.putExtra("killed_app_flow", savedBytes);
        startActivity(intent);
        finish();
    }

    /**
     * Tries four ways to stop a package in order: restartPackage, the hidden forceStopPackage,
     * SIGKILL to the process named like the package, and killBackgroundProcesses. An exception at
     * any step skips the steps after it, and the exception is only printed.
     */
    private void killPackage(String pkg) {
        ActivityManager am = (ActivityManager)this.getSystemService("activity");
        try {
            am.restartPackage(pkg);
            // forceStopPackage is a hidden API, so it is called through reflection
            Method forceStop = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            // The method is looked up with getDeclaredMethod on the runtime class and made
            // accessible before it is invoked.
            forceStop.setAccessible(true);
            forceStop.invoke(am, pkg);
            // Only processes whose name equals the package name are matched, so processes with a
            // suffix such as ":remote" are missed.
            this.amKillProcess(pkg);
            am.killBackgroundProcesses(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends signal 9 to every running process whose name equals the argument; an empty match does
     * nothing.
     */
    public void amKillProcess(String processName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo pi : pids) {
            if(pi.processName.equals(processName)) {
                android.os.Process.sendSignal(pi.pid, 9);
            }
        }
    }

    /**
     * The accessibility-based boost is offered from API level 16 on.
     */
    public static boolean isSupportAccessibility() {
        return Build.VERSION.SDK_INT >= 16;
    }


    /**
     * Called by MiuiPopupDialog to open the MIUI permission screen.
     */
    @Override
    public void openPopupWindow() {
        MiuiUtils.openAppPremissionActivity(SpeedBoostActivity.this);
    }


    /**
     * Shrinks the gauge to 35 percent and moves it, the two texts and the list up by 160 dp over
     * 500 ms. It first stores the starting positions in fields and grows the list by the same 160
     * dp so that no gap opens below it. At the end the reverse drag is allowed.
     */
    public void listHeadScaleAnimation(){
        scaleLayout.setIsUpAniRuning(true);
        headScaledUp = true;
        // The move distance is given in dp and converted to pixels below.
        int movePx = 160;
        int mOrigin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());

        final int speedBoostPx = SpeedBoostActivity.this.boostView.getWidth();
        final int headPx = ScreenUtils.dp2Px(movePx);

        final int iconPadding = ScreenUtils.dp2Px(72);
        final int padding = ScreenUtils.dp2Px(15);
        final int textPadding = ScreenUtils.dp2Px(48);
        final int infoAdjust = ScreenUtils.dp2Px(16);
        final int gap = ScreenUtils.dp2Px(6);

        ValueAnimator va = new ValueAnimator();
        int duration = 500;
        va.setDuration(duration);
        va.setObjectValues(new Object());
        // The height change is applied before the animation so the list already covers the area
        // that moving it up will reveal.
        listLayoutParams = listLayout.getLayoutParams();
        listHeight = listLayout.getHeight();
        listLayoutParams.height= listHeight+ headPx;
        speedViewX = (int)boostView.getX();
        speedViewY = (int)boostView.getY();
        infoX = (int)infoText.getX();
        infoY = (int)infoText.getY();
        promoX = (int)promoText.getX();
        promoY = (int)promoText.getY();
        listLayout.setLayoutParams(listLayoutParams);
        // A listStartY of 0 is taken to mean not captured; the first run stores the list's
        // original Y.
        if(listStartY == 0 ) listStartY = listLayout.getY();

        // The evaluator is used only for its side effects: it moves the views for each animation
        // fraction and returns null, and the single dummy object value just gives the animator
        // something to run over.
        va.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float percent, Object startValue, Object endValue) {
                float scaleX = 1.0f;
                // The scale drops linearly from 1 to 0.35 as the fraction goes from 0 to 1.
                float scale = scaleX-0.65f * percent;
                boostView.setScaleX(scale);
                boostView.setScaleY(scale);
                // A view scales about its centre, so its visible left edge moves in by half the
                // lost width; for a 300 px view at scale 0.35 that is (300 − 105) / 2 = 97.5 px.
                float off = (speedBoostPx - scale*speedBoostPx)/2f;
                // At fraction 1 the gauge's X is iconPadding minus that centring offset, so its
                // visible left edge sits at iconPadding.
                boostView.setX((speedViewX - percent *(speedViewX-iconPadding))- percent * off);
                boostView.setY(speedViewY - percent *(speedViewY-padding)- percent * textPadding);
                infoText.setX(infoX+percent * (off+iconPadding+infoAdjust-infoX));
                infoText.setY(infoY - percent *(infoY - padding - gap));
                promoText.setX(promoX+percent * (off+iconPadding+infoAdjust-promoX));
                promoText.setY(promoY - percent *(promoY - padding-infoText.getHeight() - gap));
                // The list moves up by the same headPx that was added to its height.
                listLayout.setY(listStartY-percent * (headPx));
                return null;
            }
        });
        // headRestored turns false only when the animation ends, so DragDown cannot start the
        // reverse mid-run.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scaleLayout.setIsDraggedUp(false);
                scaleLayout.setIsUpAniRuning(false);
                headRestored = false;
            }
        });
        va.start();

    }

    /**
     * Animates from the current positions back to the values captured by listHeadScaleAnimation,
     * scaling the gauge from 0.35 back to 1 and moving the list down 160 dp. At the end the list's
     * original height is restored and the forward drag is allowed again.
     */
    public synchronized void listHeadScaleAnimationR(){
        scaleLayout.setIsDownAniRuning(true);
        // Set at the start so that DragUp cannot start a new forward run until headScaledUp is
        // cleared at the end.
        headRestored = true;
        int movePx = 160;
        final int headPx = ScreenUtils.dp2Px(movePx);

        ValueAnimator va = new ValueAnimator();
        int duration = 500;
        va.setDuration(duration);
        va.setObjectValues(new Object());

        // Current positions are the starting points; they may differ from the forward end state if
        // the views were moved in the meantime.
        final int x = (int)boostView.getX();
        final int y = (int)boostView.getY();
        final int xt = (int)infoText.getX();
        final int yt = (int)infoText.getY();
        final int xpt = (int)promoText.getX();
        final int ypt = (int)promoText.getY();
        final float listY = listLayout.getY();

        va.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float percent, Object startValue, Object endValue) {
                // Example: at fraction 0.5 the scale is 0.35 + 0.325 = 0.675.
                float scale = 0.35f + 0.65f * percent;
                boostView.setScaleX(scale);
                boostView.setScaleY(scale);
                boostView.setX(x + percent * (speedViewX - x));
                boostView.setY(y + percent * (speedViewY - y));
                infoText.setX(xt + percent * (infoX - xt));
                infoText.setY(yt + percent * (infoY - yt));

                promoText.setX(xpt + percent * (promoX-xpt));
                promoText.setY(ypt + percent * (promoY - ypt));
                // Starts from the list's current Y and moves it down by headPx.
                listLayout.setY(listY + percent * (headPx));
                return null;
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scaleLayout.setIsDraggedUp(true);
                scaleLayout.setIsDownAniRuning(false);
                headScaledUp = false;
                // Shrinks the list back only after it has moved down, so no gap shows during the
                // move.
                listLayoutParams.height = listHeight;
                listLayout.setLayoutParams(listLayoutParams);
            }
        });
        va.start();
    }

    /**
     * Places the icons of at most the first three entries into fixed slots: one icon goes in the
     * middle, two go left and right, three fill all slots. It loads a missing icon from the
     * package manager and stores it back on the entry, then starts each slot's animation.
     */
    public void cleanAnimation(List list)
    {
        bitOne = (ImageView)findViewById(R.id.iv_bit_one);
        bitTwo = (ImageView)findViewById(R.id.iv_bit_two);
        bitThree = (ImageView)findViewById(R.id.iv_bit_three);
        // Entries beyond the third get no icon.
        int count = list.size();
        if(count > 3)
            count = 3;
        for(int i = 0; i < count; i++)
        {
            AppEntry entry = (AppEntry)list.get(i);
            Drawable drawable = entry.icon;
            if(drawable == null)
            {
                drawable = AppUtils.getPackageIcon(this, entry.packageName);
                entry.icon =drawable;
            }
            // A single icon uses the middle slot so it stays centred.
            if(count == 1)
            {
                bitTwo.setImageDrawable(((Drawable) (drawable)));
                int position = 1;
                startAnimation(position);
                continue;
            }
            if(count == 2)
            {
                if(i == 0)
                {
                    bitOne.setImageDrawable(drawable);
                    int position = 0;
                    startAnimation(position);
                } else
                if(i == 1)
                {
                    bitThree.setImageDrawable(drawable);
                    int position = 2;
                    startAnimation(position);
                }
                continue;
            }
            // With three icons the slot number equals the loop index, so startAnimation(i) matches
            // the image set just above.
            if(count == 3)
            {
                if(i == 0)
                {
                    bitOne.setImageDrawable(drawable);
                } else
                if(i == 1)
                {
                    bitTwo.setImageDrawable(drawable);
                } else
                if(i == 2)
                {
                    bitThree.setImageDrawable(drawable);
                }
                startAnimation(i);

            }
        }

    }

    /**
     * Fans a slot out from the centre: slot 0 moves 20 dp left and turns to −30°, slot 2 moves 20
     * dp right and turns to 30°, slot 1 stays. All slots scale to 0.6 over 500 ms.
     */
    public void startAnimation(int position)
    {
        ImageView imageView = null;
        int transX = 0;
        int rotation = 0;
        switch(position)
        {
            case 0:
                imageView = bitOne;
                transX = -ScreenUtils.dp2Px(20);
                rotation = -30;
                break;
            case 1:
                imageView = bitTwo;
                transX = 0;
                rotation = 0;
                break;
            case 2:
                imageView = bitThree;
                transX = ScreenUtils.dp2Px(20);
                rotation = 30;
                break;

        }
        // Given one value, ObjectAnimator starts from the property's current value.
        ObjectAnimator oaTx = ObjectAnimator.ofFloat(imageView, "translationX", new float[] {
                transX
        });
        ObjectAnimator oaSx = ObjectAnimator.ofFloat(imageView, "scaleX", new float[] {
                0.6F
        });
        ObjectAnimator oaSy = ObjectAnimator.ofFloat(imageView, "scaleY", new float[] {
                0.6F
        });
        // The rotation starts explicitly from 0 so each run begins upright.
        ObjectAnimator oaRot = ObjectAnimator.ofFloat(imageView, "rotation", new float[] {
                0.0F, rotation
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] {
                oaTx, oaSx, oaSy, oaRot
        });
        set.setDuration(500L);
        set.start();
    }

    /**
     * Greys all three slots and then, in parallel over 500 ms with acceleration, shrinks the given
     * view to 0.2 and moves it up 60 dp while fading it out. Only the end of the move-and-fade set
     * triggers finishWithResult(3).
     */
    public void endAnimation(View view)
    {
        // All three slots are greyed even if fewer were filled.
        imgGray(bitOne);
        imgGray(bitTwo);
        imgGray(bitThree);
        ObjectAnimator oaSx = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                0.2F
        });
        ObjectAnimator oaSy = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                0.2F
        });
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(500L).setInterpolator(new AccelerateInterpolator());
        set1.playTogether(new Animator[] {
                oaSx, oaSy
        });
        // The move starts from the view's current Y, so the 60 dp is relative to where it is now.
        float originY = view.getY();
        int transY = ScreenUtils.dp2Px(60);
        ObjectAnimator oaTy = ObjectAnimator.ofFloat(view, "Y", new float[] {
                originY, originY - transY
        });
        ObjectAnimator aa = ObjectAnimator.ofFloat(view, "alpha", new float[] {
                1.0F, 0.0F
        });
        AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(500L).setInterpolator(new AccelerateInterpolator());
        set2.playTogether(new Animator[] {
                oaTy, aa
        });
        // The listener sits on the fade set because both sets last 500 ms and the fade marks the
        // view as gone.
        set2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishWithResult(3);
            }
        });
        set2.start();
        set1.start();
    }

    /**
     * Zero saturation turns the icon grey.
     */
    public void imgGray(ImageView imgview)
    {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0.0F);
        imgview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        // The integer overload takes 0 to 255, so 128 shows the icon at about half opacity.
        imgview.setAlpha(128);
    }

    /**
     * Returns the saved record package names as a map used only as a set: each name maps to
     * itself. startScan uses it to leave those packages unchecked.
     */
    final HashMap<String, String> getSavedPackages(){
        List<BoostRecord> items = new ItemDao().findAllItems();
        HashMap<String, String> result = new HashMap<String, String>();
        for(BoostRecord item : items){
            String key = item.getPackageinfo().getPackagsname();
            result.put(key, key);
        }
        return result;
    }

    /**
     * Increments the total and the today's clean counters and stores the current time as the last
     * boost; it is called from each path that records history and from the BoostManager path.
     */
    private void recordCleanStats(){
        int times = SettingsUtil.getCleanTimes(getApplicationContext());
        SettingsUtil.setCleanTimes(getApplicationContext(), times+1);
        int todayTimes = SettingsUtil.getTodayBoostTimes(getApplicationContext());
        SettingsUtil.setTodayBoostTimes(getApplicationContext(), todayTimes+1);
        SettingsUtil.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
    }


}
