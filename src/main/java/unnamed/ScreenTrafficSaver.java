/*
 * Estimates how much traffic was saved while the screen was blocked and keeps a per-day running
 * total in the application's global shared preferences. saveTraffic compares the cumulative flow
 * and minute counters with the baseline its previous call stored, derives a saved amount from the
 * deltas and adds that amount to the firewall total. It then either adds the amount to today's
 * total or, when the day has changed, reports the previous day's total as a size bucket to Flurry
 * and starts a new total. clearLastRecords zeroes the baseline, and getTodayTrafficSave reads the
 * total only if it was written today.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ScreenTrafficSaver {

    /**
     * Both arguments are cumulative counters, and the deltas come from the baseline written by the
     * previous call. When the minute delta is zero or negative nothing is estimated, but the
     * baseline is still overwritten. The method returns today's total after this call, or 0 when
     * no ApplicationEx instance exists.
     */
    public static long saveTraffic(long currentFlow, int currentMinute, Context context) {
        long saved = 0;
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null) {
            SharedPreferences preferences = applicationEx.getGlobalSettingPreference();
            SharedPreferences.Editor editor = preferences.edit();
            long lastFlow = preferences.getLong("last_screen_traffic_flow", 0);
            int lastMinute = preferences.getInt("last_screen_block_time", 0);
            long flow = currentFlow - lastFlow;
            int minute = currentMinute - lastMinute;
            long todaySaved = preferences.getLong("screen_today_traffic_save", 0);
            // Read before the new save time is written below, so the day check further down
            // compares against the previous save, not this one.
            long lastSavedTime = preferences.getLong("screen_last_traffic_save_time", 0);
            if (minute > 0) {
                // Seeded with the current time, so two calls in the same millisecond draw the same
                // sequence.
                Random random = new Random(System.currentTimeMillis());
                // Worked case: 2000 bytes over 10 minutes passes none of the noisy checks, so the
                // saved amount is 10 to 29 percent of the flow, i.e. 200 to 580 bytes.
                if (isNoisyTraffic(flow, minute)) {
                    saved = 0;
                    for (int i = 0; i < minute; ++i) {
                        // Minute i contributes (5120 + 50·i) times a random 0..99, so for a
                        // 2-minute delta the saved amount ranges from 0 to 5120·99 + 5170·99 =
                        // 1,018,710 bytes.
                        saved += (5 * 1024 + 50 * i) * random.nextInt(100);
                    }
                } else {
                    saved = flow * (random.nextInt(20) + 10) / 100;
                }
            }

            editor.putLong("last_screen_traffic_flow", currentFlow);
            editor.putInt("last_screen_block_time", currentMinute);
            editor.putLong("screen_last_traffic_save_time", System.currentTimeMillis());

            // Only this call's amount goes to the firewall total, before today's earlier total is
            // added, so nothing is counted twice there.
            FirewallSaveFlow.getInstance().updateFirewallTotalSaveFlow(saved);

            if (SmartLockManager.isToday(lastSavedTime)) {
                saved += todaySaved;
            } else {
                // A stored time of 0 means nothing was ever saved, so no event is sent; otherwise
                // the old day's total is logged, and saved alone becomes the new day's starting
                // total.
                if (lastSavedTime > 0) {
                    try {
                        FlurryAgent.onStartSession(context);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("save flow", formatTrafficSize(todaySaved));
                        FlurryAgent.logEvent("节省流量", map);
                        FlurryAgent.onEndSession(context);
                    } catch (Exception ignored) {
                    }
                }
            }
            editor.putLong("screen_today_traffic_save", saved);
            editor.commit();
        }

        return saved;
    }

    /**
     * Buckets a byte count for the analytics event; for example 300·1024 bytes falls in "<500kb"
     * and exactly 10·1024·1024 falls in ">=10MB".
     */
    private static String formatTrafficSize(long traffic) {
        String result = "";
        if (traffic < 100 * 1024) {
            result += "<100kb";
        } else if (traffic < 500 * 1024) {
            result += "<500kb";
        } else if (traffic < 1024 * 1024) {
            result += "<1MB";
        } else if (traffic < 5 * 1024 * 1024) {
            result += "<5MB";
        } else if (traffic < 10 * 1024 * 1024) {
            result += "<10MB";
        } else {
            result += ">=10MB";
        }
        return result;
    }

    /**
     * The delta counts as noisy when it is zero or negative, too small for a long block (for
     * example 50 KB over 15 minutes matches the third test), or above 10 MB within a single
     * minute.
     */
    private static boolean isNoisyTraffic(long flow, int screenBlockTime) {
        if (flow <= 0) {
            return true;
        }
        if (flow < 1024 && screenBlockTime > 5) {
            return true;
        }
        if (flow < 100 * 1024 && screenBlockTime > 10) {
            return true;
        }
        if (flow < 500 * 1024 && screenBlockTime > 20) {
            return true;
        }
        return (screenBlockTime == 1 && flow > 10240 * 1024);
    }

    /**
     * Once this runs, the next saveTraffic treats the whole cumulative flow and minute count as
     * the delta.
     */
    public static void clearLastRecords() {
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null) {
            SharedPreferences preferences = applicationEx.getGlobalSettingPreference();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_screen_traffic_flow", 0);
            editor.putInt("last_screen_block_time", 0);
            editor.commit();
        }
    }

    /**
     * A total written on an earlier day is reported as 0 rather than carried over.
     */
    public static long getTodayTrafficSave() {
        long todaySaved = 0;
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx != null) {
            SharedPreferences preferences = applicationEx.getGlobalSettingPreference();
            long lastSaveTime = preferences.getLong("screen_last_traffic_save_time", 0);
            if (SmartLockManager.isToday(lastSaveTime)) {
                todaySaved = preferences.getLong("screen_today_traffic_save", 0);
            }
        }

        return todaySaved;
    }

}
