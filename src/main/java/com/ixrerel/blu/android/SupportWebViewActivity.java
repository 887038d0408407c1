/*
 * Shows the account support page from the stored app config in a JavaScript-enabled WebView, with
 * a toolbar action that switches to the contact page. onCreate sets the layout, binds views, then
 * builds the URL and configures the WebView, which needs the bound views. The back key steps
 * through WebView history before leaving the screen, and the loading view shown at setup is hidden
 * through the hideLoading override.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.views.LoadingView;

import app.core.AppPreferences;
import com.ixrerel.blu.android.utils.BrivoLorJsInterface;
import com.ixrerel.blu.android.utils.LoggingWebChromeClient;
import com.ixrerel.blu.android.utils.AppWebViewClient;

/**
 * Shows the account support site in a WebView
 */

public class SupportWebViewActivity extends BaseActivity {

    private Toolbar toolbar;
    WebView webView;
    String screenName = "";
    private String currentUrl = "";

    TextView contactButton;


    private void bindViews () {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.wv_support_web_view);
        contactButton = (TextView) findViewById(R.id.tv_toolbar_action);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    LoadingView loadingView;

    private void loadSupportPage() {
        // The configured support URL gets '?elementhide=true'; the same flag also leads the
        // contact URL's query.
        currentUrl = AppPreferences.getInstance().getAppConfig().getAccountSupportUrl() + "?elementhide=true";

        contactButton.setText(App.getInstance().getLocalizedResources().getString(R.string.accountInfoToolbarContactUs));
        contactButton.setOnClickListener(v -> {
          // The contact URL is built on each click from base URL, contact path, platform and
          // access token, plus a random r value, so repeated clicks produce different URLs;
          // currentUrl is updated to match.
          currentUrl = AppPreferences.getInstance().getAppConfig().getBrivolorUrl() + AppPreferences.getInstance().getAppConfig().getContactUrl() + "?elementhide=true&platform=" + AppPreferences.getInstance().getPlatform() + "&token=" + AppPreferences.getInstance().getAccessToken2() + "&r=" + Math.random();
          webView.loadUrl(currentUrl);
        });

        setupWebView(currentUrl);
    }


    @Override
    protected String getScreenName () {
        return screenName;
    }


    @Override
    protected void hideLoading () {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Back goes through WebView history first and leaves only when there is no earlier page or
        // no WebView.
        if (webView != null)
        {
            if(webView.canGoBack())
                webView.goBack();
            else
                super.onBackPressed();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_web_view);
        bindViews();
        loadSupportPage();

    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The up arrow finishes the activity and still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Besides the WebView, this installs the toolbar as the action bar with an up arrow and a
     * localized title, so it must run after bindViews.
     */
    private void setupWebView (final String url) {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_account_support));

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        BrivoLorJsInterface brivoLorJsInterface = new BrivoLorJsInterface(this);

        AppWebViewClient webViewHelper = new AppWebViewClient();
        webViewHelper.setPageCallback(new WebPageCallback(this));

        // Page scripts reach the interface object under the name AndroidBrivoLorJsInterface.
        webView.addJavascriptInterface(brivoLorJsInterface, "AndroidBrivoLorJsInterface");
        webView.setWebChromeClient(new LoggingWebChromeClient());
        webView.setWebViewClient(webViewHelper);
        webView.loadUrl(url);
        // A fully transparent background lets the layout behind the WebView show through where the
        // page draws nothing.
        webView.setBackgroundColor(0x00000000);
        webView.setPadding(0, 0, 0, 0);

        // The loading view is shown only after the load starts.
        loadingView.setVisibility(View.VISIBLE);
    }

}
