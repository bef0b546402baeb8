// Stand-in for the VPN SDK's listener of messages from the VPN server.
package com.anchorfree.hydrasdk.callbacks;

public interface ServiceCallbacks {
    void onServerMessage(String message);
}
