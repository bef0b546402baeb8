package com.fentedex.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.WifiRemoteServiceStarter;

/**
 * Daemon receiver of the ":remote" process (ApplicationEx's daemon configuration): a broadcast
 * to it brings that process back and starts WifiRemoteService there again.
 */
public class ProtectReceiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiRemoteServiceStarter.startRemoteService(context.getApplicationContext());
    }
}
