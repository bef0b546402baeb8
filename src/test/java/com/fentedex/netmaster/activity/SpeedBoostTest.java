package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.domain.TrafficInfo;
import com.fentedex.netmaster.service.LocalService;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import unnamed.BoostAppManager;
import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoostTest {

    /**
     * An installed user app with the hourly traffic the remote service's monitor records for it.
     */
    public static void installWithTraffic(String pkg, String label, long bytes) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<Long> hours = TrafficInfo.dataAsList("", 24);
        hours.set(10, bytes);
        TrafficInfo traffic = new TrafficInfo(pkg);
        traffic.setHours(TrafficInfo.listAsData(hours));
        traffic.setDots(TrafficInfo.listAsData(TrafficInfo.dataAsList("", 60)));
        traffic.setDays(TrafficInfo.listAsData(TrafficInfo.dataAsList("", 31)));
        DaoManager.createDaoSession(app, true).getTrafficInfoDao().insertOrReplace(traffic);
    }

    /**
     * A device with a usage access screen where the user has not granted access: traffic comes
     * from the remote service's TrafficStats monitor (TRAFFIC_INFO).
     */
    public static void denyUsageAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo usageAccess = new ResolveInfo();
        usageAccess.activityInfo = new ActivityInfo();
        usageAccess.activityInfo.packageName = "com.android.settings";
        usageAccess.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageAccess);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /**
     * Both processes of the app live in this one: LocalService binds the remote service as the
     * system would, so events cross between them.
     */
    static ServiceController<?>[] startBothProcesses() {
        Application app = RuntimeEnvironment.getApplication();
        denyUsageAccess();
        ServiceController<WifiRemoteService> remote = Robolectric.buildService(WifiRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiRemoteService.class),
                remote.get().onBind(new Intent()));
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return new ServiceController<?>[]{local, remote};
    }

    static void stop(ServiceController<?>[] services) {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** The packages the remote service offers to boost now. */
    static List<String> offered(Application app) {
        BoostAppManager.getInstance(app).setForceRefresh(true);
        List<String> names = new ArrayList<>();
        for (BatterySaverAppBean bean : BoostAppManager.getInstance(app).getBoostAppList()) {
            names.add(bean.packageName);
        }
        return names;
    }

    /** Home, Network boost, Boost, in a launched app: the boost screen, its boost started. */
    static SpeedBoostActivity boostFromHome(Activity main) throws InterruptedException {
        main.findViewById(R.id.speed_booster).performClick();
        SpeedBoostActivity boost = Robolectric.buildActivity(SpeedBoostActivity.class, StartApp.nextActivity(5000)).setup().get();
        StartApp.runUntil(() -> boost.findViewById(R.id.bt_Normal).isShown(), 10000);
        boost.findViewById(R.id.bt_Normal).performClick();
        return boost;
    }

    @Test
    public void homeBoostListsRunningAppsAndStopsTheChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installWithTraffic("org.example.video", "Video", 5_000_000);
        installWithTraffic("org.example.music", "Music", 1_000_000);
        ServiceController<?>[] services = startBothProcesses();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.speed_booster).performClick();
        SpeedBoostActivity boost = Robolectric.buildActivity(SpeedBoostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = boost.findViewById(R.id.power_consumption_list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_processname);
            if (name != null) {
                rows.add(name.getText().toString());
            }
        }
        assertTrue(rows.toString(), rows.contains("Video") && rows.contains("Music"));

        boost.findViewById(R.id.bt_Normal).performClick();
        Intent result = null;
        for (int i = 0; i < 10 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            result = shadowOf(boost).getNextStartedActivity();
        }
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("apps", 0));
        // stopped apps are not offered again within the boost timeout
        List<String> again = offered(app);
        assertFalse(again.contains("org.example.video") || again.contains("org.example.music"));
        stop(services);
    }

    @Test
    public void launcherBoostRecordsEachStoppedAppOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        denyUsageAccess();
        String[] apps = {"org.example.maps", "org.example.mail", "org.example.game", "org.example.shop"};
        for (String pkg : apps) {
            installWithTraffic(pkg, pkg, 1_000_000);
        }
        StandInServer.start();
        // both of the app's processes run in this one, joined as the start command joins them
        Activity main = StartApp.launch(new ArrayList<>());
        SpeedBoostActivity boost = boostFromHome(main);
        assertTrue(StartApp.runUntil(boost::isFinishing, 30000));
        for (String pkg : apps) {
            assertEquals(pkg, 1, DaoManager.createDaoSession(app, true).getCleanedAppInfoDao().load(pkg).getCleanTimes());
        }
    }
}
