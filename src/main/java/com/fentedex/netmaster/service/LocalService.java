/*
 * Keeps a binding to WifiRemoteService and relays StickyEvent objects posted on EventBus to it
 * through the ParcelableTransfer binder. onCreate starts and binds the remote service and
 * registers for events. An event that arrives while no remote interface is held is queued and
 * triggers another bind; the queue is sent in arrival order once onServiceConnected runs. A sticky
 * RemoteServiceConnectedEvent signals the connected state to other subscribers and is removed on
 * disconnect and destroy.
 */
package com.fentedex.netmaster.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.fentedex.netmaster.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.FlurryHelper;
import de.greenrobot.event.EventBus;
import unnamed.RemoteServiceConnectedEvent;
import unnamed.StickyEvent;
import unnamed.ParcelableTransfer;

public class LocalService extends Service {

    private ServiceConnection serviceConnection;
    private ParcelableTransfer remoteService;
    /**
     * A local binder handed to the remote side through connect when the connection is made.
     */
    private ParcelableTransfer callbackStub = new ParcelableTransfer.Stub();

    /**
     * A concurrent queue because onEvent runs on whatever thread posted to EventBus, while the
     * connection callback runs separately.
     */
    private final ConcurrentLinkedQueue<StickyEvent> pendingEvents = new ConcurrentLinkedQueue<StickyEvent>();

    @Override
    public void onCreate() {
        super.onCreate();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                remoteService = ParcelableTransfer.Stub.asInterface(binder);
                try {
                    // A failed connect is ignored; queued events are still sent afterwards.
                    ParcelableTransfer.Stub.connect(binder, callbackStub.asBinder());
                } catch (RemoteException e) {
                }
                // Drains in FIFO order; an event whose transact throws is logged and lost.
                while (!pendingEvents.isEmpty()) {
                    StickyEvent event = pendingEvents.poll();

                    try {
                        remoteService.transact(event.sticky, event.event);
                    } catch (android.os.RemoteException e) {
                        e.printStackTrace();
                    }
                }
                StickyEvent.sendStickyEvents(remoteService);

                // Posted as sticky so subscribers that register later still see the connected
                // state until it is removed on disconnect or destroy.
                EventBus.getDefault().postSticky(new RemoteServiceConnectedEvent());
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // With the interface cleared, later events go to pendingEvents and trigger a
                // rebind.
                remoteService = null;
                EventBus.getDefault().removeStickyEvent(RemoteServiceConnectedEvent.class);
            }
        };
        bindRemoteService();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().removeStickyEvent(RemoteServiceConnectedEvent.class);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void bindRemoteService() {
        try {
            Intent intent = new Intent(this, WifiRemoteService.class);
            startService(intent);
            // startService comes first because flags 0 omit BIND_AUTO_CREATE; the binding only
            // attaches to a service that is already running.
            bindService(intent, serviceConnection, 0);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Always hands START_FLAG_REDELIVERY to the default handling, whatever flags came in
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        try {
            // If startForeground throws, an event tagged with the call site and
            // Build.VERSION.RELEASE is recorded, and the service carries on without foreground
            // status.
            startForeground(1, new Notification(R.drawable.wifi_icon, "Foreground Service Started.", System.currentTimeMillis()));
        } catch (Exception e) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("where", "l_service-onStart");
            params.put("android", Build.VERSION.RELEASE);
            FlurryHelper.flurryParamsByService(getApplicationContext(), "ForegroundFail!", params);
        }
    }

    /**
     * EventBus delivers StickyEvent posts here by method name. Without a remote interface, the
     * event is queued and a bind is requested on each call until connected. Otherwise the event is
     * sent at once, and a RemoteException drops it.
     */
    public void onEvent(final StickyEvent event) {
        if (remoteService == null) {
            pendingEvents.add(event);
            bindRemoteService();
        } else {
            try {
                remoteService.transact(event.sticky, event.event);
            } catch (RemoteException e) {

            }
        }
    }

}
