// Stand-in for the VPN SDK's controller of the VPN connection. It opens no tunnel: starting moves
// the state through CONNECTING_VPN to CONNECTED, stopping moves it back to IDLE, and the
// listeners hear each change. Traffic stays at zero.
package com.anchorfree.hydrasdk.vpnservice;

import android.os.Bundle;

import com.anchorfree.hydrasdk.CompletionCallback;
import com.anchorfree.hydrasdk.ResultCallback;
import com.anchorfree.hydrasdk.callbacks.ServiceCallbacks;
import com.anchorfree.hydrasdk.exceptions.HydraError;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnController {
    public static final VpnController instance = new VpnController();

    private final List<VpnStateListener> vpnListeners = new CopyOnWriteArrayList<>();
    private final List<TrafficListener> trafficListeners = new CopyOnWriteArrayList<>();
    private final List<ServiceCallbacks> messageListeners = new CopyOnWriteArrayList<>();
    private volatile VPNState state = VPNState.IDLE;
    private volatile long startVpnTimestamp;

    private VpnController() {
    }

    public void addVpnListener(VpnStateListener listener) {
        vpnListeners.add(listener);
    }

    public void removeVpnListener(VpnStateListener listener) {
        vpnListeners.remove(listener);
    }

    public void addTrafficListener(TrafficListener listener) {
        trafficListeners.add(listener);
    }

    public void removeTrafficListener(TrafficListener listener) {
        trafficListeners.remove(listener);
    }

    public void addMessageListener(ServiceCallbacks listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(ServiceCallbacks listener) {
        messageListeners.remove(listener);
    }

    /**
     * A start while connected only reports success again; the timestamp of the running session
     * stays.
     */
    public synchronized void startVPN(Bundle args, ResultCallback<Bundle> callback) {
        if (state != VPNState.CONNECTED) {
            setState(VPNState.CONNECTING_VPN);
            startVpnTimestamp = System.currentTimeMillis();
            setState(VPNState.CONNECTED);
        }
        callback.success(new Bundle());
    }

    public synchronized void stopVPN(CompletionCallback callback) {
        startVpnTimestamp = 0;
        if (state != VPNState.IDLE) {
            setState(VPNState.IDLE);
        }
        callback.complete();
    }

    /**
     * The stand-in keeps no credentials or server lists, so there is nothing to drop.
     */
    public void invalidateCache(Bundle args) {
    }

    public VPNState getState() {
        return state;
    }

    public long getStartVpnTimestamp() {
        return startVpnTimestamp;
    }

    public TrafficStats getTrafficStats() {
        return new TrafficStats(0, 0);
    }

    public List<HydraConnectionInfo> getHydraInfo(int pid) {
        return Collections.emptyList();
    }

    public void getTrackingData(TrackingCallback callback) {
        callback.onError(HydraError.vpn(0, "No tracking data without a tunnel"));
    }

    private void setState(VPNState newState) {
        state = newState;
        for (VpnStateListener listener : vpnListeners) {
            listener.vpnStateChanged(newState);
        }
    }
}
