/*
 * Shows the activation web page inside a WebView, with a loading view in front until the page is
 * ready. onCreate inflates the layout, binds the view fields and calls buildUrl. buildUrl builds
 * the page address from session config, platform, access token and a random number, then calls
 * setupWebView. setupWebView configures the toolbar, sends the screen view, enables scripts,
 * registers the JavaScript bridge and clients, loads the URL and shows the loading view. The
 * loading view stays until hideLoading swaps it for the logo. bindViews must run before buildUrl,
 * because setup reads every view field.
 */
package com.ixrerel.blu.android;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.views.LoadingView;

import managers.AnalyticsTracker;
import managers.SessionManager2;
import com.ixrerel.blu.android.utils.LoggingWebChromeClient;
import com.ixrerel.blu.android.utils.WebJsInterface;
import com.ixrerel.blu.android.utils.AppWebViewClient;

public class ActivationWebViewActivity extends BaseActivity {

  private Toolbar toolbar;
  private ImageView logoView;
  private WebView webView;
  private LoadingView loadingView;

  /**
   * Starts empty and is filled only by buildUrl, just before setupWebView loads it.
   */
  private String url = "";

  /**
   * Reverse of showLoading, reached through hideLoading: the logo appears and the spinner goes
   * away.
   */
  final void showContent() {
    logoView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.GONE);
  }

  private void bindViews() {
    toolbar = findViewById(R.id.toolbar);
    logoView = findViewById(R.id.iv_logo);
    webView = findViewById(R.id.wv_activation_web_view);
    loadingView = findViewById(R.id.loading_view);
  }

  private void buildUrl() {
    // Config base address, then activation path, then a query with platform, access token and a
    // random double. The random part makes each build produce a distinct address.
    url = SessionManager2.getInstance().getConfig().getBrivolorUrl() +
        SessionManager2.getInstance().getConfig().getActivationUrl() +
        "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform() + "&token=" +
        SessionManager2.getInstance().getAccessToken() + "&r=" + Math.random();

    // Called from here rather than from onCreate, so url is already set when loadUrl reads it.
    setupWebView();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {
    setSupportActionBar(toolbar);
    // The toolbar has just been made the action bar, so getSupportActionBar returns it here; the
    // title is hidden and the Up arrow shown.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    AnalyticsTracker.getInstance().sendScreenView(
        App.getInstance().getString(R.string.ga_screen_name_activation));

    final WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    // Scripts and DOM storage are enabled so page scripts can run and reach the bridge added
    // below.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);

    final WebJsInterface webJsInterface = new WebJsInterface(this);
    final AppWebViewClient webViewClientImpl = new AppWebViewClient();

    // The client reports page events to a WebPageListener built around this activity.
    webViewClientImpl.setPageCallback(new WebPageListener(this));

    // Page scripts reach webJsInterface under the global name "AndroidBrivoLorJsInterface".
    webView.addJavascriptInterface(webJsInterface, "AndroidBrivoLorJsInterface");
    webView.setWebChromeClient(new LoggingWebChromeClient());
    webView.setWebViewClient(webViewClientImpl);
    webView.loadUrl(url);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setPadding(0, 0, 0, 0);

    // Runs last, so the spinner covers the page while it loads; only hideLoading turns it off
    // again.
    showLoading();
  }

  private void showLoading() {
    logoView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  protected String getScreenName() {
    return App.getInstance().getString(R.string.ga_screen_name_activation);
  }

  @Override
  protected void hideLoading() {
    showContent();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activation_web_view);
    bindViews();
    buildUrl();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up arrow closes the screen; the item is still passed on to super.
    if (item.getItemId() == android.R.id.home)
      finish();

    return super.onOptionsItemSelected(item);
  }
}
