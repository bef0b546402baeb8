/*
 * Fills in names and a category for devices found on the local network. addQuery skips devices
 * without a MAC or IP, and any MAC already in progress, then runs a DeviceInfoQuery on the thread
 * pool. Each query tries a NetBIOS status request over UDP, a reverse DNS lookup and a vendor
 * lookup by MAC, classifies the device and saves it to DeviceDatabase. It then hands the same
 * DeviceInfo object to a Handler, which calls the listener on the thread that built this scanner.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查询设备信息
 */
public class DeviceNameScanner {

    private Context context;
    /**
     * Up to five lookups run at once; after shutdown, addQuery replaces the pool with a
     * single-thread one.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    public DeviceNameScanner(Context context) {
        this.context = context;
    }

    /**
     * When unset, results are still saved but nobody is notified.
     */
    DeviceQueryListener listener;

    public void setOnDevicesQueryListener(DeviceQueryListener l) {
        listener = l;
    }

    /**
     * MACs with a query in flight; further addQuery calls for one of them are dropped.
     */
    private List<String> queryingMacs = Collections.synchronizedList(new ArrayList<String>());

    private synchronized List<String> getQueryingMacs() {
        return queryingMacs;
    }

    public void shutdown() {
        executor.shutdown();
    }

    public void addQuery(EventScanWifiDeviceUpdate.DeviceInfo info, String myMac, String gateway) {
        if (info != null && !TextUtils.isEmpty(info.mac) && !TextUtils.isEmpty(info.ip) && !getQueryingMacs().contains(info.mac)) {
            getQueryingMacs().add(info.mac);
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
            // refreshing is true when the device's IP equals the gateway string.
            executor.submit(new DeviceInfoQuery(info, myMac, info.ip.equals(gateway)));
        }
    }

    class DeviceInfoQuery implements Runnable {
        String mac;
        EventScanWifiDeviceUpdate.DeviceInfo deviceInfo;
        boolean refreshing;

        DeviceInfoQuery(EventScanWifiDeviceUpdate.DeviceInfo d, String myMac, boolean refreshing) {
            deviceInfo = d;
            mac = myMac;
            this.refreshing = refreshing;
        }

