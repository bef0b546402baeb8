package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class FirewallTest {

    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the firewall screen the intent names and waits for its app list. */
    private static FireWallManagerActivity openAppList(Intent intent) throws InterruptedException {
        FireWallManagerActivity fw = Robolectric.buildActivity(FireWallManagerActivity.class, intent).setup().get();
        ListView list = fw.findViewById(R.id.app_listview);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fw;
    }

    /** The check box of each row of the app list, by app name. */
    private static Map<String, CheckBox> rows(FireWallManagerActivity fw) {
        ListView list = fw.findViewById(R.id.app_listview);
        Map<String, CheckBox> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.app_vpn_name)).getText().toString(),
                    (CheckBox) row.findViewById(R.id.app_vpn_check));
        }
        return rows;
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void blockingFromTheFirewallTabIsStoredAndShown() throws Exception {
        install("org.example.chat", "Chat");
        install("org.example.game", "Game");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.btn_firewall).performClick();
        TextView state = main.findViewById(R.id.tv_firewall_protect_state);
        assertEquals(main.getString(R.string.firewall_unprotected), state.getText().toString());

        main.findViewById(R.id.btn_firewall_open_protect).performClick();
        FireWallManagerActivity fw = openAppList(shadowOf(main).getNextStartedActivity());
        Map<String, CheckBox> rows = rows(fw);
        assertTrue(rows.get("Chat").isChecked());
        assertTrue(rows.get("Game").isChecked());
        rows.get("Game").performClick();
        rows.get("Chat").performClick(); // the last marked app stays marked
        assertTrue(rows.get("Chat").isChecked());
        assertEquals("Select at least one app", ShadowToast.getTextOfLatestToast());
        fw.findViewById(R.id.fire_open).performClick();
        Intent result = waitForStart(fw);
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("nm_vpn_is_enabled", false));

        VpnManager vpn = VpnManager.getInstance(main);
        assertTrue(vpn.isEnableNMVPN());
        assertEquals(Collections.singletonList("org.example.chat"), vpn.getBlockedPkgList());

        home.pause().resume();
        assertEquals(main.getString(R.string.firewall_protected), state.getText().toString());
        main.findViewById(R.id.btn_firewall_view_detail).performClick();
        fw = openAppList(shadowOf(main).getNextStartedActivity());
        rows = rows(fw);
        assertTrue(rows.get("Chat").isChecked());
        assertFalse(rows.get("Game").isChecked());

        fw.findViewById(R.id.close_vpn_protect).performClick();
        result = waitForStart(fw);
        assertFalse(result.getBooleanExtra("nm_vpn_is_enabled", true));
        assertFalse(vpn.isEnableNMVPN());
        assertTrue(vpn.getBlockedPkgList().isEmpty());
    }
}
