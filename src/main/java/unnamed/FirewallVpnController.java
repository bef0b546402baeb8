/*
 * Turns the firewall VPN on and off from an Activity and reports each stage through a
 * FirewallListener. openFirewallVpn checks connectivity, then goes through getVpnResult as if
 * authorization had returned OK. Enabling and disabling run on new threads, so the callbacks made
 * from those threads arrive off the caller's thread. The final open result comes back as a
 * broadcast that FirewallStartReceiver turns into a success or failure callback, so
 * registerFirewallReceiver must be called before opening for that result to be seen.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.fentedex.netmaster.R;

public class FirewallVpnController {

    /**
     * initInstance keeps the first controller, so later calls get the Activity passed the first
     * time.
     */
    private static FirewallVpnController instance = null;
    private final VpnManager vpnManager;
    private Activity activity;
    private FirewallStartReceiver receiver;
    private FirewallListener listener;

    public static FirewallVpnController initInstance(Activity activity) {
        if (instance != null) {
            return instance;
        } else {
            instance = new FirewallVpnController(activity);
            return instance;
        }
    }

    public FirewallVpnController(Activity activity) {
        this.activity = activity;
        vpnManager = VpnManager.getInstance(activity);
    }

    /**
     * 打开防火墙操作
     */
    public void openFirewallVpn() {
        // Opening needs a connected network; otherwise the flighting-mode message is shown as a
        // short toast.
        if (activity != null && vpnManager != null
                && vpnManager.isNetConnected()) {
            try {
                // Feeds request code 0 with RESULT_OK into the result handler, which is the one
                // path that starts the VPN.
                getVpnResult(0, Activity.RESULT_OK);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.flighting_mode),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 关闭防火墙
     */
    public void closeFirewallVpn() {

        // The close animation callback runs on the caller's thread before the background disable
        // starts.
        if (listener != null) {
            listener.closeFirewallAnimation();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                vpnManager.disableNMVPN();

                if (listener != null) {
                    listener.closeFirewalllSuccess();
                }

            }
        }).start();

    }

    /**
     * Only request code 0 is handled. RESULT_OK starts the VPN, RESULT_CANCELED reports an
     * authorization failure, and any other result code does nothing.
     */
    public void getVpnResult(int requestCode, int resultCode) {

        if (activity != null) {
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    if (listener != null) {
                        listener.openFirewallAnimation();
                    }

                    // On the worker thread the order is: report authorization success, enable the
                    // VPN, start the VPN service, then set the smart-lock flag.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.authorizationSuccess();
                            }

                            vpnManager.enableNMVPN();
                            vpnManager.startVpnService(activity, true);
                            AppUtils.setSmartlockOpen(activity, true);
                        }
                    }).start();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (listener != null) {
                        listener.authorizationFailed();
                    }

                }
            }
        }
    }

    public void registerFirewallReceiver() {
        try {
            // Each call creates a new receiver and keeps only the latest one in the field, and
            // that is the one unregisterFirewallReceiver removes.
            receiver = new FirewallStartReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fentedex.netmaster.startvpnfirewall");
            activity.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregisterFirewallReceiver() {
        try {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
    }

    public void setFirewallListener(FirewallListener listener) {
        this.listener = listener;
    }

    class FirewallStartReceiver extends BroadcastReceiver {


        public FirewallStartReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // A missing is_start_success extra defaults to false and so is reported as a
                // failed open; a null intent is ignored.
                if (intent.getBooleanExtra(
                        "is_start_success", false)) {
                    if (listener != null) {
                        listener.openFirewallSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.openFirewalllFailed();
                    }
                }
            }
        }

    }

    public interface FirewallListener {
        void authorizationSuccess();

        void authorizationFailed();

        void openFirewallSuccess();

        void openFirewalllFailed();

        void closeFirewalllSuccess();

        void openFirewallAnimation();

        void closeFirewallAnimation();

    }

}
