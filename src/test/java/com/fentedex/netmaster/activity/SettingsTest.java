package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.AppUtils;
import unnamed.FamilyNavigator;
import unnamed.LanguageInfo;
import unnamed.LayoutUtils;
import unnamed.NetworkToolbarController;
import unnamed.ParcelableTransfer;
import unnamed.SettingsManager;
import unnamed.StickyEvent;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private Locale systemLocale;

    /** Collects what this process hands to the service's process (LocalService's part). */
    public static class Relay {
        final List<StickyEvent> sent = new ArrayList<>();

        public void onEvent(StickyEvent event) {
            sent.add(event);
        }
    }

    @Before
    public void setUp() {
        // Settings and language are process-wide: start each test from this test's empty stores.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LayoutUtils.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        systemLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(LayoutUtils.class, "instance", null);
        Locale.setDefault(systemLocale);
    }

    private SettingActivity openSettings(boolean langChanged) {
        return Robolectric.buildActivity(SettingActivity.class, FamilyNavigator.getToSettingIntent(app, langChanged))
                .setup().get();
    }

    @Test
    public void toolbarSwitchIsStoredAndTakesTheToolbarAway() throws Exception {
        WifiRemoteService service = Robolectric.buildService(WifiRemoteService.class).get();
        NetworkToolbarController toolbar = new NetworkToolbarController();
        toolbar.onCreate(service);
        assertEquals(12003, shadowOf(service).getLastForegroundNotificationId());

        SettingActivity settings = openSettings(false);
        Relay relay = new Relay();
        EventBus.getDefault().register(relay);
        settings.findViewById(R.id.ll_wifi_state_switch).performClick();
        EventBus.getDefault().unregister(relay);
        assertFalse(SettingsManager.getSettingInstance(app).getBoolean("is_show_tools", true));

        // The service's side of the binder posts what arrives on its bus.
        new ParcelableTransfer.Stub().transact(relay.sent.get(0).sticky, relay.sent.get(0).event);
        assertTrue(shadowOf(service).isForegroundStopped());
        toolbar.onDestroy();

        // Started again, the service reads the stored switch and shows no toolbar.
        WifiRemoteService restarted = Robolectric.buildService(WifiRemoteService.class).get();
        NetworkToolbarController again = new NetworkToolbarController();
        again.onCreate(restarted);
        assertEquals(0, shadowOf(restarted).getLastForegroundNotificationId());
        again.onDestroy();
    }

    @Test
    public void chosenLanguageBecomesTheAppsLocale() {
        SettingActivity settings = openSettings(false);
        settings.findViewById(R.id.ll_Language).performClick();
        ShadowActivity.IntentForResult toLanguages = shadowOf(settings).getNextStartedActivityForResult();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, toLanguages.intent)
                .setup().get();
        ListView list = languages.findViewById(R.id.listview_language);
        int french = 4;
        assertEquals("fr", ((LanguageInfo) list.getAdapter().getItem(french)).getShortName());
        shadowOf(list).performItemClick(french);

        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fr", SettingsManager.getSettingInstance(app).getString("language", null));
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());

        shadowOf(settings).receiveResult(toLanguages.intent, Activity.RESULT_OK, new Intent());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertTrue(reopened.getBooleanExtra("langchanged", false));
        SettingActivity shown = Robolectric.buildActivity(SettingActivity.class, reopened).setup().get();
        assertEquals("French", ((TextView) shown.findViewById(R.id.tv_cur_language)).getText().toString());
    }

    @Test
    public void everyLanguageOfTheListIsNamedAlikeInSettings() {
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.listview_language);
        assertEquals(18, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LanguageInfo row = (LanguageInfo) list.getAdapter().getItem(i);
            LayoutUtils.get().saveLanguage(row.getShortName());
            TextView current = openSettings(false).findViewById(R.id.tv_cur_language);
            assertEquals(row.getShortName(), row.getLanguageName(), current.getText().toString());
        }
    }

    @Test
    public void aboutFromTheMenuShowsTheAppAndOpensThePrivacyPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.menu_about).performClick();
        Intent toAbout = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), toAbout.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppUtils.getFinalPrivacyUrl(about), page.getStringExtra("fromAboutUsURL"));
    }
}
