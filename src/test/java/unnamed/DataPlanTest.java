package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.DataMonitorSettingActivity;
import com.fentedex.netmaster.activity.DataPlanSettingActivity;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.activity.SpeedBoostTest;
import com.fentedex.netmaster.beans.DataPlanBean;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataPlanTest {

    /** The plan tab loads on its own thread and shows the result through its handler. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void planEnteredInSettingsShowsRemainingDataOnThePlanTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);

        SettingsManager settings = SettingsManager.getSettingInstance(app);
        settings.setLong("total_data_flow", -1); // no plan yet

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_plan).performClick();
        View todayUnit = main.findViewById(R.id.tv_day_used_flow_unit);
        waitFor(() -> todayUnit.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_data_plan_no_set).getVisibility());

        main.findViewById(R.id.tv_set_data_plan).performClick();
        Intent settingIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DataPlanSettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        DataPlanSettingActivity setting = Robolectric.buildActivity(DataPlanSettingActivity.class, settingIntent).setup().get();
        setting.findViewById(R.id.ll_totalgb).performClick();
        ((EditText) setting.findViewById(R.id.et_total_data_plan)).setText("2");
        setting.findViewById(R.id.ll_usedmb).performClick();
        ((EditText) setting.findViewById(R.id.et_used_data)).setText("512");
        setting.findViewById(R.id.btn_dataplan_set).performClick();

        assertEquals(2L << 30, settings.getLong("total_data_flow", -1));
        assertEquals(512L << 20, settings.getLong("use_data_flow", -1));
        assertEquals(SaveResultActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // 2 GB less 512 MB
        TextView remaining = main.findViewById(R.id.tv_data_plan_used);
        waitFor(() -> "1.5".equals(remaining.getText().toString()));
        assertEquals("GB", ((TextView) main.findViewById(R.id.tv_data_plan_used_unit)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_data_plan_set).getVisibility());
    }

    @Test
    public void aPlanKeptFromTheOldVersionGetsAnEstimateOfItsUsedData() {
        Application app = RuntimeEnvironment.getApplication();
        SpeedBoostTest.denyUsageAccess(); // traffic from the monitor, not from network stats
        SettingsManager.getSettingInstance(app).setLong("total_data_flow", -1);
        // the old version kept only the plan's total
        app.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).edit().putLong("total_data_flow", 10L << 30).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_plan).performClick();
        main.findViewById(R.id.tv_total_data_plan).performClick();
        DataPlanSettingActivity setting = Robolectric.buildActivity(DataPlanSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText used = setting.findViewById(R.id.et_used_data);
        String estimated = used.getText().toString();
        // 80 % of the plan for the part of the month gone, as re-entering the 10 GB total gives
        ((EditText) setting.findViewById(R.id.et_total_data_plan)).setText("10");
        assertEquals(estimated, used.getText().toString());
    }

    @Test
    public void monitorSettingStoresThePlanAfterConfirming() {
        DataMonitorSettingActivity monitor = Robolectric.buildActivity(DataMonitorSettingActivity.class).setup().get();
        ((EditText) monitor.findViewById(R.id.et_total_data_plane)).setText("1000");
        ((EditText) monitor.findViewById(R.id.et_use_data_plane)).setText("200");
        monitor.findViewById(R.id.save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_save).performClick();

        SharedPreferences prefs = monitor.getSharedPreferences("com.powerwifi_dpref", Context.MODE_PRIVATE);
        assertEquals(1000L << 20, prefs.getLong("total_data_flow", 0));
        assertEquals(200L << 20, prefs.getLong("use_data_flow", 0));
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void settingsRefuseAPlanTooLargeOrUsedBeyondItsTotal() {
        SettingsManager settings = SettingsManager.getSettingInstance(RuntimeEnvironment.getApplication());
        settings.setLong("total_data_flow", -1);
        DataPlanSettingActivity setting = Robolectric.buildActivity(DataPlanSettingActivity.class).setup().get();
        EditText total = setting.findViewById(R.id.et_total_data_plan);
        setting.findViewById(R.id.ll_totalgb).performClick();
        total.setText("10000");
        setting.findViewById(R.id.btn_dataplan_set).performClick();
        assertEquals(setting.getString(R.string.data_plan_input_check), ShadowToast.getTextOfLatestToast());

        total.setText("1");
        setting.findViewById(R.id.ll_usedmb).performClick();
        ((EditText) setting.findViewById(R.id.et_used_data)).setText("1025");
        setting.findViewById(R.id.btn_dataplan_set).performClick();
        assertEquals(setting.getString(R.string.data_plan_consumed_check), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, settings.getLong("total_data_flow", 0));
        assertFalse(setting.isFinishing());
    }

    private static DataPlanBean update(long total, long used, long lastMonthFlow, int setMonth, int renewDay, long monthFlow) {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getSettingInstance(context);
        settings.setLong("total_data_flow", total);
        settings.setLong("use_data_flow", used);
        settings.setLong("last_total_data_flow", lastMonthFlow);
        settings.setInt("data_mobile_set_month", setMonth);
        settings.setInt("data_plan_renews_day", renewDay);
        ServerConfig.setDataPlanSetUpdateType(context, 1);
        return DataPlanCalculator.updateDataPlanData(context, 1, 0, monthFlow);
    }

    @Test
    public void calculatorCountsMonthGrowthAndKeepsItsLimits() {
        Context context = RuntimeEnvironment.getApplication();
        int month = DateUtils.getCurrentMonth();
        int today = DateUtils.getCurrentDayOfMonth();
        int otherDay = today == 1 ? 2 : 1;

        // the month's traffic grew by 150 since it was last counted
        DataPlanBean bean = update(1000, 200, 500, month, otherDay, 650);
        assertEquals(350, bean.getUsedDataPlan());
        assertEquals(650, bean.getRemainDataPlan());
        assertEquals(35, bean.getUsedPercent());
        assertEquals(350, SettingsManager.getSettingInstance(context).getLong("use_data_flow", -1));
        // a month total below the last one is a restarted count: all of it is added
        bean = update(1000, 200, 700, month, otherDay, 650);
        assertEquals(850, bean.getUsedDataPlan());
        assertEquals(650, bean.getMonthFlow());
        // used beyond the plan: nothing remains, 100 %
        bean = update(1000, 1200, 650, month, otherDay, 650);
        assertEquals(0, bean.getRemainDataPlan());
        assertEquals(100, bean.getUsedPercent());
        // the renew day of a new month starts the plan over; the next renewal is a month away
        bean = update(1000, 800, 650, (month + 11) % 12, today, 650);
        assertEquals(0, bean.getUsedDataPlan());
        assertEquals(month, SettingsManager.getSettingInstance(context).getInt("data_mobile_set_month", -1));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals(DateUtils.diffDays(System.currentTimeMillis(), next.getTimeInMillis()), bean.getRemainingDay());
        assertEquals(1000 / bean.getRemainingDay(), bean.getDaily());

        // no plan, and no traffic source
        SettingsManager.getSettingInstance(context).setLong("total_data_flow", -1);
        assertFalse(DataPlanCalculator.getDataPlanData(context).isSetDataPlan());
        assertFalse(DataPlanCalculator.updateDataPlanData(context, 1, 0, 0).isSetDataPlan());
        assertFalse(DataPlanCalculator.updateDataPlanData(context, -1, 0, 0).isSuccess());
    }

    @Test
    public void aRenewDayPassedWithoutAnUpdateStillStartsThePlanOver() {
        int month = DateUtils.getCurrentMonth();
        // last counted in the previous month; the renew day came yesterday (on the 1st: today), with
        // no update that day
        int renewDay = Math.max(1, DateUtils.getCurrentDayOfMonth() - 1);
        DataPlanBean bean = update(1000, 800, 650, (month + 11) % 12, renewDay, 650);
        assertEquals(0, bean.getUsedDataPlan());
        assertEquals(month, SettingsManager.getSettingInstance(RuntimeEnvironment.getApplication())
                .getInt("data_mobile_set_month", -1));
    }
}
