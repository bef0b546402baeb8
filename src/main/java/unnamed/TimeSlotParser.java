/*
 * Parses a time-slot string such as 1800##2200 into two ints, falling back to 1800 and 2200 when
 * fewer than two parts exist or one isn't numeric.
 */
package unnamed;

public class TimeSlotParser {
    /**
     * 由时间的time数的字符串转为实际的时间数组
     * @param str 1800##2200
     */
    public static int[] resolveMs(final String str) {
        int[] array = { 1800, 2200};
        String[] timeSlot = str.split("##");
        try {
            if (timeSlot.length > 1) {
                array[0] = Integer.parseInt(timeSlot[0]);
                array[1] = Integer.parseInt(timeSlot[1]);
            }
        } catch (Exception ignore) {
            array[0] = 1800;
            array[1] = 2200;
        }
        return array;
    }
}
