package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.eventbus.message.EventDeviceRefresh;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import de.greenrobot.event.EventBus;
import unnamed.DeviceDatabase;
import unnamed.ParcelableTransfer;
import unnamed.StickyEvent;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /** Relays events bound for the remote process to WifiRemoteService's binder, as LocalService does across processes. */
    public static class ProcessBridge {
        final ParcelableTransfer remote;

        ProcessBridge(ParcelableTransfer remote) {
            this.remote = remote;
        }

        public void onEvent(StickyEvent event) throws Exception {
            if (event.event instanceof EventDeviceRefresh) remote.transact(event.sticky, event.event);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void refreshFindsThisPhoneAndListsTheDeviceGoneOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[]{127, 0, 0, 1})); // probes and mDNS stay on this machine
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0xfe00007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the remote service the application starts
        Intent started = shadowOf(app).getNextStartedService();
        while (!WifiRemoteService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        ServiceController<WifiRemoteService> service = Robolectric.buildService(WifiRemoteService.class, started).create();
        ProcessBridge bridge = new ProcessBridge(ParcelableTransfer.Stub.asInterface(service.get().onBind(started)));
        EventBus.getDefault().register(bridge);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.anti_rub_network).performClick();
        Intent devicesIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DevicesNeoActivity.class.getName(), devicesIntent.getComponent().getClassName());

        // this phone scanned the network a moment ago and saw another device there
        String ssid = DevicesNeoActivity.getDevicesSSID(wifi.getConnectionInfo());
        DeviceInfo earlier = new DeviceInfo();
        earlier.mac = "02:aa:bb:cc:dd:ee";
        earlier.ip = "127.0.0.9";
        DeviceDatabase.getInstance(app).saveWifiScanResult(Collections.singletonMap(earlier.mac, earlier), ssid, info.getMacAddress(), app, false);

        ActivityController<DevicesNeoActivity> devices = Robolectric.buildActivity(DevicesNeoActivity.class, devicesIntent).setup();
        ListView list = devices.get().findViewById(R.id.list_view);
        View refresh = devices.get().findViewById(R.id.tv_detect);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        refresh.performClick();
        // the scan runs on the service's thread; the device it no longer finds goes offline
        View offline = devices.get().findViewById(R.id.btn_device_offline);
        waitFor(() -> ((View) offline.getParent()).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip)).getText().toString());
        assertEquals(app.getString(R.string.device_me), ((TextView) row.findViewById(R.id.deviceCategory)).getText().toString());
        assertTrue(StartApp.screenTexts(devices.get()).contains("127.0.0.1"));

        offline.performClick();
        Intent offlineIntent = shadowOf(devices.get()).getNextStartedActivity();
        DeviceOfflineActivity offlineScreen = Robolectric.buildActivity(DeviceOfflineActivity.class, offlineIntent).setup().get();
        ListView offlineList = offlineScreen.findViewById(R.id.lv_offline);
        assertEquals(1, offlineList.getCount());
        row = offlineList.getAdapter().getView(0, null, offlineList);
        assertEquals("127.0.0.9", ((TextView) row.findViewById(R.id.ip)).getText().toString());
        // the row is on screen with the ad, not only in the adapter
        assertTrue(StartApp.screenTexts(offlineScreen).contains("127.0.0.9"));

        EventBus.getDefault().unregister(bridge);
        devices.pause().stop().destroy();
        service.destroy();
    }
}
