/*
 * Passes every broadcast it receives to WifiRemoteServiceStarter.startRemoteService, together with
 * the application context rather than the receiver's context.
 */
package com.fentedex.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.WifiRemoteServiceStarter;

public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        WifiRemoteServiceStarter.startRemoteService(intent, appContext);
    }

}
