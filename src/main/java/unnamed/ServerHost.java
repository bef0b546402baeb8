package unnamed;

import android.text.TextUtils;

/**
 * Where the app's server requests go. Servers are named by their own addresses; when the system
 * property "netmaster.server" holds a base address, such as "http://127.0.0.1:8080", a request
 * goes there instead, with the server's host as the first part of the path:
 * "https://config.example/return.php" becomes "http://127.0.0.1:8080/config.example/return.php".
 */
public class ServerHost {

    public static String url(String url) {
        String base = System.getProperty("netmaster.server");
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (TextUtils.isEmpty(base) || hostStart < 0) {
            return url;
        }
        return base + "/" + url.substring(hostStart + 3);
    }
}
