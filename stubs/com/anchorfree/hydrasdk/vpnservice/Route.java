// Stand-in for the VPN SDK's route of a tunnel configuration.
package com.anchorfree.hydrasdk.vpnservice;

public interface Route {
    String getRoute();

    int getMask();
}
