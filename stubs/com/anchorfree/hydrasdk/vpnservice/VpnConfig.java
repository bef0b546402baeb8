// Stand-in for the VPN SDK's tunnel configuration: DNS servers, routes and per-app rules.
package com.anchorfree.hydrasdk.vpnservice;

import java.util.List;

public interface VpnConfig {
    String getDns1();

    String getDns2();

    List<Route> getRoutes();

    List<String> getAllowedApps();

    List<String> getDisallowedApps();
}
