/*
 * Keeps a running total of saved firewall traffic under one settings key, reached through a lazily
 * created singleton that uses double-checked locking on a volatile field. The total can be read,
 * increased by a delta, or reset to 0.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;

public class FirewallSaveFlow {
    private static volatile FirewallSaveFlow instance = null;

    public static FirewallSaveFlow getInstance() {
        if (instance == null) {
            synchronized (FirewallSaveFlow.class) {
                if (instance == null) {
                    instance = new FirewallSaveFlow();
                }
            }
        }
        return instance;
    }

    public long getFirewallTotalSaveFlow() {
        return SettingsManager.getSettingInstance(ApplicationEx.getInstance()).getLong("firewall_total_save_flow", 0);
    }

    public void updateFirewallTotalSaveFlow(long saveFlow) {
        // Reads the stored total (0 when none has been saved yet), adds saveFlow and writes the
        // sum back.
        long totalSaveFlow = getFirewallTotalSaveFlow() + saveFlow;
        SettingsManager.getSettingInstance(ApplicationEx.getInstance()).setLong("firewall_total_save_flow", totalSaveFlow);
    }

    public void resetFirewallTotalSaveFlow() {
        SettingsManager.getSettingInstance(ApplicationEx.getInstance()).setLong("firewall_total_save_flow", 0);
    }
}
