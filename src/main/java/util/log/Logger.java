/*
 * Joins a message with the stack traces of any throwables and writes the whole text as one
 * Log.println entry at the given priority and tag.
 */
package util.log;

import android.util.Log;

/**
 * Log output of the captcha challenge and its device signals. The priority is an android.util.Log
 * level (4 = INFO, 6 = ERROR); each throwable given is written after the message with its stack
 * trace. Callers use it both statically and through {@link #instance}.
 */
public final class Logger {
    public static final Logger instance = new Logger();

    private Logger() {
    }

    public static void log(int priority, String tag, String message, Throwable... throwables) {
        // A null message becomes empty text. A null array and null throwables are skipped, so only
        // real traces are appended, each on a new line.
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (throwables != null) {
            for (Throwable throwable : throwables) {
                if (throwable != null) {
                    text.append('\n').append(Log.getStackTraceString(throwable));
                }
            }
        }
        Log.println(priority, tag, text.toString());
    }
}
