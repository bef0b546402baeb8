package unnamed;

/**
 * Bars for a GSM signal strength in ASU (0 to 31, 99 when unknown).
 */
public class SignalLevelUtils {

    /**
     * Scales the usual four-step reading (from 12 ASU great, 8 good, 5 moderate, else poor) onto
     * numLevels bars, rounding up; 2 ASU or less and 99 give 0. With 3 bars: 12 gives 3, 6 gives
     * 2, 3 gives 1.
     */
    public static int getSignalLevel(int asu, int numLevels) {
        if (asu <= 2 || asu == 99) {
            return 0;
        }
        int level;
        if (asu >= 12) {
            level = 4;
        } else if (asu >= 8) {
            level = 3;
        } else if (asu >= 5) {
            level = 2;
        } else {
            level = 1;
        }
        return (int) Math.ceil(level * numLevels / 4.0);
    }
}
