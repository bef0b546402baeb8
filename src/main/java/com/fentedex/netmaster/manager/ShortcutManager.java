package com.fentedex.netmaster.manager;

import android.content.Context;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.VpnVipActivity;

import unnamed.ShortcutHelper;

/**
 * Home-screen shortcut to the VPN page, installed like the boost shortcut (WifiBoostShortcut).
 */
public class ShortcutManager {

    public static void createVpnShortcut(Context context) {
        if (context != null) {
            ShortcutHelper.installShortcut(context,
                    ShortcutHelper.getShortCutIntent(context, VpnVipActivity.class.getName()),
                    R.drawable.icon_shortcut_vpn, context.getString(R.string.vpn_shortcut_name));
        }
    }
}
