package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import unnamed.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void homePopupGoldenBallAndPartnerAppsShowTheirPlaceholders() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        // The home popup, as MainActivity opens it: the ad loads through HomeAdManager and shows.
        HomeAdsActivity home = Robolectric.buildActivity(HomeAdsActivity.class,
                new Intent(app, HomeAdsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> shown = new ArrayList<>();
        texts(home.findViewById(R.id.ad_layout), shown);
        assertTrue(shown.toString(), shown.contains("Placeholder ad"));
        assertEquals(1, app.getGlobalSettingPreference().getInt("homesus_show_count", 0));
        assertFalse(home.isFinishing());

        // The golden ball of the home screen: NativeAdManager loads and shows its ad.
        GoldenballsAdActivity golden = Robolectric.buildActivity(GoldenballsAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shown.clear();
        texts(golden.findViewById(R.id.facebook_egg_ad), shown);
        assertTrue(shown.toString(), shown.contains("Placeholder ad"));

        // The partner apps page lists what the promotion server sent when the home screen asked.
        AdManager.getInstance(app).initAdData(true);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && AdManager.getInstance(app).getMultiAds("LION_FAMILY", false).isEmpty(); ) {
            Thread.sleep(50);
        }
        LionFamilyActivity family = Robolectric.buildActivity(LionFamilyActivity.class).setup().get();
        shown.clear();
        texts(family.findViewById(R.id.lion_ads_detail), shown);
        assertTrue(shown.toString(), shown.contains("Placeholder app"));
        assertEquals(View.GONE, family.findViewById(R.id.layout_error_view).getVisibility());
    }

    @Test
    public void aPromotionWhoseShowsAreUsedUpGivesWayToTheNext() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        String locale = app.getResources().getConfiguration().locale.toString();
        JSONArray stored = new JSONArray()
                .put(new JSONObject().put("id", 1).put("packageName", "com.example.usedup").put("showingCount", 0))
                .put(new JSONObject().put("id", 2).put("packageName", "com.example.next").put("showingCount", 3));
        app.getSharedPreferences(locale + "ADMANAGER", 0).edit().putString("LOCK_CLOSE", stored.toString()).commit();
        assertEquals(2, AdManager.getInstance(app).getAd("LOCK_CLOSE").id);
    }

    /** AdManager keeps the context of the test that first asked for it; the next test starts anew. */
    @After
    public void forgetAdManager() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void usedUpPartnerAppsAreRefilledFromTheServerCopy() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        String locale = app.getResources().getConfiguration().locale.toString();
        JSONObject fromServer = new JSONObject().put("id", 1).put("packageName", "com.example.partner").put("showingCount", 2);
        JSONObject usedUp = new JSONObject(fromServer.toString()).put("showingCount", 0);
        app.getSharedPreferences(locale + "ADMANAGERCACHE", 0).edit()
                .putString("DEFAULT", new JSONArray().put(fromServer).toString()).commit();
        app.getSharedPreferences(locale + "ADMANAGER", 0).edit()
                .putString("DEFAULT", new JSONArray().put(usedUp).toString()).commit();
        AdManager ads = AdManager.getInstance(app);
        ads.onMultiAdsShowBegin("APP_EXIT");
        assertEquals(2, ads.getMultiAds("APP_EXIT", false).get(0).showingCount);
    }
}
