/*
 * Tracks the charging state in a lazily created singleton. Two receivers change a flag on charge
 * and discharge broadcasts, and isCharging reads that flag. The flag can only change after
 * registerAction has registered both receivers, and unregisterAction removes them again. Both
 * methods drop any exception silently, so a failed register or a repeated unregister has no
 * visible effect.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ChargingMonitor {
    private static ChargingMonitor instance = null;

    private boolean charging = false;
    private BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The finish-lock-screen broadcast is sent before the flag is set.
            try {
                context.sendBroadcast(new Intent("com.fentedex.netmaster.action_finish_lock_screen"));
                // This runs only after sendBroadcast returns, so if that call throws, the flag
                // keeps its earlier value and the failure is logged as an analytics event instead.
                charging = true;
            } catch (Exception e) {
                FlurryHelper.flurryParamsByService(context, "broadcast exception", "action", "com.fentedex.netmaster.action_finish_lock_screen");
            }
        }
    };
    private BroadcastReceiver dischargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            charging = false;
        }
    };

    private ChargingMonitor() {
    }

    public static ChargingMonitor getInstance() {
        if (instance == null) {
            instance = new ChargingMonitor();
        }
        return instance;
    }

    public boolean isCharging() {
        return charging;
    }

    public void registerAction(Context context) {
        try {
            context.registerReceiver(chargeReceiver, new IntentFilter("com.fentedex.common.action_charging"));
            context.registerReceiver(dischargeReceiver, new IntentFilter("com.fentedex.common.action_discharge"));
        } catch (Exception e) {
        }
    }

    public void unregisterAction(Context context) {
        try {
            context.unregisterReceiver(chargeReceiver);
            context.unregisterReceiver(dischargeReceiver);
        } catch (Exception e) {
        }
    }
}
