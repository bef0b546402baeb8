package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.StandInServer;
import unnamed.AdConfigStore;
import unnamed.AppUtils;
import unnamed.BoostDataManager;
import unnamed.DaoManager;
import unnamed.LockScreenNotificationAdapter;
import unnamed.PopupWindowManager;
import unnamed.ScreenLockFunctionManager;
import unnamed.ScreenLockHelper;
import unnamed.ServerConfigManager;
import unnamed.SettingsManager;
import unnamed.SmartLockManager;
import unnamed.TrafficRecord;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SmartLockTest {
    /** Today's mobile traffic given below, 5000 bytes, as the lock screen writes it. */
    private static final String TODAY = "4.88 KB";
    private Application app;
    private SettingsManager settings;
    private SmartLockManager lockManager;
    private ServiceController<WifiRemoteService> service;
    private TimeZone timeZone;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsManager.getSettingInstance(app);
        // Midday where the phone is: within the hours the server gives the lock screen (7##21).
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % (24 * 3600000L)), "Midday"));
        // Today's mobile traffic as the traffic monitor records it.
        DaoManager.createDaoSession(app, false).getNewTrafficInfoDao().insertOrReplace(new TrafficRecord(
                "com.example.app/mobile", System.currentTimeMillis(), 0, 0, "", "5000", ""));
    }

    @After
    public void tearDown() {
        if (lockManager != null) {
            lockManager.unregister();
        }
        if (service != null) {
            service.destroy();
        }
        TimeZone.setDefault(timeZone);
        // The stores are process-wide: leave none bound to this test's app for the next test.
        for (Class<?> store : new Class<?>[]{SettingsManager.class, AdConfigStore.class, PopupWindowManager.class,
                ServerConfigManager.class, ScreenLockFunctionManager.class, BoostDataManager.class}) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        ReflectionHelpers.setStaticField(ScreenLockHelper.class, "sInstance", null);
    }

    /**
     * The app launched from the launcher; the host runs the remote service the app starts, whose
     * config-refresh alarm is due at once. Returns the main screen once the config and the ad
     * priorities have come from the stand-in server.
     */
    private MainActivity startApp() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch(new ArrayList<>());
        service = StartApp.service(WifiRemoteService.class);
        lockManager = ReflectionHelpers.getField(service.get(), "smartLockManager");
        // The config is stored whole before its time is; the managers reload it on the main thread.
        assertTrue(StartApp.runUntil(() -> settings.getLong("app_server_configuration_request_time", 0) != 0
                && AdConfigStore.getInstance(app).getPriorityList("DAILY_REPORT_DETAIL") != null, 20000));
        ShadowLooper.idleMainLooper();
        assertEquals(1, settings.getInt("server_lktt_switch", 0));
        return main;
    }

    /** Menu, Settings, Smart lock: the user turns its switch on. */
    private void switchLockOnInSettings(MainActivity main) {
        main.findViewById(R.id.menu_settings).performClick();
        SettingActivity settingScreen = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settingScreen.findViewById(R.id.ll_smartlock).performClick();
        Intent toSwitch = shadowOf(settingScreen).getNextStartedActivity();
        SettingSmartlockActivity switchScreen = Robolectric.buildActivity(SettingSmartlockActivity.class, toSwitch)
                .setup().get();
        switchScreen.findViewById(R.id.ll_smartlock_switch).performClick();
        assertTrue(AppUtils.isSmartlockOpen(app));
    }

    /** The screen goes off; returns the screen the lock manager started, if any. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Handler worker = ReflectionHelpers.getField(lockManager, "handler");
        shadowOf(worker.getLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The display at work for a second: the window drawn every step of looper time, which moves a
     * pager's scroll on to its page.
     */
    private static void frames(View window) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        StartApp.runUntil(() -> {
            window.draw(canvas);
            return false;
        }, 1000);
    }

    /** A finger drags the pager to the right across most of its width and lifts. */
    private static void swipeRight(View window) throws InterruptedException {
        ViewPager pager = window.findViewById(R.id.viewpager);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float step = pager.getWidth() / 12f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, step, y, 0));
        for (int i = 2; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, step * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, step * 10, y, 0));
        frames(window);
    }

    /** On the lock page: today's figure and the filled ad slot; its notifications entry opens that page. */
    private void checkLockPages(View window, View adSlot) throws InterruptedException {
        assertTrue(StartApp.runUntil(() -> StartApp.screenTexts(window).contains(TODAY)
                && !StartApp.screenTexts(adSlot).isEmpty(), 5000));
        assertEquals(TODAY, ((TextView) window.findViewById(R.id.tv_dataflow_today)).getText().toString());

        window.findViewById(R.id.rl_notification).performClick();
        frames(window);
        assertTrue(StartApp.screenTexts(window).contains(app.getString(R.string.screenlock_notifi_register_title)));
        assertFalse(StartApp.screenTexts(window).contains(TODAY));
        // A swipe back to the lock page; the next one unlocks.
        swipeRight(window);
        assertTrue(StartApp.screenTexts(window).contains(TODAY));
    }

    @Test
    public void switchedOnInSettingsTheLockScreenShowsTodaysDataWhenTheScreenGoesOff() throws Exception {
        MainActivity main = startApp();
        assertNull(screenOff());
        switchLockOnInSettings(main);

        Intent lock = screenOff();
        assertEquals(SmartLockActivity.class.getName(), lock.getComponent().getClassName());
        SmartLockActivity lockScreen = Robolectric.buildActivity(SmartLockActivity.class, lock).setup().get();
        View window = lockScreen.getWindow().getDecorView();
        checkLockPages(window, window.findViewById(R.id.ll_adview));
        assertTrue(StartApp.screenTexts(window).contains("Placeholder ad"));
        assertFalse(lockScreen.isFinishing());
        swipeRight(window);
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void withOverlayPermissionTheOverlayLockScreenShowsTodaysDataAndCloses() throws Exception {
        switchLockOnInSettings(startApp());
        ShadowSettings.setCanDrawOverlays(true);

        Intent lock = screenOff();
        assertEquals(SmartLockNewActivity.class.getName(), lock.getComponent().getClassName());
        SmartLockNewActivity overlay = Robolectric.buildActivity(SmartLockNewActivity.class, lock).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().stream().filter(v -> v.findViewById(R.id.v_blank) != null).findFirst().get();
        // With ads and no VPN connecting, the overlay's slot holds the ad.
        checkLockPages(window, window.findViewById(R.id.ll_adview));
        assertTrue(StartApp.screenTexts(window).contains("Placeholder ad"));
        assertFalse(overlay.isFinishing());
        // The home key, as Android tells the app of it: system dialogs closed for "homekey".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(overlay.isFinishing());
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void lockScreenKeepsToItsHoursGapAndDailyLimit() {
        // What the config and ad-priority servers send when the lock screen is on for all hours.
        settings.setInt("server_lktt_switch", 1);
        settings.setString("smartlock_time_show", "0##24");
        app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE).edit()
                .putString("data", "{\"DAILY_REPORT_DETAIL\":[\"admob\"]}").commit();
        // The service's lock manager (WifiRemoteService.onCreate creates it).
        lockManager = SmartLockManager.initInstance(Robolectric.buildService(WifiRemoteService.class).get());

        settings.setString("smartlock_time_show", null);
        assertFalse(lockManager.isSmartlockBetweenShowSlot(6));
        assertTrue(lockManager.isSmartlockBetweenShowSlot(7));
        assertTrue(lockManager.isSmartlockBetweenShowSlot(20));
        assertFalse(lockManager.isSmartlockBetweenShowSlot(21));
        settings.setString("smartlock_time_show", "7##12,14##22");
        assertTrue(lockManager.isSmartlockBetweenShowSlot(11));
        assertFalse(lockManager.isSmartlockBetweenShowSlot(13));
        assertTrue(lockManager.isSmartlockBetweenShowSlot(21));
        settings.setString("smartlock_time_show", "7##x");
        assertTrue(lockManager.isSmartlockBetweenShowSlot(8));
        settings.setString("smartlock_time_show", "0##24");

        AppUtils.setSmartlockOpen(app, true);
        AppUtils.setSmartlockLastShowTime(app, System.currentTimeMillis() - 3600 * 1000);
        assertNull(screenOff());
        settings.setInt("smartlock_show_gap", 1800);
        // With overlay permission the lock screen is the overlay one.
        ShadowSettings.setCanDrawOverlays(true);
        Intent lock = screenOff();
        assertEquals(SmartLockNewActivity.class.getName(), lock.getComponent().getClassName());
        SmartLockNewActivity overlay = Robolectric.buildActivity(SmartLockNewActivity.class, lock).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.viewpager) != null));

        settings.setInt("smartlock_show_gap", 0);
        settings.setLong("all_popup_window_last_show_time", 0);
        for (int i = 0; i < 5; i++) {
            AppUtils.writeSmartlockLastPresentFrequency(app);
        }
        assertNull(screenOff());
    }

    @Test
    public void aDestroyedOverlayLockScreenLeavesTheSharedFunctionPanel() throws Exception {
        // Once the app's start-up request is answered, the ad-priority server gives the lock screen
        // no ads and the config server turns its function panel on: the panel takes the ad slot.
        assertTrue(StartApp.runUntil(() -> AdConfigStore.getInstance(app).getPriorityList("DAILY_REPORT_DETAIL") != null, 20000));
        app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE).edit()
                .putString("data", "{\"DAILY_REPORT_DETAIL\":[\"none\"]}").commit();
        settings.setInt("server_enable_sl_function_156", 1);
        ShadowSettings.setCanDrawOverlays(true);
        ScreenLockFunctionManager functions = ScreenLockFunctionManager.getInstance(app);
        ActivityController<SmartLockNewActivity> lock = Robolectric.buildActivity(SmartLockNewActivity.class).setup();
        assertSame(overlayWindow(lock.get()).findViewById(R.id.ll_adview), functions.rootView);

        lock.get().finish();
        lock.pause().stop().destroy();
        assertNull(functions.rootView);

        // The next lock screen takes the panel over.
        SmartLockNewActivity next = Robolectric.buildActivity(SmartLockNewActivity.class).setup().get();
        assertSame(overlayWindow(next).findViewById(R.id.ll_adview), functions.rootView);
    }

    /** The overlay window that the lock screen added. */
    private static View overlayWindow(SmartLockNewActivity lock) {
        ShadowWindowManagerImpl windows = Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.v_blank) != null).findFirst().get();
    }

    @Test
    public void withItsAdsSwitchedOffTheLockScreenNotificationListRefreshes() {
        settings.setInt("smartlock_ads_switch", 0);
        LockScreenNotificationAdapter notifications = new LockScreenNotificationAdapter(app, new ArrayList<>());
        // back from the settings with notification access granted
        notifications.hasNotifications = true;
        notifications.refreshAd();
        assertEquals(0, notifications.getCount());
    }
}
