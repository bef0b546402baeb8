/*
 * Parses one ad rule from an interval of "start,end" hours and a comma list of up to five limits,
 * storing hours and seconds as milliseconds.
 */
package unnamed;

public class AdRule {
    private long intervalStartMs = 0;
    private long intervalEndMs = 0;

    private int maxCount = 0;
    private int maxClicks = 0;
    private long delayMs = 0;
    private int limit = 0;
    private long cooldownMs = 0;


    public AdRule(String interval, String limits) throws Exception {
        String[] temp = interval.trim().split(",");
        // Each Integer is widened to long before the multiply, so 2 gives 7200000 ms without int
        // overflow; "end" makes the interval open-ended.
        intervalStartMs = Integer.valueOf(temp[0]) * 3600000L;
        if ("end".equals(temp[1]))
            intervalEndMs = Long.MAX_VALUE;
        else
            intervalEndMs = Integer.valueOf(temp[1]) * 3600000L;

        // Missing trailing values keep 0: "3,1,30" sets maxCount 3, maxClicks 1 and delayMs 30000,
        // and leaves limit and cooldownMs at 0.
        temp = limits.trim().split(",");
        int count = temp != null ? temp.length : 0;
        if (count > 0)
            maxCount = Integer.valueOf(temp[0]);
        if (count > 1)
            maxClicks = Integer.valueOf(temp[1]);
        if (count > 2)
            delayMs = Integer.valueOf(temp[2]) * 1000L;
        if (count > 3)
            limit = Integer.valueOf(temp[3]);
        if (count > 4)
            cooldownMs = Integer.valueOf(temp[4]) * 1000L;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
