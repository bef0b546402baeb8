package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import unnamed.ShortcutHelper;

@RunWith(RobolectricTestRunner.class)
public class BoostShortcutTest {

    @Test
    public void launcherShortcutStopsAppsAndShowsTheGain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeedBoostTest.installWithTraffic("org.example.feed", "Feed", 3_000_000);
        ServiceController<?>[] services = SpeedBoostTest.startBothProcesses();
        // the intent the boost shortcut hands to the launcher
        Intent shortcut = ShortcutHelper.getShortCutIntent(app, BoostShortcutsActivity.class.getName());
        BoostShortcutsActivity activity = Robolectric.buildActivity(BoostShortcutsActivity.class, shortcut).setup().get();
        View result = activity.findViewById(R.id.ll_result);
        for (int i = 0; i < 100 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        String title = ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
        assertTrue(title, title.startsWith("Optimized"));
        assertEquals(activity.getString(R.string.boost_describe2, "1", "0"),
                ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(SpeedBoostTest.offered(app).contains("org.example.feed"));
        SpeedBoostTest.stop(services);
    }
}
