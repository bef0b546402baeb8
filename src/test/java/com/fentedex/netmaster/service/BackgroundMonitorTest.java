package com.fentedex.netmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.activity.DialogActivity;
import com.fentedex.netmaster.activity.SettingActivity;
import com.fentedex.netmaster.beans.CpuInfoMapBean;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventNotificationCpuInfo;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventToosBarIsShow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import standin.StandInServer;
import unnamed.ServerConfig;
import unnamed.SettingsManager;
import unnamed.StickyEvent;
import unnamed.WifiConnectPopup;
import unnamed.WifiConnectTest;

/**
 * Job 22: the remote service's notification bar, the services that start and feed it, and the
 * relay of events between the app's process (LocalService) and the remote one; the popup it shows
 * on a Wi-Fi connect.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WifiRemoteService> remote;
    private ServiceController<LocalService> local;

    @After
    public void stopServices() {
        if (local != null) {
            local.destroy();
        }
        if (remote != null) {
            remote.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private String bar(int id) {
        Notification bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12003);
        return bar == null ? null : ((TextView) bar.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void startedServiceShowsToolbarWithMeasuredDownloadSpeed() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(0);
        remote = Robolectric.buildService(WifiRemoteService.class).create().startCommand(0, 1);
        assertEquals("0", bar(R.id.tv_download_content));
        assertEquals("B/s", bar(R.id.tv_download_content_company));

        // Traffic flows at about 1 MB/s; the service samples it every 2 s and redraws the bar.
        int received = 0;
        for (long end = System.currentTimeMillis() + 20000; "0".equals(bar(R.id.tv_download_content))
                && System.currentTimeMillis() < end; Thread.sleep(200)) {
            ShadowTrafficStats.setTotalRxBytes(received += 200000);
        }
        assertNotEquals("0", bar(R.id.tv_download_content));
        assertTrue(bar(R.id.tv_download_content_company).matches("[KM]B/s"));
    }

    private void networkState(NetworkInfo.DetailedState state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toolbarShowsDevicesOnWifiAndDataOtherwise() {
        HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> devices = new HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo>();
        devices.put("a", new EventScanWifiDeviceUpdate.DeviceInfo());
        devices.put("b", new EventScanWifiDeviceUpdate.DeviceInfo());
        EventBus.getDefault().postSticky(new EventScanWifiDeviceUpdate(-1, 0, devices, null, "Home", 0, 0, 0));
        remote = Robolectric.buildService(WifiRemoteService.class).create();
        assertEquals(app.getString(R.string.toolbar_data), bar(R.id.tv_tools_check));

        networkState(NetworkInfo.DetailedState.CONNECTED);
        assertEquals(app.getString(R.string.tools_bar_device_data, 2), bar(R.id.tv_tools_check));
        networkState(NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(app.getString(R.string.toolbar_data), bar(R.id.tv_tools_check));
    }

    /** Half an hour after the last popup, the phone joins "Office"; returns the popup shown, or null. */
    private WifiConnectPopup connectToOffice() {
        // The last popup's own 5 s have run out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ServerConfig.setWifiConnectTime(app, System.currentTimeMillis() - 1800001);
        WifiConnectTest.connect(app, "Office", "02:00:00:00:0a:03");
        networkState(NetworkInfo.DetailedState.CONNECTED);
        WifiConnectPopup popup = remote.get().wifiPopup;
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The popup's "Disable" opens DialogActivity, where the user presses the given button. */
    private void answerDisableFrom(WifiConnectPopup popup, int button) {
        popup.contentView.findViewById(R.id.tv_popup_disable).performClick();
        assertFalse(popup.isShowing());
        Intent toDialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), toDialog.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, toDialog).setup().get();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void wifiConnectPopupCanStopTheWindow() throws Exception {
        StandInServer.start();
        // The user turns the window on in the settings; the service's refresh alarm fetches the config.
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.wifi_connect_window_icon_layout).performClick();
        remote = Robolectric.buildService(WifiRemoteService.class, new Intent("com.fentedex.powerwifi.action.REFRESHNEWS"))
                .create().startCommand(0, 1);
        remote.get().createTime = System.currentTimeMillis() - 120000;
        assertTrue(StartApp.runUntil(() -> ServerConfig.showWifiConnectWindow(app), 10000));

        WifiConnectPopup popup = connectToOffice();
        assertEquals("Office", ((TextView) popup.contentView.findViewById(R.id.tv_popup_ssid)).getText().toString());
        // A banner at the top, as tall as its texts, the light sweeping over all of it.
        ShadowLooper.idleMainLooper();
        View texts = popup.contentView.findViewById(R.id.ll_popup_texts);
        assertEquals(texts.getHeight(), popup.contentView.getHeight());
        assertEquals(texts.getHeight(), popup.contentView.findViewById(R.id.popup_flash_view).getHeight());
        assertTrue(popup.contentView.getHeight() < app.getResources().getDisplayMetrics().heightPixels / 4);
        answerDisableFrom(popup, R.id.cancel_button);
        answerDisableFrom(connectToOffice(), R.id.ok_button);
        assertNull(connectToOffice());
    }

    /** The parameters the system hands a job: its id, every other value empty. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> each : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || each.getParameterTypes().length > constructor.getParameterTypes().length) {
                constructor = each;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0, ints = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = ints++ == 0 ? jobId : 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    @Test
    public void scheduledJobRestartsTheRemoteService() throws Exception {
        // The application schedules job 20 when it starts.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyJobService.class.getName(), scheduler.getPendingJob(20).getService().getClassName());

        shadowOf(app).clearStartedServices();
        MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        assertTrue(job.onStartJob(jobParameters(20)));
        ShadowLooper.idleMainLooper();
        assertEquals(WifiRemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Stands for the lock screen's view, which shows the sampled speed and CPU. */
    public static class SpeedListener {
        final AtomicReference<EventNetworkSpeed> measured = new AtomicReference<EventNetworkSpeed>();
        final AtomicReference<EventCpu> cpu = new AtomicReference<EventCpu>();

        public void onEvent(EventNetworkSpeed event) {
            if (event.getDownloadSpeed() > 0) {
                measured.set(event);
            }
        }

        public void onEvent(EventCpu event) {
            cpu.set(event);
        }
    }

    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; value.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        return value.get();
    }

    @Test
    public void speedServiceSamplesTrafficForTheLockScreen() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(0);
        // What the lock screen's function view asks for (ScreenLockFunctionManager.startSpeedService).
        NetworkSpeedService.setIsRefreshNetworkSpeed(true);
        NetworkSpeedService.setIsRefreshCPU(true);
        NetworkSpeedService.setIsRefreshWifiSignals(false);
        SpeedListener lockScreen = new SpeedListener();
        EventBus.getDefault().register(lockScreen);
        ServiceController<NetworkSpeedService> speed = Robolectric.buildService(NetworkSpeedService.class).create().startCommand(0, 1);
        try {
            Thread.sleep(500);
            ShadowTrafficStats.setTotalRxBytes(4000000);
            assertTrue(await(lockScreen.measured).getDownloadSpeed() <= 4000000);
            assertNotNull(await(lockScreen.cpu));
        } finally {
            speed.destroy();
            EventBus.getDefault().unregister(lockScreen);
        }
    }

    @Test
    public void settingsSwitchInAppProcessReachesRemoteToolbarThroughLocalService() {
        remote = Robolectric.buildService(WifiRemoteService.class).create();
        assertNotNull(bar(R.id.tv_tools_check));
        // The system hands LocalService the remote service's binder when it binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiRemoteService.class),
                remote.get().onBind(new Intent(app, WifiRemoteService.class)));
        local = Robolectric.buildService(LocalService.class).create();
        ShadowLooper.idleMainLooper();

        // What SettingActivity posts when the notification bar switch is turned off.
        EventBus.getDefault().post(new StickyEvent(new EventToosBarIsShow(0, false)));
        ShadowLooper.idleMainLooper();
        assertNull(bar(R.id.tv_tools_check));
    }

    @Test
    public void cpuPushLimitReachedYesterdayDoesNotBlockItToday() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about noon, inside the 7:00-22:59 push window.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        try {
            Calendar day = Calendar.getInstance();
            int today = day.get(Calendar.DAY_OF_YEAR);
            day.add(Calendar.DAY_OF_YEAR, -1);
            // Yesterday the CPU push used its 3 slots; today another kind has already pushed.
            app.getSharedPreferences("remote_service_config", 0).edit().putInt("push_day", today)
                    .putInt("cpu_usage", 3).putInt("cpu_usage_day", day.get(Calendar.DAY_OF_YEAR)).commit();
            SettingsManager.getSettingInstance(app).setLong("inStall_time", System.currentTimeMillis() - 48 * 3600000L);
            remote = Robolectric.buildService(WifiRemoteService.class).create();
            remote.get().createTime = System.currentTimeMillis() - 120000;

            // What the service's CPU check posts when usage is high.
            StickyEvent.postRemoteAndLoal(new EventNotificationCpuInfo(new CpuInfoMapBean(95, new HashMap<>())), false);
            ShadowLooper.idleMainLooper();
            assertNotNull("CPU notification shown", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
