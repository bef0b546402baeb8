package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.WifiConfigManager;
import unnamed.WifiConnectTest;
import unnamed.WifiRecord;

@RunWith(RobolectricTestRunner.class)
public class WifiSecurityCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcessState() {
        WifiConfigManager.getInstance(app).onDestroy();
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(WifiRemoteService.class, "lastConnectionEvent", null);
    }

    private void joinNetwork(String ssid, String bssid, String capabilities) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(WifiConnectTest.scan(ssid, bssid, capabilities)));
        WifiConnectTest.connect(app, ssid, bssid);
    }

    @Test
    public void homeCheckRunsTheSecurityChecksAndStoresTheVerdict() throws Exception {
        joinNetwork("Studio", "02:00:00:00:0b:01", WifiConnectTest.WPA);
        // The service the application starts hears the system's connectivity broadcast and tells
        // the home screen that Wi-Fi is on.
        ServiceController<WifiRemoteService> service = Robolectric.buildService(WifiRemoteService.class,
                shadowOf(app).getNextStartedService()).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.optimize_text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckAllActivity.class.getName(), next.getComponent().getClassName());
        CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, next).setup().get();

        WifiRecord[] studio = new WifiRecord[1];
        assertTrue(StartApp.runUntil(() -> (studio[0] = WifiConnectTest.record(app, "Studio")) != null, 20000));
        assertEquals(5, (int) studio[0].getSafeTestResult());
        // All five checks passed, so the check goes on to the Wi-Fi acceleration.
        assertTrue(StartApp.screenTexts(check).contains(app.getString(R.string.wifi_acceleration)));
        check.finish();
        service.destroy();
    }

    /** Runs the security check as the Wi-Fi tab's menu opens it; returns the result screen's intent. */
    private Intent securityCheck() throws Exception {
        Intent intent = FamilyNavigator.getCheckAllIntent(app, 1, 2, false, null, false);
        CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, intent).setup().get();
        Intent[] result = new Intent[1];
        StartApp.runUntil(() -> (result[0] = shadowOf(check).getNextStartedActivity()) != null, 20000);
        assertNotNull(result[0]);
        assertEquals(SaveResultActivity.class.getName(), result[0].getComponent().getClassName());
        // A secured network's last step opens the page from its worker thread, then finishes.
        assertTrue(StartApp.runUntil(check::isFinishing, 5000));
        return result[0];
    }

    private int storedVerdict(String ssid) throws Exception {
        WifiRecord[] record = new WifiRecord[1];
        StartApp.runUntil(() -> (record[0] = WifiConnectTest.record(app, ssid)) != null, 5000);
        return record[0].getSafeTestResult();
    }

    @Test
    public void openNetworkStopsAtTheEncryptionCheckAndSecuredOnePassesAll() throws Exception {
        joinNetwork("Lobby", "02:00:00:00:0b:02", "[ESS]");
        Intent open = securityCheck();
        assertFalse(open.getBooleanExtra("security_test_success", true));
        assertEquals(1, open.getIntExtra("security_step", -1));
        assertEquals(1, open.getSerializableExtra("extra"));
        assertEquals(1, storedVerdict("Lobby"));

        joinNetwork("Atelier", "02:00:00:00:0b:03", "[WEP][ESS]");
        Intent secured = securityCheck();
        assertTrue(secured.getBooleanExtra("security_test_success", false));
        assertEquals(5, storedVerdict("Atelier"));
    }
}
