/*
 * Turns the stored mobile data plan into a DataPlanBean and keeps the stored usage current.
 * getDataPlanData only reads the stored total and used values. updateDataPlanData also fetches
 * today's and this month's mobile traffic, applies the monthly renewal, adds new traffic to the
 * used amount, derives remaining, percent and daily allowance, and saves results back. setDataPlan
 * writes user-entered values through saveDataPlanSettings, and a stored -1 means not set
 * throughout.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.Calendar;

public class DataPlanCalculator {
    /**
     * Read only: remain is total minus used, floored at 0, so 2000 total and 2500 used give 0.
     * With no total stored, remain stays 0 and the plan is flagged unset; a null context yields a
     * failed bean.
     */
    public static DataPlanBean getDataPlanData(Context context) {
        DataPlanBean bean = new DataPlanBean();

        if (context == null) {
            bean.setSuccess(false);
        } else {
            SettingsManager store = SettingsManager.getSettingInstance(context);

            long totalDataPlan = store.getLong("total_data_flow", -1);

            long usedDataPlan = store.getLong("use_data_flow", -1);

            bean.setTotalDataPlan(totalDataPlan);
            bean.setUsedDataPlan(usedDataPlan);

            long remainDataPlan = 0;
            if (totalDataPlan != -1) {
                remainDataPlan = totalDataPlan - usedDataPlan;
                if (remainDataPlan < 0) {
                    remainDataPlan = 0;
                }
                bean.setSetDataPlan(true);
            } else {
                bean.setSetDataPlan(false);
            }

            bean.setRemainDataPlan(remainDataPlan);
        }
        return bean;
    }

    public static DataPlanBean updateDataPlanData(Context context) {
        // The pair holds a Long array of traffic values, of which index 0 is passed as today's and
        // index 2 as this month's, plus an Integer type that the overload treats as failure when
        // it is -1.
        Pair results = TrafficDataManager.getInstance(context).getTodayWeekMonthMobileFlowValue(context);
        Long[] values = (Long[]) results.first;
        return updateDataPlanData(context, (Integer) results.second, values[0], values[2]);
    }

    public static DataPlanBean updateDataPlanData(Context context, int type, long todayFlow, long monthFlow) {
        DataPlanBean bean = new DataPlanBean();
        if (context == null || type == -1) {
            bean.setSuccess(false);
        } else {
            SettingsManager store = SettingsManager.getSettingInstance(context);

            long totalDataPlan = store.getLong("total_data_flow", -1);

            long usedDataPlan = store.getLong("use_data_flow", -1);

            long lastTotalDataPlan = store.getLong("last_total_data_flow", -1);

            int currentSetMonth = store.getInt("data_mobile_set_month", -1);
            int setDataPlanDay = store.getInt("data_plan_renews_day", -1);
            long dailyDataPlan = -1;
            boolean resetFlow = false;
            if (totalDataPlan != -1 && usedDataPlan != -1) {
                Calendar ca = Calendar.getInstance();

                // On the first run with a plan, this records the current month and defaults the
                // renew day to 1. The local variables stay -1, so the renewal check below waits
                // for a later call.
                if (currentSetMonth == -1) {
                    store.setInt("data_mobile_set_month", ca.get(Calendar.MONTH));
                    if (setDataPlanDay == -1) {
                        store.setInt("data_plan_renews_day", 1);
                    }
                }

                // 每月到续订日时重新计算流量
                if (setDataPlanDay != -1 && currentSetMonth != -1
                        && DateUtils.getCurrentMonth() != currentSetMonth) {

                    // Fires once per month: only when the stored month differs and today is on or
                    // after the renew day. The stored month is then updated. A renew day past the month's
                    // end is clamped, so 31 becomes 30 in a 30-day month.
                    int currentDay = DateUtils.getCurrentDayOfMonth();
                    int maxDay = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (setDataPlanDay > maxDay) {
                        setDataPlanDay = maxDay;
                    }
                    if (currentDay >= setDataPlanDay) {
                        usedDataPlan = 0;
                        resetFlow = true;
                        store.setInt("data_mobile_set_month", DateUtils.getCurrentMonth());
                    }
                }


                // Adds the growth since the last saved month total. With last 500, month 650 and
                // used 200, used becomes 350. A negative delta means the month's count restarted,
                // so the whole month flow is added instead.
                if (!isUpdateTypeChanged(context, type)) {
                    // Skipped whenever the type differs from the last recorded one, so used stays
                    // as stored for this call.
                    long delta = monthFlow - lastTotalDataPlan;
                    long usedWithDelta = usedDataPlan + delta;
                    if (usedDataPlan > usedWithDelta) {
                        usedDataPlan += monthFlow;
                    } else {
                        usedDataPlan = usedWithDelta;
                    }
                }

                // The daily allowance is what remains, split over the days until the renew day
                // with integer division: 3000 total, 1200 used and 9 days give 200. When 0 days
                // remain it stays -1.
                long dueDateTime = DateUtils.getAssignTime(setDataPlanDay);
                long now = System.currentTimeMillis();
                int remainingDay = DateUtils.diffDays(now, dueDateTime);
                if (remainingDay != 0) {
                    dailyDataPlan = (totalDataPlan - usedDataPlan) / remainingDay;
                }

                // Over the plan, remain is floored at 0 and percent set to 100; otherwise 750 used
                // of 1000 gives 75. A zero total leaves percent at 0 instead of dividing by zero.
                long remainDataPlan = totalDataPlan - usedDataPlan;
                int usedPercent = 0;
                if (remainDataPlan < 0) {
                    usedPercent = 100;
                    remainDataPlan = 0;
                } else {
                    if (totalDataPlan > 0) {
                        usedPercent = (int) (usedDataPlan * 100 / totalDataPlan);
                    }

                    if (usedPercent > 100) {
                        usedPercent = 100;
                    }
                }

                bean.setSetDataPlan(true);
                bean.setTotalDataPlan(totalDataPlan);
                bean.setUsedDataPlan(usedDataPlan);
                bean.setRemainDataPlan(remainDataPlan);
                bean.setRenewsDay(setDataPlanDay);
                bean.setDataMobileSetMonth(currentSetMonth);
                bean.setUsedPercent(usedPercent);
                bean.setDaily(dailyDataPlan);
                bean.setRemainingDay(remainingDay);

                bean.setDayFlow(todayFlow);
                bean.setMonthFlow(monthFlow);
            } else {
                bean.setSetDataPlan(false);
                bean.setDayFlow(todayFlow);
                bean.setMonthFlow(monthFlow);
            }

            // 未初始化流量使用情况的时候，不设置上一次填写的流量为0
            WifiRemoteService wifiRemoteService = WifiRemoteService.getInstance();
            // && binds tighter than ||, so values are saved when the service is absent, when both
            // traffic reads have finished, or when a renewal reset used to 0.
            if (wifiRemoteService == null || wifiRemoteService.isUpdateTrafficDataReadFileFinish()
                    && wifiRemoteService.isUpdateTrafficDataNetworkStatsFinish() || resetFlow) {
                // The month flow saved here is the base from which the next call measures its
                // delta.
                store.setLong("last_total_data_flow", monthFlow);
                store.setLong("use_data_flow", usedDataPlan);
                store.setLong("last_day_data_flow", todayFlow);
                store.setLong("data_plan_daily", dailyDataPlan);

                ServerConfig.setDataPlanSetUpdateType(context, type);
            }
        }
        return bean;
    }

    /**
     * Stores a plan entered by the user; the last month total is left as it was because
     * hasSetLastTotalData is passed as false.
     */
    public static void setDataPlan(Context context, long dataPlan, long usedDataPlan, int setDay) {
        if (context != null) {
            boolean networkStatsSupport = AppUtils.isUseNetworkStats();
            saveDataPlanSettings(context, networkStatsSupport, false, -1, dataPlan, usedDataPlan, setDay);
        }
    }

    /**
     * The update type becomes 1 when network stats are in use, 0 when not, and -1 when the total
     * is not positive. The current month is stored too, so the renewal check in updateDataPlanData
     * counts from now.
     */
    private static void saveDataPlanSettings(Context context, boolean networkStatsSupport, boolean hasSetLastTotalData, long lastTotalData, long totalData, long usedData, int day) {
        if (totalData > 0) {
            if (networkStatsSupport) {
                ServerConfig.setDataPlanSetUpdateType(context, 1);
            } else {
                ServerConfig.setDataPlanSetUpdateType(context, 0);
            }
        } else {
            ServerConfig.setDataPlanSetUpdateType(context, -1);
        }

        SettingsManager store = SettingsManager.getSettingInstance(context);
        store.setLong("total_data_flow", totalData);
        store.setLong("use_data_flow", usedData);
        if (hasSetLastTotalData) {
            store.setLong("last_total_data_flow", lastTotalData);
        }
        store.setInt("data_plan_renews_day", day);
        store.setInt("data_mobile_set_month", DateUtils.getCurrentMonth());
    }

    /**
     * True when the type differs from the one ServerConfig reports as last used.
     */
    private static boolean isUpdateTypeChanged(Context context, int currentType) {
        return currentType != ServerConfig.getDataPlanLastUpdateType(context);
    }
}
