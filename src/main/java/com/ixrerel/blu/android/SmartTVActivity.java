/*
 * Activates a device from a PIN typed on this screen. initViews wires the toolbar, the PIN field
 * and the login button. Submitting checks that the trimmed PIN has exactly pinLength characters
 * before calling AgwApi.activateDevice, and a bottom sheet reports a wrong length, a server
 * failure or success. The PIN line turns red on error and goes back to white on any edit, or when
 * the failure sheet clears the PIN. On success, the sheet's continue button finishes the activity.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.PinView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class SmartTVActivity extends BaseActivity {

    /**
     * Self reference so that the anonymous listeners and callbacks can pass this activity as a
     * Context to ContextCompat.
     */
    private SmartTVActivity activity;
    private MaterialToolbar toolbar;
    private LoadingView loadingView;
    private PinView pinView;
    private Button loginButton;

    /**
     * The exact PIN length submitLogin requires, so a PIN of 3 or 5 characters fails the check and
     * sends no request.
     */
    private int pinLength = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_tv);

        activity = this;
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle((App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_smart_tv)));

        loadingView = findViewById(R.id.loading_view);

        pinView = findViewById(R.id.pv_smart_tv);
        loginButton = findViewById(R.id.bt_smart_tv_login);

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets a red error line to white, so a new attempt starts without error
                // styling.
                pinView.setLineColor(ContextCompat.getColor(activity, R.color.whiteColor));
            }
        });

        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        submitLogin();
    }

    private void submitLogin() {

        // A null text counts as length 0. The length is measured after trimming, but the untrimmed
        // text is what gets sent; for example "1234 " measures 4 and passes.
        int pinValueLength = pinView.getText() != null ? pinView.getText().toString().trim().length() : 0;
        if (pinValueLength == pinLength) {
            // The loading view stays visible until one of the two callbacks hides it.
            loadingView.setVisibility(View.VISIBLE);
            AgwApi.activateDevice(pinView.getText().toString(), new BaseCallbackAgw<Void>() {
                @Override
                public void onSuccess(Void response) {
                    loadingView.setVisibility(View.GONE);

                    // Continue on the success sheet calls finishActivity, which closes this
                    // screen.
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.smart_tv_login_success_message))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), this::finishActivity)
                            .showSheet(getSupportFragmentManager());
                }
                @Override
                public void onFailure(BaseResponseAgw baseResponse) {

                    loadingView.setVisibility(View.GONE);
                    // The field is marked red here; clearPin, bound to the sheet's OK button,
                    // empties it and restores the white line.
                    pinView.setLineColor(ContextCompat.getColor(activity, R.color.red_error));
                    new CustomBottomSheetDialogFragment()
                            .setMessage(baseResponse.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::clearPin)
                            .showSheet(getSupportFragmentManager());
                }

                private void finishActivity(View v) {
                    finish();
                }
                private void clearPin(View v) {
                    pinView.setText("");
                    pinView.setLineColor(ContextCompat.getColor(activity, R.color.whiteColor));
                }
            });
        } else {
            // Wrong length: no request is made, only the red line and the localized error sheet.
            pinView.setLineColor(ContextCompat.getColor(activity, R.color.red_error));
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.smart_tv_login_error_message))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), SmartTVActivity::onErrorDialogOk)
                    .showSheet(getSupportFragmentManager());
        }
    }

    /**
     * Empty handler passed where the sheet needs a positive-button action.
     */
    private static void onErrorDialogOk(View view) {
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_activation);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