        @Override
        public void run() {
            Log.d("Morgan", "InfoQuery start! mac:" + deviceInfo.mac + ", ip:" + deviceInfo.ip);
            // Fields filled by earlier scans are kept, so each lookup runs only for missing
            // values. Any failure, including a timeout or a reply with zero names, leaves
            // netbiosName and workgroup null.
            if (deviceInfo.netbiosName == null) {
                try {
                    String[] names = queryNetbiosNames(deviceInfo.ip);
                    // The first entry becomes the NetBIOS name and the last the workgroup; with a
                    // single entry both get the same value.
                    deviceInfo.netbiosName = names[0];
                    deviceInfo.workgroup = names[names.length - 1];
                } catch (Exception e) {
                }
            }
            if (deviceInfo.hostName == null) {

                try {
                    deviceInfo.hostName = reverseLookupHostName(deviceInfo.ip);
                } catch (UnknownHostException e) {
                }
            }
            if (TextUtils.isEmpty(deviceInfo.vendor)) {
                deviceInfo.vendor = MacVendorLookup.getInstance(context).queryName(deviceInfo.mac);

            }
            deviceInfo.category = deviceClassify(deviceInfo);

            DeviceDatabase dataBase = DeviceDatabase.getInstance(context);
            // mac here is the caller's own MAC passed to addQuery, not the scanned device's.
            dataBase.saveDeviceInfo(deviceInfo.mac, deviceInfo.netbiosName, deviceInfo.hostName, deviceInfo.vendor, deviceInfo.category, mac, refreshing);
            // Released only after saving, so a repeat addQuery during the lookup is still ignored,
            // while a later one can query the device again.
            getQueryingMacs().remove(deviceInfo.mac);

            // 1 is the only what value the handler acts on.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = deviceInfo;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the scanner, so it runs on that thread's Looper and listener calls happen
     * there, not on pool threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && listener != null) {
                listener.onDeviceQueryFinish((EventScanWifiDeviceUpdate.DeviceInfo) msg.obj);
            }
        }
    };

    private String reverseLookupHostName(String ipAddress) throws UnknownHostException {

        InetAddress inetAddress = InetAddress.getByName(ipAddress);
        String host = inetAddress.getHostName();
        // getHostName returns the address text itself when no name resolves, and that case is
        // mapped to null.
        return ipAddress.equals(host) ? null : host;
    }

    /**
     * Sends one NBSTAT query to UDP port 137 and parses the name table from the reply. The 300 ms
     * timeout surfaces as a SocketTimeoutException that propagates to run, and the socket is
     * closed in every case.
     */
    private String[] queryNetbiosNames(String ipAddress) throws IOException {

        final byte[] NBSTAT_MESSAGE = {0x00, 0x00, // 0 Transaction ID
                0x00, 0x00, // 2 Flags
                0x00, 0x01, // 4 Number of questions
                0x00, 0x00, // 6 Number of answers
                0x00, 0x00, // 8 Number of authority resource records
                0x00, 0x00, // 10 Number of additional resource records

                0x20, // 12 Length of name (decimal 32)
                (byte) 'C', (byte) 'K', // 13 wildcard query (CK)
                (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A',
                (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A',
                (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A',
                (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A', (byte) 'A',
                (byte) 'A',
                (byte) 'A', // 44
                0x00, // 45 end of name

                0x00, 0x21, // 46 NBSTAT call
                0x00, 0x01 // 48 IN_CLASS
        };


        final int NetbiosPort = 137;
        DatagramSocket datagramSocket = new DatagramSocket();

        // Room for the header, TTL, data length, name count and up to 255 entries of 18 bytes.
        byte[] buffer = new byte[NBSTAT_MESSAGE.length + 4 + 2 + 1 + 255 * 18];
        try {
            datagramSocket.setSoTimeout(300);

            InetAddress destination = InetAddress.getByName(ipAddress);
            DatagramPacket datagramPacketSend = new DatagramPacket(NBSTAT_MESSAGE, NBSTAT_MESSAGE.length, destination, NetbiosPort);
            datagramSocket.send(datagramPacketSend);

            DatagramPacket datagramPacketReceive = new DatagramPacket(buffer, buffer.length);
            datagramSocket.receive(datagramPacketReceive);
        } finally {
            datagramSocket.close();
        }


        ByteArrayInputStream responseStream = new ByteArrayInputStream(buffer);


        // Offsets follow the layout sized above: a part as long as the request, then 4 bytes, then
        // 2 bytes, then one count byte.
        responseStream.skip(NBSTAT_MESSAGE.length);


        responseStream.skip(4);


        responseStream.skip(2);


        // read returns the count as 0 to 255, matching the 255 entries reserved in the buffer.
        int numberOfNames = responseStream.read();
        String[] names = new String[numberOfNames];


        for (int i = 0; i < numberOfNames; i++) {
            // Each entry is 18 bytes, of which only the first 16 form the name; trim strips
            // surrounding spaces and control bytes.
            buffer = new byte[18];
            responseStream.read(buffer);

            // Chinese locales decode with GBK for mainland China and Big5 for other regions; all
            // other locales use UTF-8.
            String charsetName = "UTF-8";
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equalsIgnoreCase("zh")) {
                if (locale.getCountry().equalsIgnoreCase("CN")) {//简体中文编码
                    charsetName = "GBK";
                } else {//繁体中文编码
                    charsetName = "Big5";
                }
            }
            String name = new String(buffer, 0, 16, charsetName);
            name = name.trim();
            names[i] = name;
        }

        return names;
    }

    /**
     * Returns an int code chosen by rules checked in order, defaulting to 5; a name of "My Device"
     * gives 1. With a vendor, its first word in lower case is the lookup key, so "Foo Networks
     * Ltd" checks "foo". The exact vendor string in the first test gives 2 with a NetBIOS name and
     * 3 without; a router vendor gives 6 depending on the workgroup; vendors starting with Android
     * stay 5; PC vendors, NetBIOS names ending in pc or a workgroup named workgroup give 4;
     * otherwise 0 unless the host name starts with android or the vendor is a mobile one.
     */
    public static int deviceClassify(EventScanWifiDeviceUpdate.DeviceInfo deviceInfo) {
        int iconType = 5;

        if ("My Device".equals(deviceInfo.name)) {
            iconType = 1;
        } else if (deviceInfo.vendor != null) {

            if (deviceInfo.vendor.equals("Apple")) {
                if (deviceInfo.netbiosName != null) {
                    iconType = 2;
                } else {
                    iconType = 3;
                }
            } else if ((AppKeyType.routerVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.workgroup == null)
                    || (AppKeyType.routerVendorsWithWorkgroup.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.workgroup != null)) {
                iconType = 6;
            } else if (deviceInfo.vendor.startsWith("Android")) {
                // vendors starting with "Android" keep the default type
            } else if (AppKeyType.pcVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())
                    || (deviceInfo.netbiosName != null && deviceInfo.netbiosName.toLowerCase().endsWith("pc"))
                    || (deviceInfo.workgroup != null && deviceInfo.workgroup.toLowerCase().equals("workgroup"))) {
                iconType = 4;
            } else {
                if ((deviceInfo.hostName == null || !deviceInfo.hostName.toLowerCase().startsWith("android"))
                        && !AppKeyType.mobileVendors.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())) {
                    iconType = 0;
                }
            }

        } else if ((deviceInfo.workgroup != null && deviceInfo.netbiosName.toLowerCase().endsWith("pc"))
                || (deviceInfo.workgroup != null && deviceInfo.workgroup.toLowerCase().equals("workgroup"))) {
            iconType = 4;

        } else {
            if (deviceInfo.hostName == null || !deviceInfo.hostName.toLowerCase().startsWith("android")) {
                iconType = 0;
            }
        }
        return iconType;

    }

    /**
     * Called on the handler's thread with the same DeviceInfo object the query filled in.
     */
    public interface DeviceQueryListener {
        void onDeviceQueryFinish(EventScanWifiDeviceUpdate.DeviceInfo result);
    }
}
