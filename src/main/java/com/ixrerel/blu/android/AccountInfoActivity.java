/*
 * Lets the signed-in user edit the full name, toggle email and SMS communication permissions, link
 * or unlink Facebook, Google and Apple sign-in, request a password email and open account
 * deletion. initViews binds the views, and loadAccountInfo fills them from SessionManager2's user.
 * The handlers mutate that user's objects in place and write them back with setUser after AgwApi
 * calls succeed. refreshSocialSwitches and the cancel handlers detach a switch's listener before
 * setting it from code, so those changes send no request. The static instance must be set in
 * onCreate before the social login paths use it as their context.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.core.ArkoseVisibleHolder;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.apple.AppleLogin;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLogin;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginCallback;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginListener;
import com.ixrerel.blu.android.managers.sociallogin.facebook.FacebookLogin;
import com.ixrerel.blu.android.managers.sociallogin.google.GoogleLogin;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.CommunicationPermissions;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import arkose.ArkoseChallenge;

import app.base.BaseActivity;

import app.api.AgwApi;

import validation.Validate;
import validation.ValidationError;

import app.ui.ErrorDialog;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.SessionManager2;
import router.AppRouter;

public class AccountInfoActivity extends BaseActivity {

    /**
     * Static reference assigned in onCreate. The social login, logout and offline handlers use it
     * as their context.
     */
    public static AccountInfoActivity instance;
    private MaterialToolbar toolbar;
    LoadingView loadingView;

    /**
     * Marks this layout for the FULL_NAME rule; onSaveClicked sends the name only when
     * isHelperActive() returns true.
     */
    @Validate(ValidationError.FULL_NAME)
    private TextInputLayout fullNameLayout;
    Button saveButton;
    private Button createPasswordButton;
    TextView emailText;
    private SwitchCompat smsSwitch;
    private SwitchCompat emailSwitch;
    private SwitchCompat facebookSwitch;
    private SwitchCompat googleSwitch;
    private SwitchCompat appleSwitch;
    private TextView deleteAccountButton;
    /**
     * Name loaded from the user in loadAccountInfo. The text watcher and onBackPressed compare the
     * field text against it with equals, so it is expected to be non-null.
     */
    private String originalFullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_info);
        // Assigned before initViews, whose handlers may read instance.
        instance = this;

        initViews();
    }

    private void initViews() {

        // Setup toolbar with back button
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_account_info));

        // Init views
        loadingView = findViewById(R.id.loading_view);
        
        // Full name
        fullNameLayout = findViewById(R.id.til_account_info_username);
        saveButton = findViewById(R.id.bt_account_info_save);
        createPasswordButton = findViewById(R.id.bt_account_info_create_password);
        emailText = findViewById(R.id.tv_account_info_email);
        emailSwitch = findViewById(R.id.sw_account_info_permission_email);
        smsSwitch = findViewById(R.id.sw_account_info_permission_sms);

        // Social login providers
        facebookSwitch = findViewById(R.id.sw_account_info_social_login_facebook);
        googleSwitch = findViewById(R.id.sw_account_info_social_login_google);
        appleSwitch = findViewById(R.id.sw_account_info_social_login_apple);

        // Delete account
        deleteAccountButton = findViewById(R.id.btnDeleteAccount);
        // Opens DeleteAccountActivity on top of this screen; this activity is not finished.
        deleteAccountButton.setOnClickListener(this::openDeleteAccount);

        // Only the Facebook switch can be hidden by config; Google and Apple stay visible.
        if (SessionManager2.getInstance().getConfig().isHideFacebookLogin()) {
            facebookSwitch.setVisibility(View.GONE);
        }



        // Runs before the text watcher is attached below, so putting the stored name into the
        // field does not change save button visibility.
        loadAccountInfo();
        
        // Fade the email text out with a gradient on left-to-right layouts
        if (!isLayoutRtl()) {
            // The gradient needs the laid-out width, so it waits for a global layout pass and then
            // removes itself so it runs only once.
            emailText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The gradient spans 80% of the view width, and CLAMP keeps the end colour
                    // beyond it; e.g. a 500 px view fades from whiteColor at x=0 to
                    // white_opacity_70 at x=400 and keeps that colour to x=500.
                    int textWidth = (int) (emailText.getWidth() * 0.8);
                    Shader textShader = new LinearGradient(
                            0,
                            0,
                            textWidth,
                            0,
                            new int[]{
                                    ContextCompat.getColor(instance, R.color.whiteColor),
                                    ContextCompat.getColor(instance, R.color.white_opacity_70)
                            },
                            new float[]{
                                    0,
                                    1
                            },
                            Shader.TileMode.CLAMP
                    );
                    emailText.getPaint().setShader(textShader);
                    emailText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        fullNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The save button shows only while the text differs exactly from originalFullName.
                // The comparison is untrimmed, so adding a trailing space shows it even though
                // saveFullName trims before sending.
                if (originalFullName.equals(editable.toString())) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        saveButton.setOnClickListener(this::onSaveClicked);
        createPasswordButton.setOnClickListener(this::onCreatePasswordClicked);
        
    }

    /**
     * Reads the direction from App's localized resources configuration rather than from this view.
     */
    private boolean isLayoutRtl() {
        return App.getInstance().getLocalizedResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * Fills the views from the session user. It is called from initViews and again after
     * saveFullName succeeds, so on the second run the permission listeners are already attached.
     */
    void loadAccountInfo() {
        User user = SessionManager2.getInstance().getUser();

        // Setup name
        originalFullName = user.getFullName();
        // An empty name leaves the field untouched, but originalFullName still takes the user's
        // empty or null value.
        if (!TextUtils.isEmpty(originalFullName)) {
            fullNameLayout.getEditText().setText(originalFullName);
        }

        // Setup email
        if (!TextUtils.isEmpty(user.getEmail())) {
            emailText.setText(user.getEmail());
        }

        // Setup notification permissions
        emailSwitch.setChecked(user.getCommunicationPermissions().isEmail());
        smsSwitch.setChecked(user.getCommunicationPermissions().isSms());
        // On the first run, listeners are attached only after the initial setChecked calls, so
        // loading the stored values sends no update.
        emailSwitch.setOnCheckedChangeListener(permissionListener);
        smsSwitch.setOnCheckedChangeListener(permissionListener);

        // Setup linked social providers
        refreshSocialSwitches();
        
    }

    //================                                   ================//
    //================          VIEW CALLBACKS           ================//
    //================                                   ================//

    private void openDeleteAccount(View v) {
        startActivity(new Intent(this, DeleteAccountActivity.class));
    }

    private void onSaveClicked(View v) {
        App.getInstance().hideKeyboard(fullNameLayout);

        // The keyboard is hidden in every case; the request goes out only when isHelperActive()
        // returns true.
        if (isHelperActive()) {
            // Send request
            saveFullName();
        }
    }

    private void onCreatePasswordClicked(View v) {

        // Posting showLoading to a Handler on this thread defers it until after the click handling
        // returns.
        new Handler().post(
                this::showLoading
        );

        ArkoseVisibleHolder arkoseVisibleHolder = ArkoseVisibleHolder.getInstance();
        // Arkose runs only when a captcha choice exists for ForgotPasswordActivity.TAG and the
        // holder reports isForgotPassword(), with each link of that chain null-checked. Otherwise
        // the token is set to ARKOSE_NOT_ACTIVE and the reset goes out directly with failed=false.
        CaptchaChoice captchaChoice = findCaptchaChoice(ForgotPasswordActivity.TAG);
        if(captchaChoice != null && arkoseVisibleHolder != null && arkoseVisibleHolder.getArkoseVisible() != null && arkoseVisibleHolder.getArkoseVisible().isForgotPassword()) {

            // The challenge reports to PasswordResetArkoseCallback, which stores the token and
            // then calls requestPasswordReset.
            new ArkoseChallenge.ArkoseBuilder(this)
                    .build()
                    .start(new PasswordResetArkoseCallback(this), captchaChoice.getApiKey());
        }else {
            SessionManager2.getInstance().setArkoseToken("ARKOSE_NOT_ACTIVE");
            requestPasswordReset(false);
        }
    }

    /**
     * The failed flag is passed on to AgwApi.forgotPassword; it is true after an Arkose failure or
     * a retry from the error dialog, and false otherwise.
     */
    final void requestPasswordReset(boolean failed) {
        loadingView.setVisibility(View.VISIBLE);
        // The session user's email goes to the API as a StringBuilder; this constructor throws if
        // getEmail() returns null.
        StringBuilder email = new StringBuilder(SessionManager2.getInstance().getUser().getEmail());

        AgwApi.forgotPassword(email, failed, new BaseCallbackAgw<BaseResponseAgw>() {
            @Override
            public void onSuccess(BaseResponseAgw data) {
                loadingView.setVisibility(View.GONE);
                new ErrorDialog().setMessage(App.getInstance().getLocalizedResources().getString(R.string.forgotPasswordMessage))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> onOkClick(v))
                        .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                loadingView.setVisibility(View.GONE);
                // A null or empty server message falls back to errorUnexpected. Retry calls this
                // method again with failed=true, and cancel runs an empty handler.
                new ErrorDialog().setMessage(TextUtils.isEmpty(response.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetryClick)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> onCancelClick(v))
                        .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
            }

            private void onRetryClick(View v) {
                requestPasswordReset(true);
            }

            private static void onCancelClick(View v) {
            }

            private static void onOkClick(View v) {
            }
        });

    }

    /**
     * Shared by the email and SMS switches and kept in a field, so the cancel path can reattach
     * this same listener.
     */
    private CompoundButton.OnCheckedChangeListener permissionListener = this::onPermissionToggled;

    /**
     * Sends the permissions object that savePermissions already updated in place, so the request
     * carries both switch values, not only the toggled one. On success the same user object is
     * written back through setUser.
     */
    private void updatePermission(SwitchCompat switchView) {

        AgwApi.setCommunicationPermissions(SessionManager2.getInstance().getUser().getCommunicationPermissions(), new BaseCallbackAgw<BaseResponseAgw>() {
            @Override
            public void onSuccess(BaseResponseAgw data) {
                SessionManager2.getInstance().setUser(SessionManager2.getInstance().getUser());
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                new ErrorDialog().setMessage(response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetryClick)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancelClick)
                        .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
            }

            private void onRetryClick(View v) {
                updatePermission(switchView);
            }

            // Cancel flips the switch back with its listener detached, so no new request fires.
            // savePermissions then copies the reverted states into the user object again.
            private void onCancelClick(View v) {
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(!switchView.isChecked());
                switchView.setOnCheckedChangeListener(permissionListener);

                savePermissions();
            }
        });

    }

    /**
     * Order matters: the switch states are copied into the user's permissions first, then
     * updatePermission sends that object.
     */
    private void onPermissionToggled(CompoundButton switchView, boolean isChecked) {

        savePermissions();

        updatePermission((SwitchCompat) switchView);

    }

    /**
     * Kept in a field so refreshSocialSwitches and the revoke cancel path can reattach the same
     * listener.
     */
    public CompoundButton.OnCheckedChangeListener socialProviderListener = this::onSocialToggled;

    private void onSocialToggled(CompoundButton switchView, boolean isChecked) {

        // Turning a switch on starts that provider's login flow. The result arrives in
        // socialLoginCallback, which either links the account on the server or resets the
        // switches.
        if (isChecked) {
            // Attach provider
            switch (switchView.getId()) {
                case R.id.sw_account_info_social_login_facebook:
                    SocialLogin.getInstance().loginTo(instance, new FacebookLogin(), instance.socialLoginCallback);
                    break;
                case R.id.sw_account_info_social_login_google:
                    SocialLogin.getInstance().loginTo(instance, new GoogleLogin(this, App.getInstance().getGoogleLoginServerId()), instance.socialLoginCallback);
                    break;
                case R.id.sw_account_info_social_login_apple:
                    SocialLogin.getInstance().loginTo(instance, new AppleLogin("YOUR_APPLE_SERVICE_ID", "name%20email", "https://www.video.example/"), instance.socialLoginCallback);
                    break;
            }
        } else {
            // Starting from GOOGLE_IDENTITY means an id outside the three cases still yields a
            // provider type.
            SocialProviderType socialProviderType = SocialProviderType.GOOGLE_IDENTITY;
            switch (switchView.getId()) {
                case R.id.sw_account_info_social_login_facebook:
                    socialProviderType = SocialProviderType.FACEBOOK;
                    break;
                case R.id.sw_account_info_social_login_google:
                    socialProviderType = SocialProviderType.GOOGLE_IDENTITY;

                    // Use GOOGLE when the user has it linked, GOOGLE_IDENTITY otherwise
                    if (SessionManager2.getInstance().getUser().getSocialProviders().isGoogle()) {
                        socialProviderType = SocialProviderType.GOOGLE;
                    }
                    break;
                case R.id.sw_account_info_social_login_apple:
                    socialProviderType = SocialProviderType.APPLE;
                    break;
            }

            // The dialog shows GOOGLE_IDENTITY under the GOOGLE name
            String providerName = socialProviderType.getValue();
            if (providerName.equals(SocialProviderType.GOOGLE_IDENTITY.getValue())) {
                providerName = SocialProviderType.GOOGLE.getValue();
            }

            // Show warning before dettaching
            SocialProviderType finalSocialProviderType = socialProviderType;
            // Nothing is revoked until the user confirms. Cancelling calls refreshSocialSwitches,
            // which turns the switch back on from the still-set provider flag.
            new ErrorDialog().setTitle(App.getInstance().getLocalizedResources().getString(R.string.account_info_social_revoke_title))
                    .setTitleColor(R.color.whiteColor)
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.account_info_social_revoke_description, providerName))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), v -> onSocialRevokeConfirmed(switchView, finalSocialProviderType, v))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onSocialRevokeCancelled)
                    .showSheet(getSupportFragmentManager());
        }
    }

    private void onSocialRevokeConfirmed(CompoundButton switchView, SocialProviderType socialProvider, View v) {
        revokeSocialProvider((SwitchCompat) switchView, socialProvider);
    }

    private void onSocialRevokeCancelled(View v) {
        refreshSocialSwitches();
    }

    /**
     * On success the provider flag is cleared in the session user, and the local Facebook or
     * Google session is logged out; APPLE has no logout case. The switch already shows off, so it
     * is not refreshed.
     */
    private void revokeSocialProvider(SwitchCompat switchView, SocialProviderType socialProvider) {

        AgwApi.revokeSocialLogin(socialProvider, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void data) {
                User user = SessionManager2.getInstance().getUser();
                user.getSocialProviders().revokeProvider(socialProvider);
                SessionManager2.getInstance().setUser(user);

                switch (socialProvider) {
                    case FACEBOOK:
                        SocialLogin.getInstance().logout(instance, new FacebookLogin());
                        break;
                    case GOOGLE:
                    case GOOGLE_IDENTITY:
                        SocialLogin.getInstance().logout(instance, new GoogleLogin(AccountInfoActivity.this, App.getInstance().getGoogleLoginServerId()));
                        break;
                }
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                new ErrorDialog().setMessage(response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetryClick)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancelClick)
                        .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
            }

            private void onRetryClick(View v) {
                revokeSocialProvider(switchView, socialProvider);
            }

            // The switch is off at this point, so flipping it with the listener detached turns it
            // back on without starting a new login flow.
            private void onCancelClick(View v) {
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(!switchView.isChecked());
                switchView.setOnCheckedChangeListener(socialProviderListener);
            }
        });
    }

    /**
     * Public so the login calls above can pass it as instance.socialLoginCallback.
     */
    public SocialLoginCallback socialLoginCallback = new SocialLoginCallback() {
        @Override
        public void onLoginSuccess(SocialLoginListener socialLoginListener, SocialAccountModel accountModel) {

            // Show loading
            loadingView.setVisibility(View.VISIBLE);
            // Matches the provider account to this user on the server. Only after that succeeds is
            // the provider marked linked in the session user and the switches redrawn.
            AgwApi.socialMatch(accountModel, new BaseCallbackAgw<Void>() {
                @Override
                public void onSuccess(Void data) {
                    loadingView.setVisibility(View.GONE);
                    User user = SessionManager2.getInstance().getUser();
                    user.getSocialProviders().matchProvider(accountModel.getPlatform());
                    SessionManager2.getInstance().setUser(user);

                    refreshSocialSwitches();
                }

                @Override
                public void onFailure(BaseResponseAgw response) {
                    // Logs out the local Facebook or Google session before the error shows. The
                    // switches are then redrawn from the unchanged flags, which turns the toggled
                    // switch back off.
                    switch (accountModel.getPlatform()) {
                        case FACEBOOK:
                            SocialLogin.getInstance().logout(instance, new FacebookLogin());
                            break;
                        case GOOGLE:
                        case GOOGLE_IDENTITY:
                            SocialLogin.getInstance().logout(instance, new GoogleLogin(AccountInfoActivity.this, App.getInstance().getGoogleLoginServerId()));
                            break;
                    }
                    loadingView.setVisibility(View.GONE);
                    new ErrorDialog().setMessage(response.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onDialogOkClick)
                            .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
                    refreshSocialSwitches();
                }

                private void onDialogOkClick(View v) {
                    // nothing
                }
            });
        }

        @Override
        public void onCancel(SocialProviderType socialProviderType) {
            // Cancel and error both redraw from the stored flags, turning the just-enabled switch
            // back off.
            refreshSocialSwitches();
        }

        @Override
        public void onLoginError(SocialLoginListener socialLoginListener, String message) {
            refreshSocialSwitches();
            new ErrorDialog().setMessage(message)
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onDialogOkClick)
                    .showSheet(AccountInfoActivity.this.getSupportFragmentManager());
        }

        private void onDialogOkClick(View v) {
            // nothing
        }
    };

    //================                                   ================//
    //================               LOGIC               ================//
    //================                                   ================//

    private void refreshSocialSwitches() {

        // Listeners come off first so that setting the stored states opens no login flow or revoke
        // dialog; they are reattached at the end.
        facebookSwitch.setOnCheckedChangeListener(null);
        googleSwitch.setOnCheckedChangeListener(null);
        appleSwitch.setOnCheckedChangeListener(null);

        facebookSwitch.setChecked(SessionManager2.getInstance().getUser().getSocialProviders().isFacebook());
        // The Google switch is on when either the GOOGLE flag or the GOOGLE_IDENTITY flag is set.
        googleSwitch.setChecked(SessionManager2.getInstance().getUser().getSocialProviders().isGoogle() || SessionManager2.getInstance().getUser().getSocialProviders().isGoogleIdentity());
        appleSwitch.setChecked(SessionManager2.getInstance().getUser().getSocialProviders().isApple());

        facebookSwitch.setOnCheckedChangeListener(socialProviderListener);
        googleSwitch.setOnCheckedChangeListener(socialProviderListener);
        appleSwitch.setOnCheckedChangeListener(socialProviderListener);

    }

    private void saveFullName() {
        loadingView.setVisibility(View.VISIBLE);

        // Trimmed before sending; e.g. "  Name  " is sent as "Name".
        String name = fullNameLayout.getEditText().getText().toString().trim();

        AgwApi.changeName(name, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User data) {
                // The returned User is not used here; loadAccountInfo reloads the views and
                // originalFullName from the session user.
                saveButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                loadAccountInfo();
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment errorDialog = new ErrorDialog().setMessage(TextUtils.isEmpty(response.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetryClick)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancelClick);
                // The offline mode button is added only for the ERROR.NO_CONNECTION code.
                if ("ERROR.NO_CONNECTION".equals(response.getCode())) {
                    errorDialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> onOfflineClick(v));
                }
                errorDialog.showSheet(AccountInfoActivity.this.getSupportFragmentManager());
            }

            private void onRetryClick(View v) {
                loadingView.setVisibility(View.GONE);
                saveFullName();
            }

            // Cancel finishes the screen, discarding the edited name.
            private void onCancelClick(View v) {
                finish();
            }

            private static void onOfflineClick(View v) {
                AppRouter.getInstance().openOfflineMode(instance);
            }
        });

    }

    /**
     * Copies both switch states into the session user's permissions object in place; nothing is
     * sent from here.
     */
    private void savePermissions() {
        CommunicationPermissions permissions = SessionManager2.getInstance().getUser().getCommunicationPermissions();
        permissions.setEmail(emailSwitch.isChecked());
        permissions.setSms(smsSwitch.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so an unsaved name triggers the same confirmation as the
        // system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //================                                   ================//
    //================               HELPERS             ================//
    //================                                   ================//

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        // An untrimmed difference from originalFullName asks before leaving: the positive button
        // finishes, and cancel keeps the screen open.
        if (!originalFullName.equals(fullNameLayout.getEditText().getText().toString())) {
            new ErrorDialog().setMessage(App.getInstance().getLocalizedResources().getString(R.string.permissionCancelSure))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), this::onLeaveConfirmed)
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), AccountInfoActivity::onLeaveCancelled)
                    .showSheet(getSupportFragmentManager());
        } else {
            finish();
        }

    }

    private void onLeaveConfirmed(View v) {
        finish();
    }

    private static void onLeaveCancelled(View v) {
        // nothing
    }

    @Override
    protected String getScreenName() {
        // Read with App.getString rather than the localized resources used for the titles.
        return App.getInstance().getString(R.string.ga_screen_name_account_info);
    }

    @Override
    protected void hideProgress() {
        // Hides the same loading view that the name, password and social requests show.
        loadingView.setVisibility(View.GONE);
    }
}
