package unnamed;

/**
 * An id chosen for rolls from start to end (0 to 99, both ends included).
 */
public class RandomIdEntry {
    private final int start;
    private final int end;
    private final String id;

    public RandomIdEntry(int start, int end, String id) {
        this.start = start;
        this.end = end;
        this.id = id;
    }

    public boolean isInLimited(int roll) {
        return roll >= start && roll <= end;
    }

    public String getId() {
        return id;
    }
}
