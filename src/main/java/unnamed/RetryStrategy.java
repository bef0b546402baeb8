package unnamed;

/**
 * Joins the retry cap and the backoff: how long to wait after a number of consecutive failures,
 * and whether to try again at all.
 */
class RetryStrategy {
    private final RetryBackoff backoff;
    private final RetryCounter counter;

    RetryStrategy(RetryBackoff backoff, RetryCounter counter) {
        this.backoff = backoff;
        this.counter = counter;
    }

    boolean allowsRetry(int failures) {
        return counter.allowsRetry(failures);
    }

    long getDelayMillis(int failures) {
        return backoff.getDelayMillis(failures);
    }
}
