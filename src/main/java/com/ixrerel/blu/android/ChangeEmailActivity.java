/*
 * Lets the user replace the account email after entering their password. initViews prefills the
 * current email and wires the save and forgot-password buttons. It also drives a horizontal
 * domain-suggestion list from three places: the email field's text watcher, its focus listener,
 * and a global layout listener that detects the soft keyboard. Save proceeds only when
 * BaseActivity's isHelperActive returns true; it then calls AgwApi.changeEmail. On success a
 * confirmation sheet appears and its OK finishes the screen; on failure the server message is
 * shown. The static instance is set in onCreate before initViews, which uses it as the Context for
 * the list.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import app.ui.adapter.DomainSuggestionAdapter;

import validation.ValidationError;

import validation.Validate;

import managers.AnalyticsTracker;

import managers.SessionManager2;

/**
 * User Profile > Change email address screen
 * Allows user to change existing email to a new email
 */
public class ChangeEmailActivity extends BaseActivity {

    /**
     * Set in onCreate to the newest ChangeEmailActivity. It must be assigned before initViews,
     * which passes it to the layout manager, the adapter and the forgot-password Intent.
     */
    public static ChangeEmailActivity instance;
    private MaterialToolbar toolbar;
    private LoadingView loadingView;
    private Button saveButton;
    @Validate(ValidationError.EMAIL)
    private TextInputLayout emailLayout;
    @Validate(ValidationError.PASSWORD_EMPTY)
    private com.google.android.material.textfield.TextInputLayout passwordLayout;
    private Button forgotPasswordButton;
    private DynamicSpacingRecyclerView domainSuggestionList;
    private DomainSuggestionAdapter domainSuggestionAdapter;
    private ViewGroup rootView;
    /**
     * Remembers the last keyboard state that adjustForKeyboard saw, so the list is moved or hidden
     * only when that state flips, not on every layout pass.
     */
    boolean keyboardVisible = false;

