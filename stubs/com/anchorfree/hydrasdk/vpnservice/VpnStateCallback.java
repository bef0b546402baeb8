// Stand-in for the VPN SDK's remote listener of state changes and errors.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface VpnStateCallback extends IInterface {
    void vpnStateChanged(VPNState state) throws RemoteException;

    void vpnError(ExceptionContainer error) throws RemoteException;
}
