package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hours of the day in which something may show, as the server sends them: "start##end" pairs
 * separated by commas, e.g. "7##23" or "7##12,14##22". An hour is inside when start <= hour < end.
 * A missing or unreadable setting falls back to the given default ranges.
 */
public class TimeRange {
    private final List<int[]> ranges = new ArrayList<int[]>();

    public TimeRange(String timeSlot, int[][] defaultRanges) {
        if (!TextUtils.isEmpty(timeSlot)) {
            try {
                for (String slot : timeSlot.split(",")) {
                    String[] parts = slot.trim().split("##");
                    if (parts.length == 2) {
                        ranges.add(new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())});
                    }
                }
            } catch (NumberFormatException e) {
                ranges.clear();
            }
        }
        if (ranges.isEmpty() && defaultRanges != null) {
            for (int[] range : defaultRanges) {
                ranges.add(range);
            }
        }
    }

    public boolean isBetween(int hour) {
        for (int[] range : ranges) {
            if (hour >= range[0] && hour < range[1]) {
                return true;
            }
        }
        return false;
    }
}
