package com.fentedex.netmaster.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the VIP page; sevenFree shows the free-trial offer instead of the paid plans.
 */
public class VpnVipNavigator {

    public static void toVpnVipActivity(Context context, boolean sevenFree) {
        Intent intent = new Intent(context, VpnVipActivity.class);
        intent.putExtra("vpn_vip_seven_free", sevenFree);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
