/*
 * Runs the shared live protection screen with the WIFI_SAFE_2 ad placement and closes it when a
 * local broadcast with the protect_launch action arrives. The receiver is registered after the
 * base onCreate and unregistered in onDestroy.
 */
package com.fentedex.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

public class ScreenWifiScanOpenActivity extends ScreenWifiScanBaseActivity {
    BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any broadcast matching the filter simply finishes this activity; the intent's contents
        // are ignored.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.netmaster.protect_launch");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
        } catch (Exception e1) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached the point of creating the
        // receiver.
        if (closeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected String getPriorityId() {
        return "WIFI_SAFE_2";
    }
}
