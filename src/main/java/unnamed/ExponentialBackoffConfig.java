package unnamed;

/**
 * Doubling delays: baseMillis after the first failure, twice that after the second, and so on,
 * growing at most maxDoublings times. With (1000, 8) the delays are 1 s, 2 s, 4 s ... 256 s.
 */
class ExponentialBackoffConfig {
    private final long baseMillis;
    private final int maxDoublings;

    ExponentialBackoffConfig(long baseMillis, int maxDoublings) {
        this.baseMillis = baseMillis;
        this.maxDoublings = maxDoublings;
    }

    /**
     * The delay after the given number of consecutive failures (at least 1).
     */
    long getDelayMillis(int failures) {
        return baseMillis << Math.min(Math.max(failures - 1, 0), maxDoublings);
    }
}
