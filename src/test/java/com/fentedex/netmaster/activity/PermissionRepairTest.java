package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FamilyNavigator;
import unnamed.ServerConfig;
import unnamed.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionRepairTest {
    private Application app;

    @Before
    public void setUp() {
        // The settings store is process-wide: start each test from this test's empty store.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(AuthorRepairActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationAccessAskedForFromTheRepairScreenShowsAsGranted() throws Exception {
        // The hint window's guide animation loops while it shows: frames run only when asked.
        ShadowChoreographer.setPaused(true);
        ActivityController<AuthorRepairActivity> controller = Robolectric.buildActivity(AuthorRepairActivity.class,
                FamilyNavigator.getToAuthorRepairActivityIntent(app)).setup();
        AuthorRepairActivity repair = controller.get();
        assertEquals(repair.getString(R.string.author_repair_very_low), text(repair, R.id.safe_level));
        ArrayList<View> titles = new ArrayList<>(); // the row shows its title once
        repair.getWindow().getDecorView().findViewsWithText(titles, repair.getString(R.string.author_repair_notification_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());

        repair.findViewById(R.id.notification_layout).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(3, ask.getIntExtra(GetPermissionBackActivity.extraKey, -1));
        GetPermissionBackActivity back = Robolectric.buildActivity(GetPermissionBackActivity.class, ask).setup().get();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(back).getNextStartedActivityForResult().intent.getAction());

        // The user turns the app's listener on; the waiting thread brings the app back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.fentedex.netmaster.service.NotificationMonitorService");
        for (int i = 0; i < 100 && GetPermissionBackActivity.isActive; i++) {
            Thread.sleep(20);
        }
        assertFalse(GetPermissionBackActivity.isActive);
        controller.pause().resume();
        assertEquals(repair.getString(R.string.icon_round_hook), text(repair, R.id.notification_able2));
        assertEquals(repair.getString(R.string.author_repair_low), text(repair, R.id.safe_level));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(repair.getString(R.string.author_repair_high), text(repair, R.id.safe_level));
        assertEquals(View.VISIBLE, repair.findViewById(R.id.success).getVisibility());
    }

    @Test
    public void disableDialogStopsTheWifiConnectWindow() {
        ServerConfig.setShowWifiConnectWindow(app, true);
        FamilyNavigator.toDialogActivity(app);
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(ServerConfig.isShowWifiConnectWindow(app, true));
        assertTrue(host.isFinishing());
    }
}
