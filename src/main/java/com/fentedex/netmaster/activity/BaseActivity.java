/*
 * Base activity that ties each screen into app-wide lifecycle tracking, Flurry analytics and
 * notification-click handling. onCreate binds LocalService, applies the language, creates a
 * single-thread executor and registers with ActivityStateTracker. onDestroy undoes each of these,
 * and once the tracker reports every activity destroyed it posts EventForeground(false). onResume
 * reads the NOTIFICATION_FLAG extra, logs a Flurry event, sets the guide mode for known flags,
 * then blanks the extra. onStop logs a page-stay bucket and posts EventForeground(false) when the
 * tracker reports all activities in background. getAuthority opens a permission screen and polls
 * on a thread until the permission is granted.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventForeground;
import com.fentedex.netmaster.service.LocalService;
import com.fentedex.netmaster.service.PowerAccessibilityService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.LifecycleListener;
import unnamed.ActivityStateTracker;
import unnamed.AppTracker;
import unnamed.DateUtils;
import de.greenrobot.event.EventBus;
import unnamed.EventMainReady;
import unnamed.FlurryHelper;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.NotificationStatistics;
import unnamed.PermissionUtils;
import unnamed.StatusBarUtil;
import unnamed.StickyEvent;
import unnamed.VipManager;
import unnamed.AppFunctionGuideManager;

/**
 * Implements LifecycleListener so ActivityStateTracker, which holds this activity between onCreate
 * and onDestroy, can read its stopped and left flags.
 */
public class BaseActivity extends Activity implements LifecycleListener {

    /**
     * Assigned in onCreate from getApplication(), so subclasses can use it after calling
     * super.onCreate.
     */
    public ApplicationEx app;

    protected LayoutUtils languageManager;
    protected long lastResumeTime = 0;
    /**
     * Both flags start true, so the activity reads as left and stopped until the first onResume
     * clears them; onUserLeaveHint and onStop set them again.
     */
    protected boolean userLeaved = true;
    protected boolean stopped = true;
    /**
     * The callbacks do nothing and the binder is not kept; binding with BIND_AUTO_CREATE creates
     * LocalService and keeps it bound until onDestroy unbinds.
     */
    protected ServiceConnection localServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Created in onCreate and shut down in onDestroy; it runs notification-click statistics off
     * the main thread, one task at a time.
     */
    private ExecutorService backgroundExecutor;
    /**
     * Holds the single permission-polling thread; getAuthority starts a new one only when this is
     * null or finished.
     */
    private Thread permissionThread;

    @Override
    public boolean isOnStopped() {
        return stopped;
    }

    @Override
    public boolean isOnUserLeaved() {
        return userLeaved;
    }

