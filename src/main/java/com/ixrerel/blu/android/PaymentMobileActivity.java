/*
 * Takes a phone number for a mobile payment of one rented content item, sends the payment request
 * and hands off to a confirmation screen. onCreate must set context before setUpViews, because the
 * contract link colors are read through it. readIntentExtras fills the content fields that
 * setUpViews shows and that the payment call and contract URLs reuse. A tap on continue checks the
 * phone number, then showLoading calls the server; on success PaymentMobileConfirmActivity is
 * started under request code 413, and its OK or CANCELED result is passed straight back to this
 * screen's caller.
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
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.CreateServices;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.views.ContentSummaryView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.PhoneView;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.BaseActivity;
import app.core.ApiCalls;

import validation.Validate;
import validation.ValidationError;

import managers.SessionManager2;

public class PaymentMobileActivity extends BaseActivity {
    private PaymentMobileActivity context;
    private MaterialToolbar toolbar;
    private LoadingView loadingView;
    private TextView contractText;
    private Button continueButton;

    @Validate(ValidationError.CONTRACT_APPROVAL)
    private CheckBox contractCheckBox;
    private PhoneView phoneView;

    private ContentSummaryView contentSummaryView;
    /**
     * Each of these is null when the caller sent no matching extra; contentId is also appended to
     * the contract URLs and sent with the payment request.
     */
    private String contentTitle, contentId, contentImage, tvodPrice, tvodDescription;

    /**
     * Stays -1 when the caller sends no type_service extra; only the value 2 switches the contract
     * text and links to their TVOD variants.
     */
    int serviceType = -1;

    private void readIntentExtras() {
        Intent intent = getIntent();

        serviceType = intent.getIntExtra("type_service", serviceType);

        contentTitle = intent.getStringExtra("extraContentTitle");
        contentId = intent.getStringExtra("extraContentId");
        contentImage = intent.getStringExtra("extraImage");
        tvodPrice = intent.getStringExtra("extraTvodPrice");
        tvodDescription = intent.getStringExtra("extraTvodDescription");
    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment_mobile));

        loadingView = findViewById(R.id.loading_view);

        contractText = findViewById(R.id.tv_payment_mobile_preliminary_and_sales_contract);
        continueButton = findViewById(R.id.bt_payment_mobile_continue);
        contractCheckBox = findViewById(R.id.cb_payment_mobile_preliminary_and_sales_contract);
        phoneView = findViewById(R.id.et_payment_mobile_phone_number);
        contentSummaryView = findViewById(R.id.csv_payment_mobile_content_summart);

        // The rent label is formatted from the price extra, so a missing price is shown through
        // the format as null.
        continueButton.setText(getString(R.string.content_detail_tvod_rent, tvodPrice));

        contentSummaryView.setDescription(tvodDescription);
        contentSummaryView.setTitle(contentTitle);
        contentSummaryView.setPrice(tvodPrice);
        contentSummaryView.setPosterUrl(contentImage);

        continueButton.setOnClickListener((view) -> onContinueClicked(view));

        // Must run after the field lookups above, because it writes into contractText.
        setUpContractLinks();
    }

    private void onContinueClicked(View view) {
        // Both checks must pass before any request is sent; the contract checkbox is not checked
        // here, only its state is passed along.
        if (phoneView.isValidPhone() && isHelperActive()) {
            showLoading(phoneView.getPhoneNumber(), contractCheckBox.isChecked(), contentId, "TVOD".toLowerCase());
        }
    }

    private void setUpContractLinks() {
        // The pattern finds the tag inside the contract sentence. The sentence is the combined
        // preliminary-and-sales text only when serviceType is 2 and the config does not hide the
        // remote sales contract; otherwise it is the preliminary-only text.
        Pattern preliminaryContractTag = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryPattern));
        Matcher matcherPreliminary = preliminaryContractTag.matcher(App.getInstance().getLocalizedResources().getString(
                (2 == serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract()) ? R.string.contractPreliminaryAndSales : R.string.contractPreliminary));

        // Built from the same resource chosen by the same condition as the matcher's input, so
        // each match's start and end offsets point at the same characters here.
        SpannableStringBuilder wb = new SpannableStringBuilder(App.getInstance().getLocalizedResources().getString(
                (2 == serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract()) ? R.string.contractPreliminaryAndSales : R.string.contractPreliminary));

        UnderlineSpan underlineSpan = new UnderlineSpan();

        // Each match gets an underline, a click handler and the gray text color over the same
        // range.
        while (matcherPreliminary.find()) {
            wb.setSpan(underlineSpan, matcherPreliminary.start(), matcherPreliminary.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The URL choice checks serviceType alone, not the hide flag. With serviceType
                    // 2 and the sales contract hidden, the text is preliminary-only but the link
                    // still opens the TVOD preliminary URL plus "&product=" and the content id;
                    // with any other serviceType it opens the general preliminary URL.
                    showWebDialog((2 == serviceType) ? SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeTvodURL() + "&product=" + contentId : SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeURL(), widget);
                }
            }, matcherPreliminary.start(), matcherPreliminary.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_text_color)),
                    matcherPreliminary.start(), matcherPreliminary.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Same condition as the text choice above, so the sales tag is searched only when the
        // combined text is the one shown.
        if (2 == serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract()) {
            Pattern salesContractTag = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractSalesPattern));
            // Matches against the combined text, which is exactly what wb holds in this branch, so
            // the offsets line up.
            Matcher matcherSales = salesContractTag.matcher(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales));

            while (matcherSales.find()) {
                wb.setSpan(underlineSpan, matcherSales.start(), matcherSales.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                wb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The sales contract link always carries the product id, since this branch
                        // only runs for serviceType 2.
                        showWebDialog(SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeTvodURL() + "&product=" + contentId, widget);
                    }
                }, matcherSales.start(), matcherSales.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                wb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_text_color)),
                        matcherSales.start(), matcherSales.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        contractText.setText(wb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 413, the confirmation screen, is handled. OK and CANCELED are forwarded
        // unchanged to this screen's caller and close it; any other result code leaves this screen
        // open.
        if (requestCode == 413 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 413 && resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller receives RESULT_FIRST_USER. PaymentTvodActivity matches
        // neither of its branches for that code on request 413, so it stays open and the user is
        // back at the payment choice.
        setResult(Activity.RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_mobile);

        context = this;

        readIntentExtras();
        setUpViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow takes the same path as the back key and returns the same result.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The type argument is passed in by onContinueClicked but not used in the request. The loading
     * view stays shown until one of the callbacks hides it.
     */
    private void showLoading(String mobilePhoneNumber, boolean contractChecked, String identifier, String type) {
        loadingView.setVisibility(View.VISIBLE);
        // The carrier payment starts here; its SMS confirmation (countdown, confirm) answers request 413.
        ApiCalls.createServicesWithCard(null, null, null, null, null, "mobilepayment", contractChecked, null, false, identifier,
                null, null, mobilePhoneNumber, null, new BaseCallback<CreateServices>() {
                    @Override
                    public void onSuccess(CreateServices result) {
                        loadingView.setVisibility(View.GONE);
                        Intent intent = new Intent(context, PaymentMobileConfirmActivity.class);
                        intent.putExtra("type_service", serviceType);
                        intent.putExtra("extraPaymentType", "paymentCreate");
                        // The counter from the server response is passed on to the confirmation
                        // screen.
                        intent.putExtra("extraCounter", result.getCounter());
                        intent.putExtra("extraPhone", mobilePhoneNumber);
                        intent.putExtra("extraContentId", identifier);
                        intent.putExtra("extraContentTitle", contentTitle);
                        // 413 is the code that onActivityResult listens for.
                        startActivityForResult(intent, 413);
                    }

                    @Override
                    public void onFailure(BaseResponse error) {
                        loadingView.setVisibility(View.GONE);
                        // Shows the server's message; the OK button has an empty handler, so the
                        // user stays on this screen and can try again.
                        new CustomBottomSheetDialogFragment().setMessage(error.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> { })
                                .showSheet(getSupportFragmentManager());
                    }
                });
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_payment_tvod_mobile);
    }

    @Override
    protected void hideProgress() {
        // Hides the same loading view that showLoading shows.
        loadingView.setVisibility(View.GONE);
    }
}
