/*
 * Parses the posted fields as JSON and rejects them unless the state matches and a code is
 * present. The optional user JSON becomes an AppleResponse that also carries the code. Every path
 * ends in exactly one call to onSuccess or onFailure, including parse errors.
 */
package com.ixrerel.blu.android.managers.sociallogin.apple;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge of the Apple web flow. With response_mode=form_post Apple's page posts a form
 * (state, code, and on the first sign-in a "user" JSON with name and e-mail) to the redirect URL.
 * AppleWebViewClient stops that request and runs JS_TO_INJECT on the page, which hands the form's
 * fields to processFormData; this checks the state of the attempt and reports the result to the
 * WebViewCallback (on the WebView's bridge thread; AppleLogin moves it to the UI thread).
 */
class FormInterceptorInterface {

    /** Name/value pairs of the inputs of the page's forms, as a JSON object, to processFormData. */
    static final String JS_TO_INJECT =
            "var fields = {};"
            + "var forms = document.getElementsByTagName('form');"
            + "for (var i = 0; i < forms.length; i++) {"
            + "  var inputs = forms[i].elements;"
            + "  for (var j = 0; j < inputs.length; j++) {"
            + "    if (inputs[j].name) { fields[inputs[j].name] = inputs[j].value; }"
            + "  }"
            + "}"
            + "FormInterceptorInterface.processFormData(JSON.stringify(fields));";

    /**
     * The state of this sign-in attempt; it is compared exactly with the form's state.
     */
    private final String expectedState;
    private final WebViewCallback callback;

    FormInterceptorInterface(String expectedState, WebViewCallback callback) {
        this.expectedState = expectedState;
        this.callback = callback;
    }

    @JavascriptInterface
    public void processFormData(String formData) {
        try {
            JSONObject fields = new JSONObject(formData);
            // optString returns an empty string for a missing field, so a missing state fails the
            // check and a missing code counts as empty.
            String state = fields.optString("state");
            String code = fields.optString("code");
            // A form of another attempt, or one with no code (an error from Apple), fails.
            if (!expectedState.equals(state) || TextUtils.isEmpty(code)) {
                // The form's error field is reported when it is present; otherwise a fixed message
                // is used.
                callback.onFailure(fields.optString("error", "Apple sign-in was not completed"));
                return;
            }

            // Apple sends the user's name and e-mail only on the first sign-in.
            String user = fields.optString("user");
            // Without a user field an empty AppleResponse is used, so only the code will be set on
            // it.
            AppleResponse response = TextUtils.isEmpty(user)
                    ? new AppleResponse()
                    : new Gson().fromJson(user, AppleResponse.class);
            // The code is set after parsing, so it is present in both cases.
            response.setCode(code);
            callback.onSuccess(response);
        } catch (JSONException | JsonSyntaxException e) {
            // Malformed form JSON or user JSON is reported as a failure with the parser's message,
            // instead of being thrown out of the bridge method.
            callback.onFailure(e.getMessage());
        }
    }
}
