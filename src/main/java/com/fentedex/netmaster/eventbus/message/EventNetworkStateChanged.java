package com.fentedex.netmaster.eventbus.message;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * A NETWORK_STATE_CHANGED_ACTION broadcast of the Wi-Fi, as the remote service received it.
 */
public class EventNetworkStateChanged {
    public Intent intent;
    /**
     * True when the Wi-Fi's network info in the broadcast says connected.
     */
    public boolean isConnected;
    /**
     * Set by the service when this connect did not show the Wi-Fi popup.
     */
    public boolean popupNotShown;

    public EventNetworkStateChanged(Intent intent) {
        this.intent = intent;
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        this.isConnected = networkInfo != null && networkInfo.isConnected();
    }
}
