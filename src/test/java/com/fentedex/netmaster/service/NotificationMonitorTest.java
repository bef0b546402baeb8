package com.fentedex.netmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SmartLockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.AdConfigStore;
import unnamed.SettingsManager;

/**
 * Job 23: the notification monitor lists the phone's notifications on the lock screen's
 * notification page, less the apps the user filters out there.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationMonitorService> monitor;

    @After
    public void stop() {
        monitor.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Notification titled(String title) {
        Notification notification = new Notification();
        if (title != null) {
            notification.extras.putString("android.title", title);
        }
        return notification;
    }

    private List<String> shownTitles(SmartLockActivity lock) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = lock.findViewById(R.id.lv_notification);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void lockScreenListsNotificationsLessFilteredApps() throws Exception {
        // The settings and ad stores keep the context they were first made with; this test's app owns them.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
        install("org.example.chat", "Chat");
        install("org.example.mail", "Mail");
        monitor = Robolectric.buildService(NotificationMonitorService.class).create();
        shadowOf(monitor.get()).addActiveNotification("org.example.chat", 1, titled("New message"));
        shadowOf(monitor.get()).addActiveNotification("org.example.mail", 2, titled("Inbox"));
        shadowOf(monitor.get()).addActiveNotification("org.example.mail", 3, titled(null));
        // The user granted notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());

        // The lock screen stays open only with an ad network to show, as the ad-priority server sends.
        app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE).edit()
                .putString("data", "{\"DAILY_REPORT_DETAIL\":[\"admob\"]}").commit();
        SmartLockActivity lock = Robolectric.buildActivity(SmartLockActivity.class).setup().get();
        assertEquals(Arrays.asList("New message", "Inbox"), shownTitles(lock));

        // Filter: the app list loads in the background, then the user ticks Mail and saves.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            lock.findViewById(R.id.font_icon_filter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog filter = shadowOf(ShadowDialog.getLatestDialog());
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.apps);
        int mail = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            TextView name = apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name);
            if ("Mail".equals(name.getText().toString())) {
                mail = i;
            }
        }
        assertTrue(mail >= 0);
        apps.performItemClick(apps.getAdapter().getView(mail, null, apps), mail, mail);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(filter.hasBeenDismissed());
        assertEquals(Arrays.asList("New message"), shownTitles(lock));
    }

    @Test
    public void lockScreenListsNotificationWithStyledTitle() {
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdConfigStore.class, "instance", null);
        install("org.example.chat", "Chat");
        monitor = Robolectric.buildService(NotificationMonitorService.class).create();
        // Chat apps often set a bold sender name: a styled title, not a plain string.
        Notification notification = new Notification();
        SpannableString title = new SpannableString("Ann");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        notification.extras.putCharSequence("android.title", title);
        shadowOf(monitor.get()).addActiveNotification("org.example.chat", 1, notification);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        app.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE).edit()
                .putString("data", "{\"DAILY_REPORT_DETAIL\":[\"admob\"]}").commit();

        SmartLockActivity lock = Robolectric.buildActivity(SmartLockActivity.class).setup().get();
        assertEquals(Arrays.asList("Ann"), shownTitles(lock));
    }
}
