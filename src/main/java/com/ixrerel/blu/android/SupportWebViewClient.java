/*
 * Routes link loads. The WebView loads a request itself when redirects are enabled, when the
 * request is a redirect, or when it is the screen's own url. Every other link is handed to another
 * app with ACTION_VIEW and is not loaded here.
 */
package com.ixrerel.blu.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixrerel.blu.android.utils.AppWebViewClient;

/**
 * WebViewClient of WebViewActivity. It hides the screen's loading view when a page is shown.
 * With "redirect_enable" the page may move to other addresses inside the WebView; without it the
 * screen keeps its page and opens other links in the browser.
 */
class SupportWebViewClient extends AppWebViewClient {

    final WebViewActivity activity;

    SupportWebViewClient(WebViewActivity activity) {
        this.activity = activity;
        // The page callback is registered in the constructor, so hideLoading runs for the first
        // page as well.
        setPageCallback(new PageCallback() {
            @Override
            public void onPageLoaded() {
                activity.hideLoading();
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the request; server redirects are always followed.
        if (activity.redirectEnabled || request.isRedirect()) {
            return false;
        }
        String target = request.getUrl().toString();
        // An exact string match with the screen's url stays in the WebView, for example a reload
        // of the start page.
        if (target.equals(activity.url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException ignored) {
            // No browser: the link is not followed.
        }
        // true stops the WebView from loading the link, whether or not another app opened it.
        return true;
    }
}
