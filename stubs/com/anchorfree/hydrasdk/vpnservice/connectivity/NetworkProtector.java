// Stand-in for the VPN SDK's socket protector: binds a socket to the given network so that its
// traffic bypasses the tunnel.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.net.Network;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class NetworkProtector {
    public boolean protect(int socket, int type, Network network) {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.adoptFd(socket);
        try {
            network.bindSocket(descriptor.getFileDescriptor());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The socket stays owned by the engine, so it is handed back without closing it.
            descriptor.detachFd();
        }
    }
}
