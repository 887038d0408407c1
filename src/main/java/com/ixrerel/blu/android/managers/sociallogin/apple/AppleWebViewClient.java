/*
 * Watches the Apple sign-in WebView's resource requests. When a request targets the configured
 * redirect URL, it runs the supplied script in the page and answers the request itself with a
 * one-space HTML body. Every other request is left to the default WebViewClient handling.
 */
package com.ixrerel.blu.android.managers.sociallogin.apple;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;

import java.io.ByteArrayInputStream;

class AppleWebViewClient extends WebViewClient {

    private String redirectUrl;
    private String javascriptToInject;

    AppleWebViewClient(String redirectUrl, String javascriptToInject) {
        this.redirectUrl = redirectUrl;
        this.javascriptToInject = javascriptToInject;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This callback runs off the main thread, which is why loading the script is posted to the
        // current activity's UI thread.
        String requestUrl = request.getUrl().toString();

        // On the redirect, run the injected script and serve an empty page instead.
        if (requestUrl.startsWith(redirectUrl)) {
            App.getInstance().getCurrentActivity().runOnUiThread(() -> {
                // The script is wrapped in an immediately invoked function so its variables stay
                // local.
                String javascriptExecution = "javascript: (function() { " + javascriptToInject + " } ) ()";
                view.loadUrl(javascriptExecution);
            });

            // Returning a response stops the WebView from fetching the redirect itself. The prefix
            // match also catches redirect URLs that carry a query.
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(" ".getBytes()));
        }

        return super.shouldInterceptRequest(view, request);
    }
}
