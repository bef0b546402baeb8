package unnamed;

import java.util.Random;

/**
 * Spreads the exponential delays by up to jitterRatio either way (0.1 gives 900 to 1100 ms for a
 * 1000 ms delay), so that many clients do not retry in step.
 */
class RetryBackoff {
    private final ExponentialBackoffConfig config;
    private final double jitterRatio;
    private final Random random = new Random();

    RetryBackoff(ExponentialBackoffConfig config, double jitterRatio) {
        this.config = config;
        this.jitterRatio = jitterRatio;
    }

    long getDelayMillis(int failures) {
        long delay = config.getDelayMillis(failures);
        double spread = (random.nextDouble() * 2 - 1) * jitterRatio;
        return Math.round(delay * (1 + spread));
    }
}
