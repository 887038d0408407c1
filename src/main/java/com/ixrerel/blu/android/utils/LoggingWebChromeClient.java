/*
 * Logs each WebView console message at debug level with its line number, source and text.
 */
package com.ixrerel.blu.android.utils;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class LoggingWebChromeClient extends WebChromeClient {
    private final String TAG = "AppWebChromeClient";

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d(TAG, "\n" +
                "Line: " + message.lineNumber() + '\n' +
                "Source: " + message.sourceId() + '\n' +
                "Message: " + message.message());
        // Returns the default handling's result, so logging adds output without changing what the
        // WebView does next.
        return super.onConsoleMessage(message);
    }
}
