/*
 * Handles the server reply to a registration request. An ok status, in any letter case, sends a
 * register event to Adjust and a signup event to Visilabs. It then logs in with the two builders
 * and passes itself to LoginAfterRegisterCallback, which finishes the flow through this object's
 * activity. Any other status, or a failed call, reports the message through the register screen's
 * sendError.
 */
package com.ixrerel.blu.android;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import unnamed.AuthManager;
import app.core.VisilabsAnalytics;

class RegisterResponseCallback implements BaseCallback<BaseResponse> {

    final RegisterActivity activity;

    /**
     * The two builders are held exactly as given and used only as arguments to the login call
     * after registration succeeds.
     */
    final StringBuilder firstBuilder;
    final StringBuilder secondBuilder;

    RegisterResponseCallback(RegisterActivity activity, StringBuilder firstBuilder, StringBuilder secondBuilder) {
        this.activity = activity;
        this.firstBuilder = firstBuilder;
        this.secondBuilder = secondBuilder;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        if (response.getStatus().toLowerCase().equals("ok")) {

            AdjustEvent event = new AdjustEvent(App.getInstance().getString(R.string.adjustRegister));
            Adjust.trackEvent(event);

            // The custom parameter must be added before sendEvent, because sendEvent reads the
            // collected parameters back through getCustomParams.
            VisilabsAnalytics.addCustomParam(App.getInstance().getString(R.string.visilabs_key_signup),
                    App.getInstance().getString(R.string.visilabs_value_signup));
            VisilabsAnalytics.sendEvent(App.getInstance().getString(R.string.visilabs_value_signup),
                    VisilabsAnalytics.getCustomParams());

            AuthManager.getInstance().login(firstBuilder, secondBuilder, new LoginAfterRegisterCallback(this));
        } else {
            activity.sendError(response.getMessage());
        }
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.sendError(error.getMessage());
    }
}
