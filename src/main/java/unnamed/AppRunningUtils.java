package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.RealTimeProtectBoostAppBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Helpers for running apps, numbers shown in the app's locale, Wi-Fi signal percentages and boost
 * estimates.
 */
public class AppRunningUtils {

    private static final long MB = 1024L * 1024L;

    /**
     * The number in the context's locale digits: whole values without decimals, others with one.
     */
    public static String formatNumber(Context context, float value) {
        return formatNumber(context, value == Math.rint(value) ? "%.0f" : "%.1f", value);
    }

    public static String formatNumber(Context context, String format, float value) {
        return String.format(LayoutUtils.getLocale(context), format, value);
    }

    /**
     * Turns digits typed in another script, such as Arabic-Indic, into ASCII digits.
     */
    public static String Arabic2IntString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) && (c < '0' || c > '9')) {
                sb.append((char) ('0' + Character.getNumericValue(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns a decimal comma or Arabic decimal separator into a point, so Float.parseFloat accepts
     * the text.
     */
    public static String formatPoint(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\u066B', '.').replace(',', '.');
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "Home" for "\"Home\"": the quotes WifiManager puts around an SSID are dropped.
     */
    public static String removeQuotes(String text) {
        if (text == null) {
            return "";
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Signal strength as a percentage: -100 dBm or weaker gives 0, -50 dBm or stronger 100, and
     * each dBm between is 2 points.
     */
    public static int levelPercent(int rssi) {
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -50) {
            return 100;
        }
        return 2 * (rssi + 100);
    }

    /**
     * levelPercent plus the gain a boost saved for this network, at most 100.
     */
    public static int levelPercentAndSingleImprove(Context context, int rssi, String bssid) {
        return WifiBoost.getSignalPercent(context, bssid, levelPercent(rssi));
    }

    public static String formatLelel(Context context, int rssi) {
        return formatNumber(context, levelPercent(rssi)) + context.getString(R.string.percent);
    }

    /**
     * Bytes per second, such as "1.5MB/s".
     */
    public static String formatSpeed(long bytesPerSecond) {
        return formatDataUseSize(bytesPerSecond) + "/s";
    }

    /**
     * A short size such as "1.5MB", value and unit together.
     */
    public static String formatDataUseSize(long size) {
        return FileSizeFormatter.formatFileSize(ApplicationEx.getInstance(), size, true, "0B");
    }

    /**
     * CPU time given in clock ticks (100 a second) as "MM:SS" or "H:MM:SS".
     */
    public static String formatTime(Context context, long ticks) {
        return android.text.format.DateUtils.formatElapsedTime(ticks / 100);
    }

    /**
     * Speed-up share, in whole percent, of freeing an app or a cache by the bytes it moved or
     * held: 1 below 1 MB, 2 below 10 MB, 3 below 50 MB, 4 below 100 MB, 5 from there.
     */
    public static int getBoostPercent(long bytes) {
        if (bytes < MB) {
            return 1;
        } else if (bytes < 10 * MB) {
            return 2;
        } else if (bytes < 50 * MB) {
            return 3;
        } else if (bytes < 100 * MB) {
            return 4;
        }
        return 5;
    }

    /**
     * Percent gained by clearing the system cache: none for an empty cache, then 1 per started
     * 10 MB, at most 20.
     */
    public static int computeSpeedimprove(long cacheBytes) {
        if (cacheBytes <= 0) {
            return 0;
        }
        return (int) Math.min(1 + cacheBytes / (10 * MB), 20);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a process or service of the package runs, as far as the system lets this app see.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (packageName.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (packageName.equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while the maker's cleaner (PC) or battery app (PB) runs; they boost on their own then.
     */
    public static boolean isPCorPBRunning(Context context) {
        return isAppRunning(context, "com.fentedex.powerclean") || isAppRunning(context, "com.fentedex.battery");
    }

    /**
     * The app's label, or null when the package is not installed.
     */
    public static String getNameByPackage(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static void openKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static boolean thisTimeIsToday(long time) {
        return DateUtils.isSameToady(time);
    }

    /**
     * Day of the year, 1 to 366, by the device clock.
     */
    public static int getTodayDayInYearLocal() {
        return getDayByTime(System.currentTimeMillis());
    }

    public static int getDayByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Day of the year on the GMT+8 clock the server counts days by.
     */
    public static int getTodayDayInYearGMT8() {
        return DayUtils.getTodayDayInYear();
    }

    /**
     * True when the time falls in the current month of the current year.
     */
    public static boolean isSameMonth(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.MONTH) == then.get(Calendar.MONTH);
    }

    public static String MD5Encode(String text) {
        return Md5Encoder.MD5Encode(text);
    }

    /**
     * [{"package_name": ..., "speed": ...}, ...], the form the history screens read back.
     */
    public static String mapToJson(Map<String, RealTimeProtectBoostAppBean> apps) {
        JSONArray array = new JSONArray();
        if (apps != null) {
            for (Map.Entry<String, RealTimeProtectBoostAppBean> entry : apps.entrySet()) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("package_name", entry.getKey());
                    obj.put("speed", entry.getValue().getDownSpeedLong());
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }
}
