// Stand-in for the VPN SDK's tracker of the network the tunnel's own sockets go out on: between
// start and release it answers the device's active network.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkManager {
    private final Context context;
    private ConnectivityManager connectivityManager;

    NetworkManager(Context context) {
        this.context = context;
    }

    public void start() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void release() {
        connectivityManager = null;
    }

    public Network getNetwork() {
        return connectivityManager == null ? null : connectivityManager.getActiveNetwork();
    }
}
