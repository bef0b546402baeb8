/*
 * Listens for connectivity-change broadcasts and, when the device reports a connected active
 * network, attaches a one-shot VPN state listener that starts the VPN if the SDK reports IDLE.
 * start registers this receiver for CONNECTIVITY_ACTION, and stop unregisters it only after start
 * has run, tracked by the registered flag. The listener removes itself after its first state or
 * error callback, so each broadcast that finds a connected network adds one listener that acts
 * once.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.StartCallback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnStateListener;

public class ConnectionObserverMin15Impl extends BroadcastReceiver implements ConnectionObserver
{
    /**
     * Guards stop, because unregisterReceiver throws IllegalArgumentException for a receiver that
     * was never registered.
     */
    private boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Connection", "State changed");

        // The broadcast also fires when connectivity is lost, so nothing is done unless a network
        // is actually connected.
        if(isNetworkConnected(context))
        {
            HydraSdk.addVpnListener(new VpnStateListener()
            {
                @Override
                public void vpnStateChanged(VPNState vpnState)
                {

                    // Only IDLE triggers a start; any other reported state leaves the VPN as it
                    // is.
                    if(vpnState == VPNState.IDLE)
                    {
                        HydraSdk.startVPN(StartCallback.DEFAULT);
                    }
                    // Removing itself inside the callback makes the listener one-shot, so repeated
                    // broadcasts do not pile up listeners that keep reacting.
                    HydraSdk.removeVpnListener(this);
                }


                @Override
                public void vpnError(HydraException e)
                {
                    // An error also detaches the listener, without attempting a start.
                    HydraSdk.removeVpnListener(this);
                }
            });
        }
    }

    @Override
    public void start(Context context)
    {
        Log.e("Connection", "Start receiver");
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Set only after registerReceiver returns, so a failed registration leaves stop a no-op.
        registered = true;
    }

    @Override
    public void stop(Context context)
    {
        if( registered)
        {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    private boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
