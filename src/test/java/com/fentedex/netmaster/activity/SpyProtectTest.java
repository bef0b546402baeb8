package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppItemQuery;
import unnamed.AppUtils;
import unnamed.DeviceDatabase;
import unnamed.FamilyNavigator;
import unnamed.SettingsManager;

/**
 * Job 26: the device protection records of a network, and the app ignore list.
 */
@RunWith(RobolectricTestRunner.class)
public class SpyProtectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void storesOfThisApp() {
        // Both stores keep the context they were first made with; this test's app owns them.
        ReflectionHelpers.setStaticField(DeviceDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
    }

    private static DeviceInfo device(String mac, String ip, String vendor) {
        DeviceInfo info = new DeviceInfo();
        info.mac = mac;
        info.ip = ip;
        info.vendor = vendor;
        return info;
    }

    @Test
    public void newDevicesFoundInTheBackgroundAreListedAndMarkedRead() {
        // What the background scan stores when two unknown devices join the network.
        Map<String, DeviceInfo> found = new LinkedHashMap<String, DeviceInfo>();
        found.put("aa:bb:cc:00:00:01", device("aa:bb:cc:00:00:01", "192.168.1.20", "Acme"));
        found.put("aa:bb:cc:00:00:02", device("aa:bb:cc:00:00:02", "192.168.1.21", "Globex"));
        DeviceDatabase.getInstance(app).saveNewDevices(found, "\"Home\"", app);
        assertEquals(2, DeviceDatabase.getInstance(app).getProtectRecordUnreadCount("\"Home\"", 1));

        SpyProtectActivity screen = Robolectric.buildActivity(SpyProtectActivity.class,
                FamilyNavigator.getSpyProtect(app, "\"Home\"", -1)).setup().get();
        ListView records = screen.findViewById(R.id.lv_spy_records);
        assertEquals(2, records.getAdapter().getCount());
        View first = records.getAdapter().getView(0, null, records);
        assertEquals(app.getString(R.string.device_protect_item_title_newdev, 2),
                ((TextView) first.findViewById(R.id.tv_record_title)).getText().toString());
        // The dots stay for this visit; the records count as read from now on.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());
        assertEquals(0, DeviceDatabase.getInstance(app).getProtectRecordUnreadCount("\"Home\"", 1));

        CheckBox protect = screen.findViewById(R.id.cb_device_protect);
        assertEquals(false, protect.isChecked());
        protect.performClick();
        assertTrue(AppUtils.isDeviceProtectEnabled(app));
    }

    private void installLaunchable(String pkg, String label) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        launcher.activityInfo.applicationInfo.packageName = pkg;
        launcher.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private static void pressRowButton(ListView list, int position, int buttonId) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(buttonId).performClick();
    }

    @Test
    public void appAddedToTheIgnoreListIsStoredUntilRemoved() {
        installLaunchable("org.example.game", "Game");
        ActivityController<AppIgnoreListActivity> controller = Robolectric.buildActivity(AppIgnoreListActivity.class).setup();
        AppIgnoreListActivity screen = controller.get();
        ListView ignored = screen.findViewById(R.id.lv_ignored_apps);
        ListView others = screen.findViewById(R.id.lv_other_apps);
        assertEquals(0, ignored.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());

        pressRowButton(others, 0, R.id.nowhite_list_item_ok_layout);
        assertEquals(1, ignored.getAdapter().getCount());
        assertEquals(0, others.getAdapter().getCount());
        assertTrue(new AppItemQuery().findAllItemPkgName().contains("org.example.game"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        pressRowButton(ignored, 0, R.id.white_list_item_ok_layout);
        assertEquals(0, ignored.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        assertTrue(!new AppItemQuery().findAllItemPkgName().contains("org.example.game"));
        controller.pause().stop().destroy();
    }
}
