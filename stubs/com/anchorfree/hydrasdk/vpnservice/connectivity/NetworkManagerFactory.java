// Stand-in for the VPN SDK's factory of network managers.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.Context;

public final class NetworkManagerFactory {
    private NetworkManagerFactory() {
    }

    public static NetworkManager create(Context context) {
        return new NetworkManager(context);
    }
}
