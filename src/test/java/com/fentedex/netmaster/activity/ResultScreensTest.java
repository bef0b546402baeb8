package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;
import unnamed.AppUtils;
import unnamed.FamilyNavigator;
import unnamed.ResultCard;
import unnamed.SettingsManager;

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
        ServiceController<?>[] services = SpeedBoostTest.startBothProcesses();
        // a new user: the first launch's guided check leaves its result ad to the result pages
        Activity main = StartApp.launch(new ArrayList<>());
        // the server's switch for the new result page, as ServerConfigManager stores it
        SettingsManager.getSettingInstance(main).setInt("show_new_result_page", 1);
        main.findViewById(R.id.speed_booster).performClick();
        SpeedBoostActivity boost = Robolectric.buildActivity(SpeedBoostActivity.class, StartApp.nextActivity(5000)).setup().get();
        StartApp.runUntil(() -> boost.findViewById(R.id.bt_Normal).isShown(), 10000);
        boost.findViewById(R.id.bt_Normal).performClick();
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
        SpeedBoostTest.stop(services);
    }
}
