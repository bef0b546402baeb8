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
}
