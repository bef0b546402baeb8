/*
 * Decides per placement key whether isMopubBigStyle holds. It is true for any non-empty key except
 * the nine placements listed, and false for null or empty keys.
 */
package unnamed;

import android.text.TextUtils;

public class MopubStyleUtils {
    public static boolean isMopubBigStyle(String placement) {
        return !TextUtils.isEmpty(placement) &&
                !placement.equals("WIFI_CONNECT") &&
                !placement.equals("DATA_USAGE") &&
                !placement.equals("HOTSPOT") &&
                !placement.equals("SPOOF_NET") &&
                !placement.equals("DAILY_REPORT") &&
                !placement.equals("EXIT") &&
                !placement.equals("WIFI_SAFE_2") &&
                !placement.equals("WINDOW_WIFI_SCAN") &&
                !placement.equals("REAL_SPEED_HIS");
    }
}
