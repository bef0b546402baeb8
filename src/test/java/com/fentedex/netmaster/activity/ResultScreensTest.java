package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import unnamed.AppUtils;
import unnamed.FamilyNavigator;
import unnamed.ResultCard;
import unnamed.SettingsManager;
import unnamed.WifiConnectTest;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void boostResultShowsTheProvidersCardsAndASmartLockTapTurnsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setSmartlockOpen(app, false);
        AppUtils.setNetworkProtectStatus(app, false);

        // A speed boost over five apps hands its result on to the full result page, as
        // SpeedBoostActivity does.
        Activity boost = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyNavigator.toSaveResultSpeedBoost(boost, false, 1, 12, false, 5, 0);
        Intent result = shadowOf(boost).getNextStartedActivity();
        // It finishes in onCreate, so the platform neither starts nor resumes it.
        SaveResultActivity first = Robolectric.buildActivity(SaveResultActivity.class, result).create().get();
        Intent full = shadowOf(first).getNextStartedActivity();
        assertEquals(SaveResultFullActivity.class.getName(), full.getComponent().getClassName());
        SaveResultFullActivity page = Robolectric.buildActivity(SaveResultFullActivity.class, full).setup().get();

        // Smart lock is off, so its card leads; the partner apps card sits in the middle; one of
        // the two protection cards that are off fills the second place.
        ListView cards = page.findViewById(R.id.lv_cars);
        int header = cards.getHeaderViewsCount();
        assertEquals(header + 3, cards.getAdapter().getCount());
        assertEquals(0, ((ResultCard) cards.getAdapter().getItem(header)).cardId);
        assertEquals(5, ((ResultCard) cards.getAdapter().getItem(header + 1)).cardId);
        int last = ((ResultCard) cards.getAdapter().getItem(header + 2)).cardId;
        assertTrue(last == 2 || last == 3);
        TextView title = cards.getAdapter().getView(header, null, cards).findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.setting_smartlock_name), title.getText().toString());

        cards.performItemClick(cards.getAdapter().getView(header, null, cards), header, header);
        assertTrue(AppUtils.isSmartlockOpen(app));
        assertEquals(app.getString(R.string.save_result_ad_firewall_open_success), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(header + 2, cards.getAdapter().getCount());
        assertEquals(5, ((ResultCard) cards.getAdapter().getItem(header)).cardId);
    }

    @Test
    public void homeBoostWithTheNewResultPageShowsItsAdCardWhole() throws Exception {
        SpeedBoostTest.installWithTraffic("org.example.video", "Video", 5_000_000);
        SpeedBoostTest.denyUsageAccess();
        // a new user: the first launch's guided check leaves its result ad to the result pages
        Activity main = StartApp.launch(new ArrayList<>());
        // the server's switch for the new result page, as ServerConfigManager stores it
        SettingsManager.getSettingInstance(main).setInt("show_new_result_page", 1);
        SpeedBoostTest.boostFromHome(main);
        Intent next = StartApp.nextActivity(30000);
        assertEquals(NewResultActivity.class.getName(), next.getComponent().getClassName());
        NewResultActivity page = Robolectric.buildActivity(NewResultActivity.class, next).setup().get();
        StartApp.runUntil(() -> false, 6000); // the card's parts come in one after another

        // title, "Sponsored", description, pulse art and button, each below the one before
        int bottom = 0;
        for (int id : new int[]{R.id.ad_title_layout, R.id.title_content2, R.id.describe_content, R.id.img_bt_layout, R.id.button_layout}) {
            View part = page.findViewById(id);
            int[] at = new int[2];
            part.getLocationInWindow(at);
            assertTrue(at[1] >= bottom);
            bottom = at[1] + part.getHeight();
        }
    }

    /** On a phone's screen, with its fonts measured, as the start command shows the app. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultPagesEndWithTheHeaderAboveTheAdOrTheCards() throws Exception {
        for (String pkg : new String[]{"video", "music", "chat"}) {
            SpeedBoostTest.installWithTraffic("org.example." + pkg, pkg, 5_000_000);
        }
        SpeedBoostTest.denyUsageAccess();
        Activity main = StartApp.launch(new ArrayList<>());

        // home, Network boost, Boost: the circle and texts of the boost, then the full ad
        SpeedBoostTest.boostFromHome(main);
        assertEndState(StartApp.nextActivity(30000), 1, R.id.ll_adview);
        // on Wi-Fi, home, Optimize: the check with its speed test adds the three result bars
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(WifiConnectTest.scan("Studio", "02:00:00:00:0b:01", WifiConnectTest.WPA)));
        WifiConnectTest.connect(app, "Studio", "02:00:00:00:0b:01");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.runUntil(() -> false, 2000);
        main.findViewById(R.id.optimize_text).performClick();
        Robolectric.buildActivity(CheckAllActivity.class, StartApp.nextActivity(5000)).setup();
        assertEndState(StartApp.nextActivity(60000), 5, R.id.ll_adview);
        // the security check, as the Wi-Fi tab's menu opens it, with the server's result
        // interstitial on: the card ad and the cards take the full ad's place
        SettingsManager.getSettingInstance(main).setInt("server_save_result_interstitial_ads_switch", 1);
        Robolectric.buildActivity(CheckAllActivity.class, FamilyNavigator.getCheckAllIntent(main, 1, 2, false, null, false)).setup();
        assertEndState(StartApp.nextActivity(30000), 3, R.id.lv_cars);
    }

    /** On a phone's screen, with its fonts measured, as the start command shows the app. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsResultsEndWithTheHeaderAboveTheWholeAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        FirewallTest.install("org.example.chat", "Chat");
        Activity main = StartApp.launch(new ArrayList<>());

        // Data plan tab, Set data plan, 3 GB of which 700 MB used, Save
        main.findViewById(R.id.bt_plan).performClick();
        View set = main.findViewById(R.id.tv_set_data_plan);
        StartApp.runUntil(() -> set.isShown(), 5000);
        set.performClick();
        Activity setting = Robolectric.buildActivity(DataPlanSettingActivity.class, StartApp.nextActivity(5000)).setup().get();
        setting.findViewById(R.id.ll_totalgb).performClick();
        ((EditText) setting.findViewById(R.id.et_total_data_plan)).setText("3");
        setting.findViewById(R.id.ll_usedmb).performClick();
        ((EditText) setting.findViewById(R.id.et_used_data)).setText("700");
        setting.findViewById(R.id.btn_dataplan_set).performClick();
        assertExtraEndState(StartApp.nextActivity(5000), 6);
        // Firewall tab, turn the firewall on for the app marked
        main.findViewById(R.id.btn_firewall).performClick();
        main.findViewById(R.id.btn_firewall_open_protect).performClick();
        Activity firewall = Robolectric.buildActivity(FireWallManagerActivity.class, StartApp.nextActivity(5000)).setup().get();
        ListView apps = firewall.findViewById(R.id.app_listview);
        StartApp.runUntil(() -> apps.getAdapter() != null, 5000);
        firewall.findViewById(R.id.fire_open).performClick();
        assertExtraEndState(StartApp.nextActivity(5000), 8);
    }

    /**
     * Opens a settings result page and lets every animation end: the circle, title and detail
     * line below the action bar, the ad whole on screen below them, what follows the ad below it.
     */
    private static void assertExtraEndState(Intent result, int startFrom) throws Exception {
        assertEquals(startFrom, result.getIntExtra("start_from", 0));
        Activity page = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        StartApp.runUntil(() -> false, 4000);
        int bottom = onScreen(page.findViewById(R.id.actionbar)).bottom;
        for (int id : new int[]{R.id.extra_result_circle, R.id.tv_extra_result_title, R.id.tv_extra_result_des,
                R.id.txt_ads_banner_title, R.id.txt_ads_banner_des, R.id.btn_ads_banner}) {
            View part = page.findViewById(id);
            Rect at = onScreen(part);
            assertTrue(id + " at " + at + ", below " + bottom, part.isShown() && at.top >= bottom);
            bottom = at.bottom;
        }
        assertTrue(bottom <= page.getWindow().getDecorView().getHeight());
        // what follows the ad (the Smart lock card, the banners): below it, where the page scrolls to
        ViewGroup root = page.findViewById(R.id.ll_scroll_root);
        Rect ad = onScreen(page.findViewById(R.id.ll_adview));
        for (int i = root.indexOfChild(page.findViewById(R.id.ll_ad_container)) + 1; i < root.getChildCount(); i++) {
            Rect below = onScreen(root.getChildAt(i));
            assertTrue(!root.getChildAt(i).isShown() || below.top >= ad.bottom && onScreen(root).contains(below));
        }
    }

    /**
     * Opens the full result page as SaveResultActivity hands the result on, lets every animation
     * end and checks the page on screen: the header's parts shown whole, below the action bar and
     * clear of each other; below them the ad, or the cards list with a card on screen.
     */
    private static void assertEndState(Intent result, int startFrom, int adId) throws Exception {
        assertEquals(startFrom, result.getIntExtra("start_from", 0));
        SaveResultActivity first = Robolectric.buildActivity(SaveResultActivity.class, result).create().get();
        SaveResultFullActivity page = Robolectric.buildActivity(SaveResultFullActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        StartApp.runUntil(() -> false, 8000);
        int top = onScreen(page.findViewById(R.id.actionbar)).bottom;
        int bottom = top;
        List<Rect> parts = new ArrayList<>();
        for (int id : new int[]{R.id.safe_textview, R.id.improve_textview, R.id.speed_textview,
                R.id.boost_result_circle, R.id.description_text, R.id.description_percent}) {
            View part = page.findViewById(id);
            if (part != null) {
                Rect at = onScreen(part);
                assertTrue(part.isShown() && part.getAlpha() == 1 && at.top >= top);
                for (Rect other : parts) {
                    assertFalse(at + " over " + other, Rect.intersects(at, other));
                }
                parts.add(at);
                bottom = Math.max(bottom, at.bottom);
            }
        }
        View ad = page.findViewById(adId);
        assertTrue(ad.isShown() && onScreen(ad).top >= bottom && onScreen(ad).top < page.getWindow().getDecorView().getHeight());
        ListView cards = page.findViewById(R.id.lv_cars);
        if (ad == cards) {
            assertTrue(cards.getChildCount() > cards.getHeaderViewsCount());
            assertTrue(cards.getChildAt(cards.getHeaderViewsCount()).getGlobalVisibleRect(new Rect()));
        }
    }

    /** Where the view is drawn: its place on screen, at its scale. */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + (int) (view.getWidth() * view.getScaleX()), at[1] + (int) (view.getHeight() * view.getScaleY()));
    }
}
