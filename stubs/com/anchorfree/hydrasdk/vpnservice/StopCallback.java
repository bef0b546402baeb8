// Stand-in for the VPN SDK's remote callback of a stop request.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.RemoteException;

public interface StopCallback {
    void complete() throws RemoteException;

    void error(ExceptionContainer error) throws RemoteException;
}
