package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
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
import org.robolectric.shadows.ShadowDialog;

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
        // the background service's first alarm fetched the stand-in's configuration
        assertEquals(1, SettingsManager.getSettingInstance(shown).getInt("server_show_wifi_connect_window", 0));
        // the guide's check measured the stand-in's download (a failed one records 128 KB/s)
        long speed = shown.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).getLong("4gdata_download_speed", 0);
        assertTrue(String.valueOf(speed), speed > 0 && speed != 128 * 1024);
    }

    @Test
    public void secondLaunchGoesFromSplashToMainAndItsPopupAd() throws Exception {
        // a new user's first day: the guide, then back twice, which offers the Wi-Fi safety scan
        // (the day's guide); the user leaves it open and goes to the home screen
        MainActivity first = (MainActivity) StartApp.launch(new ArrayList<>());
        first.onBackPressed();
        first.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).isShown());
        List<Activity> screens = new ArrayList<>();
        MainActivity main = (MainActivity) StartApp.launch(screens);

        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), classes(screens));
        // a splash entry, and the server shows the home popup ad from the day's first one
        Intent next = StartApp.nextActivity(2000);
        assertEquals(HomeAdsActivity.class.getName(), next.getComponent().getClassName());
        HomeAdsActivity popup = Robolectric.buildActivity(HomeAdsActivity.class, next).setup().get();
        StartApp.runUntil(() -> StartApp.screenTexts(popup).contains("Placeholder ad"), 3000);
        assertTrue(StartApp.screenTexts(popup).toString(), StartApp.screenTexts(popup).contains("Placeholder ad"));
        popup.findViewById(R.id.iv_close).performClick();
        assertTrue(popup.isFinishing());
        assertHomeTab(main);

        // the day's shows at the server's maximum (5): the next launch shows none
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("homesus_show_count", 5).apply();
        screens.clear();
        StartApp.launch(screens);
        assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), classes(screens));
        assertNull(StartApp.nextActivity(2000));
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

    @Test
    public void homeCardsKeepTheirWidthAfterTheHomePageIsScrolled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_page_scrollView).scrollTo(0, 20);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) main.findViewById(R.id.tv_wifi_device2)).setText("3 devices");
        shadowOf(Looper.getMainLooper()).idle();

        View devices = main.findViewById(R.id.anti_rub_network);
        assertEquals(((View) devices.getParent()).getWidth(), devices.getWidth());
    }

    @Test
    public void aPullThatLeavesTheHomePageSpringsTheContentBackFromWhereItWas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup scroll = main.findViewById(R.id.home_page_scrollView);
        View content = scroll.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 160, 0));
        assertEquals(30, content.getTop());
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, scroll.getHeight(), 0));

        assertEquals(0, content.getTop());
        Animation back = content.getAnimation();
        back.initialize(content.getWidth(), content.getHeight(), scroll.getWidth(), scroll.getHeight());
        back.setStartTime(0);
        Transformation start = new Transformation();
        back.getTransformation(0, start);
        float[] values = new float[9];
        start.getMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.5f);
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
