package com.fentedex.netmaster.utils;

import android.content.Context;

import unnamed.SettingsManager;

/**
 * VPN user flags kept in the app settings, beside the VIP values of ServerConfig.
 */
public class UserPrefs {

    /**
     * Whether the free trial was used, as ServerConfig.setIsUsedFreetrail stored it.
     */
    public static boolean getIsUsedFreeTrail(Context context) {
        return SettingsManager.getSettingInstance(context).getBoolean("key_is_used_free_trail", false);
    }

    /**
     * Server switch for the interstitial on the VPN result page, on unless the server sends 0.
     */
    public static boolean isShowVpnConnectAds(Context context) {
        return SettingsManager.getSettingInstance(context).getInt("server_show_vpn_connect_ads", 1) == 1;
    }

    /**
     * True only on the first call, so the first-connection hint shows once.
     */
    public static boolean isShowVpnFirstConnectedSuccessHint(Context context) {
        SettingsManager settings = SettingsManager.getSettingInstance(context);
        if (settings.getBoolean("key_vpn_first_connected_hint_shown", false)) {
            return false;
        }
        settings.setBoolean("key_vpn_first_connected_hint_shown", true);
        return true;
    }
}
