// Stand-in for the VPN engine's header listener: engine events arrive as "<type>:<payload>" codes.
package com.anchorfree.hdr;

public interface HydraHeaderListener {
    void onHdr(String code, String message);
}
