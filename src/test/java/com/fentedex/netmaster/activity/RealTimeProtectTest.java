package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BoostWhiteList;
import unnamed.FamilyNavigator;
import unnamed.RealTimeProtectManager;
import unnamed.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectTest {
    private Application app;
    private SettingsManager settings;

    @Before
    public void setUp() {
        // The settings store is process-wide: start each test from this test's empty store.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        settings = SettingsManager.getSettingInstance(app);
        RealTimeProtectManager.boostAppMap.clear();
    }

    @Test
    public void drawerEntryTurnsProtectionOnAndStartsTheScan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.real_time_protect).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenRealTimeProtectActivity.class.getName(), open.getComponent().getClassName());

        OpenRealTimeProtectActivity screen = Robolectric.buildActivity(OpenRealTimeProtectActivity.class, open)
                .setup().get();
        screen.findViewById(R.id.button).performClick();
        assertTrue(settings.getRealTimeProtect(false));
        assertEquals(ScreenWifiScanOpenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Once on, the drawer entry goes straight to the scan.
        main.findViewById(R.id.real_time_protect).performClick();
        assertEquals(ScreenWifiScanOpenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsTheInstalledAppsCaughtDownloadingFast() {
        RealTimeProtectHistoryActivity calm = Robolectric.buildActivity(RealTimeProtectHistoryActivity.class,
                FamilyNavigator.getRealTimeProtectHistoryIntent(app)).setup().get();
        assertEquals(calm.getString(R.string.real_time_protect_history_good_title),
                ((TextView) calm.findViewById(R.id.title_text)).getText().toString());

        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.nonLocalizedLabel = "Video Player";
        shadowOf(app.getPackageManager()).installPackage(video);
        // What the scan screens record for an app seen above 100 KB/s; a gone app is left out.
        RealTimeProtectManager.addBoostAppToMap("com.example.video", 300 * 1024);
        RealTimeProtectManager.addBoostAppToMap("com.example.removed", 300 * 1024);

        RealTimeProtectHistoryActivity history = Robolectric.buildActivity(RealTimeProtectHistoryActivity.class,
                FamilyNavigator.getRealTimeProtectHistoryIntent(app)).setup().get();
        assertEquals(history.getString(R.string.real_time_protect_history_bad_title),
                ((TextView) history.findViewById(R.id.title_text)).getText().toString());
        ListView list = history.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.app_name);
        assertEquals("Video Player", row.getText().toString());

        // Boosting asks for the accessibility service first.
        history.findViewById(R.id.boost_button).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(2, ask.getIntExtra(GetPermissionBackActivity.extraKey, -1));
        GetPermissionBackActivity.isActive = false;
    }

    @Test
    public void protectedTimeAddsUpAndPeakSpeedsAreKept() {
        settings.setRealTimeProtect(true);
        settings.setLong("real_time_protect_start_time", System.currentTimeMillis() - (2 * 60 + 5) * 60 * 1000L);
        settings.setRealTimeProtect(false);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("Protected for 2 h 5 min", new RealTimeProtectManager(app, am, false).getProtectTimeString(app));
        settings.setLong("real_time_protect_time_length", 59 * 60 * 1000L);
        assertEquals("Protected for 59 min", new RealTimeProtectManager(app, am, false).getProtectTimeString(app));
        settings.setLong("real_time_protect_time_length", (25 * 60 + 1) * 60 * 1000L);
        assertEquals("Protected for 1 d 1 h 1 min", new RealTimeProtectManager(app, am, false).getProtectTimeString(app));

        RealTimeProtectManager.addBoostAppToMap("com.example.video", 300 * 1024);
        RealTimeProtectManager.addBoostAppToMap("com.example.video", 200 * 1024);
        assertEquals(300 * 1024, RealTimeProtectManager.boostAppMap.get("com.example.video").getDownSpeedLong());
        String ignored = BoostWhiteList.boostIgnoredApps.iterator().next();
        RealTimeProtectManager.addBoostAppToMap(ignored, 900 * 1024);
        assertFalse(RealTimeProtectManager.boostAppMap.containsKey(ignored));
    }
}
