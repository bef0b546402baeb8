package com.fentedex.netmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.stetho.Stetho;
import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.receiver.ProtectReceiver1;
import com.fentedex.netmaster.receiver.ProtectReceiver2;
import com.fentedex.netmaster.service.ProtectService2;
import com.fentedex.netmaster.service.WifiRemoteService;
import com.mopub.test.manager.TestManager;
import com.third.marsdaemon.DaemonClient;
import com.third.marsdaemon.DaemonConfigurations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppKeyType;
import unnamed.DateUtils;
import unnamed.ApiParamUtils;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.WifiRemoteServiceStarter;
import unnamed.ServerConfig;
import unnamed.CrashHandler;
import de.greenrobot.event.EventBus;
import unnamed.AdConfigStore;
import unnamed.AppTracker;
import unnamed.NativeAdLoader;
import unnamed.VipManager;
import unnamed.AnalyticsSdk;
import unnamed.DaoFactory;
import unnamed.AppItemQuery;
import unnamed.DataServiceLauncher;
import unnamed.JobSchedulerHelper;
import unnamed.ActivityStateTracker;
import unnamed.RedPointManager;
import unnamed.SmartLockManager;
import unnamed.SettingsManager;
import unnamed.ServerHost;

public class ApplicationEx extends MultiDexApplication {
    public long uploadIntervalMs = 60000;
    public boolean started = false;
    public boolean highFrequencyScanWifi = false;
    private List<String> pkgNames = null;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("com.fentedex.netmaster.update".equals(action))) {
                loadItemPkgNames();
            }
        }
    };
    private int adCloseSize = 28;
    private SettingsManager settingManager;
    public Map<String, NativeAdLoader> adItems = new HashMap<String, NativeAdLoader>();
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                LayoutUtils.init(ApplicationEx.this.getApplicationContext());
                LayoutUtils.get().reloadDefaultLocale();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (lockIntent != null) {
                    startActivity(lockIntent);
                    lockIntent = null;
                }
            }
        }
    };
    private boolean showNewGuide = false;
    private Intent lockIntent;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable leaveAdRunnable = new Runnable() {
        @Override
        public void run() {
            //record
            NewUserRecorder.tryUploadRecord(instance, "overtime");
        }
    };
    private Runnable homeClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityStateTracker.isAllBackground()) {
                scheduleLeaveAction(30000L);
            }
        }
    };
    private DataServiceLauncher processGuard;

    /**
     * Returns the application instance set in onCreate.
     *
     * @return the application object
     */
    public static ApplicationEx getInstance() {
        return instance;
    }

    private static ApplicationEx instance;

    public static boolean showInstalledAppDetails(Context context, String packageName, int sdkVersion) {
        Intent intent = new Intent();
        boolean flag = false;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }

        if ((context != null) && !((Activity) context).isFinishing()) {
            try {
                context.startActivity(intent);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
        instance = this;
        CrashHandler.getInstance();
        registerLocaleReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.fentedex.netmaster.update"));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LayoutUtils.init(getApplicationContext());
        LayoutUtils layoutUtils = LayoutUtils.get();
        if (layoutUtils != null) {
            layoutUtils.refreshLanguage(this);
        }

        new FlurryAgent.Builder().withLogEnabled(false).build(this, "YOUR_FLURRY_API_KEY");
        AnalyticsSdk.init(this);
        String processName = getProcessName(this);
        if ("com.fentedex.netmaster".equals(processName)) {
            transferLegacyPrefs();
            initChannel(false);
            recordInstallInfo();
            startProcessGuard();
            RedPointManager.getInstanceFromApplication(this).init();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verifyUserInfo();
                }
            }, 2000L);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initTestManager();
                }
            }, 5000L);
        } else {
            initChannel(true);
        }
        scheduleJobService();

        //启动守护进程
        WifiRemoteServiceStarter.startRemoteService(getApplicationContext());
    }

    private void initChannel(final boolean oldProcess) {
        AppTracker.init(this, new AppTracker.InitListener() {
            @Override
            public void needInitData() {
                String ch = ApiParamUtils.getNewChannel(ApplicationEx.this, oldProcess);
                String subCh = ApiParamUtils.getSubChannel(ApplicationEx.this, oldProcess);
                SettingsManager store = SettingsManager.getSettingInstance(ApplicationEx.this);
                long inStallTime = store.getLong("inStall_time", 0);
                int initVercode = store.getInt("init_vercode", 0);
                AppTracker.setData(ch, subCh, inStallTime, initVercode, 0L);
            }
        });
    }

    private void initTestManager() {
        try {
            TestManager testManager = TestManager.getInstance(getApplicationContext());
            testManager.init();
            testManager.updateData(9, AppTracker.getCh(), AppTracker.getSubCh(), "https://info.example", "https://param.example");
        } catch (Exception e) {

        }
    }

    private void verifyUserInfo() {
        VipManager.newInstance().verifyUserInfoFromPeriod(ApplicationEx.this, true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (processGuard != null) {
            processGuard.onDestroy();
        }
    }

    private void startProcessGuard() {
        processGuard = new DataServiceLauncher();
        processGuard.onCreate(this);
    }

    /**
     * 转换旧版设置
     */
    private void transferLegacyPrefs() {
        SharedPreferences pref = getGlobalSettingPreference();
        boolean done = pref.getBoolean("is_transfer_from_neo", false);
        if (!done) {
            pref.edit().putBoolean("is_transfer_from_neo", true).apply();
            SettingsManager store = SettingsManager.getSettingInstance(this);
            String ch = pref.getString("channel", null);
            if (ch != null) {
                store.setString("channel", ch);
            }
            String from = pref.getString("from", null);
            if (from != null) {
                store.setString("from", from);
            }
            String subCh = pref.getString("sub_ch", null);
            if (subCh != null) {
                store.setString("sub_ch", subCh);
            }
        }
    }

    private String getProcessName(Context cxt) {
        String name = "";
        if (cxt == null) {
            return name;
        }
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager mActivityManager = (android.app.ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager == null) {
                return name;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.powerwifi_pref",
                Context.MODE_PRIVATE);
    }

    public SettingsManager getSettingManagerInstance(Context context) {
        if (settingManager == null) {
            settingManager = SettingsManager.getSettingInstance(context);
        }
        return settingManager;
    }

    private void loadItemPkgNames() {
        AppItemQuery itemDao = (AppItemQuery) DaoFactory.getInstance().createItemDao(5);
        try {
            pkgNames = itemDao.findAllItemPkgName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getAdCloseSize() {
        return adCloseSize;
    }


    public String getTestHttpUrl(int index) {
        SharedPreferences sharedPreferences = getGlobalSettingPreference();
        String url = "";
        try {
            String tmpUrl = sharedPreferences.getString("speedtesturl", "");
            String[] testurls = tmpUrl.split(",");
            url = testurls[index];

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url) && !isUrlValid(url)) {
            Random rand = new Random();
            int randomNum = rand.nextInt(4);
            url = ServerHost.url(AppKeyType.SPEED_TEST_URLS.get(randomNum));
        }
        return url;
    }

    public String getCountry(int index) {
        SharedPreferences sharedPreferences = getGlobalSettingPreference();
        String url = "";
        try {
            String tmpUrl = sharedPreferences.getString("country", "");
            String[] testurls = tmpUrl.split(",");
            url = testurls[index];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public String getUserCountry() {
        SharedPreferences sharedPreferences = getGlobalSettingPreference();
        String url = "";
        url = sharedPreferences.getString("country", "");
        return url;
    }

    public Boolean isUrlValid(String url) {
        Boolean valid = false;
        String regex = "^((https|http|ftp|rtsp|mms)?:\\/\\/)[^\\s]+";
        Pattern mPattern = Pattern.compile(regex);
        Matcher isUrl = mPattern.matcher(url);
        while (isUrl.find()) {
            valid = true;
        }
        return valid;
    }

    public List<String> getListDomain() {
        Set<String> domainSet;

        SharedPreferences sharedPreferences = getGlobalSettingPreference();
        domainSet = sharedPreferences.getStringSet("checkdomainurls", new HashSet<String>());
        List<String> domains = new ArrayList<String>();
        domains.addAll(domainSet);
        return domains;
    }


    private void recordInstallInfo() {
        try {
            SettingsManager sm = SettingsManager.getSettingInstance(this);
            long firstInstallTime = System.currentTimeMillis();
            int curVercode = ApiParamUtils.pkgVersion(this);
            boolean firstStart = sm.getBoolean("is_first_start", true);
            if (firstStart) {
                sm.setBoolean("is_first_start", false);
                sm.setLong("inStall_time", firstInstallTime);
                sm.setInt("init_vercode", curVercode);
            }
            sm.setInt("cur_vercode", curVercode);

            if (sm.getLong("install_time_interstitial_ads", 0) == 0) {
                sm.setLong("install_time_interstitial_ads", firstInstallTime);
            }

            long inStallTime = DateUtils.getInStallTime(sm, 0);
            AdConfigStore.getInstance(this).setFirstLaunch(inStallTime);
            String ch = AppTracker.getCh();
            AdConfigStore.getInstance(ApplicationEx.this).setChannel(ch);
            String subCh = AppTracker.getSubCh();
            AdConfigStore.getInstance(ApplicationEx.this).setSubChannel(subCh);

            long adPriorityFirstSynTime = ServerConfig.getAdPriorityFirstSynTime(this);
            AdConfigStore.getInstance(this).setFirstSynServerConfigTime(adPriorityFirstSynTime);
            AdConfigStore.getInstance(ApplicationEx.this).getAdPriorityData();
        } catch (Exception e) {
        }
    }

    private void registerLocaleReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, filter);
        filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(localeReceiver, filter);
    }

    public boolean hasLockIntent() {
        return lockIntent != null;
    }

    public void setLockIntent(Intent lockIntent) {
        this.lockIntent = lockIntent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //守护进程
        if (SmartLockManager.getProtectKill(base) == 1) {
            boolean canDaemon = true;
            if (Build.VERSION.SDK_INT > 23) {
                canDaemon = false;
            } else if (Build.VERSION.SDK_INT < 21 && isCyanogenMod()) {
                canDaemon = false;
            }
            if (canDaemon) {
                new DaemonClient(createDaemonConfigurations()).onAttachBaseContext(base);
            }
        }
    }

    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.fentedex.netmaster:remote",
                WifiRemoteService.class.getCanonicalName(),
                ProtectReceiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.fentedex.netmaster:process2",
                ProtectService2.class.getCanonicalName(),
                ProtectReceiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration3 = null;
        return new DaemonConfigurations(configuration1, configuration2, configuration3);
    }

    private boolean isCyanogenMod() {
        boolean flag = true;
        BufferedReader bufferedReader = null;
        String content = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(sharedPreferences.getString("sys_os_name", ""))) {
            flag = false;
            try {
                PackageManager pm = getPackageManager();
                if (System.getProperty("os.version").contains("cyanogenmod") || pm.hasSystemFeature("com.cyanogenmod.android")) {
                    flag = true;
                } else {
                    bufferedReader = new BufferedReader(new FileReader("/proc/version"), 256);
                    content = bufferedReader.readLine();
                    if (content.contains("cyanogenmod")) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                }
            }
            sharedPreferences.edit().putString("sys_os_name", flag ? "cyanogenmod" : "others").commit();
        } else if (!sharedPreferences.getString("sys_os_name", "").contains("cyanogenmod")) {
            flag = false;
        }
        return flag;
    }

    public boolean isShowNewGuide() {
        return showNewGuide;
    }

    public void setShowNewGuide(boolean showNewGuide) {
        this.showNewGuide = showNewGuide;
    }

    public void postLeaveAdClick() {
        scheduleLeaveAction(10 * 60 * 1000);
    }

    private void scheduleLeaveAction(long delay) {
        if (!NewUserRecorder.isRecorded(getGlobalSettingPreference())) {
            handler.postDelayed(leaveAdRunnable, delay);
        }
    }

    public void removeLeaveAction() {
        handler.removeCallbacks(leaveAdRunnable);
    }

    /**
     * 处理用户点击home键
     */
    public void onEventMainThread(EventOnHomeClick p) {
        if (!ActivityStateTracker.isAllBackground()) {
            NewUserRecorder.pendAction(this, 69);
            handler.removeCallbacks(homeClickRunnable);
            handler.postDelayed(homeClickRunnable, 500);
        }
    }

    private void scheduleJobService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobSchedulerHelper.scheduleMyJobService(20, 1000 * 60 * 15);
        }
    }
}
