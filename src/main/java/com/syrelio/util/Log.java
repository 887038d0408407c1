/*
 * Static debug-level logging for the com.syrelio classes under a fixed tag.
 */
package com.syrelio.util;

/**
 * Log output of the OTT proxy classes (com.syrelio.*): one line per message at debug level,
 * written through android.util.Log under the tag "syrelio".
 */
public final class Log {
	public static final String TAG = "syrelio";

	private Log() {
	}

	public static void write(String message) {
		// A null message is logged as the text "null", because android.util.Log needs a non-null
		// message.
		android.util.Log.d(TAG, message == null ? "null" : message);
	}
}
