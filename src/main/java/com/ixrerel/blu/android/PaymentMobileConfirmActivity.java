/*
 * Runs the confirmation step of a mobile-phone payment. It reads the payment details from the
 * launching intent, shows the phone number and a countdown, and asks the server for the payment
 * state through fetchCreateServices. The callback and timer classes are given this activity and
 * can reach its package-visible methods and fields. The countDownTimer field also acts as the
 * waiting flag: while it is non-null, back navigation asks for confirmation first. The timer is
 * cancelled on stop, and the state is reloaded on restart unless finished is set.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.Locale;

import app.core.ApiCalls;
import managers.AnalyticsTracker;
import app.core.AppPreferences;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.utils.UiHelper;
import app.core.LocaleHelper;

public class PaymentMobileConfirmActivity extends BaseActivity {

    /**
     * Holds this instance and is set in onCreate. startTimer uses it as the Context for the
     * drawable, so startTimer must not run before onCreate.
     */
    PaymentMobileConfirmActivity activity;

    CustomBottomSheetDialogFragment dialog;

    LoadingView loadingView;

    private TextView phoneView;

    private Toolbar toolbar;

    TextView timerView;

    CountDownTimer countDownTimer;

    private String contentId;

    private String contentTitle;

    /**
     * Fixed prefix passed with phoneNumber to UiHelper.formatPhoneNumber in setupViews.
     */
    private String countryCode = "+90";

    /**
     * Length of the countdown in seconds, read from "extraCounter" with a default of 0. startTimer
     * multiplies it by 1000.
     */
    int counter;

    /**
     * Reset to false in readIntentExtras. onRestart reloads the state only while it stays false.
     */
    boolean finished;

    private Locale locale;

    private String paymentType;
    /**
     * The -1 default is kept when the intent has no "type_service" extra. The value is passed to
     * the success analytics event.
     */
    private int serviceType = -1;

    private String phoneNumber;

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_payment_tvod_mobile_confirmation);
    }

    @Override
    protected void hideLoading() {

        loadingView.setVisibility(View.GONE);
    }

    private void readIntentExtras(){

        finished = false;

        Intent extras = this.getIntent();

        serviceType     = extras.getIntExtra("type_service",serviceType);
        paymentType     = extras.getStringExtra("extraPaymentType");
        counter         = extras.getIntExtra("extraCounter",0);
        phoneNumber     = extras.getStringExtra("extraPhone");
        contentId       = extras.getStringExtra("extraContentId");
        contentTitle    = extras.getStringExtra("extraContentTitle");

        // Only the "paymentCreate" type stores the content, phone and start time in
        // AppPreferences. Other types leave the stored values unchanged.
        if(paymentType.equals("paymentCreate")) {

            AppPreferences.getInstance().setContentId(contentId);
            AppPreferences.getInstance().setContentTitle(contentTitle);
            AppPreferences.getInstance().setMobilePhone(phoneNumber);
            AppPreferences.getInstance().setPaymentStartDate(DateUtils.now().getTime());
        }
    }

    private void setupViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment_mobile));

        loadingView = (LoadingView) findViewById(R.id.loading_view);

        timerView = (TextView) findViewById(R.id.tv_payment_mobile_confirm_timer);

        phoneView = (TextView) findViewById(R.id.tv_payment_mobile_confirm_phone);

        phoneView.setText(UiHelper.formatPhoneNumber(countryCode, phoneNumber));

        // formatTime(0) gives "00:00", which is shown until a timer ticks.
        timerView.setText(formatTime(0));
    }

    final void showSuccessDialog(){

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();

        dialogFragment.setTitle(App.getInstance().getLocalizedResources().getString(R.string.payment_mobile_confirmation_popup_title));

        dialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_mobile_confirmation_popup_message));

        // Continue returns RESULT_OK with contentId under MovieDetailActivity's movie id key, then
        // closes this screen.
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> {

            Intent result = new Intent();

            result.putExtra(MovieDetailActivity.showPaymentMovieIdExtra, contentId);

            setResult(RESULT_OK, result);

            finish();
        });

        dialogFragment.setPositiveButtonColor(R.color.whiteColor);

        dialogFragment.setMessageColor(R.color.gray_text_color);

        dialog = dialogFragment;

        dialog.showDialog(getSupportFragmentManager());

        AnalyticsTracker.getInstance().sendEvent(4, App.getInstance().getString(R.string.action_payment_tvod_success), App.getInstance().getString(R.string.mobile_payment), contentTitle, serviceType);
    }

    final void startTimer(){

        // Cancelling first means a repeated start replaces the running timer instead of leaving
        // two timers ticking.
        cancelTimer();

        timerView.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_timer_blue_bg));

        // For example, a counter of 90 gives a 90000 ms countdown with a tick every 1000 ms.
        countDownTimer = new ConfirmCountDownTimer(this, counter * 1000, 1000).start();
    }

    final void cancelTimer(){

        // Returning early when no timer exists lets onStop, startTimer and showResponseError call
        // this without checking first.
        if(countDownTimer == null){

            return;
        }

        countDownTimer.cancel();

        // Setting the field to null matters because onBackPressed reads null as "no countdown
        // running".
        countDownTimer = null;
    }

    @Override
    public void onBackPressed(){

        // With no countdown, back simply finishes, with no dialog and no explicit result.
        if(countDownTimer == null){

            finish();

            return;
        }

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();

        dialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_mobile_cancel_message_content));

        dialogFragment.setTitle(App.getInstance().getLocalizedResources().getString(R.string.payment_mobile_cancel_message_title));

        // Go Back cancels the timer, reports RESULT_CANCELED and then calls the base back handling
        // directly, bypassing this override. The cancel button's empty handler leaves the
        // countdown running.
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), view -> {

            cancelTimer();

            setResult(RESULT_CANCELED);

            super.onBackPressed();
        });

        dialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> {});

        dialogFragment.setNegativeButtonVisible(true);

        dialog = dialogFragment;

        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_mobile_confirm);

        activity = this;

        // Built from the app's language code and used only by formatTime.
        locale = new Locale(LocaleHelper.getInstance().getLanguageCode());

        // Order matters here. setupViews reads phoneNumber, so the extras must be read first.
        // loadConfirmation shows loadingView, so the views must be set up before it runs.
        readIntentExtras();

        setupViews();

        loadConfirmation(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // Sends the toolbar's up arrow through the same back logic, including the cancel
            // dialog. The item is still passed on to super.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart(){

        super.onRestart();

        if(!finished){

            // Coming back to the screen re-fetches the state with refresh, because onStop
            // cancelled the timer.
            loadConfirmation(true);
        }
    }

    @Override
    protected void onStop(){

        super.onStop();

        cancelTimer();
    }

    final void sendConfirmation(){

        loadingView.setVisibility(View.VISIBLE);

        // Sends a "mobilepayment" request carrying the content id and phone number.
        // CreateServicesCallback2 receives the result.
        ApiCalls.createServicesWithCard(null, null, null, null, null, "mobilepayment", true, null, false, contentId, null,
                null, phoneNumber, null, new CreateServicesCallback2(this));
    }

    final void loadConfirmation(boolean refresh){

        // A refresh first closes any visible dialog. dismissAllowingStateLoss still works after
        // the activity state has been saved, for example when this runs from onRestart.
        if (refresh && dialog != null && dialog.isVisible()) {

            dialog.dismissAllowingStateLoss();
        }

        // A non-refresh call fetches without showing the loading overlay.
        if(refresh) {

            loadingView.setVisibility(View.VISIBLE);
        }

        ApiCalls.fetchCreateServices(new PaymentMobileConfirmCallback(this, refresh));
    }

    @Override
    public void showResponseError(BaseResponse baseResponse){

        // Stops the countdown before the base class shows the error.
        cancelTimer();

        super.showResponseError(baseResponse);
    }

    String formatTime(long millis) {

        // For example, 125000 ms gives second 5 and minute 2, which shows "02:05". Minutes wrap at
        // 60, so 3600000 ms shows "00:00".
        long second = (millis / 1000) % 60;

        long minute = (millis / (1000 * 60)) % 60;

        return String.format(locale, "%02d:%02d", minute, second);
    }
}
