package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Tracks consecutive failures. Before the first failure every attempt is allowed; after one, the
 * next attempt waits the strategy's delay, measured in System.nanoTime units, and stops once the
 * strategy allows no more retries. reset() clears the failures after a success.
 */
class RetryLimiter {
    private final RetryStrategy strategy;
    private int failures;
    private long lastFailureNanos;
    private long delayNanos;

    RetryLimiter(RetryStrategy strategy) {
        this.strategy = strategy;
    }

    synchronized boolean canRetry(long nowNanos) {
        if (failures == 0) {
            return true;
        }
        return strategy.allowsRetry(failures) && nowNanos - lastFailureNanos >= delayNanos;
    }

    synchronized void recordRetry(long nowNanos) {
        failures++;
        lastFailureNanos = nowNanos;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(strategy.getDelayMillis(failures));
    }

    synchronized void reset() {
        failures = 0;
        lastFailureNanos = 0;
        delayNanos = 0;
    }
}
