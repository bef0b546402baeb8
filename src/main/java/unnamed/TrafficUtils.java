package unnamed;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the network interfaces that carry mobile data, so per-interface traffic can be split into
 * mobile and Wi-Fi.
 */
public class TrafficUtils {

    private static final String[] MOBILE_PREFIXES = {"rmnet", "v4-rmnet", "rev_rmnet", "ccmni", "pdp", "wwan", "seth_lte", "cc2mni"};

    /**
     * Interfaces that are up, hold an address and are named like a cellular modem. Read anew on
     * each call; WifiRemoteService keeps the last non-empty result under
     * "traffic_utils_mobile_ifaces".
     */
    public static Set<String> getMobileIfacesNoCache() {
        Set<String> ifaces = new HashSet<String>();
        try {
            Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
            if (list != null) {
                for (NetworkInterface intf : Collections.list(list)) {
                    if (intf.isUp() && !intf.getInterfaceAddresses().isEmpty() && isMobileIface(intf.getName())) {
                        ifaces.add(intf.getName());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ifaces;
    }

    public static boolean isMobileIface(String name) {
        if (name == null) {
            return false;
        }
        for (String prefix : MOBILE_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
