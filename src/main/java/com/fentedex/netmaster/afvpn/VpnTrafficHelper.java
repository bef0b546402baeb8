package com.fentedex.netmaster.afvpn;

import android.content.Context;
import android.text.format.Formatter;

import unnamed.SettingsManager;

/**
 * Free VPN traffic as the order server limits it (ServerConfig.setLimitedData, in bytes).
 */
public class VpnTrafficHelper {
    private static final long RESERVED_BYTES = 50L * 1024 * 1024;

    /**
     * The free traffic less a 50 MB reserve, formatted for display; "0 B" style text when the limit
     * is unknown or smaller than the reserve.
     */
    public static String getRemoved50MRemainTraffic(Context context) {
        long limit = SettingsManager.getSettingInstance(context).getLong("key_total_limited_traffic", 0);
        return Formatter.formatFileSize(context, Math.max(0, limit - RESERVED_BYTES));
    }
}
