/*
 * Runs tasks one at a time on a single worker thread; a submit after shutdown starts a fresh
 * single-thread pool. DeviceQueryTask hands the devices of a scan result to a DeviceNameScanner
 * for querying.
 */
package unnamed;

import android.content.Context;

import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * Replaced by submit once shut down, so shutdown stops only the current pool.
     */
    private ExecutorService executor =  Executors.newFixedThreadPool(1);

    public void shutdown() {
        executor.shutdown();
    }

    public void submit(Runnable task) {

        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }

        executor.submit(task);
    }

    public static class DeviceQueryTask implements Runnable {

        HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> devices;
        DeviceNameScanner listener;
        String ssid;
        String bssid;
        Context context;
        public DeviceQueryTask(HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> devices,
                               DeviceNameScanner listener,
                               String ssid,
                               String bssid,
                               Context context) {

            this.devices = devices;
            this.listener = listener;
            this.ssid = ssid;
            this.bssid = bssid;
            this.context = context;
        }


        @Override
        public void run() {
            // Without a listener or devices there is nothing to do. MACs in the list returned by
            // getInNeedQueryDeviceMac are skipped; each other device is passed to addQuery along
            // with the SSID and BSSID.
            if (listener == null || devices == null) {
                return;
            }
            List<String> unNeedDeviceMac = DeviceDatabase.getInstance(context).getInNeedQueryDeviceMac(devices.keySet());
            Iterator<String> it = devices.keySet().iterator();
            while (it.hasNext()) {
                String mac = it.next();
                if (!unNeedDeviceMac.contains(mac)) {
                    listener.addQuery(devices.get(mac), ssid, bssid);
                }
            }
        }
    }

}
