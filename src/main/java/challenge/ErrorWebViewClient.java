/*
 * Turns main-frame load failures in the challenge web view into a fragment error: loading stops,
 * the view steps back one page if it can, and the error description is shown.
 */
package challenge;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ErrorWebViewClient extends WebViewClient {
    public final ChallengeFragment fragment;

    public ErrorWebViewClient(ChallengeFragment challengeFragment) {
        this.fragment = challengeFragment;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        try {
            // Failures of subresources such as images or scripts are ignored; only the top-level
            // page counts.
            if (!webResourceRequest.isForMainFrame()) {
                return;
            }
            this.fragment.webView.stopLoading();
            if (this.fragment.webView.canGoBack()) {
                this.fragment.webView.goBack();
            }
            this.fragment.showError(webResourceError.getDescription().toString());
        } catch (Exception e) {
            // An exception here is only printed, so in that case no error reaches the fragment.
            e.printStackTrace();
        }
    }
}
