package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Packages blocked by the firewall while the screen was locked, with their block counts; handed
 * to the firewall log as the intent extra "firewall_screen_lock_log".
 */
public class FirewallLogData implements Serializable {

    private final HashMap<String, Integer> map;

    public FirewallLogData(Map<String, Integer> map) {
        this.map = map == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(map);
    }

    public Map<String, Integer> getMap() {
        return map;
    }
}
