/*
 * Calendar-day helpers that work in the fixed GMT+8 zone rather than the device's zone.
 * getTodayDayInYear gives today's day of year there, from 1 to 366, and isSendToday tells whether
 * a millisecond timestamp falls on the current day in that zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class DayUtils {

    public static int getTodayDayInYear() {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        return  calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSendToday(long last) {

        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar tsCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        tsCalendar.setTimeInMillis(last);

        int sYear = today.get(Calendar.YEAR);
        int tsYear = tsCalendar.get(Calendar.YEAR);
        int sDay = today.get(Calendar.DAY_OF_YEAR);
        int tsDay = tsCalendar.get(Calendar.DAY_OF_YEAR);

        // Year and day must both match, so a timestamp on day 40 of last year gives false on day
        // 40 of this year.
        return  sYear == tsYear && tsDay == sDay;
    }

}
