package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fentedex.netmaster.database.DeviceBean;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The LAN devices seen on each Wi-Fi network ("devices.db"). Tables: device (per network and
 * MAC: IP, remark, whether it was in the last scan, whether the background scanner found it
 * while the device list was closed), device_name (per MAC: the names it gave, vendor, category
 * and whether the user knows it), scan_time (last complete scan per network and phone) and
 * protect_record (new devices reported on protected networks).
 */
public class DeviceDatabase extends SQLiteOpenHelper {

    /** Scans older than this start a new one when the device list opens. */
    private static final long AUTO_SCAN_INTERVAL = 30 * 60 * 1000L;

    private static DeviceDatabase instance;

    public static synchronized DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceDatabase(Context context) {
        super(context, "devices.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE device (ssid TEXT NOT NULL, mac TEXT NOT NULL, ip TEXT, remark TEXT,"
                + " online INTEGER DEFAULT 0, pending INTEGER DEFAULT 0, last_seen INTEGER DEFAULT 0,"
                + " PRIMARY KEY (ssid, mac))");
        db.execSQL("CREATE TABLE device_name (mac TEXT PRIMARY KEY, netbios_name TEXT, host_name TEXT,"
                + " mdns_name TEXT, vendor TEXT, category INTEGER DEFAULT 0, known_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE scan_time (ssid TEXT NOT NULL, my_mac TEXT NOT NULL, time INTEGER,"
                + " PRIMARY KEY (ssid, my_mac))");
        db.execSQL("CREATE TABLE protect_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,"
                + " mac TEXT, record_type INTEGER, time INTEGER, is_read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String key(String value) {
        return value == null ? "" : value;
    }

    /**
     * This phone counts as a known device from the start.
     */
    public synchronized void checkMyDeviceInit(String myMac) {
        if (TextUtils.isEmpty(myMac)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ensureName(db, myMac);
        ContentValues values = new ContentValues();
        values.put("known_type", 1);
        values.put("category", 1);
        db.update("device_name", values, "mac = ?", new String[]{myMac});
    }

    private void ensureName(SQLiteDatabase db, String mac) {
        ContentValues values = new ContentValues();
        values.put("mac", mac);
        db.insertWithOnConflict("device_name", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores what a name lookup found. With refreshing the new values replace the stored ones,
     * otherwise they only fill what is still empty.
     */
    public synchronized void saveDeviceInfo(String mac, String netbiosName, String hostName, String vendor,
                                            int category, String myMac, boolean refreshing) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        DeviceInfo info = new DeviceInfo();
        info.mac = mac;
        info.netbiosName = netbiosName;
        info.hostName = hostName;
        info.vendor = vendor;
        info.category = category;
        saveNames(db, info, refreshing);
        if (mac.equals(myMac)) {
            ContentValues values = new ContentValues();
            values.put("known_type", 1);
            db.update("device_name", values, "mac = ?", new String[]{mac});
        }
    }

    private void saveNames(SQLiteDatabase db, DeviceInfo info, boolean replace) {
        ensureName(db, info.mac);
        Cursor cursor = db.query("device_name", new String[]{"netbios_name", "host_name", "mdns_name", "vendor", "category"},
                "mac = ?", new String[]{info.mac}, null, null, null);
        ContentValues values = new ContentValues();
        try {
            if (cursor.moveToFirst()) {
                putName(values, "netbios_name", cursor.getString(0), info.netbiosName, replace);
                putName(values, "host_name", cursor.getString(1), info.hostName, replace);
                putName(values, "mdns_name", cursor.getString(2), info.mdnsName, replace);
                putName(values, "vendor", cursor.getString(3), info.vendor, replace);
                if (info.category != 0 && (replace || cursor.getInt(4) == 0)) {
                    values.put("category", info.category);
                }
            }
        } finally {
            cursor.close();
        }
        if (values.size() > 0) {
            db.update("device_name", values, "mac = ?", new String[]{info.mac});
        }
    }

    private static void putName(ContentValues values, String column, String stored, String found, boolean replace) {
        if (!TextUtils.isEmpty(found) && (replace || TextUtils.isEmpty(stored))) {
            values.put(column, found);
        }
    }

    /**
     * The MACs whose names are already stored, so that they need no new lookup.
     */
    public synchronized List<String> getInNeedQueryDeviceMac(Set<String> macs) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        for (String mac : macs) {
            Cursor cursor = db.query("device_name", new String[]{"mac"},
                    "mac = ? AND (netbios_name IS NOT NULL OR host_name IS NOT NULL OR vendor IS NOT NULL)",
                    new String[]{mac}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    result.add(mac);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The MACs among macs that are stored for the network.
     */
    public synchronized List<String> getStoreDevice(Set<String> macs, String ssid) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        for (String mac : macs) {
            if (exists(db, ssid, mac)) {
                result.add(mac);
            }
        }
        return result;
    }

    private boolean exists(SQLiteDatabase db, String ssid, String mac) {
        Cursor cursor = db.query("device", new String[]{"mac"}, "ssid = ? AND mac = ?",
                new String[]{key(ssid), mac}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The MACs among macs that the user marked as known.
     */
    public synchronized List<String> selectKnownDevice(Set<String> macs) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        for (String mac : macs) {
            if (isKnown(db, mac)) {
                result.add(mac);
            }
        }
        return result;
    }

    private boolean isKnown(SQLiteDatabase db, String mac) {
        Cursor cursor = db.query("device_name", new String[]{"known_type"}, "mac = ?",
                new String[]{mac}, null, null, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * New devices the background scan found: stored as waiting for the device list
     * (popNewDevices) and reported with an unread record of type 1 each.
     */
    public synchronized void saveNewDevices(Map<String, DeviceInfo> newDevices, String ssid, Context context) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (DeviceInfo info : newDevices.values()) {
                saveDevice(db, ssid, info, now, true);
                addRecord(db, ssid, info.mac, 1, now);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveDevice(SQLiteDatabase db, String ssid, DeviceInfo info, long now, boolean pending) {
        ContentValues values = new ContentValues();
        values.put("ip", info.ip);
        values.put("online", 1);
        values.put("last_seen", now);
        if (pending) {
            values.put("pending", 1);
        }
        if (db.update("device", values, "ssid = ? AND mac = ?", new String[]{key(ssid), info.mac}) == 0) {
            values.put("ssid", key(ssid));
            values.put("mac", info.mac);
            db.insert("device", null, values);
        }
        saveNames(db, info, false);
    }

    private void addRecord(SQLiteDatabase db, String ssid, String mac, int type, long now) {
        ContentValues values = new ContentValues();
        values.put("ssid", key(ssid));
        values.put("mac", mac);
        values.put("record_type", type);
        values.put("time", now);
        values.put("is_read", 0);
        db.insert("protect_record", null, values);
    }

    /**
     * The devices the background scan found since the list was last open; they stop waiting.
     */
    public synchronized Map<String, DeviceInfo> popNewDevices(String ssid) {
        Map<String, DeviceInfo> result = new HashMap<String, DeviceInfo>();
        for (DeviceInfo info : queryDevices(ssid, "pending = 1")) {
            result.put(info.mac, info);
        }
        ContentValues values = new ContentValues();
        values.put("pending", 0);
        getWritableDatabase().update("device", values, "ssid = ? AND pending = 1", new String[]{key(ssid)});
        return result;
    }

    /**
     * Stores devices the device list took from popNewDevices as seen now.
     */
    public synchronized void saveScanNewDevices(Context context, Map<String, DeviceInfo> newDevices, String ssid, boolean inited) {
        if (newDevices == null || newDevices.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (DeviceInfo info : newDevices.values()) {
                saveDevice(db, ssid, info, now, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a complete scan: its devices are the network's online ones, the others go offline,
     * and the scan time is kept for this phone. Once the network had a first scan (inited), each
     * device not stored before and not known is reported with an unread record of type 1.
     */
    public synchronized void saveWifiScanResult(Map<String, DeviceInfo> devices, String ssid, String myMac,
                                                Context context, boolean inited) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            ContentValues offline = new ContentValues();
            offline.put("online", 0);
            db.update("device", offline, "ssid = ?", new String[]{key(ssid)});
            if (devices != null) {
                for (DeviceInfo info : devices.values()) {
                    if (TextUtils.isEmpty(info.mac)) {
                        continue;
                    }
                    boolean isNew = !exists(db, ssid, info.mac);
                    saveDevice(db, ssid, info, now, false);
                    if (inited && isNew && !info.mac.equals(myMac) && !isKnown(db, info.mac)) {
                        addRecord(db, ssid, info.mac, 1, now);
                    }
                }
            }
            ContentValues time = new ContentValues();
            time.put("ssid", key(ssid));
            time.put("my_mac", key(myMac));
            time.put("time", now);
            db.insertWithOnConflict("scan_time", null, time, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveMDnsName(Collection<DeviceInfo> devices, String myMac) {
        SQLiteDatabase db = getWritableDatabase();
        for (DeviceInfo info : devices) {
            if (!TextUtils.isEmpty(info.mac) && !TextUtils.isEmpty(info.mdnsName)) {
                ensureName(db, info.mac);
                ContentValues values = new ContentValues();
                values.put("mdns_name", info.mdnsName);
                db.update("device_name", values, "mac = ?", new String[]{info.mac});
            }
        }
    }

    /**
     * When this phone last completed a scan of the network, 0 if never.
     */
    public synchronized long getLastUpdateTime(String ssid, String myMac) {
        Cursor cursor = getReadableDatabase().query("scan_time", new String[]{"time"}, "ssid = ? AND my_mac = ?",
                new String[]{key(ssid), key(myMac)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean needAutoScan(String ssid, String myMac) {
        return System.currentTimeMillis() - getLastUpdateTime(ssid, myMac) > AUTO_SCAN_INTERVAL;
    }

    /**
     * The network's devices that were (online) or were not in its last scan, by IP.
     */
    public synchronized List<DeviceInfo> queryDeviceInfoList(String ssid, boolean online) {
        return queryDevices(ssid, online ? "online = 1" : "online = 0");
    }

    public synchronized long queryOfflineDeviceCount(String ssid) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM device WHERE ssid = ? AND online = 0",
                new String[]{key(ssid)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<DeviceInfo> queryDevices(String ssid, String condition) {
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT d.mac, d.ip, d.remark, d.last_seen, n.netbios_name,"
                + " n.host_name, n.mdns_name, n.vendor, n.category, n.known_type FROM device d"
                + " LEFT JOIN device_name n ON d.mac = n.mac WHERE d.ssid = ? AND d." + condition
                + " ORDER BY d.ip", new String[]{key(ssid)});
        try {
            while (cursor.moveToNext()) {
                DeviceInfo info = new DeviceInfo();
                info.mac = cursor.getString(0);
                info.ip = cursor.getString(1);
                info.remark = cursor.getString(2);
                info.lastSeen = cursor.getLong(3);
                info.netbiosName = cursor.getString(4);
                info.hostName = cursor.getString(5);
                info.mdnsName = cursor.getString(6);
                info.vendor = cursor.getString(7);
                info.category = cursor.getInt(8);
                info.knownType = cursor.getInt(9);
                info.name = storedName(info);
                result.add(info);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String storedName(DeviceInfo info) {
        if (!TextUtils.isEmpty(info.netbiosName)) {
            return info.netbiosName;
        }
        if (!TextUtils.isEmpty(info.mdnsName)) {
            return info.mdnsName;
        }
        if (!TextUtils.isEmpty(info.hostName)) {
            return info.hostName;
        }
        return info.vendor;
    }

    /**
     * Adds what is stored about the MAC to a scanned device: known state, latest remark, and the
     * names, vendor and category it lacks.
     */
    public synchronized void queryDeviceInfo(String mac, DeviceInfo info) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("device_name", new String[]{"netbios_name", "host_name", "mdns_name", "vendor", "category", "known_type"},
                "mac = ?", new String[]{mac}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                if (TextUtils.isEmpty(info.netbiosName)) info.netbiosName = cursor.getString(0);
                if (TextUtils.isEmpty(info.hostName)) info.hostName = cursor.getString(1);
                if (TextUtils.isEmpty(info.mdnsName)) info.mdnsName = cursor.getString(2);
                if (TextUtils.isEmpty(info.vendor)) info.vendor = cursor.getString(3);
                if (info.category == 0) info.category = cursor.getInt(4);
                info.knownType = cursor.getInt(5);
            }
        } finally {
            cursor.close();
        }
        cursor = db.query("device", new String[]{"remark"}, "mac = ?", new String[]{mac}, null, null, "last_seen DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                info.remark = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (TextUtils.isEmpty(info.name)) {
            info.name = storedName(info);
        }
    }

    /**
     * The device as stored for the network, or null when it is not stored there.
     */
    public synchronized DeviceBean queryDeviceBean(String mac, String ssid) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT d.ip, d.remark, d.last_seen, n.netbios_name,"
                + " n.host_name, n.mdns_name, n.vendor, n.category, n.known_type FROM device d"
                + " LEFT JOIN device_name n ON d.mac = n.mac WHERE d.ssid = ? AND d.mac = ?",
                new String[]{key(ssid), key(mac)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DeviceInfo info = new DeviceInfo();
            info.netbiosName = cursor.getString(3);
            info.hostName = cursor.getString(4);
            info.mdnsName = cursor.getString(5);
            info.vendor = cursor.getString(6);
            DeviceBean bean = new DeviceBean();
            bean.ssid = ssid;
            bean.mac = mac;
            bean.ip = cursor.getString(0);
            bean.remark = cursor.getString(1);
            bean.lastSeen = cursor.getLong(2);
            bean.name = storedName(info);
            bean.vendor = info.vendor;
            bean.category = cursor.getInt(7);
            bean.knownType = cursor.getInt(8);
            return bean;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks the MAC as known (1) or not (0) on every network. True when it was stored.
     */
    public synchronized boolean setDeviceKnow(String mac, int known) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        ensureName(db, mac);
        ContentValues values = new ContentValues();
        values.put("known_type", known);
        return db.update("device_name", values, "mac = ?", new String[]{mac}) > 0;
    }

    /**
     * True when the device is stored for the network and its remark was written.
     */
    public synchronized boolean setDeviceRemark(String mac, String ssid, String remark) {
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        return getWritableDatabase().update("device", values, "ssid = ? AND mac = ?",
                new String[]{key(ssid), key(mac)}) > 0;
    }

    /**
     * Up to limit records of the network from offset on, newest first, with what is stored about
     * their devices.
     */
    public synchronized List<SpyProtectRecord> queryProtectRecords(String ssid, int offset, int limit) {
        List<SpyProtectRecord> records = new ArrayList<SpyProtectRecord>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Cursor cursor = getReadableDatabase().rawQuery("SELECT r.mac, r.record_type, r.time, r.is_read,"
                + " d.remark, d.last_seen, n.netbios_name, n.host_name, n.mdns_name, n.vendor, n.category"
                + " FROM protect_record r LEFT JOIN device d ON d.ssid = r.ssid AND d.mac = r.mac"
                + " LEFT JOIN device_name n ON n.mac = r.mac WHERE r.ssid = ?"
                + " ORDER BY r.time DESC, r._id DESC LIMIT ? OFFSET ?",
                new String[]{key(ssid), String.valueOf(limit), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                SpyProtectRecord record = new SpyProtectRecord();
                record.setMac(cursor.getString(0));
                record.setRecordType(cursor.getInt(1));
                record.setRecordDay(dayFormat.format(new Date(cursor.getLong(2))));
                record.setRead(cursor.getInt(3) != 0);
                record.setRemark(cursor.getString(4));
                record.setLastConnectTime(cursor.isNull(5) ? cursor.getLong(2) : cursor.getLong(5));
                DeviceInfo info = new DeviceInfo();
                info.netbiosName = cursor.getString(6);
                info.hostName = cursor.getString(7);
                info.mdnsName = cursor.getString(8);
                info.vendor = cursor.getString(9);
                record.setDisplayName(storedName(info));
                record.setVendor(info.vendor);
                record.setCategory(cursor.getInt(10));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public synchronized void setProtectRecordsRead(String ssid) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        getWritableDatabase().update("protect_record", values, "ssid = ? AND is_read = 0", new String[]{key(ssid)});
    }

    /**
     * Unread records of the type on the network.
     */
    public synchronized int getProtectRecordUnreadCount(String ssid, int type) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM protect_record"
                + " WHERE ssid = ? AND record_type = ? AND is_read = 0", new String[]{key(ssid), String.valueOf(type)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
