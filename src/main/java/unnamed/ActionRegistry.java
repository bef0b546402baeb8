package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import com.fentedex.netmaster.receiver.DataReceiver;

/**
 * Registers the config update actions (as DataServiceLauncher does in the app's process) in the
 * remote service, so that its ad rules and parameters reload there too.
 */
public class ActionRegistry {
    private static ActionRegistry instance;

    private DataReceiver dataReceiver;

    public static synchronized ActionRegistry getInstance() {
        if (instance == null) {
            instance = new ActionRegistry();
        }
        return instance;
    }

    public synchronized void registerAction(Context context) {
        if (dataReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fentedex.netmaster.action.aps.update");
        intentFilter.addAction("com.fentedex.netmaster.action.aps.update_time");
        intentFilter.addAction("com.fentedex.netmaster.action.analyze_resend");
        dataReceiver = new DataReceiver();
        context.registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Unregistering what was not registered in this context throws; that is swallowed.
     */
    public synchronized void unregisterAction(Context context) {
        if (dataReceiver != null) {
            try {
                context.unregisterReceiver(dataReceiver);
            } catch (Exception e) {
            }
            dataReceiver = null;
        }
    }
}
