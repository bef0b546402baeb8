package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.StartApp;
import com.fentedex.netmaster.eventbus.message.EventFlightmodeChanged;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import standin.StandInServer;
import unnamed.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToTheHomeTab() throws Exception {
        SettingsManager.getSettingInstance(RuntimeEnvironment.getApplication()).setLong("show_splash_time_flag", 0);
        List<Activity> screens = new ArrayList<>();
        Activity shown = StartApp.launch(screens);

        assertEquals(Arrays.asList(SplashActivity.class, GuideActivity.class, CheckAllActivity.class,
                GuideMiddleActivity.class, MainActivity.class), classes(screens));
        for (Activity screen : screens.subList(0, screens.size() - 1)) {
            assertTrue(screen.getClass().getSimpleName() + " left open", screen.isFinishing());
        }
        assertHomeTab((MainActivity) shown);
        // the header's menu word shows once, and beside the Wi-Fi page's figures rather than on them
        assertEquals(1, Collections.frequency(StartApp.screenTexts(shown), "Menu"));
        shown.findViewById(R.id.btn_wifilist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Rect menu = new Rect(), figures = new Rect();
        shown.findViewById(R.id.ll_top_action).findViewById(R.id.rl_sideslip_menu).getGlobalVisibleRect(menu);
        assertTrue(shown.findViewById(R.id.speed_layout).getGlobalVisibleRect(figures));
        assertFalse(Rect.intersects(menu, figures));
        // the first splash loaded its interstitial and showed it
        assertTrue(SettingsManager.getSettingInstance(shown).getLong("show_splash_time_flag", 0) > 0);
    }

    @Test
    public void laterLaunchGoesFromSplashToMain() throws Exception {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_launch_splash", false).apply();
        List<Activity> screens = new ArrayList<>();
        Activity shown = StartApp.launch(screens);

        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), classes(screens));
        assertHomeTab((MainActivity) shown);
    }

    @Test
    public void flightModeWithoutNetworkShowsOnTheHomeTitle() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);

        EventBus.getDefault().post(new EventFlightmodeChanged(true));
        shadowOf(Looper.getMainLooper()).idle();

        EventBus.getDefault().unregister(failures);
        assertEquals(new ArrayList<Throwable>(), failures.thrown);
        assertEquals(1, main.getViewpager().getCurrentItem());
        TextView optimize = (TextView) main.findViewById(R.id.optimize_text);
        assertEquals(main.getString(R.string.shutdown_flight), optimize.getText().toString());
    }

    private static void assertHomeTab(MainActivity main) {
        assertEquals(0, main.getViewpager().getCurrentItem());
        assertTrue(main.findViewById(R.id.title_view_pager).isShown());
        assertTrue(main.findViewById(R.id.text_wifi_checked_activity_main).isShown());
        assertTrue(main.findViewById(R.id.speed_booster).isShown());
    }

    /**
     * Collects what the bus's subscribers throw (the bus only logs it).
     */
    public static class Failures {
        final List<Throwable> thrown = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    private static List<Class<?>> classes(List<Activity> screens) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity screen : screens) {
            classes.add(screen.getClass());
        }
        return classes;
    }
}
