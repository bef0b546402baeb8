package com.fentedex.netmaster.eventbus.message;

import android.content.Intent;

/**
 * A CONNECTIVITY_ACTION broadcast as the remote service received it.
 */
public class EventConnectivityChanged {
    public Intent intent;

    public EventConnectivityChanged(Intent intent) {
        this.intent = intent;
    }
}
