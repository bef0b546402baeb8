package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Wraps WifiManager: the current connection, scans, saved networks, connecting, Wi-Fi broadcasts
 * turned into WifiStateListener calls, and the security checks of the Wi-Fi check.
 * <p>
 * Network type codes: 0x1000 Wi-Fi; 0x2001, 0x2002, 0x2004 mobile 2G, 3G, 4G (0x2000 set for all
 * mobile); 0x10000002 no network. Encryption modes: 1 open, 2 WEP, 3 WPA; -1 unknown.
 */
public class WifiHelper {

    public static final int TYPE_WIFI = 0x1000;
    public static final int TYPE_MOBILE_2G = 0x2001;
    public static final int TYPE_MOBILE_3G = 0x2002;
    public static final int TYPE_MOBILE_4G = 0x2004;
    public static final int TYPE_NONE = 0x10000002;

    /**
     * Wi-Fi events as handleEvent reports them.
     */
    public interface WifiStateListener {
        void onScanResultAvailable();

        void onScanning();

        void onObtainAddress();

        void onConnected(NetworkInfo networkInfo);

        void onDisconnected();

        void onConnecting();

        void onPasswordError();

        void onEnabling();

        void onEnabled();

        void onDisabling();

        void onDisabled();

        void onUnknown();
    }

    private final Context context;
    private final WifiManager wifiManager;
    private WifiStateListener listener;

    public WifiHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setWifiStateListener(WifiStateListener listener) {
        this.listener = listener;
    }

    /**
     * Turns a Wi-Fi broadcast into the matching listener call.
     */
    public void handleEvent(Intent intent) {
        if (listener == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_ENABLING:
                    listener.onEnabling();
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    listener.onEnabled();
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    listener.onDisabling();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    listener.onDisabled();
                    break;
                default:
                    listener.onUnknown();
                    break;
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            listener.onScanResultAvailable();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            switch (info.getDetailedState()) {
                case CONNECTED:
                    listener.onConnected(info);
                    break;
                case DISCONNECTED:
                    listener.onDisconnected();
                    break;
                case OBTAINING_IPADDR:
                    listener.onObtainAddress();
                    break;
                case CONNECTING:
                case AUTHENTICATING:
                    listener.onConnecting();
                    break;
                case SCANNING:
                    listener.onScanning();
                    break;
                default:
                    break;
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                listener.onPasswordError();
            }
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results != null ? results : new ArrayList<ScanResult>();
    }

    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        return configs != null ? configs : new ArrayList<WifiConfiguration>();
    }

    /**
     * A configuration for the network; encryptionMode 1 open, 2 WEP, 3 WPA.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int encryptionMode) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(ssid);
        switch (encryptionMode) {
            case 2:
                config.wepKeys[0] = convertToQuotedString(password);
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case 3:
                config.preSharedKey = convertToQuotedString(password);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /**
     * Saves the network without switching to it.
     */
    public int addNetWorkNotConnect(WifiConfiguration config) {
        int netId = wifiManager.addNetwork(config);
        wifiManager.saveConfiguration();
        return netId;
    }

    /**
     * Connects with a saved configuration, or saves the given one first.
     */
    public boolean connectNetwork(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        int netId = config.networkId >= 0 ? config.networkId : wifiManager.addNetwork(config);
        if (netId < 0) {
            return false;
        }
        boolean enabled = wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
        return enabled;
    }

    /**
     * Drops the saved configurations of the same network (whose passwords may be stale), then
     * connects with the given one.
     */
    public boolean connectNetworkAndDeleteOldConfi(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        for (WifiConfiguration old : getConfiguration()) {
            if (isSameSSID(old.SSID, config.SSID)) {
                wifiManager.removeNetwork(old.networkId);
            }
        }
        config.networkId = -1;
        return connectNetwork(config);
    }

