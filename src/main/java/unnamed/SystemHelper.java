package unnamed;

import java.util.Calendar;

/**
 * Quiet hours for the background statistics.
 */
public class SystemHelper {

    /**
     * True from startHour up to, not including, endHour by the device clock; 1 and 6 cover 01:00
     * to 05:59.
     */
    public static boolean isStopHighStat(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= startHour && hour < endHour;
    }
}
