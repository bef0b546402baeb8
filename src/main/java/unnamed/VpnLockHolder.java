package unnamed;

/**
 * Lock state of the firewall VPN check in WifiRemoteService: 0 lets the periodic check show the
 * lock, 1 means it was shown and further periodic checks wait until the state is reset to 0.
 */
public class VpnLockHolder {
    public static int vpnLockState = 0;
}
