package com.fentedex.netmaster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.domain.CoreContentProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import unnamed.AdConfigStore;
import unnamed.AppTracker;
import unnamed.WifiConfigDao;
import unnamed.WifiConfigQuery;
import unnamed.WifiRecord;

/**
 * Job 25: the install referrer, the config update broadcasts and the Wi-Fi records provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandInServer.start();
    }

    @After
    public void releaseAdStore() {
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
    }

    private SharedPreferences adPriority() {
        return app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE);
    }

    private boolean broadcastSent(String action) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installReferrerStoresTheChannelTheServerConfirmsAndAnnouncesTheChange() throws Exception {
        // The ad settings store keeps the context it was first made with; this test's app owns it.
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "channel%3Dpartner%26sub_ch%3Dspring");
        app.sendBroadcast(referrer);
        for (long end = System.currentTimeMillis() + 10000; !"partner".equals(adPriority().getString("ch", null))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("partner", adPriority().getString("ch", null));
        assertEquals("spring", adPriority().getString("sub_ch", null));
        assertEquals("partner", AppTracker.getCh());
        assertEquals("spring", AppTracker.getSubCh());

        // A second later the app is told that the channel changed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(broadcastSent("com.fentedex.netmaster.chchange"));
    }

    @Test
    public void configSyncTimeBroadcastIsStoredForTheAdRequests() {
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
        app.sendBroadcast(new Intent("com.fentedex.netmaster.action.aps.update_time").putExtra("time", 1234567L));
        ShadowLooper.idleMainLooper();
        assertEquals(1234567L, adPriority().getLong("first_syn_time", 0));

        // Without a time the stored one stays.
        app.sendBroadcast(new Intent("com.fentedex.netmaster.action.aps.update_time"));
        ShadowLooper.idleMainLooper();
        assertEquals(1234567L, adPriority().getLong("first_syn_time", 0));
    }

    private static List<WifiRecord> records(Context context, String bssid) {
        WifiConfigQuery query = new WifiConfigQuery();
        query.add(WifiConfigurationBeanDao.Properties.RSSID.eq(bssid));
        return WifiConfigDao.queryWifiConfigurationBean(context, query);
    }

    @Test
    public void wifiRecordsProviderStoresUpdatesAndRefusesUnknownTables() {
        Robolectric.setupContentProvider(CoreContentProvider.class, "com.fentedex.netmaster.provider");
        ContentResolver resolver = app.getContentResolver();
        Uri table = CoreContentProvider.getContentUri(WifiConfigurationBeanDao.TABLENAME);
        for (String bssid : new String[]{"aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02"}) {
            ContentValues values = new ContentValues();
            values.put(WifiConfigurationBeanDao.Properties.RSSID.columnName, bssid);
            values.put(WifiConfigurationBeanDao.Properties.Ssid.columnName, "Home");
            values.put(WifiConfigurationBeanDao.Properties.Password.columnName, "secret");
            resolver.insert(table, values);
        }
        List<WifiRecord> home = records(app, "aa:bb:cc:00:00:02");
        assertEquals(1, home.size());
        assertEquals("secret", home.get(0).getPassWord());

        ContentValues password = new ContentValues();
        password.put(WifiConfigurationBeanDao.Properties.Password.columnName, "changed");
        assertEquals(1, resolver.update(table, password, WifiConfigurationBeanDao.Properties.RSSID.columnName + " = ?",
                new String[]{"aa:bb:cc:00:00:02"}));
        assertEquals("changed", records(app, "aa:bb:cc:00:00:02").get(0).getPassWord());
        assertEquals("secret", records(app, "aa:bb:cc:00:00:01").get(0).getPassWord());

        try {
            resolver.query(CoreContentProvider.getContentUri("OTHER"), null, null, null, null);
            throw new AssertionError("an unknown table was answered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
