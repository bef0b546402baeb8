package com.fentedex.netmaster.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the second guard process (":process2") that ApplicationEx's daemon
 * configuration names beside WifiRemoteService: it only has to run for that process to stay up,
 * so it keeps itself started and offers no binding.
 */
public class ProtectService2 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