    @Override
    protected void onDestroy() {
        // Swaps in the R.layout.view_null layout before teardown, which detaches this activity's
        // own view tree.
        setContentView(R.layout.view_null);
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(localServiceConnection);
        backgroundExecutor.shutdown();

        // The activity is removed before the check, so it is not counted among the live
        // activities.
        ActivityStateTracker.removeInterface(this);
        if (ActivityStateTracker.isAllDestoryed()) {
            NewUserRecorder.tryUploadRecord(app, "allDestoryed");
            StickyEvent.postRemote(new EventForeground(false), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding happens first in onCreate, so the service is requested before any subclass setup
        // runs.
        bindService(new Intent(this, LocalService.class), localServiceConnection, Context.BIND_AUTO_CREATE);

        StatusBarUtil.switchResourcesScale(getResources());

        this.initLanguage();
        app = (ApplicationEx) getApplication();
        backgroundExecutor = Executors.newSingleThreadExecutor();

        // Registered last; onDestroy removes it again.
        ActivityStateTracker.addInterface(this);
    }

    @Override
    protected void onStart() {
        // Starts the Flurry session; onStop ends it, so sessions pair with start and stop.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the launch intent, and onResume reads from it, so both extras
        // from the new intent are copied into it. A new intent with no flag puts null, replacing
        // any flag not yet used.
        getIntent().putExtra("NOTIFICATION_FLAG", intent.getStringExtra("NOTIFICATION_FLAG"));
        getIntent().putExtra("enter_tools_bar", intent.getBooleanExtra("enter_tools_bar", false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by reportPageStay during onStop to measure time since this resume.
        pageStartTime = System.currentTimeMillis();
        this.app.removeLeaveAction();

        userLeaved = false;
        stopped = false;
        lastResumeTime = System.currentTimeMillis();

        FlurryAgent.onPageView();

        String notyficationFlag = getIntent().getStringExtra("NOTIFICATION_FLAG");
        // Days since install, sent as the "Notification action" parameter value of every flag
        // event below.
        int daysAfterInstall = DateUtils.getDistanceInstallTime(DateUtils.getInStallTime());
        // Stays true for push flags and unknown flags; the toolbar branches set it false, which
        // selects "show_active_entrance_toolbar" instead of "show_active_entrance_push".
        boolean setActiveEntrance = true;

        // A null or empty flag, as left by an earlier resume, falls to the else branch and records
        // "show_active_entrance_other".
        if (notyficationFlag != null && notyficationFlag.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("Notification action", "" + daysAfterInstall);

            int notifyId = getIntent().getIntExtra("notifyId", -1);
            // Reset to -1 so a later resume of the same intent does not send the broadcast again;
            // only positive IDs are broadcast.
            getIntent().putExtra("notifyId", -1);

            if (notifyId > 0) {
                try {
                    Intent intent = new Intent("com.fentedex.netmaster.notification_clicked");
                    intent.putExtra("type", notifyId);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    // A send failure is logged to Flurry and not rethrown, so the resume
                    // continues.
                    FlurryHelper.flurryParams("broadcast exception", "action", "com.fentedex.netmaster.notification_clicked");
                }
            }

            // Each push flag logs its own event and calls setGuideWayAndIgnoreFunctionMode with
            // false and a per-flag mode of 0, -1, 1 or 2. An unknown flag matches no branch, logs
            // nothing here, but still reaches the statistics call below.
            if (notyficationFlag.equals("click_notification_3g_4g_traffic")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e53G4G\u6d41\u91cf--\u7f51\u901f\u4f18\u5316", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 0);
            } else if (notyficationFlag.equals("click_notification_back_traffic")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u540e\u53f0\u6d41\u91cf--\u7f51\u901f\u4f18\u5316", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 0);
            } else if (notyficationFlag.equals("click_notification_weak_signals")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u4fe1\u53f7\u52a0\u5f3a--\u4fe1\u53f7\u52a0\u5f3a", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("click_notification_safe")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5WiFi\u5b89\u5168--\u68c0\u6d4b", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 2);
            } else if (notyficationFlag.equals("click_notification_data_plan")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u6570\u636e\u5957\u9910--\u6d41\u91cf\u6392\u884c\u699c", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("click_notification_wifi_scan_newdev")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u65b0\u589e\u8bbe\u5907--\u8e6d\u7f51\u68c0\u6d4b", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("click_notification_device_protect_notopen")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u5f00\u542f\u8e6d\u7f51\u4fdd\u62a4--\u8e6d\u7f51\u68c0\u6d4b", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("click_notification_data_usage")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5\u65e5\u62a5\u6570\u636e--\u65e5\u62a5\u6570\u636e", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("show_toast_news_weather")) {
                // This flag logs no event but still sets the guide mode.
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, -1);
            } else if (notyficationFlag.equals("click_notification_back_connect")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5--\u540e\u53f0\u5e94\u7528\u8fde\u63a5\u7f51\u7edc", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 0);
            } else if (notyficationFlag.equals("click_notification_cpu")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5--CPU\u4f7f\u7528\u7387\u9ad8", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 0);
            } else if (notyficationFlag.equals("click_notification_vpn_restart")) {
                FlurryAgent.logEvent("\u6d88\u606f\u901a\u77e5--VPN\u65ad\u5f00\u91cd\u542f\u9632\u706b\u5899", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 1);
            } else if (notyficationFlag.equals("click_notification_speed_boost")) {
                FlurryAgent.logEvent("\u7f51\u901f\u4f18\u5316--\u8d85\u8fc724\u5c0f\u65f6\u6ca1\u6709\u7f51\u901f\u4f18\u5316", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(false, 0);
            }
            //=======Click Toolbar notification entry=======
            else if (notyficationFlag.equals("click_toolbar_boost")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fb\u4f18\u5316", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, 0);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_data")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fb\u5957\u9910", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, -1);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_logo")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fbLOGO", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, -1);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_spy")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fb\u8e6d\u7f51", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, -1);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_cpu")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fbCPU", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, 0);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_speed")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fb\u7f51\u901f", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, 0);
                setActiveEntrance = false;
            } else if (notyficationFlag.equals("click_toolbar_vpn")) {
                FlurryAgent.logEvent("\u901a\u77e5\u680f--\u70b9\u51fbVPN", params);
                AppFunctionGuideManager.setGuideWayAndIgnoreFunctionMode(true, -1);
                setActiveEntrance = false;
            }

