package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AdConfigStore;
import unnamed.AppUtils;
import unnamed.DaoManager;
import unnamed.FileSizeFormatter;
import unnamed.PopupWindowManager;
import unnamed.SettingsManager;
import unnamed.SmartLockManager;
import unnamed.TrafficRecord;

@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {
    private Application app;
    private SettingsManager settings;
    private SmartLockManager lockManager;

    @Before
    public void setUp() {
        // The stores are process-wide: start each test from this test's empty ones.
        for (Class<?> store : new Class<?>[]{SettingsManager.class, AdConfigStore.class, PopupWindowManager.class}) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        app = RuntimeEnvironment.getApplication();
        settings = SettingsManager.getSettingInstance(app);
        // What the config and ad-priority servers send when the lock screen is on for all hours.
        settings.setInt("server_lktt_switch", 1);
        settings.setString("smartlock_time_show", "0##24");
        app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE).edit()
                .putString("data", "{\"DAILY_REPORT_DETAIL\":[\"admob\"]}").commit();
        // Today's mobile traffic as the traffic monitor records it.
        DaoManager.createDaoSession(app, false).getNewTrafficInfoDao().insertOrReplace(new TrafficRecord(
                "com.example.app/mobile", System.currentTimeMillis(), 0, 0, "", "5000", ""));
        // The service's lock manager (WifiRemoteService.onCreate creates it).
        lockManager = SmartLockManager.initInstance(Robolectric.buildService(WifiRemoteService.class).get());
    }

    @After
    public void tearDown() {
        lockManager.unregister();
    }

    /** The screen goes off; returns the screen the lock manager started, if any. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Handler worker = ReflectionHelpers.getField(lockManager, "handler");
        shadowOf(worker.getLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchedOnInSettingsTheLockScreenShowsTodaysDataWhenTheScreenGoesOff() throws Exception {
        assertNull(screenOff());

        SettingActivity settingScreen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settingScreen.findViewById(R.id.ll_smartlock).performClick();
        Intent toSwitch = shadowOf(settingScreen).getNextStartedActivity();
        SettingSmartlockActivity switchScreen = Robolectric.buildActivity(SettingSmartlockActivity.class, toSwitch)
                .setup().get();
        switchScreen.findViewById(R.id.ll_smartlock_switch).performClick();
        assertTrue(AppUtils.isSmartlockOpen(app));

        Intent lock = screenOff();
        assertEquals(SmartLockActivity.class.getName(), lock.getComponent().getClassName());
        SmartLockActivity lockScreen = Robolectric.buildActivity(SmartLockActivity.class, lock).setup().get();
        assertFalse(lockScreen.isFinishing());
        TextView today = lockScreen.findViewById(R.id.tv_dataflow_today);
        String expected = FileSizeFormatter.formatFileSize(app, 5000);
        for (int i = 0; i < 100 && !expected.contentEquals(today.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, today.getText().toString());
    }

    @Test
    public void lockScreenKeepsToItsHoursGapAndDailyLimit() {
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
}
