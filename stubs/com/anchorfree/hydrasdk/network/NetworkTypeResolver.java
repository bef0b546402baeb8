// Stand-in for the VPN SDK's network type lookup: the ConnectivityManager type of the given
// network, or of the active one when none is given; -1 when there is none.
package com.anchorfree.hydrasdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeResolver {
    private final Context context;

    public NetworkTypeResolver(Context context) {
        this.context = context;
    }

    public int getNetworkType(NetworkInfo info) {
        if (info == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
