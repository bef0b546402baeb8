/*
 * Finds devices on the current Wi-Fi subnet and reports them over the event bus. onCreate starts a
 * background handler thread, and each scan request arrives there as a message whose arg1 is the
 * scan type. scan works out the subnet from DHCP data, sends a NetBIOS packet to each address, and
 * reads /proc/net/arp every 32 probes to collect IP and MAC pairs. Progress and final results go
 * out as EventScanWifiDeviceUpdate events, and completed scans are saved to settings and the
 * device database. Network and refresh events set the shared cancelled flag to stop a running scan
 * and queue a new one.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fentedex.netmaster.activity.DevicesNeoActivity;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventDeviceRefresh;
import com.fentedex.netmaster.eventbus.message.EventNetworkStateChanged;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.fentedex.netmaster.eventbus.message.EventSignalValueUpdate;
import com.fentedex.netmaster.eventbus.message.EventWeakerSignal;
import com.fentedex.netmaster.eventbus.message.EventWifiHotspotChanged;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceScanner {

    private Context context;
    private WifiManager wifiManager;
    private SettingsManager settings;

    private Handler handler;

    // 防止刷新过于频繁
    private long lastScanTime;

    /**
     * True for the duration of scan; the handler callback and the repeating-check handler start no
     * new scan while it is set.
     */
    private boolean scanning;

    /**
     * BSSID seen by the last scan; a different BSSID in the connection-type handler counts as a
     * hotspot change, and a disconnect clears it.
     */
    private String lastBssid;

    // 上次扫描类型
    private int lastScanType = 0;

    /**
     * Shared between the handler thread and the event callbacks; scan clears it when it starts and
     * checks it before each probe, so setting it stops only a scan already running.
     */
    private AtomicBoolean cancelled = new AtomicBoolean();

    public DeviceScanner() {
    }

    /**
     * Must run before any event arrives, since the handlers use handler, wifiManager and context.
     * The empty message queued here starts a type 0 scan at once on the new thread.
     */
    public void onCreate(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        HandlerThread thread = new HandlerThread("WifiConnectionMonitor-DeviceScan");
        thread.start();

        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!scanning) {
                    scan(msg.arg1);
                }

                return true;
            }
        });

        handler.sendEmptyMessage(0);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void scan(int type) {
        // Any type other than 0x25 needs an active Wi-Fi connection. Right after a 0x25 scan, the
        // next such request is swallowed: lastScanType is reset to 0 and nothing is scanned.
        if (type != 0x25) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            EventConnectionTypeChanged eventConnectionTypeChanged = new EventConnectionTypeChanged(connectivityManager.getActiveNetworkInfo());
            if (eventConnectionTypeChanged == null || !eventConnectionTypeChanged.isWifi()) {
                Log.d("scanDeivce", "scanDeivce fail, cause connect isn't 'WiFi'");
                return;
            } else {
                if (lastScanType == 0x25) {
                    lastScanType = 0;
                    return;
                }
            }
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        if (wifiInfo == null || dhcpInfo == null) {
            return;
        }

        // From here the scan counts as running until the flag is cleared at the very end.
        scanning = true;

        this.lastScanTime = System.currentTimeMillis();

        lastBssid = wifiInfo.getBSSID();

        // Clearing here discards any cancel that was requested before this scan started.
        cancelled.set(false);
        ArrayList<String> ipAddresses = new ArrayList<String>();
        int range = 0;
        short prefixLength = 0;

        int ipsCount;
        int apiLevel = Build.VERSION.SDK_INT;
        // On API 21 and above the prefix length comes from the interface holding the DHCP address;
        // the first address with a broadcast address, which only IPv4 addresses have, supplies it.
        if (apiLevel >= 21) {
            NetworkInterface networkInterface = null;
            try {
                // DHCP addresses keep the first octet in the low byte. Swapping puts it first in
                // the array: 0x0100A8C0 becomes 0xC0A80001, bytes C0 A8 00 01. Any exception
                // leaves prefixLength at 0, which selects the DHCP netmask path below.
                InetAddress inetAddress = InetAddress.getByAddress(BigInteger.valueOf(swapByteOrder(dhcpInfo.ipAddress)).toByteArray());
                networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    boolean exit = false;
                    List<InterfaceAddress> it = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : it) {
                        if (interfaceAddress.getBroadcast() != null) {
                            prefixLength = interfaceAddress.getNetworkPrefixLength();
                            exit = true;
                            break;
                        }
                    }
                    if (!exit) {
                        prefixLength = 0;
                    }
                }
            } catch (Exception exception) {
            }

            // For prefix 24, ipsCount is 2^8 - 2 = 254 hosts and range is ~0xFF = 0xFFFFFF00;
            // prefixes 0 and 32 fall back to the DHCP netmask.
            if (prefixLength < 32 && prefixLength > 0) {
                ipsCount = (1 << 32 - prefixLength) - 2;
                range = ~((1 << 32 - prefixLength) - 1);
            } else {
                range = toNetmask(dhcpInfo.netmask);
                // -1 - range equals ~range, the largest host part, 255 for a range of 0xFFFFFF00,
                // so ipsCount becomes 254 usable hosts.
                ipsCount = -1 - range - 1;
            }
        } else {
            range = toNetmask(dhcpInfo.netmask);
            ipsCount = -1 - range - 1;
        }

        int selfIp = swapByteOrder(dhcpInfo.ipAddress);
        int targetIp = selfIp & range;

        int ip = targetIp + 1;
        int count = 0;
        // Subnets with 1024 or more hosts, such as a /16 with 65534, are cut down to the device's
        // own /24: .1 through .254, 254 addresses.
        if (ipsCount >= 1024) {
            ip = (selfIp & 0xffffff00) + 1;
            count = 0xfe;
            ipsCount = count;
        } else {
            count = ipsCount;
        }
        for (int index = 0; index < count; ip++, index++) {
            // Each address is swapped back to DHCP byte order, the same order passed to ipToString
            // for dhcpInfo.ipAddress below.
            ipAddresses.add(WifiHelper.ipToString(swapByteOrder(ip)));
        }

        // Both maps are keyed by MAC. allDevices gathers every device found in this scan;
        // availDevices holds only those added or changed since the last progress event and is
        // replaced after each post.
        HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> allDevices = new HashMap(ipAddresses.size() / 3);
        EventScanWifiDeviceUpdate.DeviceInfo self = new EventScanWifiDeviceUpdate.DeviceInfo();
        self.ip = WifiHelper.ipToString(dhcpInfo.ipAddress);
        self.mac = wifiInfo.getMacAddress();
        self.name = "My Device";
        self.lastSeen = System.currentTimeMillis();
        HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> availDevices = new HashMap();
        // The device itself is listed first under its own MAC; its own IP and the gateway are then
        // dropped from the probe list.
        allDevices.put(self.mac, self);
        availDevices.put(self.mac, self);
        ipAddresses.remove(self.ip);
        ipAddresses.remove(WifiHelper.ipToString(dhcpInfo.gateway));
        // Records every address a probe was sent to; readArpTable ignores ARP entries for any
        // other address.
        Set queryIpSet = new HashSet();
        String ssid = DevicesNeoActivity.getDevicesSSID(wifiInfo);
        int rounds = 1;

        // Expected number of progress events, used as the progress total: one per 32 probes plus a
        // few for the closing posts, so a /24 gives 254 / 32 + 4 = 11. sendCount numbers each
        // event from 1.
        int sumCount = (ipsCount / 32) + 4;
        int sendCount = 1;

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();

            String ip4;
            // ip now counts rounds and is sent as the first event value; with rounds at 1 that
            // value is 0 during probing, while the final event sends -1 on completion or -2 on
            // cancel.
            for (ip = 0; ip < rounds; ip++) {
                if (this.cancelled.get()) {
                    break;
                }

                byte[] ipList = new byte[32];
                for (int index = 0; index < ipAddresses.size(); index++) {
                    if (this.cancelled.get()) {
                        break;
                    }

                    // Every 32 probes, including before the first one, waits 100 ms, reads the ARP
                    // table and posts the devices found since the last post.
                    if (index % 32 == 0) {
                        Thread.sleep(100);
                        this.readArpTable(queryIpSet, allDevices, availDevices);
                        StickyEvent.postRemoteAndLoal(new EventScanWifiDeviceUpdate(ip, dhcpInfo.gateway, allDevices, availDevices, ssid, sumCount, sendCount++, type), true);
                        availDevices = new HashMap();
                    }

                    ip4 = ipAddresses.get(index);

                    InetAddress address = InetAddress.getByName(ip4);

                    // NetBIOS 端口探测, 让设备出现在 ARP 表中
                    DatagramPacket datagramPacket = new DatagramPacket(ipList, ipList.length, address, 137);
                    // A packet that fails to send leaves its address out of queryIpSet, so any ARP
                    // entry for it is ignored.
                    try {
                        socket.send(datagramPacket);
                        queryIpSet.add(ip4);
                    } catch (IOException e) {
                    }
                }

                // One last pause and ARP read picks up replies to the final batch of fewer than 32
                // probes.
                SystemClock.sleep(100L);
                this.readArpTable(queryIpSet, allDevices, availDevices);
                StickyEvent.postRemoteAndLoal(new EventScanWifiDeviceUpdate(ip, dhcpInfo.gateway, allDevices, availDevices, ssid, sumCount, sendCount++, type), true);
            }
        } catch (Exception e) {
            // A socket error or interrupted sleep ends probing, but the code still falls through
            // to the final event below.
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        boolean wasCancelled = this.cancelled.get();
        int status = 0;
        if (wasCancelled) {
            status = -2;
        } else {
            status = -1;
        }

        // Only a scan that ran to the end updates the stored SSID and device count.
        if (!wasCancelled) {
            if (settings == null) {
                settings = SettingsManager.getSettingInstance(context);
            }
            settings.setString("last_device_scan_ssid", ssid);
            settings.setInt("last_device_scan_count", allDevices.size());
        }

        // The final event carries the full allDevices map and null in place of the newly found
        // devices.
        StickyEvent.postRemoteAndLoal(new EventScanWifiDeviceUpdate(status, dhcpInfo.gateway, allDevices, null, ssid, sumCount, sendCount++, type), true);

        if (!wasCancelled) {
            boolean deviceProtectEnabled = AppUtils.isDeviceProtectEnabled(context);
            saveUnknownDevices(allDevices, ssid, type, dhcpInfo.gateway, self);
            // With device protection on, posts the unread protect-record counts of kinds 1 and 2
            // for this SSID, after new devices are saved.
            if (deviceProtectEnabled) {
                DeviceDatabase deviceInfoDatabase = DeviceDatabase.getInstance(context);
                int recordLockCount = deviceInfoDatabase.getProtectRecordUnreadCount(ssid, 1);
                int recordDisconnectCount = deviceInfoDatabase.getProtectRecordUnreadCount(ssid, 2);
                StickyEvent.postRemoteAndLoal(new EventScanWifiDeviceUpdateNew(recordLockCount, recordDisconnectCount, 0, ssid), true);
            }
        }

        // Recorded so that the next non-0x25 request can see that a 0x25 scan just ran.
        lastScanType = type;

        scanning = false;
    }

    /**
     * Merges /proc/net/arp entries into allDevices by MAC and adds new or moved devices to
     * availDevices. If the file can't be read, the table is empty and nothing changes; the header
     * line holds no address and fails the match.
     */
    private void readArpTable(Set<String> queryIpSet, Map<String, EventScanWifiDeviceUpdate.DeviceInfo> allDevices, Map<String, EventScanWifiDeviceUpdate.DeviceInfo> availDevices) {
        byte[] arpTable = new byte[0];
        try {
            arpTable = FileUtils.readFile("/proc/net/arp");
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        Scanner scanner = new Scanner(new ByteArrayInputStream(arpTable));

        Pattern IP_ADDRESS = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
        Pattern MAC_ADDRESS = Pattern.compile("([0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2})");

        long currentTime = System.currentTimeMillis();
        while (scanner.hasNextLine()) {
            String arpLine = scanner.nextLine();

            Matcher ipMatcher = IP_ADDRESS.matcher(arpLine);

            Matcher macMatcher = MAC_ADDRESS.matcher(arpLine);
            EventScanWifiDeviceUpdate.DeviceInfo device = null;

            boolean needUpdate = false;

            // 设备ip
            String ip = null;
            if (ipMatcher.find() && macMatcher.find()) {
                ip = ipMatcher.group(1);
                // 设备mac地址
                String mac = macMatcher.group(1);

                // An all-zero MAC marks an entry whose address hasn't been resolved.
                if (mac.equals("00:00:00:00:00:00")) {
                    continue;
                }

                if (!queryIpSet.contains(ip)) {
                    continue;
                }

                if (allDevices.containsKey(mac)) {
                    device = allDevices.get(mac);
                }

                // A device keeps its entry and lastSeen unless its MAC is new or its IP changed; a
                // MAC already known at the same IP is left alone and not reported again in
                // availDevices.
                if (device == null) {
                    device = new EventScanWifiDeviceUpdate.DeviceInfo();
                    needUpdate = true;
                } else {
                    // ip是否地址发生改变
                    if (device.ip == null || !device.ip.equals(ip)) {
                        needUpdate = true;
                    }
                }

                if (needUpdate) {
                    device.ip = ip;
                    device.mac = mac;
                    device.lastSeen = currentTime;
                    allDevices.put(device.mac, device);
                    if (availDevices != null) {
                        availDevices.put(device.mac, device);
                    }
                }
            }


        }

        scanner.close();
    }

    /**
     * Stores devices never seen before for this SSID; it is called with the full allDevices map.
     * It runs only for a non-cancelled, non-0x25 scan on an SSID already initialised. A MAC counts
     * as new when it is neither stored for the SSID nor known and its IP is not the gateway; the
     * own MAC is added to both lists so the device itself is never saved.
     */
    private void saveUnknownDevices(HashMap<String, EventScanWifiDeviceUpdate.DeviceInfo> availDevices, String ssid, int scanType, int gateway, EventScanWifiDeviceUpdate.DeviceInfo self) {
        boolean isWifiScanInited = DevicesNeoActivity.isWifiScanInited(context, ssid);
        if (!cancelled.get() && scanType != 0x25 && isWifiScanInited) {
            Set<String> macs = availDevices.keySet();
            DeviceDatabase deviceInfoDatabase = DeviceDatabase.getInstance(context);
            List storedDevices = deviceInfoDatabase.getStoreDevice(macs, ssid);
            String gatewayStr = WifiHelper.ipToString(gateway);
            // An empty string keeps the equals check working when the gateway can't be turned into
            // text.
            if (gatewayStr == null) {
                gatewayStr = "";
            }
            if (storedDevices != null) {
                storedDevices.add(self.mac);
                List knownDevice = deviceInfoDatabase.selectKnownDevice(macs);
                knownDevice.add(self.mac);
                Map newDevices = new HashMap();
                for (String mac : macs) {
                    EventScanWifiDeviceUpdate.DeviceInfo deviceInfo = (EventScanWifiDeviceUpdate.DeviceInfo) availDevices.get(mac);
                    if (!storedDevices.contains(mac) && !knownDevice.contains(mac) && !gatewayStr.equals(deviceInfo.ip)) {
                        newDevices.put(mac, deviceInfo);
                    }
                }
                if (newDevices.size() > 0) {
                    deviceInfoDatabase.saveNewDevices(newDevices, ssid, context);
                }
            }
        }
    }

    /**
     * Drops queued scan messages, quits the handler thread's looper and unregisters from the event
     * bus; a scan already running still finishes on that thread.
     */
    public void onDestroy() {
        this.wifiManager = null;
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    public void onEvent(EventNetworkStateChanged networkState) {
        // Reads the NetworkInfo from the broadcast intent carried by the event; states other than
        // those below are ignored.
        NetworkInfo.DetailedState detailedState = ((NetworkInfo) networkState.intent.getParcelableExtra("networkInfo")).getDetailedState();
        switch (detailedState) {
            case DISCONNECTED:
            case DISCONNECTING: {
                // Losing the connection zeroes the signal value, forgets the BSSID so the next
                // connection counts as a hotspot change, and cancels a running scan.
                StickyEvent.postRemoteAndLoal(new EventSignalValueUpdate(0), true);
                lastBssid = null;
                cancelled.set(true);
                break;
            }
            case CONNECTED: {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int levelPercent = AppRunningUtils.levelPercentAndSingleImprove(context, wifiInfo.getRssi(), wifiInfo.getBSSID());
                    StickyEvent.postRemoteAndLoal(new EventSignalValueUpdate(levelPercent), true);
                    // Below 50 percent, a weak-signal event is posted only if the active network
                    // type is 0x1000, the same value the connection-type handler checks; errors
                    // here are ignored.
                    if (levelPercent < 50) {
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (WifiHelper.getType(connectivityManager.getActiveNetworkInfo()) == 0x1000) {
                                EventBus.getDefault().post(new EventWeakerSignal());
                            }
                        } catch (Exception e) {
                        }
                    }
                }


                break;
            }
        }
    }

    /**
     * Reacts only to type 0x1000 with a BSSID different from lastBssid: posts a sticky
     * hotspot-change event with old and new BSSID, cancels the running scan and queues a type 0
     * scan, which runs after the current one returns since both use the handler thread.
     */
    public void onEvent(EventConnectionTypeChanged newConnectionType) {
        if (newConnectionType != null && newConnectionType.networkType == 0x1000) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String bssid = wifiInfo.getBSSID();
                if (bssid != null && !bssid.equals(lastBssid)) {
                    EventBus.getDefault().post(new StickyEvent(new EventWifiHotspotChanged(lastBssid, bssid)).sticky());

                    this.cancelled.set(true);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Throttled rescan: queues a type 0 scan only when none is running and the last one started
     * more than 3 seconds ago.
     */
    public void onEvent(EventRepeatingCheck fireWallEvent) {
        if (System.currentTimeMillis() - lastScanTime > 3 * 1000 && !this.scanning) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }

    }

    /**
     * Cancels the running scan and queues one with the requested type; a value of 0x25 skips the
     * Wi-Fi check in scan.
     */
    public void onEvent(EventDeviceRefresh refresh) {
        this.cancelled.set(true);

        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = refresh.value;
        handler.sendMessage(msg);
    }

    /**
     * Reverses the four bytes, so 0x11223344 becomes 0x44332211; the masks keep the sign bit from
     * spreading under >>.
     */
    private int swapByteOrder(int input) {
        return ((255 & input) << 24) + ((input >> 8 & 255) << 16) + ((input >> 16 & 255) << 8) + (input >> 24 & 255);
    }

    private int toNetmask(int netmask) {
        int step = 1;
        int swapped = swapByteOrder(netmask);
        for (int i = 0; i < 32; ++i) {
            swapped = swapped >> 1;
            if ((swapped & 1) != 0) {
                return ~((1 << step) - 1);
            }
            ++step;
        }
        return netmask;
    }
}
