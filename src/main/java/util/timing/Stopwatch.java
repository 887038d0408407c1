/*
 * Measures wall-clock milliseconds between start and stop.
 */
package util.timing;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Stopwatch {

    private long startMillis;
    private long stopMillis;
    private long elapsed;

    private void reset() {
        startMillis = 0;
        stopMillis = 0;
        elapsed = 0;
    }

    public final void start() {
        this.reset();
        this.startMillis = System.currentTimeMillis();
    }

    public final void stop() {
        // Calling stop before start leaves elapsed at zero.
        if (startMillis != 0) {
            stopMillis = System.currentTimeMillis();
            elapsed = stopMillis - startMillis;
        }
    }

    public final long getElapsedMillis() {
        // Returns 0 until a stop follows a start, and 0 for a run that took under one millisecond.
        return elapsed != 0 ? (stopMillis - startMillis) : 0;
    }
}
