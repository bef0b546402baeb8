package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.FirewallAppRecommendActivity;
import com.fentedex.netmaster.dao.ScreenLockTrafficInfoDao;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.domain.ScreenLockTrafficInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest {

    /** Background traffic seen while the screen was locked today, as the remote service records it. */
    private static void screenLockTraffic(String pkg, long bytes) {
        List<Long> hours = ScreenLockTrafficInfo.dataAsList("", 24);
        hours.set(3, bytes);
        ScreenLockTrafficInfo info = new ScreenLockTrafficInfo(null, pkg, 1, 0, 0, 0,
                ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("", 60)),
                ScreenLockTrafficInfo.listAsData(hours),
                ScreenLockTrafficInfo.listAsData(ScreenLockTrafficInfo.dataAsList("", 31)));
        DaoManager.createDaoSession(RuntimeEnvironment.getApplication(), true).getScreenLockTrafficInfoDao().insert(info);
    }

    @Test
    public void heavyLockedScreenAppsAreAddedUnlessGoogleReleasedOrTheSimIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        FirewallAppManagerTest.install("org.example.heavy", false);
        FirewallAppManagerTest.install("org.example.light", false);
        FirewallAppManagerTest.install("com.google.android.apps.photos", false);
        screenLockTraffic("org.example.heavy", 900 * 1024);
        screenLockTraffic("org.example.light", 100 * 1024);
        screenLockTraffic("com.google.android.apps.photos", 5 * 1024 * 1024);
        VpnManager vpn = VpnManager.getInstance(app);

        // off: nothing is added
        assertTrue(vpn.getAutoAddFirewallProtectList().isEmpty());
        vpn.enableNMVPN();
        List<NetControlInfo> added = vpn.getAutoAddFirewallProtectList();
        assertEquals(1, added.size());
        assertEquals("org.example.heavy", added.get(0).getPkgname());
        assertEquals(Collections.singletonList("org.example.heavy"), vpn.getBlockedPkgList());

        // the user lets the recommended app through again: it is stored as allowed and not re-added
        Intent intent = new Intent(app, FirewallAppRecommendActivity.class);
        intent.putExtra("firewall_auto_app_protect_list", new ArrayList<>(added));
        FirewallAppRecommendActivity screen = Robolectric.buildActivity(FirewallAppRecommendActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.app_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.firewall_remove_protect).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(vpn.getBlockedPkgList().isEmpty());
        assertTrue(vpn.getAutoAddFirewallProtectList().isEmpty());

        // without a usable SIM the firewall counts as off
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(vpn.isEnableNMVPN());
    }

    /** The mobile data recorded for the app today so far, as the traffic monitor writes it. */
    private static void mobileToday(String pkg, long bytes) {
        List<Long> hours = TrafficRecord.dataAsList("", 24);
        hours.set(23, bytes);
        DaoManager.createDaoSession(RuntimeEnvironment.getApplication(), true).getNewTrafficInfoDao().insertOrReplace(
                new TrafficRecord(pkg + "/mobile", System.currentTimeMillis(), 0, 1, TrafficRecord.listAsData(TrafficRecord.dataAsList("", 60)),
                        TrafficRecord.listAsData(hours), TrafficRecord.listAsData(TrafficRecord.dataAsList("", 31))));
    }

    @Test
    public void lockedScreenHoursKeepCountingBackgroundDataAfterTheDailyReset() {
        Application app = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        // local noon, so no day ends between the readings
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600_000L - System.currentTimeMillis() % (24 * 3600_000L)), "noon"));
        try {
            DaoSession2 db = DaoManager.createDaoSession(app, true);
            db.getNewTrafficInfoDao().deleteAll();
            db.getNetControlInfoDao().deleteAll();
            db.getScreenLockTrafficInfoDao().deleteAll();
            FirewallAppManagerTest.install("org.example.sync", false);
            VpnManager vpn = VpnManager.getInstance(app);
            vpn.initDB();

            // three locked-screen spells: no growth (the series' first reading), 100 bytes, then 300 after the reset
            long[] unlockedAt = {1000, 1100, 1400};
            long lockedAt = 1000;
            for (int i = 0; i < unlockedAt.length; i++) {
                if (i == 2) vpn.clearLastCountAndData();
                mobileToday("org.example.sync", lockedAt);
                vpn.updateBgdata(1);
                mobileToday("org.example.sync", unlockedAt[i]);
                vpn.updateBgdata(2);
                lockedAt = unlockedAt[i];
            }
            ScreenLockTrafficInfo series = db.getScreenLockTrafficInfoDao().queryBuilder()
                    .where(ScreenLockTrafficInfoDao.Properties.dataType.eq(1)).build().unique();
            assertEquals("org.example.sync", series.getPname());
            assertEquals(400, ScreenLockTrafficInfo.DataAsLong(series.getHours(), 24));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
