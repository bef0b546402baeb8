package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import standin.StandInServer;
import unnamed.AppRunningUtils;
import unnamed.FamilyNavigator;
import unnamed.SpeedTest;
import unnamed.WifiConfigManager;
import unnamed.WifiConnectTest;
import unnamed.WifiRecord;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedTest {
    private static String download;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
    private Thread traffic;

    @BeforeClass
    public static void startServer() throws Exception {
        download = StandInServer.start() + "/speedtest/download";
    }

    @Before
    public void freshProcessState() {
        WifiConfigManager.getInstance(app).onDestroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The system's traffic counter: about 2 MB/s arrive while the screen measures. */
    private void trafficFlows() {
        traffic = new Thread(() -> {
            for (int received = 0; !Thread.currentThread().isInterrupted(); received += 100000) {
                ShadowTrafficStats.setTotalRxBytes(received);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        traffic.start();
    }

    @After
    public void trafficStops() {
        if (traffic != null) {
            traffic.interrupt();
        }
    }

    @Test
    public void speedTestFromTheWifiMenuDownloadsAndKeepsTheSpeedForTheNetwork() throws Exception {
        prefs.edit().putString("speedtesturl", download).apply();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(WifiConnectTest.scan("Garden", "02:00:00:00:0c:01", WifiConnectTest.WPA)));
        WifiConfiguration garden = new WifiConfiguration();
        garden.SSID = "\"Garden\"";
        wifi.addNetwork(garden);
        WifiConnectTest.connect(app, "Garden", "02:00:00:00:0c:01");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_wifilist).performClick();
        ListView list = main.get().findViewById(R.id.wifi_connect_listview);
        assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 2, 20000));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_todo_speed_test).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, next).setup().get();

        trafficFlows();
        Intent[] shown = new Intent[1];
        assertTrue(StartApp.runUntil(() -> (shown[0] = shadowOf(check).getNextStartedActivity()) != null, 60000));
        assertEquals(SaveResultActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(download, ((SpeedTest.SpeedTestResult) shown[0].getSerializableExtra("extra")).url);
        long speed = shown[0].getLongExtra("http_speed", 0);
        assertTrue("speed " + speed, speed > 0);

        WifiRecord[] record = new WifiRecord[1];
        assertTrue(StartApp.runUntil(() -> (record[0] = WifiConnectTest.record(app, "Garden")) != null, 5000));
        assertEquals(speed, (long) record[0].getHistorySpeed());
        // Back on the Wi-Fi tab the network's row tells its last speed.
        main.pause().resume();
        String summary = app.getString(R.string.speed) + AppRunningUtils.formatSpeed(speed);
        assertTrue(StartApp.runUntil(() -> summary.equals(((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.wifi_state)).getText().toString()), 20000));
    }

    @Test
    public void networkSpeedScreenShowsTheAppsThatReceive() throws Exception {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        player.applicationInfo.uid = 10123;
        player.applicationInfo.nonLocalizedLabel = "Player";
        shadowOf(app.getPackageManager()).installPackage(player);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.network_speed).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        NetworkSpeedActivity screen = Robolectric.buildActivity(NetworkSpeedActivity.class, next).setup().get();
        trafficFlows();
        ListView list = screen.findViewById(R.id.listview);
        assertTrue(StartApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && !"0".equals(((TextView) screen.findViewById(R.id.network_speed_num)).getText().toString()), 30000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Player", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertNotEquals("0 B/s", ((TextView) row.findViewById(R.id.tv_flow_size)).getText().toString());
        assertTrue(StartApp.screenTexts(screen).contains("Player"));
        TextView ignoreList = screen.findViewById(R.id.battery_saver_titleimg_add);
        assertEquals(app.getString(R.string.app_ignore_list), ignoreList.getText().toString());
        ignoreList.performClick();
        assertEquals(AppIgnoreListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.finish();
    }

    @Test
    public void speedTestAddressComesFromTheStoredListElseFromTheBuiltInOnes() {
        ApplicationEx application = (ApplicationEx) app;
        prefs.edit().putString("speedtesturl", "http://a.example/d,http://b.example/d").apply();
        assertEquals("http://a.example/d", application.getTestHttpUrl(0));
        assertEquals("http://b.example/d", application.getTestHttpUrl(1));
        // One server stored: the retry's index has none and takes a built-in address, which goes
        // to the servers' address setting like the others.
        String builtIn = download.replace("/speedtest/download", "/speedtest.example/download/");
        prefs.edit().putString("speedtesturl", "http://a.example/d").apply();
        assertTrue(application.getTestHttpUrl(1), application.getTestHttpUrl(1).startsWith(builtIn));
        prefs.edit().remove("speedtesturl").apply();
        assertTrue(application.getTestHttpUrl(0).startsWith(builtIn));
    }

    @Test
    public void measuredSpeedIsTheWeightedBytesOverTheWeights() throws Exception {
        long[][] cases = {{4, 6000000, 1500000}, {0, 5000, 5000}};
        for (long[] c : cases) {
            Intent intent = FamilyNavigator.getCheckAllIntent(app, 0, 1, false, null, false);
            CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, intent).setup().get();
            check.testResult(c[0], c[1], new SpeedTest.SpeedTestResult(6000, download, "Local"));
            StartApp.runUntil(check::isFinishing, 2000);
            assertEquals(c[2], shadowOf(check).getNextStartedActivity().getLongExtra("http_speed", -1));
        }
    }

    @Test
    public void speedTestWhoseServersAnswerWithAnErrorEndsOnTheErrorPage() throws Exception {
        String missing = download.replace("/speedtest/download", "/missing/download");
        prefs.edit().putString("speedtesturl", missing + "1," + missing + "2").apply();
        Intent intent = FamilyNavigator.getCheckAllIntent(app, 1, 1, false, null, false);
        CheckAllActivity check = Robolectric.buildActivity(CheckAllActivity.class, intent).setup().get();
        Intent[] shown = new Intent[1];
        assertTrue(StartApp.runUntil(() -> (shown[0] = shadowOf(check).getNextStartedActivity()) != null, 60000));
        assertEquals(SaveResultActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(missing + "2", ((SpeedTest.SpeedTestResult) shown[0].getSerializableExtra("extra")).url);
    }
}
