/*
 * Runs as a long-lived Android service that turns system broadcasts, mobile signal changes and a
 * 30-second alarm into event objects on the EventBus, and forwards every EventMessage to a bound
 * remote peer through its transact call. onCreate starts the helper managers, a worker thread that
 * counts hotspot clients from the ARP table while the hotspot is on, the repeating alarm, the
 * signal listener and the broadcast receiver; onDestroy tears them down. The receiver and the
 * worker thread share apEnabled and the service's own monitor: the receiver flags the hotspot
 * state and wakes the thread. The remote field is set on bind and cleared on unbind, and it gates
 * all forwarding.
 */
package com.ralvitec.powerwifi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.ralvitec.powerwifi.eventbus.message.EventConnectionTypeChanged;
import com.ralvitec.powerwifi.eventbus.message.EventConnectivityChanged;
import com.ralvitec.powerwifi.eventbus.message.EventFlightmodeChanged;
import com.ralvitec.powerwifi.eventbus.message.EventForeground;
import com.ralvitec.powerwifi.eventbus.message.EventLongIntervalElapsed;
import com.ralvitec.powerwifi.eventbus.message.EventMessage;
import com.ralvitec.powerwifi.eventbus.message.EventMobilSignalStrengthsChanged;
import com.ralvitec.powerwifi.eventbus.message.EventNetworkStateChanged;
import com.ralvitec.powerwifi.eventbus.message.EventPackageAdd;
import com.ralvitec.powerwifi.eventbus.message.EventRepeatingAlarm;
import com.ralvitec.powerwifi.eventbus.message.EventWifiApClientsChanged;
import com.ralvitec.powerwifi.eventbus.message.EventWifiApStateChanged;
import com.ralvitec.powerwifi.eventbus.message.EventWifiStateChanged;
import com.ralvitec.powerwifi.manager.PowerSaveManager;
import com.ralvitec.powerwifi.manager.SafetyManager;
import com.ralvitec.powerwifi.manager.ScreenStateManager;
import com.ralvitec.powerwifi.manager.WifiApMonitor;
import com.ralvitec.powerwifi.manager.WifiScanManager;
import com.ralvitec.powerwifi.utils.FileUtils;
import com.ralvitec.powerwifi.utils.NetworkInterfaceUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Scanner;
import java.util.Set;

/**
 * 远程服务
 *
 */

