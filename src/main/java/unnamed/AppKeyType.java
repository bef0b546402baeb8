package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fixed keys and lists: the fallback speed-test downloads, the apps whose cache folders a boost
 * sets aside, the traffic name of the hotspot, and the vendor names (first word, lower case) that
 * classify a LAN device.
 */
public class AppKeyType {

    /**
     * Used when the server gave no speed-test address (preference "speedtesturl").
     */
    public static final List<String> SPEED_TEST_URLS = Arrays.asList(
            "https://speedtest.example/download/1",
            "https://speedtest.example/download/2",
            "https://speedtest.example/download/3",
            "https://speedtest.example/download/4");

    public static final String[] cacheDirPackages = {
            "com.android.chrome",
            "com.google.android.youtube",
            "com.facebook.katana",
            "com.instagram.android",
            "com.whatsapp"
    };

    /**
     * Traffic of tethered clients is reported under a name holding this key.
     */
    public static final String HOTSPOT_KEY = "tethering";

    public static final HashMap<String, String> routerVendors = vendors(
            "tp-link", "netgear", "d-link", "linksys", "tenda", "mercury", "fast", "buffalo",
            "ubiquiti", "cisco", "zyxel", "belkin", "arcadyan", "sagemcom", "technicolor", "mikrotik");

    /**
     * Vendors that make both routers and other devices: a router only when it announces a
     * workgroup.
     */
    public static final HashMap<String, String> routerVendorsWithWorkgroup = vendors(
            "asustek", "huawei", "zte", "xiaomi", "avm", "synology");

    public static final HashMap<String, String> pcVendors = vendors(
            "dell", "hewlett", "hewlett-packard", "hp", "lenovo", "acer", "intel", "microsoft",
            "micro-star", "gigabyte", "giga-byte", "toshiba", "fujitsu", "realtek", "liteon");

    public static final HashMap<String, String> mobileVendors = vendors(
            "samsung", "xiaomi", "huawei", "oppo", "vivo", "oneplus", "motorola", "lg", "sony",
            "htc", "zte", "nokia", "google", "meizu", "lenovo", "asustek", "honor", "realme");

    private static HashMap<String, String> vendors(String... names) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String name : names) {
            map.put(name, name);
        }
        return map;
    }
}
