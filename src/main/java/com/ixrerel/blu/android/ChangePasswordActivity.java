/*
 * Changes the account password in two steps: it submits the current and new password, then logs in
 * again with the session email and the new password before confirming. Save trims both fields and
 * continues only when isHelperActive returns true, then calls submitPasswordChange. Its success
 * triggers changePassword (the re-login), and a successful login shows a sheet whose OK closes the
 * screen. If the change request fails, the server message appears with a no-op OK. If the re-login
 * fails, the error goes through showResponseError, where OK logs the user out. The loading view
 * stays visible across both requests and is hidden only by a final callback.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import app.api.AgwApi;

import app.base.BaseActivity;

import validation.Validate;
import validation.ValidationError;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.SessionManager2;

/**
 * User Profile > Change password screen
 * Allows user to change password by providing old password and new password
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Set in onCreate and used as the Context for the forgot-password Intent.
     */
    public static ChangePasswordActivity instance;

    private MaterialToolbar toolbar;
    LoadingView loadingView;
    private Button saveButton;
    @Validate(ValidationError.PASSWORD_EMPTY)
    private TextInputLayout currentPasswordLayout;
    @Validate(ValidationError.PASSWORD_NEW)
    private TextInputLayout newPasswordLayout;
    @Validate(ValidationError.PASSWORD_CONFIRM)
    private TextInputLayout confirmPasswordLayout;
    LinearLayout infoOneLayout;
    LinearLayout infoTwoLayout;

    /**
     * Initializes views
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_change_password));
        loadingView = findViewById(R.id.loading_view);
        saveButton = findViewById(R.id.bt_change_password_save);
        currentPasswordLayout = findViewById(R.id.til_change_password_current);
        newPasswordLayout = findViewById(R.id.til_change_password_new);
        confirmPasswordLayout = findViewById(R.id.til_change_password_confirmation_new);
        infoOneLayout = findViewById(R.id.ll_change_password_info_one);
        infoTwoLayout = findViewById(R.id.ll_change_password_info_two);

        // The forgot-password button needs only a click listener, so no field keeps it.
        findViewById(R.id.bt_change_password_forgot).setOnClickListener(this::onForgotPasswordClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        // Each edit re-evaluates both hints. Full opacity marks a rule as met and 0.5 marks it
        // unmet. Example: "abc12" has 5 characters, so the first hint stays at 0.5.
        // Lights the two password hints (length, letters and digits) as the new password is typed.
        newPasswordLayout.getEditText().addTextChangedListener(new PasswordTextWatcher(this));
    }

    /**
     * Handler when user selects forgot password button
     */
    private void onForgotPasswordClicked(View v) {
        Intent intent = new Intent(instance,ForgotPasswordActivity.class);
        if(!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getEmail())){
            intent.putExtra("EXTRA_EMAIL", SessionManager2.getInstance().getUser().getEmail());
        }
        startActivity(intent);
    }

    /**
     * Save button click handler
     */
    private void onSaveClicked(View v) {
        App.getInstance().hideKeyboard(v);
        if (isHelperActive()) {
            // Both passwords are trimmed before sending; for example "  pw1 " becomes "pw1". The
            // confirmation field is not sent, though it carries its own @Validate rule.
            StringBuilder newPassword = new StringBuilder(newPasswordLayout.getEditText().getText().toString().trim());
            StringBuilder currentPassword = new StringBuilder(currentPasswordLayout.getEditText().getText().toString().trim());
            // The email comes from the session user and is carried through to the re-login after
            // the change succeeds.
            submitPasswordChange(new StringBuilder(SessionManager2.getInstance().getUser().getEmail()), currentPassword, newPassword);
        }
    }

    /**
     * Displays error dialog when server returns an error response
     */
    public void showResponseError(BaseResponse response) {
        // Called when the re-login fails. The sheet's OK runs onErrorDismissed, which logs the
        // user out.
        loadingView.setVisibility(View.GONE);
        new CustomBottomSheetDialogFragment().setMessage(response.getMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onErrorDismissed)
                .showSheet(getSupportFragmentManager());
    }

    /**
     * Performs password change action
     */
    public void submitPasswordChange(final StringBuilder email, StringBuilder oldPassword, final StringBuilder newPassword) {
        // The loading view is not hidden on success here. It stays up through the re-login and is
        // hidden by that request's callbacks.
        loadingView.setVisibility(View.VISIBLE);
        // The change request itself takes no email; email is captured only for the login that
        // follows.
        AgwApi.changePassword(oldPassword, newPassword, new BaseCallbackAgw<BaseResponseAgw>() {
            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment().setMessage(baseResponseAgw.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissError(view))
                        .showSheet(getSupportFragmentManager());
            }

            private static void dismissError(View view) {
                // No implementation required
            }

            @Override
            public void onSuccess(BaseResponseAgw baseResponseAgw) {
                // Starts the re-login with the session email and the new password, keeping the
                // loading view visible.
                changePassword(email, newPassword);
            }
        });
    }

    /**
     * Activity lifecycle methods
     ********************************************************************************************
     ********************************************************************************************
     ********************************************************************************************
     ********************************************************************************************
     ********************************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pasword);
        instance = this;

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles error dialog dismissal by logging out user
     */
    private void onErrorDismissed(View v) {
        // Passes true to BaseActivity's logoutUser, so dismissing a re-login error ends the
        // session.
        logoutUser(true);
    }

    /**
     * Logs in user with the new password
     */
    void changePassword(StringBuilder username, StringBuilder password) {
        // The false argument is passed straight to AgwApi.login. A success means the new password
        // is confirmed to work.
        AgwApi.login(username, password, false, new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User user) {
                        loadingView.setVisibility(View.GONE);

                        new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.change_password_confirmation_success))
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::dismissAndFinish)
                                .showSheet(getSupportFragmentManager());
                    }

                    @Override
                    public void onFailure(BaseResponseAgw baseResponseAgw) {
                        loadingView.setVisibility(View.GONE);
                        // With a null response, the loading view is hidden and no sheet or logout
                        // follows, so the user stays on the form.
                        if (baseResponseAgw == null) {
                            return;
                        }
                        // Wraps the gateway message in a BaseResponse, the type that
                        // showResponseError accepts.
                        showResponseError(new BaseResponse(baseResponseAgw.getMessage()));
                    }

                    // finish resolves to the enclosing activity, closing the screen after the user
                    // acknowledges success.
                    private void dismissAndFinish(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_change_password);
    }

    @Override
    protected void hideProgress() {
        // BaseActivity's hook to hide progress simply removes the loading view.
        loadingView.setVisibility(View.GONE);
    }
}
