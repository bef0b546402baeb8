// Stand-in for the VPN SDK's observer of network connectivity.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.Context;

public interface ConnectionObserver {
    void start(Context context);

    void stop(Context context);
}
