/*
 * Runs Sign in with Apple inside a WebView dialog and reports the outcome through a
 * SocialLoginCallback. login stores the callback, generates a fresh random state, builds the
 * authorize URL and opens the dialog. AppleWebViewClient intercepts the redirect and injects a
 * script, and the form bridge is handed this object as its WebViewCallback. onSuccess and
 * onFailure clear the dismiss listener before dismissing, so a finished attempt is not also
 * reported as a cancel. login must run before either callback, since both use the dialog and
 * callback it sets.
 */
package com.ixrerel.blu.android.managers.sociallogin.apple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginCallback;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginListener;

import java.util.UUID;

public class AppleLogin implements SocialLoginListener, WebViewCallback {

    private String clientId;
    private String scope;
    /**
     * Regenerated on every login. The same value goes into the authorize request and into the form
     * bridge.
     */
    private String state;
    private String redirectUrl;
    /**
     * Replaced by each login. onSuccess and onFailure use its owner activity to reach the UI
     * thread.
     */
    private Dialog webDialog;

    private SocialLoginCallback callback;

    public AppleLogin(String clientId, String scope, String redirectUrl) {
        this.clientId = clientId;
        this.scope = scope;
        this.redirectUrl = redirectUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupAppleWebViewDialog(Activity activity, String url) {
        webDialog = new Dialog(activity);
        webDialog.setOwnerActivity(activity);

        AppleWebViewClient webViewClient = new AppleWebViewClient(redirectUrl, FormInterceptorInterface.JS_TO_INJECT);

        // Created after login has assigned state, so the bridge receives this attempt's value.
        FormInterceptorInterface formInterceptorInterface = new FormInterceptorInterface(state, this);

        WebView webView = new WebView(activity);

        webView.setBackgroundColor(Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        // Exposed to page scripts under this name, which the injected script can use.
        webView.addJavascriptInterface(formInterceptorInterface, "FormInterceptorInterface");
        // JavaScript must be enabled for the injected script and the bridge to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webDialog.setContentView(webView);
        webView.loadUrl(url);

        // Showing is posted to the UI thread and skipped when the activity is finishing.
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                webDialog.show();

                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // Sizing is applied after show(). Width is the full screen and height is 80%, so a
                // 1080x2400 display gives a 1080x1920 dialog.
                webDialog.getWindow().setLayout(metrics.widthPixels, (int) (metrics.heightPixels * 0.8));
            }
        });

        // Any dismissal that is not preceded by clearing this listener, such as the user closing
        // the dialog, reports a cancel for APPLE.
        webDialog.setOnDismissListener(dialog -> callback.onCancel(SocialProviderType.APPLE));
    }

    @Override
    public void login(AppCompatActivity activity, SocialLoginCallback callback) {
        this.callback = callback;

        state = UUID.randomUUID().toString();
        // With response_mode=form_post, the result comes back as a form POST to the redirect URL,
        // which AppleWebViewClient intercepts.
        String url = "https://appleid.apple.com/auth/authorize?response_type=code&v=1.1.6&response_mode=form_post&client_id=" + clientId + "&scope=" + scope +
                "&state=" + state + "&redirect_uri=" + redirectUrl;

        setupAppleWebViewDialog(activity, url);
    }

    /**
     * Nothing to do here: this flow keeps no session of its own to end.
     */
    @Override
    public void logout(AppCompatActivity activity) {
    }

    /**
     * Unused here, because the flow runs in a dialog rather than a separate activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFailure(String error) {
        // Bridge calls may arrive off the UI thread, so dialog and callback work is posted there.
        // The incoming error text is replaced by a generic localized message.
        webDialog.getOwnerActivity().runOnUiThread(() -> {
            webDialog.setOnDismissListener(null);
            webDialog.dismiss();
            callback.onLoginError(this, App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected));
        });
    }

    @Override
    public void onSuccess(AppleResponse response) {
        webDialog.getOwnerActivity().runOnUiThread(() -> {
            // First and last name may be null, since AppleResponse returns null for both when no
            // name was supplied.
            SocialAccountModel socialModel = new SocialAccountModel.Builder()
                    .setPlatform(SocialProviderType.APPLE)
                    .setFirstName(response.getFirstName())
                    .setLastName(response.getLastName())
                    .setEmail(response.getEmail())
                    .setCode(response.getCode())
                    .build();

            webDialog.setOnDismissListener(null);
            webDialog.dismiss();

            callback.onLoginSuccess(this, socialModel);
        });
    }
}
