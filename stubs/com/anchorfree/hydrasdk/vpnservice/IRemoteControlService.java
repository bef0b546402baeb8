// Stand-in for the VPN SDK's remote control interface of the VPN process, with the binder stub
// that the service implements.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteControlService {
    void start(Bundle args, DataCallback callback) throws RemoteException;

    void stop(StopCallback callback) throws RemoteException;

    void invalidateCache(Bundle args) throws RemoteException;

    void listenVpnState(VpnStateCallback callback) throws RemoteException;

    void listenTraffic(TrafficCallback callback) throws RemoteException;

    void listenMessages(MessageCallback callback) throws RemoteException;

    void removeVpnStateListener(VpnStateCallback callback) throws RemoteException;

    void removeTrafficListener(TrafficCallback callback) throws RemoteException;

    void removeMessageListener(MessageCallback callback) throws RemoteException;

    VPNState getState() throws RemoteException;

    long getStartVpnTimestamp() throws RemoteException;

    TrafficStats getTrafficStats() throws RemoteException;

    List<HydraConnectionInfo> getHydraInfo(int pid) throws RemoteException;

    void getTrackingData(DataCallback callback) throws RemoteException;

    abstract class VpnServiceStub extends Binder implements IRemoteControlService {
    }
}
