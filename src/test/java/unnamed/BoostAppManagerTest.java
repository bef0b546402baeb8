package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fentedex.netmaster.activity.SpeedBoostTest;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoostAppManagerTest {

    private static Map<String, Boolean> offeredAndChecked(BoostAppManager manager) {
        manager.setForceRefresh(true);
        Map<String, Boolean> offered = new HashMap<>();
        for (BatterySaverAppBean bean : manager.getBoostAppList()) {
            offered.put(bean.packageName, bean.checked);
        }
        return offered;
    }

    @Test
    public void offersRunningUserAppsWithTrafficLeavingIgnoredOnesUncheckedAndSkippingTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeedBoostTest.denyUsageAccess();
        SpeedBoostTest.installWithTraffic("org.example.news", "News", 2_000_000);
        SpeedBoostTest.installWithTraffic("org.example.shop", "Shop", 1_000_000);
        SpeedBoostTest.installWithTraffic("com.google.android.gms", "Services", 9_000_000);
        SpeedBoostTest.installWithTraffic("org.example.idle", "Idle", 1_000_000);
        PackageInfo stopped = app.getPackageManager().getPackageInfo("org.example.idle", 0);
        stopped.applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        FirewallAppManagerTest.install("org.example.quiet", false);

        IgnoreRecord record = new IgnoreRecord();
        IgnoreItem item = new IgnoreItem();
        item.setPackagsname("org.example.shop");
        record.setPackageinfo(item);
        record.setTimestamp(System.currentTimeMillis());
        new AppItemQuery().saveItem(record);

        BoostAppManager manager = BoostAppManager.getInstance(app);
        Map<String, Boolean> offered = offeredAndChecked(manager);
        // no Google services, no stopped app, nothing without recorded traffic, not this app
        assertEquals(2, offered.size());
        assertTrue(offered.get("org.example.news"));
        assertFalse(offered.get("org.example.shop"));

        // a boosted app is left alone until the boost timeout has passed
        manager.recordBoostAppTime("org.example.news");
        offered = offeredAndChecked(manager);
        assertEquals(1, offered.size());
        assertTrue(offered.containsKey("org.example.shop"));
    }
}
