package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * Browses the Wi-Fi network for mDNS (Bonjour) services while a device scan runs, so that devices
 * can be named after the services they announce. Every resolved service is kept until the next
 * startScan; stopScan only stops browsing.
 */
public class WifiScanner {

    private final Context context;
    private final Map<String, ServiceEvent> services = new LinkedHashMap<String, ServiceEvent>();
    private JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;

    public WifiScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    private final ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void serviceAdded(ServiceEvent event) {
            JmDNS dns = event.getDNS();
            if (dns != null) {
                dns.requestServiceInfo(event.getType(), event.getName());
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            synchronized (services) {
                services.put(event.getType() + event.getName(), event);
            }
        }
    };

    private final ServiceTypeListener typeListener = new ServiceTypeListener() {
        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            JmDNS dns = event.getDNS();
            if (dns != null) {
                dns.addServiceListener(event.getType(), serviceListener);
            }
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
        }
    };

    /**
     * Starts browsing on a background thread; the Wi-Fi needs a connection with an address.
     */
    public synchronized void startScan() {
        synchronized (services) {
            services.clear();
        }
        if (jmdns != null) {
            return;
        }
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return;
        }
        final int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return;
        }
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("WifiScanner");
            multicastLock.setReferenceCounted(false);
        }
        multicastLock.acquire();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Wi-Fi address comes in little-endian order.
                    InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8),
                            (byte) (ip >> 16), (byte) (ip >> 24)});
                    JmDNS dns = JmDNS.create(address);
                    synchronized (WifiScanner.this) {
                        if (multicastLock == null || jmdns != null) {
                            // stopped while starting, or another start already finished
                            dns.close();
                            return;
                        }
                        jmdns = dns;
                    }
                    dns.addServiceTypeListener(typeListener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "WifiScanner").start();
    }

    public synchronized void stopScan() {
        final JmDNS dns = jmdns;
        jmdns = null;
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
        if (dns != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dns.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "WifiScanner-close").start();
        }
    }

    public List<ServiceEvent> getCurrentServiceEvents() {
        synchronized (services) {
            return new ArrayList<ServiceEvent>(services.values());
        }
    }
}
