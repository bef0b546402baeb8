// Stand-in for the VPN SDK's traffic totals of the current session.
package com.anchorfree.hydrasdk.vpnservice;

public final class TrafficStats {
    private final long bytesTx;
    private final long bytesRx;

    public TrafficStats(long bytesTx, long bytesRx) {
        this.bytesTx = bytesTx;
        this.bytesRx = bytesRx;
    }

    public long getBytesTx() {
        return bytesTx;
    }

    public long getBytesRx() {
        return bytesRx;
    }
}
