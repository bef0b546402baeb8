/*
 * Reads and toggles the device's Wi-Fi hotspot by calling WifiManager methods that are hidden from
 * the public API, looking each one up by reflection. Every method catches any failure, prints it
 * and returns false or null, so callers cannot tell an off state from a failed call. openWifiAp
 * switches client Wi-Fi off before enabling the hotspot with a newly built configuration.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Method;

public class WifiApManager {

    private Context context;
    /**
     * Obtained once in the constructor; every reflective call targets this object.
     */
    private final WifiManager wifiManager;

    public WifiApManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
    * 判断当前WIFI AP状态是否为可用状态
    * @return true,则开启热点可用
    */
    public boolean isWifiApEnabled() {
    boolean result = false;
    try {
        Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
        method.setAccessible(true);
        // The boxed Boolean is unboxed here; any failure leaves result false.
        result = (Boolean) method.invoke(wifiManager);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return result;
    }

    /**
    * 获取开启的WIFI热点配置
    */
    public WifiConfiguration getWifiApConfiguration() {
    WifiConfiguration wifiConfiguration = null;
    try {
        Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
        // A null result, whether returned by the call or left by a failure, means no configuration
        // is available.
        wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return wifiConfiguration;
    }

    /**
    * 开启WIFI热点(关闭WIFI,设置wifi热点配置,并打开wifi热点)
    * @param name 热点名称
    * @param password 热点密码
    * @param opensafe 是否做安全设置
    */
    public boolean openWifiAp(String name, String password, boolean opensafe) {
        // Logs an analytics event before any change is attempted, so the event is recorded even if
        // enabling fails.
        FlurryAgent.logEvent("个人热点-开启");
        wifiManager.setWifiEnabled(false);// 关闭WIFI
        boolean result = false;
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // A fresh configuration is built each time, so only SSID and key are set unless
            // opensafe adds the WPA/WPA2-PSK fields.
            WifiConfiguration wconfig = new WifiConfiguration();

            wconfig.SSID = name;// 设置SSID
            wconfig.preSharedKey = password;// 设置密码预共享密钥
            if (opensafe) {
            	// 以下是做的安全设置
                wconfig.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);// 开放系统认证加密算法
                wconfig.allowedProtocols
                        .set(WifiConfiguration.Protocol.RSN);// WPA/WPA2的方式
                wconfig.allowedProtocols
                        .set(WifiConfiguration.Protocol.WPA);
                wconfig.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wconfig.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                wconfig.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                wconfig.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                wconfig.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
            }
            result = (Boolean) method.invoke(wifiManager, wconfig, true);// 开启热点
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
    * 关闭当前热点
    */
    public boolean closeWifiAp() {
        // Logs an analytics event before the attempt, whatever the outcome.
        FlurryAgent.logEvent("个人热点-关闭");
        boolean result = false;
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // null is passed as the configuration; only the false flag is given to the hidden
            // method.
            result = (Boolean) method.invoke(wifiManager, null, false);// 关闭热点
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
