// Stand-in for the VPN SDK's remote listener of traffic counters.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface TrafficCallback extends IInterface {
    void onTrafficUpdate(long rx, long tx) throws RemoteException;
}
