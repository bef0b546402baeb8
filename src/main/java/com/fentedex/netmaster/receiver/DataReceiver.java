/*
 * Reacts to two app broadcasts that ask for configuration to be reloaded. Every broadcast calls
 * AppTracker.onServiceRestart. Both actions then reload the ad rules and the MagicManager
 * parameters. The update_time action first stores a nonzero "time" extra as the first
 * server-config sync time.
 */
package com.fentedex.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AdConfigStore;
import unnamed.AppTracker;
import unnamed.AdRuleManager;
import unnamed.MagicManager;

public class DataReceiver extends BroadcastReceiver {

    private static long lastUpdateTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        AppTracker.onServiceRestart();

        Context appContext = context.getApplicationContext();
        String action = intent.getAction();

        // An intent with no action stops after the restart call.
        if (!TextUtils.isEmpty(action)) {
            AppTracker.onServiceRestart();
            switch (action) {
                case "com.fentedex.netmaster.action.aps.update_time": {
                    long syncTime = intent.getLongExtra("time", 0);
                    // A missing extra reads as 0, which leaves the stored sync time unchanged.
                    if (syncTime != 0) {
                        AdConfigStore.getInstance(context).setFirstSynServerConfigTime(syncTime);
                    }
                    refreshParams();
                    break;
                }

                case "com.fentedex.netmaster.action.aps.update":
                    refreshParams();
                    break;
            }
        }
    }

    private void refreshParams() {
        AdRuleManager.reloadParams();
        MagicManager.updateParam();
    }
}
