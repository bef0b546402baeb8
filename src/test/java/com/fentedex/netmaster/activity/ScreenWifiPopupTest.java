package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import unnamed.BoostAppManager;
import unnamed.PopupWindowManager;
import unnamed.SettingsManager;
import unnamed.WifiConnectTest;

/**
 * Job 20: the screen-on popups that WifiRemoteService opens through PopupWindowManager's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenWifiPopupTest {
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WifiRemoteService> remote;
    private SettingsManager settings;
    private TimeZone timeZone;

    @Before
    public void runningRemoteServiceWithProtectionOn() {
        // At local midday, so shows two hours ago were today's.
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - System.currentTimeMillis() % (24 * HOUR)), "Midday"));
        // These keep what they were first given; each test runs its own app (no apps to boost) and service.
        ReflectionHelpers.setStaticField(PopupWindowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BoostAppManager.class, "instance", null);
        settings = SettingsManager.getSettingInstance(app);
        settings.setRealTimeProtect(true);
        settings.setLong("inStall_time", System.currentTimeMillis() - 48 * HOUR);
        settings.setString("server_popup_window_time_show", "0##24");
        remote = Robolectric.buildService(WifiRemoteService.class).create();
        // The service has been running for two minutes.
        remote.get().createTime = System.currentTimeMillis() - 120000;
    }

    @After
    public void stopService() {
        remote.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        TimeZone.setDefault(timeZone);
    }

    private Intent nextPopup() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The popup that a screen-on opens within waitMillis, or null. */
    private Intent screenOn(long waitMillis) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The service checks the rules on its own thread, 500 ms after the screen came on.
        Intent popup = null;
        for (long end = System.currentTimeMillis() + waitMillis; popup == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            popup = nextPopup();
        }
        return popup;
    }

    @Test
    public void screenOnOpensProtectPopupThatShowsTheScanScreen() throws Exception {
        Intent popup = screenOn(10000);
        assertNotNull(popup);
        assertEquals(ScreenWifiScanMgrActivity.class.getName(), popup.getComponent().getClassName());

        ScreenWifiScanMgrActivity manager = Robolectric.buildActivity(ScreenWifiScanMgrActivity.class, popup).setup().get();
        Intent scan = shadowOf(manager).getNextStartedActivity();
        assertEquals(ScreenWifiScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("enter_screen_on_function", false));
        assertTrue(manager.isFinishing());

        ScreenWifiScanActivity screen = Robolectric.buildActivity(ScreenWifiScanActivity.class, scan).setup().get();
        assertTrue(screen.findViewById(R.id.lock_scan_view).isShown());
    }

    @Test
    public void screenOnOpensSignalPopupWhenProtectionRestsToday() throws Exception {
        // "Not today" was chosen on the scan screen's menu; the phone is on Wi-Fi.
        settings.setLong("sws_distoday_time", System.currentTimeMillis());
        WifiConnectTest.connect(app, "Office", "02:00:00:00:0a:03");
        Intent popup = screenOn(10000);
        assertEquals(ScreenWifiSignalToastActivity.class.getName(), popup.getComponent().getClassName());
        ScreenWifiSignalToastActivity screen = Robolectric.buildActivity(ScreenWifiSignalToastActivity.class, popup).setup().get();
        assertEquals(app.getString(R.string.wireless_module_calibration), ((TextView) screen.findViewById(R.id.name)).getText().toString());
        TextView result = screen.findViewById(R.id.tv_result);
        assertTrue(StartApp.runUntil(() -> result.length() > 0, 60000));
        assertEquals(app.getString(R.string.no_need_improve), result.getText().toString());
        // Within the interval between screen-on popups a second screen-on shows nothing.
        assertNull(screenOn(3000));

        // The menu's Disable, confirmed, turns real-time protection off; close opens the main screen.
        View menu = screen.findViewById(R.id.font_icon_menu);
        menu.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_disable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(settings.getRealTimeProtect(true));
        assertFalse(menu.isShown());
        screen.findViewById(R.id.font_icon_close).performClick();
        assertEquals(MainActivity.class.getName(), nextPopup().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private boolean popupShows() {
        PopupWindowManager.getInstance(remote.get()).checkPopupWindow(1);
        return nextPopup() != null;
    }

    @Test
    public void popupRulesLimitWhenAndHowOftenItShows() {
        assertTrue(popupShows());
        // Within the hour between screen-on popups nothing shows; once it passed, it shows again.
        assertFalse(popupShows());
        String[] lastShown = {"all_popup_window_last_show_time", "popup_window_category_screen_on_last_show_time",
                "popup_window_network_speed_protect_last_show_time"};
        SettingsManager.updatePopupWindowShowTime(app, System.currentTimeMillis() - 2 * HOUR, lastShown);
        assertTrue(popupShows());

        // Five shows a day at most.
        SettingsManager.updatePopupWindowShowTime(app, System.currentTimeMillis() - 2 * HOUR, lastShown);
        settings.setInt("popup_window_network_speed_protect_last_show_times", 5);
        assertFalse(popupShows());
        settings.setInt("popup_window_network_speed_protect_last_show_times", 2);

        // "Not today" from the scan screen's menu, protection off, or outside the server's hours.
        settings.setLong("sws_distoday_time", System.currentTimeMillis());
        assertFalse(popupShows());
        settings.setLong("sws_distoday_time", 0);
        settings.setRealTimeProtect(false);
        assertFalse(popupShows());
        settings.setRealTimeProtect(true);
        settings.setString("server_popup_window_time_show", "0##0");
        assertFalse(popupShows());
        settings.setString("server_popup_window_time_show", "0##24");
        assertTrue(popupShows());
    }
}
