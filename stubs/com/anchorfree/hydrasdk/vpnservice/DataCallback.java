// Stand-in for the VPN SDK's remote callback that receives a result bundle or an error.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.Bundle;
import android.os.RemoteException;

public interface DataCallback {
    void onDataReceive(Bundle data) throws RemoteException;

    void error(ExceptionContainer error) throws RemoteException;
}
