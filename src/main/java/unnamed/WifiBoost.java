/*
 * Simulates a Wi-Fi signal boost. It stores a percentage bonus for one network in the
 * "wifiAcceleration" preferences and adds that bonus to the network's signal percent on later
 * reads. Only one network is remembered, so saving another one replaces both the stored key and
 * its bonus.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiBoost {
    /**
     * Returns 0 outside 5..95. Inside that range it returns a third of the gap to 95, truncated
     * and clamped to 1..30. For example, 50 gives 15, 94 gives 1, and 5 gives 30.
     */
    public static int percentLevelImprove(int percent) {
        if(percent < 5) {
            return 0;
        }

        if(percent > 95) {
            return 0;
        }

        int improve = (int) ((95 - percent) / 3f);

        if(improve < 1) {
            return 1;
        }

        if(improve > 30) {
            return 30;
        }

        return improve;
    }

    /**
     * The quote-stripped value is stored under KEY_BSSID with its bonus, and commit writes both at
     * once before returning.
     */
    public static void saveImprove(Context context, String bssid, int percent) {
        SharedPreferences sp = context.getSharedPreferences("wifiAcceleration", 0);
        SharedPreferences.Editor editor = sp.edit();
        String ssid = AppRunningUtils.removeQuotes(bssid);
        editor.putString("KEY_BSSID", ssid);

        int improve = percentLevelImprove(percent);

        editor.putInt("improve", improve);
        editor.commit();
    }

    public static boolean isImproved(Context context, String bssid) {
        SharedPreferences sp = context.getSharedPreferences("wifiAcceleration", 0);
        String ssid = AppRunningUtils.removeQuotes(bssid);
        String savedBssid = sp.getString("KEY_BSSID", "");

        return savedBssid.equals(ssid);
    }

    public static int getSignalPercent(Context context, String bssid, int percent) {
        SharedPreferences sp = context.getSharedPreferences("wifiAcceleration", 0);
        String ssid = AppRunningUtils.removeQuotes(bssid);
        String savedBssid = sp.getString("KEY_BSSID", "");

        // The bonus applies only when the stored value matches, and the sum is capped at 100. For
        // example, a bonus of 15 on 95 gives 100.
        if(savedBssid.equals(ssid)) {
            percent += sp.getInt("improve", 0);

            if(percent > 100) {
                percent = 100;
            }
        }

        return percent;
    }
}
