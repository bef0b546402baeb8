// Stand-in for the VPN SDK's network type observer: while started, every connectivity change
// passes the new network type on to the VPN engine.
package com.anchorfree.hydrasdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.anchorfree.hdr.AFHydra;

public class NetworkTypeObserver extends BroadcastReceiver {
    private boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        AFHydra.NativeNW(new NetworkTypeResolver(context).getNetworkType(null));
    }

    public void start(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void stop(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
