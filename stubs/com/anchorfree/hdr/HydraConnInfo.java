// Stand-in for the VPN engine's record of one tunnelled connection. The stand-in engine opens no
// tunnel, so it never makes one.
package com.anchorfree.hdr;

public final class HydraConnInfo {
    private HydraConnInfo() {
    }
}
