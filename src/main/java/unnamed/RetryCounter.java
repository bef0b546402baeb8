package unnamed;

/**
 * Caps how many retries follow a failed upload; after maxRetries failed retries the uploads stop
 * until a reset.
 */
class RetryCounter {
    private final int maxRetries;

    RetryCounter(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * With 5, a first attempt and five retries may fail before giving up.
     */
    boolean allowsRetry(int failures) {
        return failures <= maxRetries;
    }
}
