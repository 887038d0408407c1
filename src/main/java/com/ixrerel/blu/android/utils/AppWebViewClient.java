/*
 * Keeps one optional PageCallback and forwards WebView load events to it, always after the
 * framework's own handling. A page start goes to onPageLoadStarted. A finished page triggers
 * onPageLoadFinished and then onPageLoaded, and a failure of the main frame goes to onError.
 * Without a callback set, the events are only passed to the superclass.
 */
package com.ixrerel.blu.android.utils;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web screens (payment, cancel, support pages). It keeps every link
 * inside the WebView and reports the page's load steps to one PageCallback.
 */
public class AppWebViewClient extends WebViewClient {

    /**
     * Load steps of the page. Every method has an empty default, so a screen overrides only the
     * steps it acts on.
     */
    public interface PageCallback {

        /** The main page started loading. */
        default void onPageLoadStarted(String url) {
        }

        /** The main page finished loading; called before onPageLoaded. */
        default void onPageLoadFinished() {
        }

        /** The page is shown; the screen may hide its loading view. */
        default void onPageLoaded() {
        }

        /** The main page failed to load. */
        default void onError(String description) {
        }
    }

    /**
     * Only one listener exists; it is null until setPageCallback is called, and every forward
     * checks for that.
     */
    private PageCallback pageCallback;

    /**
     * Replaces any earlier callback; passing null stops all reports.
     */
    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The superclass is called first, so the callback sees the page after the framework has
        // handled the event.
        super.onPageStarted(view, url, favicon);
        if (pageCallback != null) {
            pageCallback.onPageLoadStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageCallback != null) {
            // Both steps fire together on every finished load, so a screen can act in either one.
            pageCallback.onPageLoadFinished();
            pageCallback.onPageLoaded();
        }
    }

    /**
     * Only errors of the main frame are reported; a failed image or script of the page is not.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Sub-resource failures are skipped through request.isForMainFrame().
        if (pageCallback != null && request.isForMainFrame()) {
            // A missing description reaches the callback as null, so onError must accept null.
            pageCallback.onError(error.getDescription() != null ? error.getDescription().toString() : null);
        }
    }

    /**
     * Links, redirects included, open in the same WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView itself load the new address instead of handing it to
        // another app.
        return false;
    }
}
