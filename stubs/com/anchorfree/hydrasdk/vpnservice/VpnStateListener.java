// Stand-in for the VPN SDK's listener of state changes and errors.
package com.anchorfree.hydrasdk.vpnservice;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface VpnStateListener {
    void vpnStateChanged(VPNState state);

    void vpnError(HydraException e);
}
