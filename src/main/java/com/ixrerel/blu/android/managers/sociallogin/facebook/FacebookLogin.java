/*
 * Runs a Facebook login that asks for the public_profile and email read permissions and registers
 * a result callback on the instance's CallbackManager. On success it issues an asynchronous Graph
 * "me" request for email and first and last name, then reports a SocialAccountModel whose code is
 * the access token string. A failed login reports the exception message, or a localized generic
 * error when that message is empty. The outcome is delivered only after the host forwards activity
 * results to onActivityResult, which feeds the CallbackManager.
 */
package com.ixrerel.blu.android.managers.sociallogin.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginCallback;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin implements SocialLoginListener {

    private final static String EMAIL = "email";
    private final static String FIRST_NAME = "first_name";
    private final static String LAST_NAME = "last_name";
    private final static String PUBLIC_PROFILE = "public_profile";

    /**
     * Made once per instance; it receives activity results through onActivityResult and dispatches
     * them to the callback registered in login.
     */
    private CallbackManager callbackManager;
    /**
     * Set at the start of each login; the error and success paths report through this field.
     */
    private SocialLoginCallback loginCallback;

    public FacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns def when the key is missing or holds JSON null; without the isNull check, an
     * explicit null would come back as the string "null" instead of def.
     */
    private String optString(JSONObject jsonObject, String key, String def) {
        if (jsonObject.isNull(key))
            return def;
        else
            return jsonObject.optString(key, def);
    }

    @Override
    public void login(AppCompatActivity activity, SocialLoginCallback loginCallback) {
        this.loginCallback = loginCallback;

        // The callback is registered right after the login starts; the login result only arrives
        // later through onActivityResult, so the callback is in place by then.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(PUBLIC_PROFILE, EMAIL));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                loginCallback.onCancel(SocialProviderType.FACEBOOK);
            }

            @Override
            public void onError(FacebookException exception) {
                // A null or empty message falls back to the localized generic error text, so
                // callers never get an empty error string.
                if(TextUtils.isEmpty(exception.getLocalizedMessage()))
                    FacebookLogin.this.loginCallback.onLoginError(FacebookLogin.this, App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected));
                else
                    FacebookLogin.this.loginCallback.onLoginError(FacebookLogin.this, exception.getLocalizedMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The me request is authorized with the token from this login; its completion
                // handler builds the account model.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (JSONObject object, GraphResponse response) -> {
                            // A null object means the Graph call returned no user data, reported
                            // as the generic localized error.
                            if (object == null) {
                                FacebookLogin.this.loginCallback.onLoginError(FacebookLogin.this, App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected));
                                return;
                            }

                            // Fields that are absent or null in the response become null in the
                            // model rather than empty strings.
                            String email = optString(object, EMAIL, null);
                            String firstName = optString(object, FIRST_NAME, null);
                            String lastName = optString(object, LAST_NAME, null);

                            // The code carries the Facebook access token string so the receiver
                            // can verify the login.
                            SocialAccountModel model = new SocialAccountModel.Builder()
                                    .setPlatform(SocialProviderType.FACEBOOK)
                                    .setEmail(email)
                                    .setFirstName(firstName)
                                    .setLastName(lastName)
                                    .setCode(loginResult.getAccessToken().getToken())
                                    .build();

                            FacebookLogin.this.loginCallback.onLoginSuccess(FacebookLogin.this, model);
                        });

                Bundle parameters = new Bundle();
                // Limits the response to the three fields read above; the names here must match
                // the EMAIL, FIRST_NAME and LAST_NAME keys.
                parameters.putString("fields", "email,first_name,last_name");
                request.setParameters(parameters);
                // Runs off the caller's thread; onLoginSuccess or onLoginError fires only when the
                // response arrives.
                request.executeAsync();
            }
        });
    }

    @Override
    public void logout(AppCompatActivity activity) {
        // Ends the Facebook session through LoginManager; the activity argument is not used.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forward, none of the callbacks registered in login would ever fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
