package com.fentedex.netmaster.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.CpuInfoMapBean;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBarData;
import com.fentedex.netmaster.service.WifiRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import unnamed.SettingsManager;

/**
 * Job 24: the home-screen widgets follow the remote service's speed ticks and the data plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeWidgetTest.WidgetsByProvider.class)
public class HomeWidgetTest {
    /**
     * Robolectric's widget host lacks the update by provider and the partial update that the
     * widgets use; as Android does, the first updates every widget of that provider, the second
     * applies the views over each widget's current ones.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetsByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private static final long MB = 1024L * 1024L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private SettingsManager settings;
    private ServiceController<WifiRemoteService> remote;

    @Before
    public void simReady() {
        // The settings store keeps the context it was first made with; this test's app owns it.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        settings = SettingsManager.getSettingInstance(app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void stop() {
        if (remote != null) {
            remote.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void runningServiceFillsTheWidgetWithRemainingPlanData() throws Exception {
        settings.setLong("total_data_flow", 1000 * MB);
        settings.setLong("use_data_flow", 200 * MB);
        int id = widgets.createWidget(AppWidgetProviderThreeManager.class, R.layout.item_widgetflowthree);

        // The service announces itself to the widgets when it starts, then ticks every 2 s.
        remote = Robolectric.buildService(WifiRemoteService.class).create();
        View widget = widgets.getViewFor(id);
        for (long end = System.currentTimeMillis() + 15000; !"800".equals(text(widget, R.id.tv_widget_three_data))
                && System.currentTimeMillis() < end; widget = widgets.getViewFor(id)) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("800", text(widget, R.id.tv_widget_three_data));
        assertEquals("MB", text(widget, R.id.tv_widget_three_unit));
        assertTrue(text(widget, R.id.tv_widget_three_down).endsWith("/s"));
        assertEquals(View.GONE, widget.findViewById(R.id.tv_widget_three_data2).getVisibility());
    }

    private View roundWidgetAfterTick(int id, long used) {
        settings.setLong("use_data_flow", used);
        EventRefreshToolsBarData tick = new EventRefreshToolsBarData();
        tick.cpuInfo = new CpuInfoMapBean(10, null);
        EventBus.getDefault().post(tick);
        ShadowLooper.idleMainLooper();
        return widgets.getViewFor(id);
    }

    private static int ring(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.flow_mage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void roundWidgetRingFollowsTheShareOfThePlanUsed() {
        settings.setLong("total_data_flow", 1000 * MB);
        int id = widgets.createWidget(AppWidgetProviderTwoManager.class, R.layout.item_widgetflow);
        app.sendBroadcast(new Intent("com.fentedex.netmaster.ian.test"));
        ShadowLooper.idleMainLooper();

        View widget = roundWidgetAfterTick(id, 250 * MB);
        assertEquals(R.drawable.flow_one, ring(widget));
        assertEquals("750", text(widget, R.id.flow_num));
        assertEquals(app.getString(R.string.widget_remaining_data), text(widget, R.id.flow_num_up));
        assertEquals(R.drawable.flow_two, ring(roundWidgetAfterTick(id, 850 * MB)));
        assertEquals(R.drawable.flow_four, ring(roundWidgetAfterTick(id, 851 * MB)));

        widget = roundWidgetAfterTick(id, 1000 * MB);
        assertEquals(R.drawable.flow_there, ring(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.flow_num).getVisibility());
        assertEquals(app.getString(R.string.widget_above_quota), text(widget, R.id.flow_num_up));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(app.getString(R.string.widget_not_sim_card), text(roundWidgetAfterTick(id, 0), R.id.flow_num_up));
    }

    @Test
    public void roundWidgetWithoutAPlanShowsNoData() {
        int id = widgets.createWidget(AppWidgetProviderTwoManager.class, R.layout.item_widgetflow);
        app.sendBroadcast(new Intent("com.fentedex.netmaster.ian.test"));
        ShadowLooper.idleMainLooper();

        // No plan set (total -1), nothing used yet.
        View widget = roundWidgetAfterTick(id, 0);
        assertEquals(R.drawable.flow_one, ring(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.flow_num).getVisibility());
        assertEquals(app.getString(R.string.widget_not_data), text(widget, R.id.flow_num_up));
    }
}
