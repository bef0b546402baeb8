// Stand-in for the VPN SDK's remote listener of messages from the VPN server.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface MessageCallback extends IInterface {
    void onServerMessage(String message) throws RemoteException;
}