public class WifiRemoteService extends Service {
    private static final String TAG = "WifiRemoteService";
    /**
     * Set to the service in onCreate so static callers of getInstance can reach it; null until the
     * first onCreate.
     */
    private static WifiRemoteService instance;
    /**
     * Wall-clock milliseconds of the last onCreate, returned by getCreateTime.
     */
    public long createTime;
    /**
     * Peer received in onConnect; null before binding and after onUnbind, and both onEvent and
     * pingLocalServie check it before use.
     */
    IRemoteService remote;
    private AlarmManager alarmManager;
    /**
     * The same PendingIntent schedules the alarm in onCreate and cancels it in onDestroy, and it
     * also serves as the lock around the long-interval check in onStartCommand.
     */
    private PendingIntent repeatIntent;
    private SafetyManager signalMonitor;
    /**
     * Handles the five actions registered at the end of onCreate, on the main thread.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // Null until the first SERVICE_STATE broadcast, so that first one always posts an event;
        // later ones post only when the airplane setting flips.
        private Boolean lastFlightMode;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        // The default 0 is used when the broadcast carries no state extra.
                        EventMessage.postRemoteAndLoal(new EventWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)), true);
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        EventBus.getDefault().post(new EventNetworkStateChanged(intent));
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION: {
                        EventBus.getDefault().post(new EventConnectivityChanged(intent));
                        // Built from the currently active network, not from the broadcast's
                        // extras.
                        EventConnectionTypeChanged event = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
                        Log.d("CONNECTIVITY_ACTION", event.connectionType + ",");
                        // lastConnectionType is static, so the comparison also covers later
                        // service instances in the same process; only a changed connection type is
                        // sent on.
                        if (!event.equals(lastConnectionType)) {
                            lastConnectionType = event;
                            EventMessage.postRemoteAndLoal(event, true);
                        }
                        if (event.isMobile()) {
                            // Refreshes the stored mobile interface names each time the active
                            // connection is mobile; a null or empty result keeps the previously
                            // stored set.
                            Set<String> mobileIfaces = NetworkInterfaceUtils.getMobileIfacesNoCache();
                            if (mobileIfaces != null && mobileIfaces.size() != 0) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putStringSet("traffic_utils_mobile_ifaces", mobileIfaces);
                                editor.apply();
                            }
                        }
                        break;
                    }
                    case "android.intent.action.SERVICE_STATE": {
                        // Airplane mode is read from settings rather than from the broadcast; a
                        // missing setting counts as off.
                        int state = Settings.System.getInt(WifiRemoteService.this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
                        boolean enable = state != 0;
                        if (lastFlightMode != null && lastFlightMode == enable) {
                            break;
                        }
                        lastFlightMode = enable;
                        EventMessage.postRemoteAndLoal(new EventFlightmodeChanged(enable), true);
                        break;
                    }
                    case "android.net.wifi.WIFI_AP_STATE_CHANGED": {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                        // 12 及以上表示热点正在开启或已开启
                        apEnabled = wifiState >= 12;
                        // Wakes the worker thread parked in wait() on this same monitor; when the
                        // hotspot goes off nothing wakes it, and it parks again on its next pass.
                        if (apEnabled) {
                            synchronized (WifiRemoteService.this) {
                                WifiRemoteService.this.notifyAll();
                            }
                        }
                        EventMessage.postRemoteAndLoal(new EventWifiApStateChanged(wifiState), true);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Hotspot client counter started in onCreate; onDestroy interrupts it to end the loop.
     */
    private Thread workerThread;
    /**
     * Returned from onBind; when the connection delivers the peer it is stored and the sticky
     * events are replayed to it.
     */
    private final RemoteConnectionCallback binder = new RemoteConnectionCallback() {
        @Override
        public void onConnect(IRemoteService service) {
            remote = service;
            EventMessage.sendStickyEvents(service);
        }
    };
    private TelephonyManager telephonyManager;
    private WifiScanManager wifiScanManager;
    private PowerSaveManager powerSaveManager;
    private ScreenStateManager screenStateManager;
    private WifiApMonitor connectionMonitor;
    /**
     * Mirrors the last EventForeground received; false until one arrives.
     */
    private boolean foreground = false;
    /**
     * Static and starting at 0, so the first REPEATING alarm in a process always counts as a long
     * interval.
     */
    private static long lastRepeatTime;
    static EventConnectionTypeChanged lastConnectionType;
    SharedPreferences preferences;
    /**
     * Written by the receiver on the main thread and read by the worker thread; volatile makes the
     * new value visible to the loop check.
     */
    volatile boolean apEnabled;
    ConnectivityManager connectivityManager;



