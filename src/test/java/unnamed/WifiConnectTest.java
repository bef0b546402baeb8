package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.domain.CoreContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {
    public static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindWifiStoreToThisApp() {
        // A process-wide singleton that keeps the context it was first given.
        WifiConfigManager.getInstance(app).onDestroy();
    }

    public static ScanResult scan(String ssid, String bssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = -55;
        result.frequency = 2412;
        return result;
    }

    /** The phone is connected to ssid, as the system reports it. */
    public static void connect(Context app, String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    /** The stored record of the network, read back as the app reads it; null when none. */
    public static WifiRecord record(Context app, String ssid) {
        for (WifiRecord record : WifiConfigDao.queryWifiConfigurationBean(app, new WifiConfigQuery())) {
            if (ssid.equals(record.getSsid())) {
                return record;
            }
        }
        return null;
    }

    /** The rows of the Wi-Fi list: "#label" for group labels, else the SSID. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WifiNetworkInfo item = (WifiNetworkInfo) list.getAdapter().getItem(i);
            rows.add(item.isLabel() ? "#" + item.getLabelText() : item.getSsid());
        }
        return rows;
    }

    @Test
    public void wifiTabListsNetworksAndConnectingWithAPasswordSavesTheNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Kitchen", "02:00:00:00:0a:01", WPA),
                scan("Library", "02:00:00:00:0a:02", "[ESS]"), scan("Office", "02:00:00:00:0a:03", WPA)));
        WifiConfiguration kitchen = new WifiConfiguration();
        kitchen.SSID = "\"Kitchen\"";
        wifi.addNetwork(kitchen);
        connect(app, "Kitchen", "02:00:00:00:0a:01");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_wifilist).performClick();
        ListView list = main.findViewById(R.id.wifi_connect_listview);
        assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 6, 20000));
        String saved = "#" + app.getString(R.string.free_wifi);
        String open = "#" + app.getString(R.string.public_wifi);
        assertEquals(Arrays.asList(saved, "Kitchen", open, "Library", "#" + app.getString(R.string.password_needed), "Office"),
                rows(list));

        // The user taps the secured network, types its password and connects.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText("officepass1");
        dialog.findViewById(R.id.connect).performClick();
        WifiConfiguration office = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if ("\"Office\"".equals(config.SSID)) {
                office = config;
            }
        }
        assertEquals("\"officepass1\"", office.preSharedKey);
        assertEquals(office.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // The system reports the new connection; the app stores it and checks it.
        connect(app, "Office", "02:00:00:00:0a:03");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        WifiRecord[] stored = new WifiRecord[1];
        assertTrue(StartApp.runUntil(() -> (stored[0] = record(app, "Office")) != null
                && stored[0].getSafeTestResult() != 0 && rows(list).indexOf("Office") == 1, 60000));
        assertEquals(2, (int) stored[0].getLastConnectState());
        assertEquals(Arrays.asList(saved, "Office", "Kitchen", open, "Library"), rows(list));
        assertEquals("Office", ((TextView) main.findViewById(R.id.connect_name)).getText().toString());
    }

    @Test
    public void networksShowWhenNoneIsSaved() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Station", "02:00:00:00:0a:04", "[ESS]"),
                scan("Harbour", "02:00:00:00:0a:05", WPA)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_wifilist).performClick();
        ListView list = main.findViewById(R.id.wifi_connect_listview);
        assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 4, 20000));
        assertEquals(Arrays.asList("#" + app.getString(R.string.public_wifi), "Station",
                "#" + app.getString(R.string.password_needed), "Harbour"), rows(list));
    }

    @Test
    public void connectStateIsStoredForEachAccessPointOfTheNetwork() throws Exception {
        connect(app, "Garden", "02:00:00:00:0c:01");
        // Two stored access points of one network, the first with the sticky state 2.
        for (String[] ap : new String[][]{{"02:00:00:00:0c:01", "2"}, {"02:00:00:00:0c:02", "0"}}) {
            ContentValues values = new ContentValues();
            values.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, ap[0]);
            values.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, "Garden");
            values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, Integer.parseInt(ap[1]));
            app.getContentResolver().insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), values);
        }
        WifiConfigManager.getInstance(app).updateState("\"Garden\"", 1);
        Integer[] states = new Integer[2];
        assertTrue(StartApp.runUntil(() -> {
            for (WifiRecord record : WifiConfigDao.queryWifiConfigurationBean(app, new WifiConfigQuery())) {
                states[record.getRSSID().endsWith("01") ? 0 : 1] = record.getLastConnectState();
            }
            return !Integer.valueOf(0).equals(states[1]);
        }, 5000));
        assertEquals(Integer.valueOf(2), states[0]);
        assertEquals(Integer.valueOf(1), states[1]);
    }
}