    public void disConnectionWifi(WifiConfiguration config) {
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
        }
        wifiManager.disconnect();
    }

    /**
     * Forgets the saved network; false when the system refuses (apps may only forget the networks
     * they added).
     */
    public boolean deleteNetWork(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        boolean removed = wifiManager.removeNetwork(config.networkId);
        wifiManager.saveConfiguration();
        return removed;
    }

    /**
     * Forgets the saved networks whose SSID is exactly the given text, quotes included.
     */
    public boolean deleteNetWork(String ssid) {
        boolean removed = false;
        for (WifiConfiguration config : getConfiguration()) {
            if (config.SSID != null && config.SSID.equals(ssid)) {
                removed |= wifiManager.removeNetwork(config.networkId);
            }
        }
        if (removed) {
            wifiManager.saveConfiguration();
        }
        return removed;
    }

    /**
     * Encryption of the current network from its scan result; -1 when it is not in the scan.
     */
    public int getEncryptionType() {
        WifiInfo info = getConnectionInfo();
        if (info == null) {
            return -1;
        }
        for (ScanResult result : getWifiList()) {
            if ((info.getBSSID() != null && info.getBSSID().equalsIgnoreCase(result.BSSID))
                    || isSameSSID(result.SSID, info.getSSID())) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                if (caps.contains("WPA") || caps.contains("SAE")) {
                    return 3;
                } else if (caps.contains("WEP")) {
                    return 2;
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * False when the DNS server answers for a name that cannot exist, as hijacking servers do to
     * send users to their own pages.
     */
    public boolean checkDns() {
        String probe = "nm" + Long.toHexString(System.nanoTime()) + ".invalid";
        try {
            InetAddress.getByName(probe);
            return false;
        } catch (UnknownHostException e) {
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True when another address in the ARP table claims the gateway's hardware address, the mark
     * of ARP spoofing.
     */
    public boolean checkArp() {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return false;
        }
        String gateway = ipToString(dhcp.gateway);
        Map<String, String> macByIp = new HashMap<String, String>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = reader.readLine(); // IP address, HW type, Flags, HW address, Mask, Device
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && !"00:00:00:00:00:00".equals(cols[3])) {
                    macByIp.put(cols[0], cols[3].toLowerCase());
                }
            }
        } catch (IOException e) {
            return false;
        }
        String gatewayMac = macByIp.get(gateway);
        if (gatewayMac == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : macByIp.entrySet()) {
            if (!entry.getKey().equals(gateway) && gatewayMac.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a secure connection is refused for its certificate: something on the network
     * answers in place of the real server. No connection at all is no sign of hijacking.
     */
    public boolean checkHttpsHook() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerHost.url("https://www.google.com/generate_204")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            return false;
        } catch (SSLException e) {
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Type code of the active network (see the class comment).
     */
    public static int getType(NetworkInfo info) {
        if (info == null) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_MOBILE_4G;
            default:
                return TYPE_MOBILE_3G;
        }
    }

    /**
     * The SSID without the quotes WifiManager adds; "" for null.
     */
    public static String removeQuotedString(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String convertToQuotedString(String ssid) {
        if (ssid == null) {
            ssid = "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid;
        }
        return "\"" + ssid + "\"";
    }

    /**
     * The SSID to show, or "" when there is none: not connected, hidden ("<unknown ssid>") or
     * unreadable ("0x").
     */
    public static String convertValidString(String ssid) {
        String name = removeQuotedString(ssid);
        if (name.length() == 0 || WifiManager.UNKNOWN_SSID.equals(name) || "0x".equals(name)) {
            return "";
        }
        return name;
    }

    public static boolean isInvalidSSID(WifiInfo info) {
        return info == null || info.getSupplicantState() != SupplicantState.COMPLETED
                || TextUtils.isEmpty(convertValidString(info.getSSID()));
    }

    public static boolean isSameSSID(String ssid1, String ssid2) {
        return removeQuotedString(ssid1).equals(removeQuotedString(ssid2));
    }

    /**
     * Dotted form of an IPv4 address as DhcpInfo holds it, lowest byte first.
     */
    public static String ipToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
