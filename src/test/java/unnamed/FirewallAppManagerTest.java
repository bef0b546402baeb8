package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fentedex.netmaster.domain.NetControlInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirewallAppManagerTest {

    static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<String> names(List<NetControlInfo> infos) {
        List<String> names = new ArrayList<>();
        for (NetControlInfo info : infos) {
            names.add(info.getPkgname());
        }
        return names;
    }

    @Test
    public void recommendsFiveUserAppsButNeverGoogleOrSystemAndLaterKeepsTheStoredChoice() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 7; i++) {
            install("org.example.app" + i, false);
        }
        install("com.google.android.youtube", false);
        install("org.example.system", true);

        List[] lists = FirewallAppManager.getInstance(app).getFirewallAllListAndRecommendList();
        List<String> all = names(lists[0]);
        List<String> recommended = names(lists[1]);
        assertEquals(8, all.size());
        assertTrue(all.contains("com.google.android.youtube"));
        assertFalse(all.contains("org.example.system") || all.contains(app.getPackageName()));
        assertEquals(5, recommended.size());
        assertFalse(recommended.contains("com.google.android.youtube"));
        // the recommended apps lead the list, marked blocked
        assertEquals(recommended, all.subList(0, 5));
        for (NetControlInfo info : (List<NetControlInfo>) lists[1]) {
            assertEquals(1, info.getControltype());
        }

        // once the firewall is on, only what the user stored as blocked is recommended
        VpnManager vpn = VpnManager.getInstance(app);
        NetControlInfo blocked = new NetControlInfo();
        blocked.setPkgname("org.example.app7");
        blocked.setControltype(1);
        NetControlInfo allowed = new NetControlInfo();
        allowed.setPkgname("org.example.app1");
        allowed.setControltype(2);
        List<NetControlInfo> rules = new ArrayList<>();
        rules.add(blocked);
        rules.add(allowed);
        vpn.updateBlockApps(rules);
        vpn.enableNMVPN();
        lists = FirewallAppManager.getInstance(app).getFirewallAllListAndRecommendList();
        assertEquals(8, lists[0].size());
        assertEquals(java.util.Collections.singletonList("org.example.app7"), names(lists[1]));
    }
}
