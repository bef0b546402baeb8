package unnamed;

import android.content.Context;

public class VipUtils {
    public static boolean getIsVip(Context context) {
        return ServerConfig.getIsVpnVip(context);
    }

    /**
     * Whole days left until the stored VIP expiry, counting a started day as one; 0 once expired.
     */
    public static long getRemainDay(Context context) {
        long expireTime = SettingsManager.getSettingInstance(context).getLong("vpn_expire_time", 0);
        long remain = expireTime - System.currentTimeMillis();
        return remain <= 0 ? 0 : (remain + 86400000 - 1) / 86400000;
    }

    /**
     * The product id the order server last confirmed, "" when none.
     */
    public static String getBoughtProductId(Context context) {
        return SettingsManager.getSettingInstance(context).getString("key_bought_product", "");
    }
}
