/*
 * Shows the account-cancellation web page in a WebView and passes the session's platform and
 * tokens as query parameters. onCreate inflates the layout, binds the views and then calls
 * buildUrl, which assembles the URL and hands off to setupWebView to configure the toolbar and
 * WebView and start the load. bindViews must run first because setupWebView uses every bound view.
 * While loading, the logo is hidden and the loading view is shown; hideProgress swaps them back.
 * Page events go to a CancelWebViewListener built around this activity.
 */
package com.ixrerel.blu.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.utils.AppWebViewClient;
import com.ixrerel.blu.android.utils.JsBridge;
import com.ixrerel.blu.android.utils.LoggingWebChromeClient;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.base.BaseActivity;

import managers.SessionManager2;

public class CancelAccountWebViewActivity extends BaseActivity {

    /**
     * Starts empty and is filled by buildUrl before setupWebView passes it to loadUrl.
     */
    private String url = "";
    private WebView webView;
    private ImageView logoView;
    private LoadingView loadingView;
    private MaterialToolbar toolbar;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        logoView = findViewById(R.id.iv_logo);
        webView = findViewById(R.id.wv_cancel_web_view);
        loadingView = findViewById(R.id.loading_view);
    }

    private void buildUrl() {
        // The URL is the config base plus the cancel path, followed by the query string. The
        // trailing "r" value comes from Math.random, so each build produces a different URL, for
        // example "...&r=0.4821".
        url = SessionManager2.getInstance().getConfig().getBrivolorUrl() +
                SessionManager2.getInstance().getConfig().getCancelUrl()
                + "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform()
                + "&token=" + SessionManager2.getInstance().getAccessToken()
                + "&r=" + Math.random();

        // The refresh token is appended only when it is non-empty. With a null or empty token the
        // URL ends at the "r" parameter.
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
            url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
        }

        // This call comes after the URL is complete, because setupWebView loads the url field as
        // it stands.
        setupWebView();

    }

    /**
     * Scripts and DOM storage are on for the page, while file and content access are off. The
     * bridge is registered under "AndroidBrivoLorJsInterface", the name page scripts must use.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The toolbar becomes the action bar with no title and an up arrow, which
        // onOptionsItemSelected handles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        JsBridge jsBridge = new JsBridge(this);
        AppWebViewClient appWebViewClient = new AppWebViewClient();
        appWebViewClient.setPageCallback(new CancelWebViewListener(this));
        webView.addJavascriptInterface(jsBridge, "AndroidBrivoLorJsInterface");
        webView.setWebChromeClient(new LoggingWebChromeClient());
        webView.setWebViewClient(appWebViewClient);
        webView.loadUrl(url);
        // A color of 0 is fully transparent ARGB, so the layout behind the WebView shows through
        // while the page paints.
        webView.setBackgroundColor(0);
        webView.setPadding(0, 0, 0, 0);
        // Runs after loadUrl. The loading view stays visible until something calls hideProgress.
        showLoading();
    }

    private void showLoading() {
        logoView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showLoading: the logo comes back and the loading view is removed from the layout.
     */
    @Override
    protected void hideProgress() {
        logoView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account_web_view);
        bindViews();
        buildUrl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // Supplies the screen name that BaseActivity requests, read from a string resource.
        return App.getInstance().getString(R.string.ga_screen_name_cancel_account_web_view);
    }
}