            // The statistics call runs on the single background executor; the flag is captured as
            // an effectively final local.
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NotificationStatistics.statisticsNotificationClick(notyficationFlag, BaseActivity.this);
                }
            });

            // Overwriting the flag with an empty one keeps this event from being logged again on
            // later resumes.
            getIntent().putExtra("NOTIFICATION_FLAG", "");
            // Example: "click_toolbar_cpu" sets setActiveEntrance false, so
            // "show_active_entrance_toolbar" is recorded; "click_notification_cpu" records
            // "show_active_entrance_push".
            NotificationStatistics.tryStaticActiveEntrance(this, setActiveEntrance ? "show_active_entrance_push" : "show_active_entrance_toolbar");
        } else {
            NotificationStatistics.tryStaticActiveEntrance(this, "show_active_entrance_other");
        }
        // Skipped when a subclass overrides enableStatistics to return false.
        reportUserActive();

        // Every resume announces foreground; onStop and onDestroy announce background under their
        // tracker conditions.
        StickyEvent.postRemote(new EventForeground(true), false);
        VipManager.newInstance().verifyUserInfoFromPeriod(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Ends the session that onStart opened.
        FlurryAgent.onEndSession(this);

        super.onStop();
        // Uses pageStartTime from the last onResume.
        reportPageStay();

        // Set before asking the tracker, so this activity's isOnStopped already reports true
        // during that check.
        stopped = true;
        if (ActivityStateTracker.isAllBackground()) {
            StickyEvent.postRemote(new EventForeground(false), false);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user sends the activity to background, such as pressing
        // Home, so userLeaved marks a user-chosen exit.
        userLeaved = true;
    }

    private void initLanguage() {
        // get() may return null, so the refresh is guarded.
        LayoutUtils.init(getApplicationContext());
        languageManager = LayoutUtils.get();

        if (languageManager != null) {
            languageManager.refreshLanguage(this);
        }
    }

    /**
     * These helpers read boolean extras and default to false when absent; the Intent overloads
     * also return false for a null intent.
     */
    protected boolean isEnterToolsbar() {
        return getIntent().getBooleanExtra("enter_tools_bar", false);
    }

    protected boolean isEnterToolsbar(Intent intent) {
        return intent != null ? intent.getBooleanExtra("enter_tools_bar", false) : false;
    }

    protected boolean isEnterSaveResult(Intent intent) {
        return intent != null ? intent.getBooleanExtra("enter_save_result", false) : false;
    }

    protected boolean isEnterSmartLock() {
        return getIntent().getBooleanExtra("enter_screen_lock", false);
    }

    protected boolean isEnterPopupWindow() {
        return getIntent().getBooleanExtra("enter_popup_window", false);
    }

    protected boolean isEnterPopupWindowWifiConnection() {
        return getIntent().getBooleanExtra("enter_popup_window_wifi_connection", false);
    }

    protected boolean isEnterScreenOnFunction() {
        return getIntent().getBooleanExtra("enter_screen_on_function", false);
    }

    /**
     * Does nothing; subclasses can override.
     */
    public void fbLog(String tag) {
    }

    /**
     * The isRegistered check stops a second registration, which EventBus rejects. The sticky
     * variant also delivers the latest sticky events at registration.
     */
    protected void registerEvent(boolean sticky) {
        if (!EventBus.getDefault().isRegistered(this)) {
            if (sticky)
                EventBus.getDefault().registerSticky(this);
            else
                EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread only while registered; every activity except MainActivity
     * finishes itself when this event arrives.
     */
    public void onEventMainThread(EventMainReady event) {
        if (!(this instanceof MainActivity)) {
            finish();
        }
    }

    /**
     * Wraps a single key/value pair into the parameter map Flurry expects.
     */
    protected void flurryLogParam(String functionName, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        FlurryAgent.logEvent(functionName, params);
    }

    /**
     * Same as the four-argument version with no success callback.
     */
    protected void getAuthority(Context context, int type, int requestCode) {
        getAuthority(context, type, requestCode, null);
    }

    protected void getAuthority(final Context context, final int type, final int requestCode, final AuthorSuccessCallback callback) {
        NewUserRecorder.pendAction(app, 73);
        Intent intent = new Intent(context, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.extraKey, type);
        // Opens GetPermissionBackActivity with the permission type before polling starts.
        startActivity(intent);

        // A second call while the poller is alive only opens the screen again and relies on the
        // running loop.
        if (permissionThread == null || !permissionThread.isAlive()) {
            // Set true before the thread starts so the loop runs; the loop clears it once the
            // permission is granted.
            GetPermissionBackActivity.isActive = true;
            // Poll until the requested permission is granted, then return to the permission screen
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (GetPermissionBackActivity.isActive) {
                        boolean allow = false;
                        // Type 2 checks the accessibility service, 3 notification access, and 1, 5
                        // and 6 usage-stats access. Any other type leaves allow false, so the loop
                        // keeps polling while isActive stays true.
                        switch (type) {
                            case 2:
                                allow = PowerAccessibilityService.isEnabled(getApplicationContext());
                                break;
                            case 3:
                                allow = PermissionUtils.isNotificationPermissionEnable(getApplicationContext());
                                break;
                            case 1:
                            case 5:
                            case 6:
                                allow = PermissionUtils.isUsageStatsPermissionGranted(getApplicationContext());
                                break;
                        }
                        if (allow) {
                            // Cleared before relaunching so the loop ends after this pass and does
                            // not reopen the screen.
                            GetPermissionBackActivity.isActive = false;
                            Intent intent = new Intent(context, GetPermissionBackActivity.class);
                            intent.putExtra(GetPermissionBackActivity.extraKey, type);

                            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
                            intent.addFlags(flags);
                            // Started from the polling thread; the result reaches this activity
                            // with requestCode. The callback also runs on this thread, not the
                            // main thread.
                            startActivityForResult(intent, requestCode);
                            if (callback != null) {
                                callback.authorSuccess();
                            }
                        }
                        // Polls every 50 ms until isActive turns false.
                        SystemClock.sleep(50);
                    }
                }
            });
            permissionThread.start();
        }
    }

    /**
     * Subclasses return false to skip AppTracker.onUserActive on resume.
     */
    protected boolean enableStatistics() {
        return true;
    }

    private void reportUserActive() {
        if (enableStatistics()) {
            AppTracker.onUserActive();
        }
    }

    /**
     * Returning null turns off the page-stay event; a non-null name is appended to the event name.
     */
    protected String getStatisticStayName() {
        return null;
    }

    long pageStartTime = 0;

    private void reportPageStay() {
        if (getStatisticStayName() != null) {
            // Whole seconds from integer division: a stay of 95,400 ms gives 95, which falls in
            // "1~5min". A stay under one second gives 0 and is skipped, as is a pageStartTime of
            // 0, meaning no resume yet.
            long pageStayTime = (System.currentTimeMillis() - pageStartTime) / 1000;
            if (pageStartTime != 0 && pageStayTime > 0) {
                String pageStayName = "";
                // Upper bounds are inclusive: 30 s maps to "1~30s", 31 s to "30s~1min", 3600 s to
                // "30min~1h".
                if (pageStayTime <= 30) {
                    pageStayName = "1~30s";
                } else if (pageStayTime <= 60) {
                    pageStayName = "30s~1min";
                } else if (pageStayTime <= 60 * 5) {
                    pageStayName = "1~5min";
                } else if (pageStayTime <= 60 * 30) {
                    pageStayName = "5min~30min";
                } else if (pageStayTime <= 60 * 60) {
                    pageStayName = "30min~1h";
                } else if (pageStayTime <= 60 * 60 * 2) {
                    pageStayName = "1h~2h";
                } else if (pageStayTime <= 60 * 60 * 3) {
                    pageStayName = "2h~3h";
                } else {
                    pageStayName = "3h~";
                }
                Map<String, String> o = new HashMap<String, String>();
                o.put("stayTime", pageStayName);
                FlurryAgent.logEvent("\u9875\u9762\u505c\u7559-" + getStatisticStayName(), o);
            }
        }
    }

    /**
     * Called from the permission polling thread once the permission is detected.
     */
    public interface AuthorSuccessCallback {
        void authorSuccess();
    }
}
