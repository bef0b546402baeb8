/*
 * Base activity for the app's screens, tracking its own lifecycle and telling the rest of the app
 * whether it is in the foreground. onCreate binds to LocalService, applies resource scaling and
 * language, and registers the activity with ActivityStateTracker; onDestroy undoes the binding and
 * registration. The stopped and userLeft flags are set by lifecycle callbacks and read through the
 * LifecycleListener methods. An EventForeground(true) is posted on each resume, and
 * EventForeground(false) is posted when the tracker reports every activity backgrounded or
 * destroyed. The remaining helpers inspect launch intents for ad screens and smart-lock functions,
 * or hide the system bars.
 */
package com.fentedex.netmaster.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventForeground;
import com.fentedex.netmaster.service.LocalService;

import java.util.Iterator;

import unnamed.LayoutUtils;
import unnamed.NotificationStatistics;
import unnamed.AppTracker;
import unnamed.LifecycleListener;
import unnamed.StickyEvent;
import unnamed.ActivityStateTracker;
import unnamed.SettingsManager;
import unnamed.StatusBarUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements LifecycleListener {
    protected LayoutUtils languageManager;
    protected ApplicationEx app;
    /**
     * Both flags start true, so before its first onResume the activity reports itself as stopped
     * and left; onResume clears them, while onUserLeaveHint and onStop set them again.
     */
    protected boolean userLeft = true;
    protected boolean stopped = true;

    /**
     * The callbacks are empty, so the binding only keeps LocalService alive through
     * BIND_AUTO_CREATE; this same object is passed to unbindService in onDestroy, so replacing it
     * in between would unbind a connection that was never bound.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public boolean isOnStopped() {
        return stopped;
    }

    @Override
    public boolean isOnUserLeaved() {
        return userLeft;
    }

    @Override
    protected void onDestroy() {
        // Swapping to an empty layout before super.onDestroy releases the old view tree while the
        // window still exists.
        setContentView(R.layout.view_null);
        super.onDestroy();
        // Removal comes before the isAllDestoryed query, so the query runs on a tracker that no
        // longer holds this activity.
        ActivityStateTracker.removeInterface(this);
        unbindService(serviceConnection);
        if (ActivityStateTracker.isAllDestoryed()) {
            StickyEvent.postRemote(new EventForeground(false), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unbindService call in onDestroy.
        bindService(new Intent(this, LocalService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        StatusBarUtil.switchResourcesScale(getResources());
        initLanguageManager();
        app = (ApplicationEx) getApplication();
        ActivityStateTracker.addInterface(this);
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        userLeft = false;
        FlurryAgent.onPageView();
        AppTracker.onUserActive();
        NotificationStatistics.tryStaticActiveEntrance(this, "show_active_entrance_lock");
        // Posted on every resume, even when another activity of the app was already in the
        // foreground.
        StickyEvent.postRemote(new EventForeground(true), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeft = true;
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
        // stopped is set before the isAllBackground query, so this registered activity already
        // reports itself as stopped when the query runs.
        stopped = true;
        if (ActivityStateTracker.isAllBackground()) {
            StickyEvent.postRemote(new EventForeground(false), false);
        }
    }

    /**
     * LayoutUtils.get() may return null here, leaving languageManager null for subclasses.
     */
    private void initLanguageManager() {
        LayoutUtils.init(getApplicationContext());
        languageManager = LayoutUtils.get();
        if (languageManager != null) {
            languageManager.refreshLanguage(this);
        }
    }

    public void hideSystemUiBarFromView(View view) {
        try {
            int flags = view.getSystemUiVisibility();
            // only act when immersive-sticky is not already set
            if ((flags | 0x1000) != flags) {
                flags |= 0xf01;
                // The mask is widened step by step with each SDK level: hide-navigation from 14,
                // fullscreen from 16, immersive-sticky from 18; any exception from the view is
                // swallowed and the flags are left unchanged.
                if (Build.VERSION.SDK_INT >= 14) {
                    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }

                if (Build.VERSION.SDK_INT >= 18) {
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                view.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true as soon as any extras key contains either marker, e.g. a key starting with
     * "com.google.android.gms.ads"; an intent without extras throws inside the try and yields
     * false.
     */
    protected boolean isAdMobOpen(Intent intent) {
        try {
            if (intent != null) {
                Iterator<String> iterator = intent.getExtras().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key) && (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads"))) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Two independent tests: the component is the Facebook ad activity, or the intent carries any
     * non-empty action, so an intent with ACTION_MAIN also returns true; a missing component is
     * caught and the action test still runs.
     */
    protected boolean isAdFBOpen(Intent intent) {
        boolean isAdWindow = false;
        if (intent != null) {
            try {
                String string = intent.getComponent().getClassName();
                if (string != null && string.equals("com.facebook.ads.AudienceNetworkActivity")) {
                    isAdWindow = true;
                }
            } catch (Exception ex) {
            }
            if (!isAdWindow && !TextUtils.isEmpty(intent.getAction())) {
                isAdWindow = true;
            }
        }
        return isAdWindow;
    }

    /**
     * Requires both a component class inside the app's package and one of the six listed type
     * names in the extra; a missing extra or any other name gives false.
     */
    protected boolean isSmartLockFunctionModel(Intent intent) {
        boolean isFunctionModel = false;
        try {
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null && componentName.getClassName() != null && componentName.getClassName().contains("com.fentedex.netmaster")) {
                    String typeNmae = intent.getStringExtra("smart_lock_funtion_type_name");
                    if (typeNmae != null) {
                        switch (typeNmae) {
                            case "screen_lock_network_boost":
                            case "screen_lock_data_usage":
                            case "screen_lock_network_speed_protection_name":
                            case "screen_lock_function_cpu_and_network_speed_name":
                            case "screen_lock_function_firewall_name":
                            case "screen_lock_function_wifi_signals_name":
                                isFunctionModel = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return isFunctionModel;
    }


    protected static boolean isKeyguardLaunchDelay(
            Intent intent) {
        // Absent extra defaults to false.
        return intent.getBooleanExtra("key_is_keyguard_launch_delay", false);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void setNotifiCount(int count) {
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onSlideFinishLock() {
    }

    public abstract int getCurrentIndex();

    /**
     * Records the current time under the key shared by all popup windows, so it marks the last
     * popup shown of any kind.
     */
    protected void updateScreenLastShow() {
        long nowTime = System.currentTimeMillis();
        SettingsManager.updatePopupWindowShowTime(this, nowTime, "all_popup_window_last_show_time");
    }
}