    /**
     * Initializes views
     */
    private void initViews() {
        // The content root serves two purposes: measuring the visible window frame and hosting the
        // global layout listener.
        rootView = findViewById(android.R.id.content);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_change_email));
        loadingView = findViewById(R.id.loading_view);
        saveButton = findViewById(R.id.bt_change_email_save);
        emailLayout = findViewById(R.id.til_change_email_email);
        passwordLayout = findViewById(R.id.til_change_email_pw);
        forgotPasswordButton = findViewById(R.id.bt_change_email_forgot_pw);
        domainSuggestionList = findViewById(R.id.rv_change_email_domain_suggestion);

        // Prefills only a non-empty stored email, so the field stays blank otherwise.
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getEmail())) {
            emailLayout.getEditText().setText(SessionManager2.getInstance().getUser().getEmail());
        }

        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        domainSuggestionList.setLayoutManager(new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false));
        domainSuggestionList.setCustomItemDecoration(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.dividerSize)));
        // The adapter is seeded with the field's text at this point, which is the prefilled email
        // when one exists.
        domainSuggestionAdapter = new DomainSuggestionAdapter(instance, emailLayout.getEditText().getText().toString());
        domainSuggestionAdapter.setClickListener(this::onDomainSuggestionClicked);
        domainSuggestionList.setAdapter(domainSuggestionAdapter);
        emailLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes a trailing "@" when an earlier "@" already exists, so only one "@" is
                // kept. Example: "a@b@" has its first "@" at 1 and length 4 > 2, so index 3 is
                // deleted, leaving "a@b". A lone "a@" has length 2, which is not > 2, so it stays.
                // The delete edits the field in place and fires this watcher again with the
                // shorter text.
                if (s.toString().contains("@")) {
                    int indexOfAt = s.toString().indexOf("@");
                    if (s.length() > indexOfAt + 1 && s.toString().endsWith("@")) {
                        int lastIndexOfAt = s.toString().lastIndexOf("@");
                        emailLayout.getEditText().getEditableText().delete(lastIndexOfAt, lastIndexOfAt + 1);
                    }
                }

                // Suggestions appear only when the trimmed text has a non-empty part before its
                // first "@". For "jo@g" the adapter receives "jo@g" and the list is shown. For
                // "@g" the part before "@" is empty, so the list is hidden.
                if (s.toString().contains("@") && !s.toString().trim().substring(0, s.toString().trim().indexOf("@")).isEmpty()) {
                    domainSuggestionAdapter.setDomain(s.toString().trim());
                    domainSuggestionAdapter.notifyDataSetChanged();
                    domainSuggestionList.setVisibility(View.VISIBLE);
                } else {
                    domainSuggestionList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailLayout.getEditText().setOnFocusChangeListener(this::onEmailFocusChanged);
        registerLayoutListener();
    }

    /**
     * Handler when user selects forgot password button
     */
    private void onForgotPasswordClicked(View v) {
        // Forwards the stored email as EXTRA_EMAIL only when it is non-empty.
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
        // The keyboard is closed before validation, whatever the outcome.
        App.getInstance().hideKeyboard(v);
        if (isHelperActive()) {
            submitChangeEmail();
        }
    }

    /**
     * Domain suggestion item click handler
     */
    private void onDomainSuggestionClicked(int position) {
        // Replaces the field with the formatted suggestion and moves the cursor to the end. This
        // setText also fires the text watcher, which refreshes the list. The analytics event
        // records the chosen suggestion and the adapter's current domain.
        emailLayout.getEditText().setText(domainSuggestionAdapter.formatSuggestion(position));
        emailLayout.getEditText().setSelection(emailLayout.getEditText().getText().toString().length());
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_change_email_domain_suggestion), domainSuggestionAdapter.getSuggestions().get(position), domainSuggestionAdapter.getDomain(), null);
    }

    /**
     * Email field focus change handler
     */
    private void onEmailFocusChanged(View v, boolean hasFocus) {
        // On focus, the list shows only if the trimmed text is longer than one character and has
        // an "@" after its first character. "j@" shows it; "@a" hides it. Losing focus always
        // hides it.
        if (hasFocus) {
            if (emailLayout.getEditText().getText().toString().trim().length() > 1 && emailLayout.getEditText().getText().toString().trim().substring(1).contains("@")) {
                domainSuggestionList.setVisibility(View.VISIBLE);
            } else {
                domainSuggestionList.setVisibility(View.GONE);
            }
        } else {
            domainSuggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Handles positioning domain suggestion list relative to soft keyboard
     */
    private void adjustForKeyboard(int drawerItemHeight, int margin4) {
        // The keyboard height is the root view's height minus the bottom of the visible frame.
        // Example: root 2000 px and visible bottom 1200 px give 800 px, which is more than 300 px
        // (15%), so the keyboard counts as shown.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;

        // Keyboard counts as shown when it covers more than 15% of the screen
        if (keypadHeight > screenHeight * 0.15) {
            if (!keyboardVisible) {
                keyboardVisible = true;
                // The cast assumes the list's parent is a RelativeLayout. The top margin places
                // the list one drawer-item height plus margin4 above the visible bottom, which is
                // just above the keyboard.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) domainSuggestionList.getLayoutParams();
                layoutParams.topMargin = r.bottom - drawerItemHeight - margin4;
                domainSuggestionList.requestLayout();

                // The list is revealed only under the same text rule as onEmailFocusChanged, and
                // only while the email field has focus.
                if (emailLayout.getEditText().isFocused() && emailLayout.getEditText().getText().toString().trim().length() > 1 && emailLayout.getEditText().getText().toString().trim().substring(1).contains("@")) {
                    domainSuggestionList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false;
                // When the keyboard closes, the list is hidden even if the field still qualifies.
                domainSuggestionList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds keyboard listener
     */
    private void registerLayoutListener() {
        // Both sizes are computed once and captured by the lambda. The listener fires on every
        // global layout pass, and keyboardVisible limits its effect to state changes.
        int drawerItemHeight = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.drawerItemHeight));
        int margin4 = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin4));
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> adjustForKeyboard(drawerItemHeight, margin4));
    }

    /**
     * Performs change email action, displays confirmation dialog on success and error dialog on failure
     */
    public void submitChangeEmail() {
        // The loading view stays up until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);
        // The email and password are sent untrimmed, exactly as typed.
        AgwApi.changeEmail(new StringBuilder(emailLayout.getEditText().getText().toString()),
                new StringBuilder(passwordLayout.getEditText().getText().toString()),
                new BaseCallbackAgw<BaseResponseAgw>() {
                    @Override
                    public void onSuccess(BaseResponseAgw baseResponseAgw) {
                        loadingView.setVisibility(View.GONE);
                        // A success shows the confirmation sheet; its OK button finishes the
                        // activity through dismissAndFinish.
                        new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.change_email_confirm_message))
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::dismissAndFinish)
                                .showSheet(getSupportFragmentManager());
                    }

                    @Override
                    public void onFailure(BaseResponseAgw baseResponseAgw) {
                        loadingView.setVisibility(View.GONE);
                        // A failure shows the server's message. OK only closes the sheet, leaving
                        // the user on the form to retry.
                        new CustomBottomSheetDialogFragment().setMessage(baseResponseAgw.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissError(view))
                                .showSheet(getSupportFragmentManager());
                    }

                    private static void dismissError(View v) {
                        // No implementation required
                    }

                    // finish here resolves to the enclosing activity, so the change-email screen
                    // closes.
                    private void dismissAndFinish(View v) {
                        finish();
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
        setContentView(R.layout.activity_change_email);
        // Must be set before initViews, because the views use instance as their Context.
        instance = this;

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_change_email);
    }

    @Override
    protected void hideProgress() {
        // BaseActivity's hook to hide progress simply removes the loading view.
        loadingView.setVisibility(View.GONE);
    }
}