    /**
     * The managers are only constructed here; each gets its onCreate call from the service's
     * onCreate and its onDestroy call from onDestroy.
     */
    public WifiRemoteService() {
        wifiScanManager = new WifiScanManager();
        powerSaveManager = new PowerSaveManager();
        screenStateManager = new ScreenStateManager();
        connectionMonitor = new WifiApMonitor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createTime = System.currentTimeMillis();

        // Runs until onDestroy interrupts it and counts hotspot clients from the ARP table.
        workerThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                // Shared payload for every probe; nothing writes into it, so each datagram carries
                // 32 zero bytes.
                byte[] data = new byte[32];
                while(true) {
                    // If the hotspot is off, blocks until the receiver's notifyAll; an interrupt
                    // during the wait ends the thread.
                    if (!apEnabled) {
                        try {
                            synchronized (WifiRemoteService.this) {
                                WifiRemoteService.this.wait();
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    try {
                        // The socket is opened on the first active pass and reused until the loop
                        // ends.
                        if (socket == null) {
                            socket = new DatagramSocket();
                        }
                        String arpTable = new String(FileUtils.readFile("/proc/net/arp"));
                        Scanner s = new Scanner(arpTable);
                        int hosts = 0;
                        while (s.hasNextLine()) {
                            String line = s.nextLine();
                            String[] arp = line.split("\\s+");
                            // Counts rows with at least three columns whose third column is
                            // exactly 0x2, so the header row and other flag values are skipped; a
                            // table with two 0x2 rows and one 0x0 row reports 2 clients.
                            if (arp.length > 2 && "0x2".equals(arp[2])) {
                                hosts++;
                                InetAddress dst = InetAddress.getByName(arp[0]);
                                // One datagram goes to port 137 of each counted address; a send
                                // failure abandons the rest of this pass and skips its event.
                                DatagramPacket packet = new DatagramPacket(data, data.length, dst, 137);
                                socket.send(packet);
                            }
                        }
                        // The count is posted on every pass, even when it has not changed.
                        EventMessage.postRemoteAndLoal(new EventWifiApClientsChanged(hosts), true);
                    } catch (IOException e) {
                        // 本轮失败，等待下一轮
                    }
                    try {
                        // Five seconds between passes.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (socket != null) {
                    socket.close();
                }
            }
        };
        workerThread.start();

        signalMonitor = new SafetyManager();
        // Receives the application context rather than the service.
        signalMonitor.onCreate(getApplicationContext());

        // Must be assigned before the receiver is registered, because the CONNECTIVITY_ACTION
        // branch writes to it.
        preferences = getSharedPreferences("remote_service_config", 0);
        wifiScanManager.onCreate(this, preferences);
        powerSaveManager.onCreate(this);

        //定时触发
        Intent repeating = new Intent("com.ralvitec.powerwifi.action.REPEATING");
        repeating.setClass(getApplicationContext(), WifiRemoteService.class);
        repeating.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        repeatIntent = PendingIntent.getService(this, 0, repeating, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Fires first right away, then every 30 seconds of elapsed time without waking a sleeping
        // device, delivering the REPEATING action to onStartCommand.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() , 30000, repeatIntent);

        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        //手机信号强度
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener(){
            // Starts at 0, so an initial reading of 0 produces no event; after that only changed
            // GSM values are posted.
            private int lastGsmStrength = 0;
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                int gsmSs = signalStrength.getGsmSignalStrength();
                if (gsmSs != lastGsmStrength) {
                    lastGsmStrength = gsmSs;
                    EventMessage.postRemoteAndLoal(new EventMobilSignalStrengthsChanged(gsmSs), true);
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Guards against registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        screenStateManager.onCreate(getApplicationContext());
        connectionMonitor.onCreate(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SERVICE_STATE");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registered last, after preferences and connectivityManager exist, since its handlers use
        // both.
        registerReceiver(stateReceiver, filter);
    }
    @Override
    public void onDestroy() {
        wifiScanManager.onDestroy();
        powerSaveManager.onDestroy();
        signalMonitor.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels the alarm scheduled in onCreate by passing the same PendingIntent.
        alarmManager.cancel(repeatIntent);
        screenStateManager.onDestroy();
        connectionMonitor.onDestroy();
        // Ends the worker whether it is waiting for the hotspot or sleeping between passes; the
        // thread closes its own socket on the way out.
        workerThread.interrupt();

        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns the same callback object.
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the peer stops onEvent from forwarding and makes pingLocalServie return false.
        remote = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        Log.d(TAG, String.format("onStartCommand action = %s, flags = %s, startId = %s", intent.getAction(), flags, startId));
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.ralvitec.powerwifi.action.REPEATING":
                    //约每五分钟发送一次长间隔事件
                    synchronized (repeatIntent) {
                        long current = System.currentTimeMillis();
                        long elapsed = current - lastRepeatTime;
                        // Alarms arrive about every 30 seconds, and the test passes once more than
                        // 285 seconds have elapsed: 290000 ms is 10000 away from 300000, under
                        // 15000, so it fires; 270000 is 30000 away and waits. EventRepeatingAlarm
                        // is posted on every alarm regardless.
                        if (elapsed > 300000 || Math.abs(300000 - elapsed) < 15000) {
                            lastRepeatTime = current;
                            EventBus.getDefault().post(new EventLongIntervalElapsed());
                        }
                        EventBus.getDefault().post(new EventRepeatingAlarm());
                    }
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                    // Strips the package: prefix from the data URI to leave the bare package name,
                    // then posts it both as a local event and wrapped in an EventMessage, which
                    // onEvent forwards to the peer.
                    String packageName = intent.getData().toString().substring("package:".length());
                    EventBus.getDefault().post(new EventPackageAdd(packageName));
                    EventBus.getDefault().post(new EventMessage(new EventPackageAdd(packageName)));
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * EventBus delivers every posted EventMessage here; it is dropped while unbound, and a
     * RemoteException is logged without a retry.
     */
    public void onEvent(EventMessage e) {
        if (remote != null) {
            try {
                remote.transact(e.code, e.data);
            } catch (RemoteException ex) {
                Log.w(TAG, "EventSendMessage", ex);
            }
        }
    }
    public long getCreateTime() {
        return createTime;
    }
    public static WifiRemoteService getInstance(){
        return instance;
    }
    /**
     * False when unbound; otherwise reports whether the peer's binder process is still alive.
     */
    public boolean pingLocalServie() {
        return remote == null ? false : remote.asBinder().pingBinder();
    }
    public boolean getIsForeground() { return foreground; }
    /**
     * EventBus handler that records the foreground flag read by getIsForeground.
     */
    public void onEvent(EventForeground e) {
        foreground = e.foreground;
    }
}
