package util.timing;

/**
 * Counts usage in a 10-second short window and a 10-minute long window; both reset by elapsed
 * wall-clock time.
 */
public final class RateLimiter {

    private final int shortLimit;
    private final int longLimit;

    private int shortCount;
    private int longCount;

    private long shortWindowStart;
    private long longWindowStart;

    /**
     * Argument order is long limit first, then short limit, the reverse of the field order.
     */
    public RateLimiter(int longLimit, int shortLimit) {
        this.shortLimit = shortLimit;
        this.longLimit = longLimit;
        this.longWindowStart = System.currentTimeMillis();
        this.shortWindowStart = System.currentTimeMillis();
    }

    /**
     * Checks whether a rate limit has been reached or not.
     *
     * @param incrementBy The increment value to increase the counter
     * @return true if the limit has been hit, false if not
     * */
    public final synchronized boolean addAndCheck(final int incrementBy) {
        // Windows reset only once strictly more than their length has passed (600000 ms and 10000
        // ms). Counting continues after a limit is hit. With shortLimit 5, the sixth unit inside
        // 10 s returns true.
        long millis = System.currentTimeMillis();
        if (longWindowStart + (10 * 60 * 1000) < millis) {
            longWindowStart = millis;
            longCount = 0;
        }
        if (shortWindowStart + (10 * 1000) < millis) {
            shortWindowStart = millis;
            shortCount = 0;
        }
        shortCount += incrementBy;
        longCount += incrementBy;
        return (longCount > longLimit || shortCount > shortLimit);
    }
}
