/*
 * Runs the email and password login screen and sends the user through an optional Arkose challenge
 * before the login request. A login click either starts the challenge, whose ArkoseResultListener
 * later calls doLogin, or stores a marker token and calls doLogin itself. doLogin sends the
 * credentials, finishes with RESULT_OK on success, and on failure shows either a blocked-account
 * sheet or a generic error sheet. While the email is being typed, a horizontal list of domain
 * suggestions is shown. A global layout listener keeps that list placed just above the soft
 * keyboard and hides it when the keyboard closes.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ArkoseVisibleHolder;
import app.core.ContentCache;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import app.api.AgwApi;
import app.base.BaseActivity;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.adapter.DomainSuggestionAdapter;

import arkose.ArkoseChallenge;

import validation.Validate;
import validation.ValidationError;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Display the login screen.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private DynamicSpacingRecyclerView domainSuggestionList;

    private DomainSuggestionAdapter domainAdapter;

    /**
     * Last keyboard state seen by adjustForKeyboard, so its layout changes run only when the
     * keyboard opens or closes, not on every layout pass.
     */
    boolean keyboardShown = false;

    /**
     * Self-reference set in onCreate, used as the Context in listeners and for starting other
     * screens.
     */
    private LoginActivity activity;

    private ViewGroup rootView;

    private MaterialToolbar toolbar;

    private LoadingView loadingView;

    /**
     * Each input layout carries the validation error kind named in its annotation.
     */
    @Validate(ValidationError.EMAIL)
    private TextInputLayout emailLayout;

    @Validate(ValidationError.PASSWORD_EMPTY)
    private TextInputLayout passwordLayout;

    private Button forgotPasswordButton;

    private Button forgotEmailButton;

    private Button loginButton;

    private Button createAccountButton;

    /**
     * Does nothing unless isHelperActive returns true. It clears focus and hides the keyboard,
     * then posts showLoading so the loading view appears after the current click has been handled.
     */
    private void onLoginClick(View view) {
        App.getInstance().hideKeyboard(view);
        if (isHelperActive()) {
            emailLayout.getEditText().clearFocus();
            passwordLayout.getEditText().clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            new Handler().post(() -> showLoading());

            ArkoseVisibleHolder holder = ArkoseVisibleHolder.getInstance();
            @Nullable CaptchaChoice apiKeyObj = findCaptchaChoice(TAG);
            // The challenge runs only if a captcha choice exists for this screen's tag and the
            // Arkose visibility holder marks login as active. In every other case the login goes
            // ahead at once with the "ARKOSE_NOT_ACTIVE" marker and no fallback.
            if (apiKeyObj != null && holder != null && holder.getArkoseVisible() != null
                    && holder.getArkoseVisible().isLogin()) {
                new ArkoseChallenge.ArkoseBuilder(this).build()
                        .start(new ArkoseResultListener(this), apiKeyObj.getApiKey());
            } else {
                SessionManager2.getInstance().setArkoseToken("ARKOSE_NOT_ACTIVE");
                doLogin(false);
            }
        }
    }

    private void onCreateAccountClick(final View view) {
        LandingActivity.start(activity, -1);
    }

    private void onDomainSuggestionSelected(int position) {
        // Replaces the typed text with the full suggested address and moves the cursor to its end
        // so typing continues after it. Analytics then records the raw suggestion and the current
        // domain.
        emailLayout.getEditText().setText(domainAdapter.formatSuggestion(position));
        emailLayout.getEditText().setSelection(emailLayout.getEditText().getText().toString().length());

        AnalyticsTracker.getInstance().trackEvent(
                App.getInstance().getString(R.string.action_login_domain_suggestion),
                domainAdapter.getSuggestions().get(position),
                domainAdapter.getDomain(), null);
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // Shows suggestions only when the trimmed text has an "@" after its first character.
            // For example, "a@" qualifies because "@" follows "a", but "@x" does not because
            // nothing comes before the "@".
            if (emailLayout.getEditText().getText().toString().trim().length() > 1 &&
                    emailLayout.getEditText().getText().toString().trim()
                            .substring(1).contains("@")) {
                domainSuggestionList.setVisibility(View.VISIBLE);
            } else {
                domainSuggestionList.setVisibility(View.GONE);
            }
        } else {
            domainSuggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every global layout pass. It treats a gap between the root height and the visible
     * frame bottom of more than 15 percent as an open keyboard. For example, with a height of 2000
     * and a visible bottom of 1200, the gap of 800 is above 300, so the keyboard counts as open.
     */
    private void adjustForKeyboard(int itemHeight, int halfSize) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int height = rootView.getRootView().getHeight();
        int heightDiff = height - r.bottom;

        if (heightDiff > height * .15) {
            if (!keyboardShown) {
                keyboardShown = true;

                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) domainSuggestionList.getLayoutParams();
                // Places the suggestion row just above the keyboard: one item height plus a small
                // margin above the visible bottom edge.
                layoutParams.topMargin = r.bottom - itemHeight - halfSize;
                domainSuggestionList.requestLayout();

                // Shows the list again on keyboard open only if the email field has focus and its
                // text passes the same "@" rule as onEmailFocusChanged.
                if (emailLayout.getEditText().isFocused() &&
                        emailLayout.getEditText().getText().toString().trim().length() > 1 &&
                        emailLayout.getEditText().getText().toString().trim()
                                .substring(1).contains("@")) {
                    domainSuggestionList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (keyboardShown) {
                keyboardShown = false;
                domainSuggestionList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from the login click and from both ArkoseResultListener callbacks. isFallback is
     * true only when the Arkose challenge failed, and it is passed through to the login request
     * unchanged.
     */
    final void doLogin(final boolean isFallback) {
        loadingView.setVisibility(View.VISIBLE);
        // The field contents are copied into StringBuilders at call time, so edits made while the
        // request runs are not sent.
        StringBuilder password = new StringBuilder(passwordLayout.getEditText().getText());
        StringBuilder email = new StringBuilder(emailLayout.getEditText().getText());
        AgwApi.login(email, password, isFallback, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User result) {
                App.getInstance().hideKeyboard(loginButton);
                ContentCache.getInstance().markHomeRequested();

                App.getInstance().setTelnenixContactKey();
                // The user ID for identity and analytics comes from the session's stored user,
                // while the ID saved as last user below comes from the login result.
                App.getInstance().setUserIdentity(SessionManager2.getInstance().getUser().getUserID());
                App.getInstance().getDownloadManager().resumeDownloads();
                AnalyticsTracker.getInstance().trackEvent(
                        App.getInstance().getString(R.string.action_login_success),
                        getString(R.string.mail),
                        SessionManager2.getInstance().getUser().getUserID(), null);

                String userID = result.getUserID();
                App.getInstance().getPlatformConfig().resumeDownloads(userID);
                SessionManager2.getInstance().setLastUserId(userID);
                // RESULT_OK lets a caller that used startActivityForResult see the login
                // succeeded; finish then closes the screen.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(@Nullable BaseResponseAgw response) {
                loadingView.setVisibility(View.GONE);
                // A null response only hides the loading view; no dialog or analytics event
                // follows.
                if (response == null) return;
                // Only this code opens the blocked-account sheet, whose Continue button opens the
                // login web page. Every other failure goes to showApiError.
                if ("errors.userStatusIsNotValid".equals(response.getCode())) {
                    showBlockedAccountDialog(new BaseResponse(response.getMessage()));
                } else {
                    showApiError(new BaseResponse(response.getMessage()));
                }
            }
        });
    }

    private void showBlockedAccountDialog(BaseResponse response) {
        loadingView.setVisibility(View.GONE);

        // The Continue target is the configured base URL joined with the login path. It is built
        // before the sheet so the button's lambda captures it.
        final String url = SessionManager2.getInstance().getConfig().getBrivolorUrl()
                + SessionManager2.getInstance().getConfig().getLoginUrl();

        final Resources res = App.getInstance().getLocalizedResources();
        new CustomBottomSheetDialogFragment()
                .setTitle(res.getString(R.string.search_oops))
                .setMessage(response.getMessage())
                .setNegativeButton(res.getString(R.string.dialogButtonCancel), LoginActivity::onDialogCancelClick)
                .setPositiveButton(res.getString(R.string.dialogButtonContinue), view -> onDialogContinueClick(url, view))
                .showSheet(getSupportFragmentManager());

        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert),
                App.getInstance().getString(R.string.failed_due_to_account_blocked),
                AnalyticsTracker.getInstance().getUserId(), null);
    }

    /* -------------------------------------------------------------------------------------------
    BaseActivity methods
    ------------------------------------------------------------------------------------------- */

    @Override
    public void showApiError(final BaseResponse response) {
        // Handles every login failure other than the blocked-account code. The analytics event is
        // always labelled as a password failure, whatever the message says.
        loadingView.setVisibility(View.GONE);
        new CustomBottomSheetDialogFragment()
                .setMessage(response.getMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), LoginActivity::onDialogOkClick)
                .showSheet(getSupportFragmentManager());

        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert),
                App.getInstance().getString(R.string.failed_due_to_password),
                AnalyticsTracker.getInstance().getUserId(), null);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_login);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used when onForgotPasswordClick starts ForgotPasswordActivity.
        // On success, the email it returns is filled in and focus moves to the password field with
        // the keyboard toggled.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            emailLayout.getEditText().setText(data.getStringExtra("EXTRA_EMAIL"));
            App.getInstance().toggleKeyboard(passwordLayout.getEditText());
            passwordLayout.getEditText().requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // While a login is loading, back only hides the loading view and keeps the screen open; a
        // second press then leaves as usual.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            hideProgress();
        } else {
            super.onBackPressed();
        }
    }

    /* -------------------------------------------------------------------------------------------
    Activity methods
    ------------------------------------------------------------------------------------------- */

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;

        rootView = findViewById(android.R.id.content);

        final Resources res = App.getInstance().getLocalizedResources();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(res.getString(R.string.toolbar_title_login));

        loadingView = findViewById(R.id.loading_view);
        emailLayout = findViewById(R.id.til_login_username);
        passwordLayout = findViewById(R.id.til_login_pw);
        forgotEmailButton = findViewById(R.id.buttonLoginForgotEmail);
        forgotPasswordButton = findViewById(R.id.buttonLoginForgotPw);
        loginButton = findViewById(R.id.buttonLoginDoLogin);
        createAccountButton = findViewById(R.id.buttonLoginCreateAccount);
        domainSuggestionList = findViewById(R.id.rv_login_domain_suggestion);

        forgotEmailButton.setOnClickListener(view -> onForgotEmailClick(view));
        forgotPasswordButton.setOnClickListener(view -> onForgotPasswordClick(view));
        loginButton.setOnClickListener(view -> onLoginClick(view));
        createAccountButton.setOnClickListener(view -> onCreateAccountClick(view));

        // Suggestions scroll horizontally in a single row, with item spacing taken from the
        // divider dimension.
        domainSuggestionList.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        domainSuggestionList.setCustomItemDecoration(
                App.getInstance().dpToPx(
                        App.getInstance().pxToDp(R.dimen.dividerSize)));

        // The adapter starts from the email text as it is at creation; the text watcher keeps its
        // domain up to date afterwards.
        domainAdapter = new DomainSuggestionAdapter(activity, emailLayout.getEditText().getText().toString());
        domainAdapter.setClickListener(postion -> onDomainSuggestionSelected(postion));

        domainSuggestionList.setAdapter(domainAdapter);

        emailLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Removes a second "@" typed at the end. For "ab@c@", the first "@" is at index 2
                // and the length 5 exceeds 3, so the trailing "@" at index 4 is deleted, leaving
                // "ab@c". A lone "ab@" is kept because its length 3 is not greater than 3. The
                // deletion changes the text again, so this watcher runs once more on the shortened
                // text.
                if (s.toString().contains("@")) {
                    final int indexOfAt = s.toString().indexOf("@");

                    if (s.length() > indexOfAt + 1 && s.toString().endsWith("@")) {
                        final int pos = s.toString().lastIndexOf("@");
                        emailLayout.getEditText().getEditableText().delete(pos, pos + 1);
                    }
                }

                // Suggestions appear only when there is at least one character before the first
                // "@". The adapter receives the whole trimmed text, not only the part after the
                // "@".
                if (s.toString().contains("@") &&
                        !s.toString().trim().substring(0, s.toString().trim().indexOf("@")).isEmpty()) {
                    domainAdapter.setDomain(s.toString().trim());
                    domainAdapter.notifyDataSetChanged();

                    domainSuggestionList.setVisibility(View.VISIBLE);
                } else {
                    domainSuggestionList.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        emailLayout.getEditText().setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChanged(view, hasFocus));

        setupKeyboardListener();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Unlike the back button, the toolbar up button finishes at once, even while loading.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The two sizes are computed once and captured by the listener, which then calls
     * adjustForKeyboard on every layout of the root view.
     */
    private void setupKeyboardListener() {
        // Assuming that the height of an email suggestion is equal to the height of a drawer item.
        final int itemHeight = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.drawerItemHeight));
        final int halfSize = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin4));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustForKeyboard(itemHeight, halfSize));
    }

    private void onForgotEmailClick(View view) {
        // When the web redirect flag is off, this click does nothing.
        if (SessionManager2.getInstance().getConfig().isForgotEmailWebRedirect()) {
            String url = SessionManager2.getInstance().getConfig().getBrivolorUrl()
                    + SessionManager2.getInstance().getConfig().getForgotEmailUrl();
            App.getInstance().openUrl(activity, url);
        }
    }

    private void onForgotPasswordClick(View view) {
        // Either opens the configured reset web page or starts ForgotPasswordActivity with the
        // current email. The second path uses request code 123, which onActivityResult uses to
        // fill the email back in.
        if (SessionManager2.getInstance().getConfig().isForgotPasswordWebRedirect()) {
            String url = SessionManager2.getInstance().getConfig().getBrivolorUrl()
                    + SessionManager2.getInstance().getConfig().getForgotPasswordUrl();
            App.getInstance().openUrl(activity, url);
        } else {
            final Intent i = new Intent(activity, ForgotPasswordActivity.class);
            i.putExtra("EXTRA_EMAIL", emailLayout.getEditText().getText().toString());
            startActivityForResult(i, 123);
        }
    }

    /**
     * The OK and Cancel handlers are empty; the sheets are given them only to show those buttons.
     */
    private static void onDialogOkClick(View v) {
    }

    private static void onDialogCancelClick(View v) {
    }

    private void onDialogContinueClick(String url, View v) {
        App.getInstance().openUrl(activity, url);
    }

    /**
     * Called through a posted Runnable from onLoginClick, so it runs after that click's current
     * handling has finished.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Log.d(TAG, "Loading view set to visible");
    }
}
