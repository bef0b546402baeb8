/*
 * Wraps an UploadSender so each upload passes through a RetryLimiter. send asks the limiter
 * whether a try is allowed. If so, it uploads, resets the limiter on success and records the
 * attempt on failure; a refused or failed send returns false.
 */
package unnamed;

import java.io.File;
import java.util.List;

class RetrySender implements FileSender {
    private final UploadSender uploader;
    private final RetryLimiter retryLimiter;

    public static RetrySender build(UploadSender uploader) {
        // build wires the limiter from a RetryBackoff (an ExponentialBackoffConfig of 1000L and 8,
        // plus 0.1) and a RetryCounter of 5.
        final RetryBackoff backoff = new RetryBackoff(new ExponentialBackoffConfig(1000L, 8), 0.1);
        final RetryCounter counter = new RetryCounter(5);
        final RetryStrategy strategy = new RetryStrategy(backoff, counter);
        final RetryLimiter retryLimiter = new RetryLimiter(strategy);
        return new RetrySender(uploader, retryLimiter);
    }

    RetrySender(final UploadSender uploader, final RetryLimiter retryLimiter) {
        this.uploader = uploader;
        this.retryLimiter = retryLimiter;
    }

    @Override
    public boolean send(final List<File> events) {
        // One nanoTime reading serves both the check and the recorded retry, so both use the same
        // instant.
        final long now = System.nanoTime();
        if (retryLimiter.canRetry(now)) {
            if (uploader.send(events)) {
                // A successful upload clears the limiter's recorded failures, so the next send
                // starts fresh.
                retryLimiter.reset();
                return true;
            } else {
                retryLimiter.recordRetry(now);
                return false;
            }
        } else {
            return false;
        }
    }
}
