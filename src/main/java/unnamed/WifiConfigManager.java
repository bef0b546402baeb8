/*
 * Keeps one content-provider row per Wi-Fi access point for the network the device is currently
 * connected to. Each public update method posts its work to a private background HandlerThread.
 * That work reads the current connection, looks up stored records by SSID, and then either inserts
 * a new row built from defaults or rewrites every matching row, keyed by its RSSID column.
 * Network-state events arriving through EventBus refresh the last-day connect time and re-post a
 * summary event. getInstance creates the handler, and onDestroy stops it.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.domain.CoreContentProvider;
import com.fentedex.netmaster.eventbus.message.EventNetworkStateChanged;

import java.util.List;

public class WifiConfigManager {

    /**
     * Process-wide singleton, set by the first getInstance call and cleared by onDestroy.
     */
    private static WifiConfigManager instance = null;
    WifiHelper wifiStateHelper;
    private Context context;
    /**
     * Copied into every inserted row; nothing in this class assigns them, so new rows store 0 for
     * both.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Bound to the looper of the thread started in initialize, so every posted update runs one at
     * a time on that single thread.
     */
    private Handler handler;

    private WifiConfigManager() {
    }

    /**
     * Only the first call uses the context argument; later calls return the existing instance
     * unchanged until onDestroy sets it back to null.
     */
    public static WifiConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConfigManager();
            instance.initialize(context);
        }
        return instance;
    }

    private void initialize(Context context) {
        this.context = context;
        wifiStateHelper = new WifiHelper(context);
        // The isRegistered check stops a second registration of this instance, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HandlerThread handlerThread = new HandlerThread("WifiConfigManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        prepare();

    }

    private void prepare() {
    }

    /**
     * Drops pending posted updates before quitting the looper, so queued work is discarded rather
     * than run. Clearing the instance makes the next getInstance build a fresh object with a new
     * thread and registration.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    /**
     * Integer division picks the band: 2437 MHz gives 2437/2000 = 1, which is not above 1, so
     * "2.4GHZ"; 5180 MHz gives 2, so "5.0GHZ". Below API 21 the frequency is not read and the
     * result is always "2.4GHZ".
     */
    private String getBand(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return "0HZ";
        }
        String band = "2.4GHZ";

        if (Build.VERSION.SDK_INT >= 21 && wifiInfo.getFrequency() / 2000 > 1) {
            band = "5.0GHZ";
        }
        return band;
    }

    /**
     * Any exception from the provider is caught and dropped, so callers get no signal when the
     * insert does not happen.
     */
    private void insertConfig(ContentResolver contentResolver, ContentValues values) {
        try {
            contentResolver.insert(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), values);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the password, passed through CryptoUtil2.encrypt, for the connected SSID. With no
     * matching record it inserts a default row holding the password. Otherwise it rewrites every
     * record with that SSID. Unlike the other update methods, this one hands the query to the DAO
     * without calling build() first.
     */
    public void updatePassword(final String type, final String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifiStateHelper.getConnectionInfo();
                WifiConfigQuery query = new WifiConfigQuery();

                query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(AppRunningUtils.removeQuotes(info.getSSID())));

                List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(context, query);
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (wifiRecordList.size() == 0) {
                    fillDefaultValues(values, info);
                    values.put(WifiConfigurationBeanDao.Properties.Password.columnName, CryptoUtil2.encrypt(password));
                    insertConfig(contentResolver, values);
                } else {

                    // The same ContentValues object is reused for each record, so every row
                    // sharing the SSID receives identical values; only the RSSID used in the
                    // update's selection changes.
                    for (WifiRecord wifiRecord : wifiRecordList) {
                        // LastConnectTime is stored in seconds, while the speed and safety test
                        // times are stored in milliseconds.
                        values.put(WifiConfigurationBeanDao.Properties.LastConnectTime.columnName, System.currentTimeMillis() / 1000);
                        values.put(WifiConfigurationBeanDao.Properties.Connected.columnName, 1);
                        values.put(WifiConfigurationBeanDao.Properties.Password.columnName, CryptoUtil2.encrypt(password));
                        updateConfig(wifiRecord.getRSSID(), contentResolver, values);
                    }
                }

            }
        });

    }

    /**
     * Builds a full new row for the connected access point: BSSID into RSSID, SSID without quotes,
     * status 1, band from getBand, and zeroed test and speed fields. LastDayConnectTime is stored
     * in milliseconds and LastConnectTime in seconds. Callers put their specific column after this
     * call, which overrides the default, for example Password "" replaced by the encrypted value.
     */
    private void fillDefaultValues(ContentValues values, WifiInfo info) {
        prepare();
        values.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, info.getBSSID());
        values.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, AppRunningUtils.removeQuotes(info.getSSID()));
        values.put(WifiConfigurationBeanDao.Properties.Status.columnName, 1);
        values.put(WifiConfigurationBeanDao.Properties.Band.columnName, getBand(info));
        values.put(WifiConfigurationBeanDao.Properties.SafeTestTime.columnName, 0L);
        values.put(WifiConfigurationBeanDao.Properties.SafeTestResult.columnName, 0);
        values.put(WifiConfigurationBeanDao.Properties.HistorySpeed.columnName, 0L);
        values.put(WifiConfigurationBeanDao.Properties.SpeedTestTime.columnName, 0L);
        values.put(WifiConfigurationBeanDao.Properties.Shared.columnName, false);
        values.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, System.currentTimeMillis());
        values.put(WifiConfigurationBeanDao.Properties.LastConnectTime.columnName, System.currentTimeMillis() / 1000);
        values.put(WifiConfigurationBeanDao.Properties.Password.columnName, "");
        values.put(WifiConfigurationBeanDao.Properties.Connected.columnName, 1);
        values.put(WifiConfigurationBeanDao.Properties.Latitude.columnName, latitude);
        values.put(WifiConfigurationBeanDao.Properties.Longitude.columnName, longitude);

        ScanResult scanResult = null;
        List<ScanResult> resultList = wifiStateHelper.getWifiList();
        // Only the first scan result whose BSSID matches the connection is used; if the scan list
        // lacks it, scanResult stays null.
        for (ScanResult result : resultList) {
            if (result.BSSID.equals(info.getBSSID())) {
                scanResult = result;
                break;
            }
        }
        // 1 = open network, 2 = secured or not found in the scan results
        if (scanResult != null && !scanResult.capabilities.contains("WEP") && !scanResult.capabilities.contains("WPA")) {
            values.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, 1);
        } else {
            values.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, 2);
        }
        values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, 0);
    }

    /**
     * Updates only the rows whose RSSID column equals address. build() must run before
     * getSelection and getSelectionArgs are read. Exceptions are caught and dropped, like in
     * insertConfig.
     */
    private void updateConfig(String address, ContentResolver contentResolver, ContentValues values) {
        try {
            WifiConfigQuery query = new WifiConfigQuery();
            query.add(WifiConfigurationBeanDao.Properties.RSSID.eq(address));
            query.build();
            contentResolver.update(CoreContentProvider.getContentUri("WIFI_CONFIGURATION_BEAN"), values, query.getSelection(), query.getSelectionArgs());
        } catch (Exception ex) {

        }
    }

    /**
     * Records a speed-test result for the connected SSID. It inserts a default row carrying the
     * speed and the current time in milliseconds, or it overwrites HistorySpeed and SpeedTestTime
     * on every matching record.
     */
    public void updateSpeed(final Long speed) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifiStateHelper.getConnectionInfo();
                WifiConfigQuery query = new WifiConfigQuery();
                query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(AppRunningUtils.removeQuotes(info.getSSID())));

                List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(context, query.build());
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (wifiRecordList.size() == 0) {
                    fillDefaultValues(values, info);
                    values.put(WifiConfigurationBeanDao.Properties.HistorySpeed.columnName, speed);
                    values.put(WifiConfigurationBeanDao.Properties.SpeedTestTime.columnName, System.currentTimeMillis());
                    insertConfig(contentResolver, values);
                } else {
                    for (WifiRecord wifiRecord : wifiRecordList) {
                        values.put(WifiConfigurationBeanDao.Properties.LastConnectTime.columnName, System.currentTimeMillis() / 1000);
                        values.put(WifiConfigurationBeanDao.Properties.Connected.columnName, 1);
                        values.put(WifiConfigurationBeanDao.Properties.HistorySpeed.columnName, speed);
                        values.put(WifiConfigurationBeanDao.Properties.SpeedTestTime.columnName, System.currentTimeMillis());
                        updateConfig(wifiRecord.getRSSID(), contentResolver, values);
                    }
                }
            }
        });
    }

    /**
     * Records a safety-test result code for the connected SSID, in the same insert-or-update
     * pattern as updateSpeed. The code is written to SafeTestResult and the time in milliseconds
     * to SafeTestTime.
     */
    public void updateSafe(final int test) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifiStateHelper.getConnectionInfo();
                WifiConfigQuery query = new WifiConfigQuery();

                query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(AppRunningUtils.removeQuotes(info.getSSID())));

                List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(context, query.build());
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (wifiRecordList.size() == 0) {
                    fillDefaultValues(values, info);
                    values.put(WifiConfigurationBeanDao.Properties.SafeTestResult.columnName, test);
                    values.put(WifiConfigurationBeanDao.Properties.SafeTestTime.columnName, System.currentTimeMillis());
                    insertConfig(contentResolver, values);
                } else {

                    for (WifiRecord wifiRecord : wifiRecordList) {
                        values.put(WifiConfigurationBeanDao.Properties.LastConnectTime.columnName, System.currentTimeMillis() / 1000);
                        values.put(WifiConfigurationBeanDao.Properties.Connected.columnName, 1);
                        values.put(WifiConfigurationBeanDao.Properties.SafeTestResult.columnName, test);
                        values.put(WifiConfigurationBeanDao.Properties.SafeTestTime.columnName, System.currentTimeMillis());
                        updateConfig(wifiRecord.getRSSID(), contentResolver, values);
                    }
                }


            }
        });

    }


    /**
     * Sets LastConnectState for the connected SSID and recomputes SecurityType from the current
     * scan list. The address parameter is not read: matching uses the SSID of the live connection.
     */
    public void updateState(final String address, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {


                WifiInfo info = wifiStateHelper.getConnectionInfo();
                WifiConfigQuery query = new WifiConfigQuery();

                query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(AppRunningUtils.removeQuotes(info.getSSID())));

                List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(context, query.build());
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (wifiRecordList.size() == 0) {
                    fillDefaultValues(values, info);
                    values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, state);
                    insertConfig(contentResolver, values);
                } else {

                    // This value is replaced inside the loop for every record, so it only matters
                    // if the loop does not run.
                    values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, state);
                    ScanResult scanResult = null;
                    // The scan lookup is done once before the loop, because every record is
                    // compared against the same connected BSSID.
                    List<ScanResult> resultList = wifiStateHelper.getWifiList();
                    for (ScanResult result : resultList) {
                        if (result.BSSID.equals(info.getBSSID())) {
                            scanResult = result;
                            break;
                        }
                    }

                    for (WifiRecord wifiRecord : wifiRecordList) {
                        if (scanResult != null && !scanResult.capabilities.contains("WEP") && !scanResult.capabilities.contains("WPA")) {
                            values.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, 1);
                        } else {
                            values.put(WifiConfigurationBeanDao.Properties.SecurityType.columnName, 2);
                        }
                        // A stored state of 2 is sticky: once a record holds 2, later calls leave
                        // it at 2 whatever state is passed. Any other stored value is replaced by
                        // state.
                        if (wifiRecord.getLastConnectState() == 2) {
                            values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, 2);
                        } else {
                            values.put(WifiConfigurationBeanDao.Properties.LastConnectState.columnName, state);
                        }
                        updateConfig(wifiRecord.getRSSID(), contentResolver, values);
                    }


                }
            }
        });

    }

    /**
     * Runs on the thread EventBus delivers on, not on the handler thread, so its provider query
     * and update happen there. Only the CONNECTED detailed state is acted on; every other state
     * falls through the switch and does nothing.
     */
    public void onEvent(final EventNetworkStateChanged event) {
        NetworkInfo netInfo = event.intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo.DetailedState state = netInfo.getDetailedState();
        switch (state) {
            case CONNECTED:
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                WifiConfigQuery query = new WifiConfigQuery();
                // The empty query fetches every stored record, so the SSID match below is done in
                // memory rather than by the provider.
                List<WifiRecord> wifiRecordList = WifiConfigDao.queryWifiConfigurationBean(context, query);
                // The event's own connected flag, a non-null WifiInfo and a known BSSID are all
                // required before any record is touched or any event is posted.
                if (event.isConnected && info != null && info.getBSSID() != null) {
                    String ssid = WifiHelper.convertValidString(info.getSSID());

                    if (!ssid.isEmpty()) {

                        WifiRecord current = null;
                        for (WifiRecord bean : wifiRecordList) {
                            // Stored SSIDs are compared with their quotes stripped. Only the first
                            // matching record is used, even when several access points share the
                            // SSID.
                            if (bean.getSsid().replace("\"", "").equals(ssid)) {
                                current = bean;
                                break;
                            }
                        }
                        if (current != null) {
                            // The entity copy is changed only locally; the provider row is changed
                            // by the update that follows, keyed by that record's RSSID.
                            current.setLastDayConnectTime(System.currentTimeMillis());
                            ContentResolver contentResolver = context.getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(WifiConfigurationBeanDao.Properties.LastDayConnectTime.columnName, System.currentTimeMillis());
                            updateConfig(current.getRSSID(), contentResolver, values);
                        }
                        // Posts a type-3 event whatever the lookup finds: the SSID in remark, the
                        // stored history speed in timestamp and the safety result in count. Both
                        // numbers are 0 when no record matches.
                        AppInfoEvent appInfoEvent = new AppInfoEvent();
                        appInfoEvent.setType(3);
                        appInfoEvent.remark = ssid;
                        if (current != null) {
                            appInfoEvent.timestamp = current.getHistorySpeed();
                            appInfoEvent.count = current.getSafeTestResult();
                        } else {
                            appInfoEvent.timestamp = 0L;
                            appInfoEvent.count = 0;
                        }
                        EventBus.getDefault().post(appInfoEvent);

                    }


                }
                break;
        }
    }

}
