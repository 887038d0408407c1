/*
 * Shows a server payment page in a WebView for a credit card (paymentType 0) or mobile
 * (paymentType 2) payment. loadPaymentPage depends on the landing page controls. When
 * LandingPageManager has them, it builds the URL, title and screen name for the payment type and
 * calls setUpWebView. Otherwise it requests the landing page, retries every second while the
 * screen lives, and calls itself again once controls arrive. setUpWebView then sets up the
 * toolbar, sends the screen view and loads the URL with JavaScript and a bridge object enabled.
 */
package com.ixrerel.blu.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.core.LandingPageManager;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.LoggingWebChromeClient;
import com.ixrerel.blu.android.utils.AppWebViewClient;
import com.ixrerel.blu.android.utils.JsBridge;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class PaymentWebViewActivity extends BaseActivity {
    /**
     * Public so that callers can put the payment type under the same key that readIntentExtras
     * reads.
     */
    public static String paymentTypeExtraKey = "type_payment";

    private PaymentWebViewActivity context;
    private MaterialToolbar toolbar;
    private WebView webView;
    LoadingView loadingView;

    private int paymentType = -1;      // cc: 0, mobile: 2
    private int serviceType = -1;      // 0: new payment
    /**
     * The switch in loadPaymentPage has no default, so for a paymentType other than 0 or 2 this
     * field, the title and the screen name all keep their initial values.
     */
    private String pageUrl = "";
    private String pageTitle = "";
    private String screenName = "";


    private void readIntentExtras() {
        Intent intent = getIntent();

        paymentType = intent.getIntExtra(paymentTypeExtraKey, paymentType);
        serviceType = intent.getIntExtra("type_service", serviceType);
    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.wv_payment_web_view);
        loadingView = findViewById(R.id.loading_view);

        // isNewPayment only changes the mobile page's title and screen name; the credit card
        // branch ignores it.
        loadPaymentPage(serviceType == 0);
    }

    void loadPaymentPage(boolean isNewPayment) {
        if (LandingPageManager.getInstance().hasControls()) {

            String couponCode = "";
            User user = SessionManager2.getInstance().getUser();

            switch (paymentType) {
                case 0:
                    // A coupon code is used only when the control exists and the user either has
                    // no subscription status or currently pays by coupon; otherwise couponcode is
                    // sent empty.
                    if (LandingPageManager.getInstance().getControl("creditCardmonthly") != null
                            && (user.subscriptionStatusIs(SStatusType.NONE) || user.paymentTypeIs(PaymentType.COUPON)))
                        couponCode = LandingPageManager.getInstance().getControl("creditCardmonthly").getCouponCode();

                    // The credit card path is appended to the base URL and "?" starts the query.
                    // Each build adds a new Math.random value for r, so no two built URLs are the
                    // same.
                    pageUrl = SessionManager2.getInstance().getConfig().getBrivolorUrl() +
                            SessionManager2.getInstance().getConfig().getAccountPaymentUpdateUrl() + "?" +
                            "elementhide=true&" +
                            "platform=" + SessionManager2.getInstance().getPlatform() + "&" +
                            "couponcode=" + couponCode + "&" +
                            "token=" + SessionManager2.getInstance().getAccessToken() + "&" +
                            "r=" + Math.random();

                    // The refresh token is added only when it is non-empty; the access token is
                    // always sent.
                    if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                        pageUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();

                    pageTitle = App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment);
                    screenName = App.getInstance().getString(R.string.ga_screen_name_payment_web_view);
                    break;
                case 2:
                    if (LandingPageManager.getInstance().getControl("mobilemonthly") != null
                            && (user.subscriptionStatusIs(SStatusType.NONE) || user.paymentTypeIs(PaymentType.COUPON)))
                        couponCode = LandingPageManager.getInstance().getControl("mobilemonthly").getCouponCode();

                    // Unlike the credit card branch, the parameters are joined to the mobile
                    // payment URL with "&" instead of "?".
                    pageUrl = SessionManager2.getInstance().getConfig().getBrivolorUrl() +
                            SessionManager2.getInstance().getConfig().getMobilePaymentUrl() + "&" +
                            "elementhide=true&" +
                            "platform=" + SessionManager2.getInstance().getPlatform() + "&" +
                            "couponcode=" + couponCode + "&" +
                            "token=" + SessionManager2.getInstance().getAccessToken() + "&" +
                            "r=" + Math.random();

                    if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                        pageUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();

                    // Example: serviceType 0 gives the mobile payment title and screen name; any
                    // other value, including the default -1, gives the mobile update ones.
                    pageTitle = App.getInstance().getLocalizedResources().getString(isNewPayment ? R.string.toolbar_title_mobile_payment : R.string.toolbar_title_mobile_update);
                    screenName = isNewPayment ? App.getInstance().getString(R.string.ga_screen_name_payment_mobile_payment) : App.getInstance().getString(R.string.ga_screen_name_payment_mobile_update);

                    break;

            }
            setUpWebView();
        } else {
            // Stays visible through any number of retries until the controls arrive.
            loadingView.setVisibility(View.VISIBLE);
            LandingPageManager.getInstance().requestLandingPage(new BaseCallbackAgw<Page>() {
                @Override
                public void onSuccess(Page data) {
                    // An empty or missing control list is retried after one second with no limit
                    // while the screen lives, and the loading view stays visible meanwhile.
                    if (data.getData().getModel().getControls() == null
                            || data.getData().getModel().getControls().isEmpty()) {
                        new Handler().postDelayed(() -> onPageRetryDelayed(isNewPayment), 1000L);
                    } else {
                        // The controls are stored first and then loadPaymentPage is called again,
                        // so it can take the branch that builds the URL.
                        LandingPageManager.getInstance().populateControls(data);
                        loadPaymentPage(isNewPayment);
                        loadingView.setVisibility(View.GONE);
                    }
                }

                private void onPageRetryDelayed(boolean isNewPayment) {
                    // The delayed call can fire after the screen is closed, and this check keeps
                    // it from loading a page into a destroyed activity.
                    if (!isDestroyed())
                        loadPaymentPage(isNewPayment);
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    // A failed request is also retried every second until the screen is destroyed.
                    new Handler().postDelayed(() -> onPageRetry(isNewPayment), 1000L);
                }

                private void onPageRetry(boolean isNewPayment) {
                    if (!isDestroyed())
                        loadPaymentPage(isNewPayment);
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle);

        // Sent here and not in onCreate because screenName is only known after loadPaymentPage has
        // chosen it.
        AnalyticsTracker.getInstance().sendScreenView(screenName);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The payment page needs scripts and DOM storage, while file and content access stay off,
        // so the page cannot read local files or content URIs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        JsBridge jsBridge = new JsBridge(context);
        AppWebViewClient appWebViewClient = new AppWebViewClient();
        // Hides the loading view once the page has loaded.
        appWebViewClient.setPageCallback(new PaymentWebViewListener(this));

        // Page scripts reach the JsBridge under this name.
        webView.addJavascriptInterface(jsBridge, "AndroidBrivoLorJsInterface");
        webView.setWebChromeClient(new LoggingWebChromeClient());
        webView.setWebViewClient(appWebViewClient);

        webView.loadUrl(pageUrl);
        // A fully transparent ARGB value, so the layout behind shows through until the page
        // paints.
        webView.setBackgroundColor(0x00000000);
        webView.setPadding(0, 0, 0, 0);

        // Shown after loadUrl; it stays up until the page callback or hideProgress hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the page directly; only the OK button
        // finishes it, with no result set.
        new CustomBottomSheetDialogFragment()
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.permissionCancelSure))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), (view) -> onExitConfirmed(view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (view) -> onExitCancelled(view))
                .showSheet(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);

        context = this;

        readIntentExtras();
        setUpViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow shows the same exit confirmation as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void onExitConfirmed(View view) {
        finish();
    }

    /**
     * Cancel has no action, so the payment page stays open.
     */
    private static void onExitCancelled(View view) {
    }

    @Override
    protected String getScreenName() {
        // Empty until loadPaymentPage fills it for paymentType 0 or 2.
        return screenName;
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }
}
