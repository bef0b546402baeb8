package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.WifiHelper;

/**
 * Progress of a LAN device scan, keyed by MAC. devices holds every device found so far,
 * newDevices only those found since the previous update (null in the final update). resultCode
 * is 0 while scanning, -1 when the scan completed and -2 when it was cancelled.
 */
public class EventScanWifiDeviceUpdate implements Parcelable {
    public int resultCode;
    /**
     * IP of the gateway, e.g. "192.168.1.1".
     */
    public String gateway;
    public HashMap<String, DeviceInfo> devices;
    public HashMap<String, DeviceInfo> newDevices;
    public String ssid;
    public int maxProgress;
    public int progress;
    public int scanType;

    /**
     * The maps are copied, as the scanner keeps filling its own while receivers read these.
     */
    public EventScanWifiDeviceUpdate(int resultCode, int gateway, HashMap<String, DeviceInfo> devices,
                                     HashMap<String, DeviceInfo> newDevices, String ssid,
                                     int maxProgress, int progress, int scanType) {
        this.resultCode = resultCode;
        this.gateway = WifiHelper.ipToString(gateway);
        this.devices = devices == null ? null : new HashMap<String, DeviceInfo>(devices);
        this.newDevices = newDevices == null ? null : new HashMap<String, DeviceInfo>(newDevices);
        this.ssid = ssid;
        this.maxProgress = maxProgress;
        this.progress = progress;
        this.scanType = scanType;
    }

    /**
     * A device seen on the network.
     */
    public static class DeviceInfo implements Parcelable {
        public String ip;
        public String mac;
        /**
         * Name shown for the device: "My Device" for this phone, else a stored name or the vendor.
         */
        public String name;
        public String netbiosName;
        public String workgroup;
        public String hostName;
        public String mdnsName;
        public String vendor;
        /**
         * Icon type from DeviceNameScanner.deviceClassify: 1 this phone, 2 and 3 Apple, 4 PC,
         * 5 mobile, 6 router, 0 unknown.
         */
        public int category;
        /**
         * 1 when the user marked the device as known, 0 when not.
         */
        public int knownType;
        public String remark;
        public String customCategoryName;
        public String extra;
        public long lastSeen;

        public DeviceInfo() {
        }

        public String getCustomCategoryName() {
            return customCategoryName;
        }

        /**
         * The first name the device gave of itself (NetBIOS, mDNS, host name), else name.
         */
        public String getDisplayName() {
            if (!TextUtils.isEmpty(netbiosName)) {
                return netbiosName;
            }
            if (!TextUtils.isEmpty(mdnsName)) {
                return mdnsName;
            }
            if (!TextUtils.isEmpty(hostName)) {
                return hostName;
            }
            return name == null ? "" : name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ip);
            dest.writeString(this.mac);
            dest.writeString(this.name);
            dest.writeString(this.netbiosName);
            dest.writeString(this.workgroup);
            dest.writeString(this.hostName);
            dest.writeString(this.mdnsName);
            dest.writeString(this.vendor);
            dest.writeInt(this.category);
            dest.writeInt(this.knownType);
            dest.writeString(this.remark);
            dest.writeString(this.customCategoryName);
            dest.writeString(this.extra);
            dest.writeLong(this.lastSeen);
        }

        protected DeviceInfo(Parcel in) {
            this.ip = in.readString();
            this.mac = in.readString();
            this.name = in.readString();
            this.netbiosName = in.readString();
            this.workgroup = in.readString();
            this.hostName = in.readString();
            this.mdnsName = in.readString();
            this.vendor = in.readString();
            this.category = in.readInt();
            this.knownType = in.readInt();
            this.remark = in.readString();
            this.customCategoryName = in.readString();
            this.extra = in.readString();
            this.lastSeen = in.readLong();
        }

        public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromParcel(Parcel source) {
                return new DeviceInfo(source);
            }

            @Override
            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeString(this.gateway);
        writeDevices(dest, this.devices, flags);
        writeDevices(dest, this.newDevices, flags);
        dest.writeString(this.ssid);
        dest.writeInt(this.maxProgress);
        dest.writeInt(this.progress);
        dest.writeInt(this.scanType);
    }

    protected EventScanWifiDeviceUpdate(Parcel in) {
        this.resultCode = in.readInt();
        this.gateway = in.readString();
        this.devices = readDevices(in);
        this.newDevices = readDevices(in);
        this.ssid = in.readString();
        this.maxProgress = in.readInt();
        this.progress = in.readInt();
        this.scanType = in.readInt();
    }

    /**
     * A map is written as its size (-1 for null) and then each MAC with its device.
     */
    private static void writeDevices(Parcel dest, HashMap<String, DeviceInfo> map, int flags) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (String mac : map.keySet()) {
            dest.writeString(mac);
            map.get(mac).writeToParcel(dest, flags);
        }
    }

    private static HashMap<String, DeviceInfo> readDevices(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        HashMap<String, DeviceInfo> map = new HashMap<String, DeviceInfo>(size);
        for (int i = 0; i < size; i++) {
            String mac = in.readString();
            map.put(mac, DeviceInfo.CREATOR.createFromParcel(in));
        }
        return map;
    }

    public static final Creator<EventScanWifiDeviceUpdate> CREATOR = new Creator<EventScanWifiDeviceUpdate>() {
        @Override
        public EventScanWifiDeviceUpdate createFromParcel(Parcel source) {
            return new EventScanWifiDeviceUpdate(source);
        }

        @Override
        public EventScanWifiDeviceUpdate[] newArray(int size) {
            return new EventScanWifiDeviceUpdate[size];
        }
    };
}
