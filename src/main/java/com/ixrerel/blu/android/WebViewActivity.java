/*
 * Shows a web page in a WebView under a toolbar whose title and back arrow come from the launching
 * intent. The intent supplies the page title, URL, analytics screen name and a redirect flag.
 * onCreate reads these before building views, because the toolbar and the WebView use the title
 * and URL. The loading view is made visible when loading starts and hidden through the hideLoading
 * override, and the toolbar's home item closes the screen.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.views.LoadingView;

import com.ixrerel.blu.android.utils.LoggingWebChromeClient;

public class WebViewActivity extends BaseActivity {

    LoadingView loadingView;

    private Toolbar toolbar;
    private WebView webView;
    /**
     * The URL is empty until readIntentExtras runs, and it becomes null when the intent has no
     * page_url extra.
     */
    String url = "";
    private String pageTitle = "";
    private String gaScreenName = "";

    /**
     * This defaults to false. readIntentExtras passes the current value as the fallback, so it
     * stays false when the intent has no redirect_enable extra.
     */
    boolean redirectEnabled;

    private void readIntentExtras() {

        Intent monitor = getIntent();

        pageTitle = monitor.getStringExtra("page_title");
        url = monitor.getStringExtra("page_url");
        gaScreenName = monitor.getStringExtra("ga_screen_name");
        redirectEnabled = monitor.getBooleanExtra("redirect_enable", redirectEnabled);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.wv_support_web_view);
        loadingView = findViewById(R.id.loading_view);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must come after it.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle);

        setupWebView();
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript and DOM storage are turned on so pages that rely on scripts and web storage
        // can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        webView.setWebViewClient(new SupportWebViewClient(WebViewActivity.this));
        webView.setWebChromeClient(new LoggingWebChromeClient());

        // The URL read from the intent is loaded here, so readIntentExtras has to run before this
        // method.
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setPadding(0, 0, 0, 0);

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        // The screen name comes from the ga_screen_name extra and is null when that extra is
        // absent.
        return gaScreenName;
    }

    @Override
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        readIntentExtras();

        initViews();
        setupWebView();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen, but the call still falls through to the superclass,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

}
