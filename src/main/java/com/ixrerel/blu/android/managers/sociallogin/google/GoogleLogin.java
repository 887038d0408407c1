/*
 * Runs Google One Tap sign-in that requests Google ID tokens for a given server client id and
 * offers every account on the device. login begins sign-in and launches the returned pending
 * intent under REQ_ONE_TAP. The host must forward the activity result to onActivityResult. That
 * method reads the credential and reports a SocialAccountModel whose code is the ID token, or an
 * error or a cancel. Logout signs the one-tap client out only when GoogleSignIn reports a last
 * signed-in account.
 */
package com.ixrerel.blu.android.managers.sociallogin.google;

import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginCallback;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginListener;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class GoogleLogin implements SocialLoginListener {

    /**
     * Passed with the intent sender and matched in onActivityResult; results with other request
     * codes are ignored there.
     */
    private static final int REQ_ONE_TAP = 1001;
    /**
     * Set by login and read in onActivityResult, so login must run before any result is forwarded
     * here.
     */
    private SocialLoginCallback loginCallback;

    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    /**
     * The request is built once here and reused on every login call.
     */
    public GoogleLogin(@NonNull AppCompatActivity activity, String webServerClientId) {
        // Initialize sign in client
        this.oneTapClient = Identity.getSignInClient(activity);
        this.signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(webServerClientId)
                        // Show all accounts, not only those previously used to sign in.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();
    }

    @Override
    public void login(AppCompatActivity activity, SocialLoginCallback loginCallback) {
        this.loginCallback = loginCallback;

        // beginSignIn is asynchronous; listeners added with the activity are tied to its
        // lifecycle.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(@NonNull BeginSignInResult result) {
                        try {
                            // Shows the One Tap UI; its result goes to the activity's
                            // onActivityResult under REQ_ONE_TAP and must be forwarded to this
                            // class.
                            activity.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    @Override
    public void logout(AppCompatActivity activity) {

        // The sign-out runs only when GoogleSignIn has a last signed-in account; otherwise logout
        // does nothing.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (signInAccount != null) {
            oneTapClient.signOut()
                    .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(@NonNull Void aVoid) {
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is reported as a cancel before the request code is checked, so it
        // applies to any request code.
        if (resultCode == AppCompatActivity.RESULT_CANCELED) {
            loginCallback.onCancel(SocialProviderType.GOOGLE_IDENTITY);
            return;
        }

        // Only REQ_ONE_TAP is handled; any other code leaves without a callback.
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    // Throws ApiException when the intent carries a failure, which is handled in
                    // the catch below.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    if (credential == null) {
                        loginCallback.onLoginError(this, App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected));
                        break;
                    }
                    String idToken = credential.getGoogleIdToken();
                    // The credential id is used as the model's email.
                    String username = credential.getId();
                    credential.getPassword();

                    // When the credential has no ID token, no callback is invoked.
                    if (idToken != null) {
                        // Got an ID token from Google; pass it on for backend authentication.

                        SocialAccountModel model = new SocialAccountModel.Builder()
                                .setPlatform(SocialProviderType.GOOGLE_IDENTITY)
                                .setFirstName(credential.getGivenName())
                                .setLastName(credential.getFamilyName())
                                .setEmail(username)
                                .setCode(idToken)
                                .build();

                        loginCallback.onLoginSuccess(this, model);
                    }
                } catch (ApiException e) {
                    // Only status codes listed in GoogleErrorType produce an error callback; for
                    // example, status 7 gives the message "7: NETWORK_ERROR".
                    if (GoogleErrorType.withStatusCode(e.getStatusCode()) != null) {
                        String errorMessage = e.getStatusCode() + ": " + GoogleErrorType.withStatusCode(e.getStatusCode()).getValue();
                        loginCallback.onLoginError(this, errorMessage);
                    }
                }
                break;
        }
    }
}
