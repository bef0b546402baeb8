// Stand-in for the VPN SDK's connection states.
package com.anchorfree.hydrasdk.vpnservice;

public enum VPNState {
    IDLE,
    CONNECTING_VPN,
    CONNECTED;

    /**
     * Reads the state named in an engine header ("S:CONNECTED" gives "CONNECTED"); a name that is
     * not a state gives IDLE.
     */
    public static VPNState parse(String state, String message) {
        for (VPNState value : values()) {
            if (value.name().equalsIgnoreCase(state)) {
                return value;
            }
        }
        return IDLE;
    }
}
