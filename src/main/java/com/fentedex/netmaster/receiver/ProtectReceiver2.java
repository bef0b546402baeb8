package com.fentedex.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.netmaster.service.ProtectService2;

/**
 * Daemon receiver of the ":process2" guard process (ApplicationEx's daemon configuration): a
 * broadcast to it brings that process back and starts ProtectService2 there again.
 */
public class ProtectReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, ProtectService2.class));
        } catch (Exception e) {
            // Background starts may be refused; the process itself is up again either way.
        }
    }
}
