// Stand-in for the native VPN engine (a native library, not rebuilt). It carries no traffic:
// starting reports the connected state through the header listener, stopping has nothing to
// stop, and there are never any tunnelled connections.
package com.anchorfree.hdr;

import java.util.Collections;
import java.util.List;

public final class AFHydra {
    private AFHydra() {
    }

    public static void NativeA(HydraHeaderListener listener, String config, boolean a, boolean b, boolean c,
                               String cacheDir) {
        listener.onHdr("S:CONNECTED", "");
    }

    public static void NativeB() {
    }

    public static List<HydraConnInfo> NativeCI(int pid) {
        return Collections.emptyList();
    }

    public static void NativeNW(int networkType) {
    }
}
