package unnamed;

import com.fentedex.netmaster.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic in the device time zone. A day runs from local midnight to the next, and "days
 * between" counts the midnights crossed, not 24-hour periods: 23:00 and 01:00 the next morning are
 * one day apart. Offsets count back from today, so offset 0 is today and 1 is yesterday.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Install time stored by ApplicationEx under "inStall_time"; the current time while none is
     * stored yet.
     */
    public static long getInStallTime() {
        return getInStallTime(System.currentTimeMillis());
    }

    public static long getInStallTime(long defValue) {
        ApplicationEx app = ApplicationEx.getInstance();
        if (app == null) {
            return defValue;
        }
        return getInStallTime(SettingsManager.getSettingInstance(app), defValue);
    }

    public static long getInStallTime(SettingsManager settings) {
        return getInStallTime(settings, System.currentTimeMillis());
    }

    public static long getInStallTime(SettingsManager settings, long defValue) {
        if (settings == null) {
            return defValue;
        }
        return settings.getLong("inStall_time", defValue);
    }

    /**
     * True on the calendar day of the install.
     */
    public static boolean isInStallDay() {
        return isSameToady(getInStallTime());
    }

    /**
     * Days from the install day to today: 0 on the install day itself.
     */
    public static int getDistanceInstallTime(long installTime) {
        return diffDays(installTime, System.currentTimeMillis());
    }

    /**
     * Midnight of the given time's day.
     */
    public static long getTimesMorning(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getCurrentTimesMorning() {
        return getTimesMorning(System.currentTimeMillis());
    }

    /**
     * Midnight of the first day of the given time's month.
     */
    public static long getTimesMonthFirstDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimesMorning(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar days between the two times, whichever comes first. For example, 23:00 on the 3rd
     * and 01:00 on the 4th give 1; 00:10 and 23:50 of the same day give 0.
     */
    public static int diffDays(long time1, long time2) {
        long day1 = getTimesMorning(time1);
        long day2 = getTimesMorning(time2);
        // Rounding absorbs the hour a daylight-saving change adds to or takes from a day.
        return (int) Math.abs(Math.round((day2 - day1) / (double) DAY_MILLIS));
    }

    /**
     * True when the time falls on today's date (same year and day of year).
     */
    public static boolean isSameToady(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when at least the given number of hours have passed since the time.
     */
    public static boolean isMeetTimeHourInterval(long time, long hours) {
        return System.currentTimeMillis() - time >= hours * 60 * 60 * 1000;
    }

    public static boolean isSaturday() {
        return isSaturday(System.currentTimeMillis());
    }

    public static boolean isSaturday(long time) {
        return getDayOfWeek(time) == Calendar.SATURDAY;
    }

    public static boolean isSunday(long time) {
        return getDayOfWeek(time) == Calendar.SUNDAY;
    }

    private static int getDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String formatDate(long time, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(new Date(time));
    }

    /**
     * Today's day of the month, 1 to 31.
     */
    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days in the current month, 28 to 31.
     */
    public static int getDayOfMonth() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Current month as Calendar.MONTH gives it, 0 for January.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * The current time moved back by the given number of days: offset 1 is this time yesterday.
     */
    public static long getCalculateTimeInMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
        return calendar.getTimeInMillis();
    }

    public static String getCalculateTime(int dayOffset, String pattern, Locale locale) {
        return formatDate(getCalculateTimeInMillis(dayOffset), pattern, locale);
    }

    /**
     * A date range such as "2024/03/03 - 2024/03/09", from the earlier time to the later.
     */
    public static String getTimeBucket(long startTime, long endTime, Locale locale) {
        return formatDate(Math.min(startTime, endTime), "yyyy/MM/dd", locale) + " - "
                + formatDate(Math.max(startTime, endTime), "yyyy/MM/dd", locale);
    }

    /**
     * Midnight of the next renew day: this month's if it is still to come, otherwise next month's.
     * A day past the end of a month is that month's last day, so 31 gives April 30.
     */
    public static long getAssignTime(int renewDay) {
        if (renewDay < 1) {
            renewDay = 1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentTimesMorning());
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        if (today >= Math.min(renewDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(renewDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTimeInMillis();
    }
}
