// Stand-in for the VPN SDK's callback of a tracking data request.
package com.anchorfree.hydrasdk.vpnservice;

import com.anchorfree.hydrasdk.exceptions.HydraError;

public interface TrackingCallback {
    void onError(HydraError error);
}
