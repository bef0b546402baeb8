/*
 * Samples network speed, CPU load and Wi-Fi signal in a loop on the IntentService worker thread,
 * posting each result as a StickyEvent through postRemoteAndLoal. Three static flags, set through
 * the setIsRefresh methods, choose which samples each pass takes. The loop keeps handling one
 * intent until onDestroy clears running, pausing 2000 ms between passes, or 20 ms when
 * skipNextWait is set. Byte totals and timestamps carried between passes turn the cumulative
 * counters into per-second rates.
 */
package com.fentedex.netmaster.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.beans.CpuInfoMapBean;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventWifiSignals;

import unnamed.SystemStatsMonitor;
import unnamed.AppRunningUtils;
import unnamed.StickyEvent;

public class NetworkSpeedService extends IntentService {

    /**
     * Static, so callers can switch sampling without a service reference; the loop reads it on
     * every pass.
     */
    private static boolean refreshNetworkSpeed = false;

    private static boolean refreshCpu = false;

    private static boolean refreshWifiSignals = false;

    private long lastSampleTime;

    private long lastRxBytes;

    private long lastTxBytes;

    private long lastCpuSampleTime = 0;

    /**
     * When true, the next pass reports zero speeds and waits only 20 ms; the wait step then clears
     * it.
     */
    private static boolean skipNextWait;

    /**
     * Volatile so the clear in onDestroy is seen by the worker thread's loop.
     */
    private volatile boolean running = true;

    private final WifiManager wifiManager;

    public static void setIsRefreshNetworkSpeed(boolean refresh) {

        refreshNetworkSpeed = refresh;
    }

    public static void setIsRefreshCPU(boolean refresh) {
        refreshCpu = refresh;
    }

    public static void setIsRefreshWifiSignals(boolean refresh) {

        refreshWifiSignals = refresh;
    }

    public NetworkSpeedService() {
        super("NetworkSpeedService");
        wifiManager = (WifiManager) ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (running) {
            if (refreshNetworkSpeed) {

                long tx = TrafficStats.getTotalTxBytes();
                long rx = TrafficStats.getTotalRxBytes();
                // Rates are in bytes per second; for example, 300000 new received bytes over a
                // 1500 ms interval give 300000*1000/1500 = 200000.
                long intervalMillis = 1000;
                long interval = 0;
                long rxSpeed = 0;
                long txSpeed = 0;

                if (!skipNextWait) {
                    interval = (System.currentTimeMillis() - lastSampleTime);
                    // A zero interval leaves both speeds at 0 instead of dividing by zero.
                    if (interval != 0) {
                        rxSpeed = (rx - lastRxBytes) * intervalMillis / interval;
                        txSpeed = (tx - lastTxBytes) * intervalMillis / interval;
                    }
                }

                // Saved on every pass, including skipped ones, so the next rate is measured from
                // this point.
                lastSampleTime = System.currentTimeMillis();
                lastRxBytes = rx;
                lastTxBytes = tx;

                StickyEvent.postRemoteAndLoal(new EventNetworkSpeed(rxSpeed, txSpeed), false);
            }

            // CPU is sampled at most once per 5000 ms while passes come every 2000 ms, so it is
            // read about every third pass (0, 6000, 12000 ms).
            if (refreshCpu && (System.currentTimeMillis() - lastCpuSampleTime > 5000)) {
                final CpuInfoMapBean cpuInfo = SystemStatsMonitor.getInstance().getCpuInfo(true);

                int total_cpu = 0;

                // A null result or a total of 0 falls back to readCpuAverageRatio.
                if (cpuInfo != null && cpuInfo.getTotalCpuPercent() != 0) {
                    total_cpu = cpuInfo.getTotalCpuPercent();
                } else {
                    total_cpu = SystemStatsMonitor.readCpuAverageRatio(true);
                }

                lastCpuSampleTime = System.currentTimeMillis();

                StickyEvent.postRemoteAndLoal(new EventCpu(total_cpu), false);
            }

            if (refreshWifiSignals && wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // Posts both the adjusted percentage from levelPercentAndSingleImprove and the raw
                // RSSI.
                int wifi_signal = AppRunningUtils.levelPercentAndSingleImprove(ApplicationEx.getInstance().getApplicationContext(), info.getRssi(), info.getBSSID());
                int rssi = info.getRssi();
                StickyEvent.postRemoteAndLoal(new EventWifiSignals(wifi_signal, rssi), false);
            }

            // wait must be called while holding this monitor; its timeout sets the pause between
            // passes.
            synchronized (this) {
                try {
                    if (skipNextWait) {
                        skipNextWait = false;
                        wait(20);
                    } else {
                        wait(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
