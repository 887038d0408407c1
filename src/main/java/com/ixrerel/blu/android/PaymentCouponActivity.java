/*
 * Lets the user pay for a single content item with a coupon code and accept its contracts.
 * onCreate reads the content id, title, image and description from the launching intent, fills a
 * content summary with them, and turns the contract names inside the agreement text into clickable
 * links. Pressing pay sends a checkout request with the coupon, the content id and two agreements.
 * A success sheet finishes the screen with RESULT_OK, while back or up navigation finishes it with
 * RESULT_FIRST_USER.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.Agreement;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.ContentSummaryView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.AnalyticsTracker;
import managers.SessionManager2;

import validation.Validate;
import validation.ValidationError;

public class PaymentCouponActivity extends BaseActivity {

    /**
     * Stays -1 when the launching intent has no "type_service" extra.
     */
    private int serviceType = -1;
    /**
     * Context for the color lookups in setupContractLinks; it is assigned in onCreate before
     * setupViews, which reaches setupContractLinks, so that order must be kept.
     */
    private PaymentCouponActivity activity;

    private MaterialToolbar toolbar;

    private LoadingView loadingView;

    /**
     * The EditText inside this layout supplies the coupon code sent to checkout.
     */
    @Validate(ValidationError.NOT_EMPTY)
    private TextInputLayout couponCodeLayout;

    /**
     * Its checked state becomes the acceptance flag of both agreements built in onPayClicked.
     */
    @Validate(ValidationError.CONTRACT_APPROVAL)
    private CheckBox contractCheckBox;
    private TextView contractText;
    private Button payButton;

    // Content
    private String contentId;
    private String contentTitle;
    private ContentSummaryView contentSummary;
    private String contentImage;
    private String tvodDescription;

    @Override
    public void onBackPressed() {
        // A result distinct from RESULT_OK, so the caller can tell that the user left without
        // paying.
        setResult(Activity.RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_coupon);

        activity = this;

        // Must run before setupViews, which copies these fields into the content summary; any
        // extra that is missing leaves its field null.
        readIntentExtras();
        setupViews();
    }

    /**
     * Read Intent Extras
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        serviceType = intent.getIntExtra("type_service", serviceType);
        contentTitle = intent.getStringExtra("extraContentTitle");
        contentId = intent.getStringExtra("extraContentId");
        contentImage = intent.getStringExtra("extraImage");
        tvodDescription = intent.getStringExtra("extraTvodDescription");
    }

    private void setupViews() {
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar only returns the toolbar's action bar after this call, so the three
        // calls below depend on it.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_coupon_payment));

        // Loading view
        loadingView = findViewById(R.id.loading_view);

        // Contract
        contractText = findViewById(R.id.tv_payment_coupon_preliminary_and_sales_contract);
        contractCheckBox = findViewById(R.id.cb_payment_coupon_preliminary_and_sales_contract);

        // Content summary
        contentSummary = findViewById(R.id.csv_payment_coupon_content_summary);

        // Pay button
        payButton = findViewById(R.id.bt_payment_coupon);

        // Coupon code
        couponCodeLayout = findViewById(R.id.til_payment_coupon_code);

        // All four values come from the intent extras read just before.
        contentSummary.setDescription(tvodDescription);
        contentSummary.setVisibility(View.VISIBLE);
        contentSummary.setTitle(contentTitle);
        contentSummary.setPosterUrl(contentImage);
        contentSummary.setPriceVisibility(View.GONE);

        payButton.setOnClickListener(this::onPayClicked);

        // contract layout
        contractText.setVisibility(View.VISIBLE);
        contractCheckBox.setVisibility(View.VISIBLE);
        // Runs last, once contractText has been found and activity is set.
        setupContractLinks();
    }

    private void onPayClicked(View view) {
        // The keyboard is hidden before the request so it does not cover the loading view or the
        // result sheet.
        App.getInstance().hideKeyboard(couponCodeLayout.getEditText());
        // No request is sent unless isHelperActive returns true.
        if (isHelperActive()) {
            List<Agreement> agreementList = new ArrayList<>();
            // Both agreements carry the same checkbox state because one checkbox covers both
            // contracts; the distance contract agreement is added even when its link is not shown.
            agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractTVODCode(), contractCheckBox.isChecked()));
            agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractTVODCode(), contractCheckBox.isChecked()));
            requestTvodPayment(couponCodeLayout.getEditText().getText().toString(), contentId, agreementList);
        }
    }

    private void requestTvodPayment(String couponCode,
                                    String contentId,
                                    List<Agreement> agreementList) {

        // Both callbacks hide this again, so it stays visible only while the request is pending.
        loadingView.setVisibility(View.VISIBLE);
        // Most parameters are null here; the ones set are the content id, the coupon code, the
        // lowercase type "tvod", PaymentType.COUPON, the agreement list and the callback.
        AgwApi.checkout(null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                contentId,
                null,
                couponCode,
                "TVOD".toLowerCase(),
                null,
                PaymentType.COUPON,
                agreementList,
                new BaseCallbackAgw<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        loadingView.setVisibility(View.GONE);
                        // Logs the success action with the coupon-code label, the content title
                        // and the value "1".
                        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_tvod_success),
                                App.getInstance().getString(R.string.coupon_code),
                                contentTitle,
                                "1");
                        // The sheet is not cancelable, so the user can only leave it through
                        // Continue, which closes this activity with RESULT_OK.
                        new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_title))
                                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_description, tvodDescription))
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), this::onDialogContinue)
                                .setCancelableFlag(false)
                                .showSheet(getSupportFragmentManager());
                    }

                    @Override
                    public void onFailure(BaseResponseAgw responseAgw) {
                        loadingView.setVisibility(View.GONE);
                        // Shows the server's message; the coupon field keeps its text so the user
                        // can correct it and pay again.
                        new CustomBottomSheetDialogFragment().setMessage(responseAgw.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> onDialogOk(view))
                        .showSheet(getSupportFragmentManager());
                    }

                    // Nothing to do; the dialog just closes
                    private static void onDialogOk(View view) {

                    }

                    // Runs on the outer activity, ending the flow with a success result for the
                    // caller.
                    private void onDialogContinue(View view) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The agreement text is chosen by the config flag. When the distance sales contract is not
     * hidden, the longer text naming both contracts is used, and each pattern match becomes an
     * underlined gray link that opens the matching contract URL for this content.
     */
    private void setupContractLinks() {
        ForegroundColorSpan foregroundColorSpanGray = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color));
        Pattern contractPattern = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryPattern));
        // The matcher must run over exactly the same string the builder holds, or the start and
        // end offsets would point at the wrong characters in ss.
        Matcher contractMatcher = contractPattern.matcher(!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract() ? App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));
        SpannableStringBuilder ss = new SpannableStringBuilder(!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract() ? App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));
        // Each match gets its own spans; if the pattern never matches, the text stays plain.
        while (contractMatcher.find()) {
            ss.setSpan(new UnderlineSpan(), contractMatcher.start(), contractMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // setSpan moves an already attached span, so this shared instance ends up on the
            // latest match only; the new gray span added below is what keeps every match gray.
            ss.setSpan(foregroundColorSpanGray, contractMatcher.start(), contractMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The suffix is appended as is; for content id 42 the link ends in
                    // "&product=42".
                    showWebDialog(SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeTvodURL() + "&product" + "=" + contentId, widget);
                }
            }, contractMatcher.start(), contractMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), contractMatcher.start(), contractMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // When this flag is false, ss was built from contractPreliminaryAndSales, the same string
        // matched below, so these offsets fit ss.
        if (!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract()) {
            Pattern contractSalesPattern = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractSalesPattern));
            Matcher contractSalesMatcher = contractSalesPattern.matcher(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales));
            while (contractSalesMatcher.find()) {
                ss.setSpan(new UnderlineSpan(), contractSalesMatcher.start(), contractSalesMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(foregroundColorSpanGray, contractSalesMatcher.start(), contractSalesMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Same link scheme as above, but it opens the distance sales contract URL.
                        showWebDialog(SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeTvodURL() + "&product" + "=" + contentId, widget);
                    }
                }, contractSalesMatcher.start(), contractSalesMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), contractSalesMatcher.start(), contractSalesMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contractText.setText(ss);
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // region Menu methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through onBackPressed, so it also returns RESULT_FIRST_USER.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion
}
