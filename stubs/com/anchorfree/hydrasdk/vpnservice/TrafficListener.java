// Stand-in for the VPN SDK's listener of tunnel traffic counters.
package com.anchorfree.hydrasdk.vpnservice;

public interface TrafficListener {
    void onTrafficUpdate(long rx, long tx);
}
