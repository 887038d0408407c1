/*
 * Collects credit card details and submits one of several payment requests, chosen by the integer
 * serviceType read from the launching intent. Type 2 rents a single content item through checkout.
 * Types 0 and 4 check out a subscription, type 3 changes the product with either a saved or a
 * newly typed card, and every other value updates the stored card. onCreate first builds four
 * user-refresh callbacks, then reads the extras, and then initViews wires the form, loads saved
 * payment info and landing-page controls, and sets up installments. After each successful request
 * the matching callback refetches the user, records analytics, shows a sheet and finishes with
 * RESULT_OK.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.LandingPageManager;
import app.core.LocaleHelper;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.adapters.InstallmentAdapter;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.CardType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.CardBinInfo;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.ProductModel;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.Agreement;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.ContentSummaryView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import validation.Validate;
import validation.ValidationError;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class PaymentCCActivity extends BaseActivity {

    /**
     * Self reference set in onCreate. It serves as the Context for the installment adapter, the
     * colors and the card drawables, and supplies the fragment manager for the duplicate-payment
     * sheet.
     */
    private PaymentCCActivity activity;
    private MaterialToolbar toolbar;
    LoadingView loadingView;
    @Validate(ValidationError.CC_NAME)
    private TextInputLayout nameLayout;
    @Validate(ValidationError.CC_NUMBER)
    private TextInputLayout numberLayout;
    @Validate(ValidationError.CC_CCV)
    private TextInputLayout ccvLayout;
    @Validate(ValidationError.CC_MONTH)
    private TextInputLayout monthLayout;
    @Validate(ValidationError.CC_YEAR)
    private TextInputLayout yearLayout;
    @Validate(ValidationError.CONTRACT_APPROVAL)
    private CheckBox contractCheckBox;
    private RelativeLayout paymentArea;
    private LinearLayout installmentLayout;
    private TextView titleView, contractText, provisionText;
    private EditText nameEdit, numberEdit, ccvEdit;
    private Button continueButton, editButton;
    private ImageView ccvHelpIcon;
    private ListView installmentList;
    private InstallmentAdapter installmentAdapter;
    /**
     * Kept as one shared instance so that refreshCardFields can detach and reattach exactly the
     * same watcher around its programmatic setText calls.
     */
    private CardNumberWatcher cardNumberWatcher;
    /**
     * Created in onCreate, each one is the getUser callback that follows a successful payment
     * request of one kind. They are stored as fields so that their retry buttons can pass the same
     * callback again.
     */
    BaseCallbackAgw<User> cardCallback, updateCallback, tvodCallback, upgradeCallback;

    /**
     * Stays -1 when the intent has no "type_service" extra, and -1 then falls into the card-update
     * flow. In the branches below, 2 means TVOD rent, 3 means upgrade, and 0 or 4 means
     * subscription checkout.
     */
    int serviceType = -1;
    private PaymentInfo paymentInfo;
    /**
     * Defaults to MONTHLY in readIntentExtras. setupInstallments may force it to YEARLY, and it
     * selects both the landing control key and the analytics title.
     */
    SPeriodType period;
    /**
     * cardNumberDeleting is set in beforeTextChanged and read by adjustCursor and afterTextChanged
     * of the same edit.
     */
    private boolean installmentsEnabled = false, cardNumberDeleting;
    /**
     * installmentCount is parsed with Integer.parseInt at submit time, so it must stay numeric.
     * couponCode stays empty unless a landing-page control provides one.
     */
    String installmentCount = "1", couponCode = "";
    String contentId, contentTitle, tvodPrice, tvodDescription, contentImage, pageTitle;
    private ContentSummaryView summaryView;
    /**
     * true means the form accepts new card input. false shows the saved primary card read-only in
     * the upgrade and type 4 flows.
     */
    private boolean cardEditable = true;
    private String screenName = "";

    /**
     * Comes from the intent, defaulting to 0.0. A value of 0 makes setupInstallments fetch the
     * yearly product price from the API.
     */
    double price;
    String currency = "";
    private String currencySymbol = "";

    /**
     * Built once in readIntentExtras from the intent price. It is not rebuilt when
     * loadSvodProducts replaces price.
     */
    private String priceSuffix;
    /**
     * Builds the analytics label for the success events. For a yearly period with installment "1",
     * the label is credit_card, yearly and advance joined by spaces. With "12", it is credit_card,
     * yearly, 12 and installment. Any non-yearly period yields the credit_card string alone.
     */
    String buildPaymentTitle(@NonNull String period, @NonNull String installmentCount) {
        if(SPeriodType.YEARLY.getValue().equals(period)) {
            if("1".equals(installmentCount)) {
                return String.format("%s %s %s", App.getInstance().getString(R.string.credit_card), App.getInstance().getString(R.string.yearly), App.getInstance().getString(R.string.advance));
            } else {
                return String.format("%s %s %s %s", App.getInstance().getString(R.string.credit_card), App.getInstance().getString(R.string.yearly), installmentCount, App.getInstance().getString(R.string.installment));
            }
        }
        return App.getInstance().getString(R.string.credit_card);
    }

    /**
     * Fetch payment information from the API to retrieve stored card details.
     */
    private void loadPaymentInfo() {
        // The loading view stays visible until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getPaymentInfo(new BaseCallbackAgw<PaymentInfo>() {
            @Override
            public void onSuccess(PaymentInfo paymentInfo) {
                loadingView.setVisibility(View.GONE);
                // This paymentInfo field is read later by refreshCardFields, by submitPayment for
                // the saved-card upgrade, and by updateCardDetails for the primary card id.
                PaymentCCActivity.this.paymentInfo = paymentInfo;
                refreshCardFields();
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                // The generic ERROR.UNEXPECTED code is replaced by a localized message, while any
                // other code shows the server text. Retry repeats the request, and Cancel closes
                // the screen.
                new CustomBottomSheetDialogFragment()
                    .setMessage("ERROR.UNEXPECTED".equals(error.getCode()) ? App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToPaymentInfo) : error.getMessage())
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryLoad(view))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> closeScreen(view))
                    .showSheet(getSupportFragmentManager());
            }

            private void retryLoad(View view) {
                loadPaymentInfo();
            }

            private void closeScreen(View view) {
                finish();
            }
        });
    }

    /**
     * Load SVOD product information including price and currency details.
     */
    private void loadSvodProducts() {
        loadingView.setVisibility(View.VISIBLE);
        // Requests the credit-card SVOD products to learn the yearly price when the intent
        // supplied none.
        AgwApi.getProducts(PaymentType.CC, "SVOD", new BaseCallbackAgw<Products>() {
            @Override
            public void onSuccess(Products products) {

                // Loading the current price
                for (ProductModel product : products.getSVODList()) {
                    if (product.getDurationType() == SPeriodType.YEARLY) {
                        price = product.getPrice();
                        currency = product.getCurrency();
                        currencySymbol = product.getCurrencySymbol();

                        setupInstallments();
                        // A/B Testing
                        User user = SessionManager2.getInstance().getUser();
                        // The A/B price event fires only for types 3 and 4 or for users whose
                        // subscription is NONE or CANCELLED or who pay by coupon. The same
                        // condition appears in setupInstallments and setupPaymentControls.
                        if (serviceType == 3 || serviceType == 4 || user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
                            String priceWithCurrency = product.getPriceWithCurrency(false);
                            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_ab_testing), App.getInstance().getString(R.string.android_yearly_price_checkout), priceWithCurrency, null);
                        }
                    }
                }
                // Hidden after the loop even when no yearly product was found, in which case price
                // keeps its old value.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment()
                    .setMessage("ERROR.UNEXPECTED".equals(error.getCode()) ? App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToProducts) : error.getMessage())
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryProducts(view))
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> closeScreen(view))
                    .showSheet(getSupportFragmentManager());
            }

            private void retryProducts(View view) {
                loadSvodProducts();
            }

            private void closeScreen(View view) {
                finish();
            }
        });
    }

    /**
     * Extract intent extras such as service type, price, and period configuration.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // When the extra is absent, the current -1 is kept as the default.
        serviceType = intent.getIntExtra("type_service", serviceType);
        contentTitle = intent.getStringExtra("extraContentTitle");
        pageTitle = intent.getStringExtra("extraTitle");
        contentId = intent.getStringExtra("extraContentId");
        contentImage = intent.getStringExtra("extraImage");
        tvodPrice = intent.getStringExtra("extraTvodPrice");
        // A missing period extra becomes MONTHLY, so period is never null for the switches in
        // setupInstallments.
        period = SPeriodType.detachFrom(intent) == null ? SPeriodType.MONTHLY : SPeriodType.detachFrom(intent);
        price = intent.getDoubleExtra("extraPrice", 0.0);

        currency = intent.getStringExtra("extraCurrency");
        currencySymbol = intent.getStringExtra("extraCurrencySymbol");
        tvodDescription = intent.getStringExtra("extraTvodDescription");
        // Defaults to the current true, so the form is editable unless the caller asks otherwise.
        cardEditable = intent.getBooleanExtra("extraInputEditable", cardEditable);

        // The double is formatted with %s, so price 120.0 and currency "EUR" give " - 120.0 EUR".
        // A missing currency prints "null".
        priceSuffix = String.format(Locale.getDefault(), " - %s %s", price, currency);
    }

    /**
     * Initialize UI components, apply text transformations, and configure action listeners.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // The action bar exists only after setSupportActionBar, which the getSupportActionBar
        // calls below depend on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingView = findViewById(R.id.loading_view);
        titleView = findViewById(R.id.tv_payment_cc_title);
        nameEdit = findViewById(R.id.et_payment_cc_name);
        numberEdit = findViewById(R.id.et_payment_cc_number);
        ccvEdit = findViewById(R.id.et_payment_cc_ccv);
        contractText = findViewById(R.id.tv_payment_cc_preliminary_and_sales_contract);
        provisionText = findViewById(R.id.tv_payment_cc_provision_info);
        contractCheckBox = findViewById(R.id.cb_payment_cc_preliminary_and_sales_contract);
        continueButton = findViewById(R.id.bt_payment_cc_continue);
        nameLayout = findViewById(R.id.til_payment_cc_name);
        numberLayout = findViewById(R.id.til_payment_cc_number);
        ccvLayout = findViewById(R.id.til_payment_cc_ccv);
        monthLayout = findViewById(R.id.til_payment_cc_month);
        yearLayout = findViewById(R.id.til_payment_cc_year);
        ccvHelpIcon = findViewById(R.id.iv_payment_cc_ccv_help_solution);
        installmentList = findViewById(R.id.lv_payment_cc_installment_list);
        installmentLayout = findViewById(R.id.ll_payment_cc_installment);
        paymentArea = findViewById(R.id.rl_payment_cc_payment_area);
        editButton = findViewById(R.id.bt_payment_cc_editable_change_state);
        summaryView = findViewById(R.id.csv_payment_cc_content_summary);

        // Restricts the name field to the characters allowed by the helper's letters-and-dots
        // filter.
        nameEdit.setFilters(new InputFilter[]{UiHelper.lettersAndDotsFilter});
        // Requires cardNumberWatcher to be built already, which onCreate does before calling
        // initViews.
        numberEdit.addTextChangedListener(cardNumberWatcher);

        // Fetch saved card info and apply it
        this.loadPaymentInfo();

        // The end icon of the CCV field shows the help image, and tapping the image hides it
        // before the timer does.
        ccvLayout.setEndIconOnClickListener(v -> showCcvHelp(v));

        ccvHelpIcon.setOnClickListener(v -> onCcvHelpDismiss(v));

        // Non-TVOD flows show the configured provision warning. applyCardBinInfo later swaps its
        // text between the debit-card and credit-card variants.
        if (SessionManager2.getInstance().getConfig().isCardPaymentAndProvisionMessage() && serviceType != 2) {
            provisionText.setVisibility(View.VISIBLE);
            provisionText.setText(SessionManager2.getInstance().getConfig().getCcPaymentProvisionWarningText());
        } else {
            provisionText.setVisibility(View.GONE);
        }

        final User user = SessionManager2.getInstance().getUser();
        // The TVOD flow never calls setupPaymentControls, so it installs no installment list or
        // landing-page coupon. Its continue button goes to onTvodContinue.
        if (serviceType == 2) {
            getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_credit_card_payment));

            summaryView.setVisibility(View.VISIBLE);
            summaryView.setTitle(contentTitle);
            summaryView.setDescription(tvodDescription);
            summaryView.setPrice(tvodPrice);
            summaryView.setPosterUrl(contentImage);

            continueButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_tvod_rent, tvodPrice));
            continueButton.setOnClickListener(v -> onTvodContinue(v));

            contractText.setVisibility(View.VISIBLE);
            contractCheckBox.setVisibility(View.VISIBLE);

            screenName = App.getInstance().getString(R.string.ga_screen_name_payment_tvod_credit_card);

        } else if (serviceType == 3) {
            getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_upgrade_yearly));
            editButton.setOnClickListener(v -> toggleEditable(v));

            contractText.setVisibility(View.GONE);
            contractCheckBox.setVisibility(View.GONE);
            screenName = App.getInstance().getString(R.string.ga_screen_name_upgrade_yearly);

            setupPaymentControls();

        } else {
            // Every type but 0 changes the payment area's top margin, using the margin24 dimension
            // through App's conversion helpers.
            if (serviceType != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) paymentArea.getLayoutParams();
                layoutParams.topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin24));
            }
            // Users with no subscription, a cancelled one or coupon payment see the purchase title
            // and the contract. Everyone else sees the card-update title with the contract hidden.
            if (user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
                getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_credit_card_payment));

                contractText.setVisibility(View.VISIBLE);
                contractCheckBox.setVisibility(View.VISIBLE);
                screenName = App.getInstance().getString(R.string.ga_screen_name_payment_credit_card_payment);
            } else {
                getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_credit_card_update));

                contractText.setVisibility(View.GONE);
                contractCheckBox.setVisibility(View.GONE);
                screenName = App.getInstance().getString(R.string.ga_screen_name_payment_credit_card_update);
            }

            setupPaymentControls();
        }

        // Once the month holds two characters and the year is still empty, focus jumps to the
        // year. The year watcher below moves on to the CCV field the same way.
        monthLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    if (yearLayout.getEditText().getText().toString().isEmpty())
                        yearLayout.getEditText().requestFocus();
                }
            }
        });
        yearLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    if (ccvLayout.getEditText().getText().toString().isEmpty())
                        ccvLayout.getEditText().requestFocus();
                }
            }
        });

        // Runs last because the link targets depend on serviceType and contentId, which
        // readIntentExtras has already set.
        setupContractLinks();
    }

    /**
     * Configure installment availability and load installment list when allowed.
     */
    private void setupInstallments() {
        // When the config hides installments, nothing here runs and installmentAdapter stays null
        // until applyCardBinInfo creates one.
        if (SessionManager2.getInstance().getConfig().isInstallmentVisible()) {
            User user = SessionManager2.getInstance().getUser();
            // Types 3 and 4 always pay yearly with installments, whatever period the intent asked
            // for.
            if (serviceType == 3 || serviceType == 4) {
                installmentsEnabled = true;
                installmentLayout.setVisibility(View.VISIBLE);
                period = SPeriodType.YEARLY;
            } else {
                // Statuses other than ACTIVE, EXPIRED and SUSPENDED keep the requested period, and
                // installments are enabled only when that period is yearly.
                switch (user.getSubscriptionStatus()) {
                    default:
                        switch (period) {
                            case MONTHLY:
                                installmentsEnabled = false;
                                period = SPeriodType.MONTHLY;
                                installmentLayout.setVisibility(View.GONE);
                                break;

                            case YEARLY:
                                installmentsEnabled = true;
                                period = SPeriodType.YEARLY;
                                installmentLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;

                    case ACTIVE:
                    case EXPIRED:
                    case SUSPENDED:
                        // An existing subscriber whose subscription period is yearly is moved to
                        // yearly with installments even if the intent asked for monthly.
                        if (user.subscriptionPeriodIs(SPeriodType.YEARLY)) {
                            installmentsEnabled = true;
                            installmentLayout.setVisibility(View.VISIBLE);
                            period = SPeriodType.YEARLY;
                        } else {
                            switch (period) {
                                case MONTHLY:
                                    installmentsEnabled = false;
                                    period = SPeriodType.MONTHLY;
                                    installmentLayout.setVisibility(View.GONE);
                                    break;

                                case YEARLY:
                                    installmentsEnabled = true;
                                    period = SPeriodType.YEARLY;
                                    installmentLayout.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        break;
                }
            }

            // Without a price the adapter cannot compute amounts. loadSvodProducts sets the price
            // and then calls this method again.
            if (price == 0) {
                loadSvodProducts();
            } else {
                // Created with a null installment list. applyCardBinInfo supplies the values once
                // the card BIN is known.
                installmentAdapter = new InstallmentAdapter(activity, null, price, currencySymbol, installmentsEnabled);
                installmentList.setAdapter(installmentAdapter);

                // The list is given the height the adapter reports for its rows.
                installmentList.getLayoutParams().height = installmentAdapter.getListHeight();

                installmentList.setOnItemClickListener((parent, view, position, id) -> onInstallmentSelected(parent, view, position, id));

                // A/B Testing
                if (serviceType == 3 || serviceType == 4 || user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
                    // Reports the yearly price as a monthly amount, so a price of 120 with
                    // currency "USD" yields "10.00 USD".
                    String priceWithCurrency = formatMonthlyPrice(price, currency);
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_ab_testing), App.getInstance().getString(R.string.android_yearly_price_checkout), priceWithCurrency, null);
                }
            }
        }
    }

    /**
     * Show the CCV helper icon and hide it again after a short delay.
     */
    private void showCcvHelp(View v) {
        // The no-argument Handler posts to the calling thread's looper, here the main thread.
        // After 3000 ms it runs hideCcvHelp.
        ccvHelpIcon.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::hideCcvHelp, 3000L);
    }

    /**
     * Validate TVOD checkout inputs and submit payment when valid.
     */
    private void onTvodContinue(View v) {
        App.getInstance().hideKeyboard(nameEdit);
        // Submits only when isHelperActive reports success; otherwise no request is made.
        if (isHelperActive()) {
            submitTvodPayment();
        }
    }

    private void toggleEditable(View v) {
        cardEditable = !cardEditable;

        // refreshCardFields either refills the fields with the masked saved card or clears them
        // for new input.
        refreshCardFields();
    }

    /**
     * Track installment selection and apply it to the payment request.
     */
    private void onInstallmentSelected(AdapterView<?> parent, View view, int position, long id) {
        installmentAdapter.setSelectedIndex(position);
        // Stores the adapter's value for the tapped row as a string. submitPayment later parses it
        // with Integer.parseInt.
        installmentCount = installmentAdapter.getSelectedValue();
    }

    private void onContinueClick(View v) {
        App.getInstance().hideKeyboard(nameEdit);
        if (isHelperActive()) {
            submitPayment();
        }
    }

    private void submitTvodPayment() {
        // Both TVOD agreements take the state of the single contract checkbox.
        List<Agreement> agreementList = new ArrayList<>();
        agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractTVODCode(), contractCheckBox.isChecked()));
        agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractTVODCode(), contractCheckBox.isChecked()));
        // The month and year fields must hold digits, since Integer.parseInt throws
        // NumberFormatException on empty or other text. The product type string is "tvod".
        createTvodCard(nameEdit.getText().toString().trim(),
                numberEdit.getText().toString().trim(),
                ccvEdit.getText().toString().trim(),
                Integer.parseInt(monthLayout.getEditText().getText().toString()),
                Integer.parseInt(yearLayout.getEditText().getText().toString()),
                contentId,
                "TVOD".toLowerCase(),
                agreementList);
    }

    private void submitPayment() {
        // Rereads the adapter selection when installments are shown. Otherwise installmentCount
        // keeps its current value, "1" by default.
        if (SessionManager2.getInstance().getConfig().isInstallmentVisible()) {
            installmentCount = installmentAdapter.getSelectedValue();
        }
        // Types 0 and 4 create a subscription by checkout with both standard contract agreements.
        // Type 4 also hides the contract checkbox for existing subscribers, and in that case
        // unchecked agreements are sent.
        if (serviceType == 0 || serviceType == 4) {
            List<Agreement> agreementList = new ArrayList<>();
            agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractCode(), contractCheckBox.isChecked()));
            agreementList.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractCode(), contractCheckBox.isChecked()));

            // Uses the session's product type when set, else "svod".
            String serviceCode = SessionManager2.getInstance().getProductType() == null ? "SVOD".toLowerCase() : SessionManager2.getInstance().getProductType();
            createCard(nameEdit.getText().toString().trim(),
                    numberEdit.getText().toString().trim(),
                    ccvEdit.getText().toString().trim(),
                    Integer.parseInt(monthLayout.getEditText().getText().toString()),
                    Integer.parseInt(yearLayout.getEditText().getText().toString()),
                    Integer.parseInt(installmentCount),
                    false,
                    serviceCode,
                    period,
                    agreementList);
        } else if (serviceType == 3) {
            // The upgrade either sends the new card fields with a null card id, or, with the saved
            // card, sends only its id and the installment count.
            if (cardEditable) {
                updateCardInfo(null, nameEdit.getText().toString().trim(),
                        numberEdit.getText().toString().trim(),
                        ccvEdit.getText().toString().trim(),
                        Integer.parseInt(monthLayout.getEditText().getText().toString()),
                        Integer.parseInt(yearLayout.getEditText().getText().toString()),
                        Integer.parseInt(installmentCount));
            } else {
                updateCardInfo(paymentInfo.findPrimaryCC().getId(), null, null, null, null, null,
                        Integer.parseInt(installmentCount));
            }
        } else {
            // Every other type, including the default -1, updates the stored card.
            updateCardDetails(nameEdit.getText().toString().trim(),
                    numberEdit.getText().toString().trim(),
                    ccvEdit.getText().toString().trim(),
                    Integer.parseInt(monthLayout.getEditText().getText().toString()),
                    Integer.parseInt(yearLayout.getEditText().getText().toString()),
                    Integer.parseInt(installmentCount));
        }
    }

    private void createCard(String ownerName, String cardNumber, String cardSecurityCode,
                            int cardExpireMonth, int cardExpireYear, int installmentCount,
                            boolean ignoreCampaign,
                            String productType, SPeriodType frequency, List<Agreement> contracts) {

        loadingView.setVisibility(View.VISIBLE);
        // Spaces added by the watcher are stripped, so "4111 1111 1111 1111" is sent as
        // "4111111111111111".
        AgwApi.checkout(null, ownerName, cardNumber.replace(" ", ""), cardSecurityCode,
                cardExpireMonth, cardExpireYear, installmentCount, ignoreCampaign, null, couponCode,
                null, productType, frequency, PaymentType.CC,
                contracts, new BaseCallbackAgw<>() {
                    @Override
                    public void onSuccess(Void model) {
                        // A successful checkout does not end the flow. cardCallback refetches the
                        // user and keeps the loading view visible until it answers.
                        AgwApi.getUser(cardCallback);

                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                        loadingView.setVisibility(View.GONE);
                        // When the server reports no usable campaign, Continue resends the same
                        // data with ignoreCampaign set to true. The Go back handler does nothing.
                        if ("ERRORS.THERE_IS_NO_USABLE_CAMPAIGN".equals(error.getCode())) {
                            new CustomBottomSheetDialogFragment()
                                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.duplicateCardMessage))
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> retryWithCampaign(ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount, productType, frequency, contracts, view))
                                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), view -> goBackCampaign(view))
                                .showSheet(getSupportFragmentManager());
                        } else if ("ERRORS.DUPLICATE_PAYMENT_INFO".equals(error.getCode())) {
                            new CustomBottomSheetDialogFragment()
                                .setMessage(error.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),view -> retryDuplicateInfo(ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount, productType, frequency, contracts, view))
                                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), view -> goBackDuplicate(view))
                                .showSheet(activity.getSupportFragmentManager());
                        } else {
                            new CustomBottomSheetDialogFragment()
                                .setMessage(error.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissError(view))
                                .showSheet(getSupportFragmentManager());
                        }
                    }

                    private void retryWithCampaign(String ownerName, String cardNumber, String cardSecurityCode, int cardExpireMonth, int cardExpireYear, int installmentCount, String productType, SPeriodType frequency, List<Agreement> contracts, View view) {
                        createCard(ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear,
                                installmentCount, true, productType, frequency, contracts);
                    }

                    private void goBackCampaign(View view) {
                    }

                    private void retryDuplicateInfo(String ownerName, String cardNumber, String cardSecurityCode, int cardExpireMonth, int cardExpireYear, int installmentCount, String productType, SPeriodType frequency, List<Agreement> contracts, View view) {
                        createCard(ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount, true, productType, frequency, contracts);
                    }

                    private void goBackDuplicate(View view) {
                    }

                    private void dismissError(View view) {
                    }
                });
    }

    private void createTvodCard(String ownerName, String cardNumber, String cardSecurityCode,
                            int cardExpireMonth, int cardExpireYear,
                            String movieId,
                            String productType,
                            List<Agreement> contracts) {

        loadingView.setVisibility(View.VISIBLE);
        // A TVOD checkout passes the content id as movieId, with null installment count and null
        // frequency. Success continues through tvodCallback.
        AgwApi.checkout(null, ownerName, cardNumber.replace(" ", ""), cardSecurityCode,
                cardExpireMonth, cardExpireYear, null, false, movieId, couponCode,
                null, productType, null, PaymentType.CC,
                contracts, new BaseCallbackAgw<>() {
                    @Override
                    public void onSuccess(Void model) {
                        AgwApi.getUser(tvodCallback);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                        loadingView.setVisibility(View.GONE);
                        new CustomBottomSheetDialogFragment()
                            .setMessage(error.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismiss(view))
                            .showSheet(getSupportFragmentManager());
                    }

                    private void dismiss(View view) {
                    }
                });
    }

    /**
     * Update the primary card details of the current payment method.
     */
    private void updateCardDetails(String ownerName, String cardNumber, String cardSecurityCode,
                            Integer cardExpireMonth, Integer cardExpireYear, Integer installmentCount) {
        loadingView.setVisibility(View.VISIBLE);
        // Strips the grouping spaces before sending. The number must not be null here.
        cardNumber = cardNumber.replace(" ", "");
        // Targets the primary card's id when one exists; otherwise a null id is sent.
        AgwApi.updatePayment(paymentInfo.hasPrimaryPayment() ? paymentInfo.findPrimaryCC().getId() : null, ownerName, cardNumber, cardSecurityCode,
            cardExpireMonth, cardExpireYear, installmentCount, new BaseCallbackAgw<>() {
                    @Override
                    public void onSuccess(Void model) {
                        AgwApi.getUser(updateCallback);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                        loadingView.setVisibility(View.GONE);
                        new CustomBottomSheetDialogFragment()
                            .setMessage(error.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismiss(view))
                            .showSheet(getSupportFragmentManager());
                    }

                    private void dismiss(View view) {
                    }
                });
    }

    /**
     * Submit the upgrade with either a saved card id or newly entered card details.
     */
    private void updateCardInfo(String cardId, String ownerName, String cardNumber, String cardSecurityCode,
                                Integer cardExpireMonth, Integer cardExpireYear, Integer installmentCount) {
        loadingView.setVisibility(View.VISIBLE);
        // An empty or null number is sent as null. This lets the saved-card call pass only cardId
        // and the installment count.
        AgwApi.changeProduct(cardId, ownerName, !TextUtils.isEmpty(cardNumber) ? cardNumber.replace(" ", "") : null,
                cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount, false,
                new BaseCallbackAgw<>() {
                    @Override
                    public void onSuccess(Void model) {
                        AgwApi.getUser(upgradeCallback);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                        // hideProgress is overridden below to hide the loading view.
                        hideProgress();
                        new CustomBottomSheetDialogFragment()
                            .setMessage(error.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> {
                                // Retry resends exactly the same arguments, including a null card
                                // id or null fields.
                                retryUpdateCardInfo(cardId, ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount, view);
                            })
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> closeScreen(view))
                            .showSheet(getSupportFragmentManager());
                    }

                    private void retryUpdateCardInfo(String cardId, String ownerName, String cardNumber, String cardSecurityCode, Integer cardExpireMonth, Integer cardExpireYear, Integer installmentCount, View view) {
                        updateCardInfo(cardId, ownerName, cardNumber, cardSecurityCode, cardExpireMonth, cardExpireYear, installmentCount);
                    }

                    private void closeScreen(View view) {
                        finish();
                    }
                });
    }

    /**
     * Apply BIN information to installments, card type, and provisioning text.
     */
    private void applyCardBinInfo(@Nullable CardBinInfo cardBinInfo, String paymentSubType) {
        // With no BIN info, the list passed to the adapter is null.
        List<Integer> installmentsValues = cardBinInfo == null ? null : cardBinInfo.getInstallments();
        // Credit cards without installment data fall back to 1 or 12 installments
        if (cardBinInfo != null && cardBinInfo.getInstallments() == null) {
            // A card whose BIN data has no installments gets the options 1 and 12, but only when
            // the stored payment sub-type equals the CC value. Only refreshCardFields passes a
            // sub-type, so a BIN fetched while typing keeps a null list.
            if(paymentSubType!=null&&paymentSubType.equals(PaymentType.CC.getValue())){
                installmentsValues= new ArrayList<>();
                installmentsValues.add(1);
                installmentsValues.add(12);
            }
        }


        // Reuses the adapter when setupInstallments already created it. Otherwise this method
        // creates it, with the installmentsEnabled flag as it stands now.
        if (installmentAdapter != null) {
            installmentAdapter.setInstallments(installmentsValues);
        } else {
            installmentAdapter = new InstallmentAdapter(activity, installmentsValues, price, currencySymbol, installmentsEnabled);
            installmentList.setAdapter(installmentAdapter);
        }

        // Resized because the number of rows can change with the new values.
        installmentList.getLayoutParams().height = installmentAdapter.getListHeight();

        // Debit cards get the debit provision warning, and every other case, including null info,
        // gets the credit-card text.
        if (cardBinInfo != null && cardBinInfo.getCardType() == PaymentType.DEBIT_CARD) {
            provisionText.setText(SessionManager2.getInstance().getConfig().getDebitCardProvisionWarningText());
        } else {
            provisionText.setText(SessionManager2.getInstance().getConfig().getCcPaymentProvisionWarningText());
        }
    }

    /**
     * Configure upgrade/products payment UI and load landing-page controls if needed.
     */
    void setupPaymentControls() {
        Page.Data.Model.Control installmentsControl = null;
        if (LandingPageManager.getInstance().hasControls()) {
            // The landing control key depends on the period, either "creditCardmonthly" or
            // "creditCardyearly".
            if (period == SPeriodType.MONTHLY) {
                installmentsControl = LandingPageManager.getInstance().getControl("creditCardmonthly");
            } else {
                installmentsControl = LandingPageManager.getInstance().getControl("creditCardyearly");
            }
        }

        final User user = SessionManager2.getInstance().getUser();
        if (installmentsControl != null) {
            if (serviceType == 3 || serviceType == 4 || user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(pageTitle);

                // Cancelled users get the title but no coupon from the control.
                if (!user.subscriptionStatusIs(SStatusType.CANCELLED)) {
                    couponCode = installmentsControl.getCouponCode();
                }
            }
            // The continue listener is attached only here, after installments are set up. Until
            // controls are found, tapping continue does nothing in these flows.
            setupInstallments();
            continueButton.setOnClickListener(v -> {
                onContinueClick(v);
            });
        } else {
            // Without controls, the landing page is requested and the loading view stays visible
            // until a page with controls arrives.
            loadingView.setVisibility(View.VISIBLE);

            LandingPageManager.getInstance().requestLandingPage(new BaseCallbackAgw<>() {
                @Override
                public void onSuccess(Page landingPage) {
                    // An empty control list, like a failed request, leads to another attempt after
                    // one second.
                    if (landingPage.getData().getModel().getControls() == null || landingPage.getData().getModel().getControls().isEmpty()) {
                        new Handler().postDelayed(() -> {
                            retryControlsSuccess();
                        }, 1000);
                    } else {
                        // populateControls fills the manager, so the recursive call can take the
                        // first branch once getControl finds the key.
                        LandingPageManager.getInstance().populateControls(landingPage);
                        setupPaymentControls();
                        loadingView.setVisibility(View.GONE);
                    }
                }

                private void retryControlsLoad() {
                    setupPaymentControls();
                }

                private void retryControlsSuccess() {
                    setupPaymentControls();
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    new Handler().postDelayed(() -> {
                        retryControlsLoad();
                    }, 1000);
                }
            });
        }
    }

    /**
     * Build clickable contract text based on service type and remote sales rules.
     */
    private void setupContractLinks() {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color));

        // The combined preliminary-and-sales text is used when the remote sales contract is not
        // hidden for this flow, with the non-TVOD and TVOD flags checked separately. Otherwise
        // only the preliminary text is used. The preliminary pattern is matched against the same
        // string the builder holds, so the match offsets line up.
        Matcher matcher = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryPattern)).matcher(((serviceType != 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesContract()) || (serviceType == 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract())) ? App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));

        SpannableStringBuilder spannable = new SpannableStringBuilder(((serviceType != 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesContract()) || (serviceType == 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract())) ? App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));
        UnderlineSpan spans = new UnderlineSpan();

        while (matcher.find()) {
            spannable.setSpan(spans, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The TVOD link appends "&product=" and the content id to the configured URL. Other
            // flows open the plain URL.
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    showWebDialog(serviceType == 2 ? SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeTvodURL() + "&product=" + contentId : SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeURL(), widget);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Repeats the condition above, so the sales pattern is matched against the combined text
        // only when the builder holds that same text.
        if ((serviceType != 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesContract()) || (serviceType == 2 && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract())) {
            matcher = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractSalesPattern)).matcher(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales));
            while (matcher.find()) {
                spannable.setSpan(spans, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        showWebDialog(serviceType == 2 ? SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeTvodURL() + "&product=" + contentId : SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeURL(), widget);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contractText.setText(spannable);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Toggle between saved card view and editable form, updating card BIN data.
     */
    private void refreshCardFields() {
        // Only the upgrade flow and type 4 show saved-card state. Other flows ignore the payment
        // info.
        if (serviceType != 3 && serviceType != 4) {
            return;
        }
        PaymentInfo.CreditCard primaryCard = paymentInfo.findPrimaryCC();
        // Without a primary card the form is forced editable and the toggle is hidden.
        if (primaryCard == null) {
            cardEditable = true;
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }

        nameLayout.setEnabled(cardEditable);
        numberLayout.setEnabled(cardEditable);
        ccvLayout.setEnabled(cardEditable);
        yearLayout.setEnabled(cardEditable);
        monthLayout.setEnabled(cardEditable);

        // The watcher is detached so the programmatic setText calls below do not reformat the text
        // or fetch BIN data. It is reattached at the end of the method.
        numberEdit.removeTextChangedListener(cardNumberWatcher);
        if (!cardEditable) {
            nameLayout.setAlpha(0.6f);
            numberLayout.setAlpha(0.6f);
            ccvLayout.setAlpha(0.6f);
            yearLayout.setAlpha(0.6f);
            monthLayout.setAlpha(0.6f);

            nameLayout.setVisibility(View.GONE);
            editButton.setText(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_update_card_info));

            // Groups the stored number by runs of four digits or asterisks, so "123456******7890"
            // is shown as "1234 56** **** 7890".
            numberLayout.getEditText().setText(primaryCard.getCardNumber().replaceAll("([0-9*]{4})", "$0 ").trim());
            ccvLayout.getEditText().setText("****");
            yearLayout.getEditText().setText(String.valueOf(primaryCard.getCardYear()));
            monthLayout.getEditText().setText(String.valueOf(primaryCard.getCardMonth()));

            // The BIN is the first six characters of the stored number, which must be at least six
            // long or substring throws.
            fetchCardBin(primaryCard.getCardNumber().substring(0, 6), primaryCard.getPaymentSubType() != null ? primaryCard.getPaymentSubType().getValue() : null);
        } else {
            editButton.setText(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_continue_saved_card));

            nameLayout.setAlpha(1f);
            numberLayout.setAlpha(1f);
            ccvLayout.setAlpha(1f);
            yearLayout.setAlpha(1f);
            monthLayout.setAlpha(1f);

            nameLayout.getEditText().setText("");
            numberLayout.getEditText().setText("");
            ccvLayout.getEditText().setText("");
            yearLayout.getEditText().setText("");
            monthLayout.getEditText().setText("");

            nameLayout.setVisibility(View.VISIBLE);
            nameLayout.requestFocus();

            // Clearing the card also resets the installment list and the provision text.
            applyCardBinInfo(null, null);
        }

        numberEdit.addTextChangedListener(cardNumberWatcher);
    }

    /**
     * Update the credit card brand icon based on the entered card number prefix.
     */
    public void updateCardIcon(String cardNumber) {
        // Receives the digits without spaces. Any type not listed falls back to the default card
        // icon.
        switch (CardType.detect(cardNumber)) {
            case VISA:
                numberLayout.setEndIconDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cc_visa_card));
                break;
            case MASTERCARD:
                numberLayout.setEndIconDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cc_mastercard_card));
                break;
            case TROY:
                numberLayout.setEndIconDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cc_troy_card));
                break;
            case AMERICAN_EXPRESS:
                numberLayout.setEndIconDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cc_amex_card));
                break;
            default:
                numberLayout.setEndIconDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cc_default_card));
                break;
        }
    }

    private class CardNumberWatcher implements TextWatcher {
        /**
         * Set in beforeTextChanged and applied after afterTextChanged rewrites the text.
         */
        int cursorPosition;

        @Override
        public void beforeTextChanged(CharSequence arg0, int start, int before, int count) {
            // A change that replaces at least one character counts as a deletion.
            cardNumberDeleting = before > 0;

            adjustCursor(start);

            // Removing the single character at index 6 of the formatted text takes away the sixth
            // digit, so the BIN-based installments are reset. TVOD is excluded.
            if (start == 6 && before == 1 && serviceType != 2) {
                applyCardBinInfo(null, null);
            }
        }

        /**
         * Predicts the cursor after regrouping by skipping the space slots at positions 5, 10 and
         * 15. Typing a fifth digit into "1234" moves the cursor from 4 to 5, then to 6, the end of
         * "1234 5". Deleting from "1234 5" at position 6 gives 5 and then 4.
         */
        private void adjustCursor(int start) {
            // Deleting at the start of the text puts the cursor at 0.
            if (cardNumberDeleting && start == 0) {
                cursorPosition = 0;
                return;
            }

            cursorPosition = numberEdit.getSelectionStart();
            if (!cardNumberDeleting) {
                cursorPosition++;

                if (cursorPosition % 5 == 0) {
                    cursorPosition++;
                }
            } else {
                cursorPosition--;

                if (cursorPosition % 5 == 0)
                    cursorPosition--;
            }
        }

        @Override
        public void onTextChanged(CharSequence arg0, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String number = editable.toString().trim().replace(" ", "");

            updateCardIcon(number);

            // The BIN is fetched once exactly six digits are present while typing, never while
            // deleting and never in the TVOD flow.
            if (number.length() == 6 && editable.charAt(editable.length() - 1) != ' ' && serviceType != 2 && !cardNumberDeleting) {
                fetchCardBin(number, null);
            }

            if (editable.length() > 0) {
                // The watcher is detached because clearing and appending would otherwise call it
                // again for its own edit.
                numberEdit.removeTextChangedListener(this);

                editable.clear();

                number = number.replaceAll("\\d{4}", "$0 ").trim();
                editable.append(number);

                // Clamps the cursor to the new length, so setSelection gets a valid index.
                cursorPosition = cursorPosition > number.length() ? number.length() : cursorPosition;

                numberEdit.setSelection(cursorPosition);
                numberEdit.addTextChangedListener(this);
            }

            // The regrouped text is 18 characters long for 15 digits, as in "3782 8224 6310 005".
            // That case allows a 4-character CCV, and every other length allows 3.
            if (editable.length() == 18) {
                ccvEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } else {
                ccvEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super so that the caller receives 1 on back navigation.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_payment_cc);
        activity = this;

        // Must exist before initViews attaches it to the number field.
        cardNumberWatcher = new CardNumberWatcher();
        cardCallback = new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(User model) {
                loadingView.setVisibility(View.GONE);

                AdjustEvent event = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
                // Revenue is reported with the current price and currency, which may come from the
                // intent or from loadSvodProducts.
                event.setRevenue(price, currency);
                Adjust.trackEvent(event);

                // The last argument is "0" for an even numeric user ID and "1" for an odd one, so
                // ID "1234" gives "0". Integer.parseInt throws if the ID is not numeric.
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_success), AnalyticsTracker.getInstance().getScreenName(), buildPaymentTitle(period.getValue(), installmentCount) + priceSuffix, Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2 == 0 ? "0" : "1");
                new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_create_success_message)).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), view -> finishSuccess(view)).showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                // Retry only refetches the user and does not resubmit the payment.
                new CustomBottomSheetDialogFragment().setMessage(error.getMessage()).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryPayment(view)).showSheet(getSupportFragmentManager());
            }

            private void retryPayment(View view) {
                loadingView.setVisibility(View.VISIBLE);
                AgwApi.getUser(cardCallback);
            }

            private void finishSuccess(View view) {
                // RESULT_OK tells the caller the payment went through. Back navigation returns 1
                // instead.
                setResult(RESULT_OK);
                finish();
            }
        };
        updateCallback = new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(User model) {
                loadingView.setVisibility(View.GONE);

                AdjustEvent event = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
                event.setRevenue(price, currency);
                Adjust.trackEvent(event);

                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_update_success), AnalyticsTracker.getInstance().getScreenName(), buildPaymentTitle(period.getValue(), installmentCount) + priceSuffix, Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2 == 0 ? "0" : "1");
                new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_update_success_message)).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), view -> finishUpdate(view)).showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment().setMessage(error.getMessage()).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryUpdate(view)).showSheet(getSupportFragmentManager());
            }

            private void retryUpdate(View view) {
                loadingView.setVisibility(View.VISIBLE);
                AgwApi.getUser(updateCallback);
            }

            private void finishUpdate(View view) {
                setResult(RESULT_OK);
                finish();
            }
        };
        tvodCallback = new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(User model) {
                loadingView.setVisibility(View.GONE);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_tvod_success), App.getInstance().getString(R.string.credit_card), contentTitle, "1");
                // The TVOD success sheet cannot be dismissed without pressing Continue, which
                // finishes the screen. No Adjust revenue event is sent for rentals.
                new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_title)).setMessage(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_description, tvodDescription)).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> finishTvod(view)).setCancelableFlag(false).showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment().setMessage(error.getMessage()).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryTvod(view)).showSheet(getSupportFragmentManager());
            }

            private void retryTvod(View view) {
                loadingView.setVisibility(View.VISIBLE);
                AgwApi.getUser(tvodCallback);
            }

            private void finishTvod(View view) {
                setResult(RESULT_OK);
                finish();
            }
        };
        upgradeCallback = new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(User model) {
                loadingView.setVisibility(View.GONE);
                AdjustEvent event = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
                event.setRevenue(price, currency);
                Adjust.trackEvent(event);

                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_upgrade_success), AnalyticsTracker.getInstance().getScreenName(), buildPaymentTitle(period.getValue(), installmentCount) + priceSuffix, Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2 == 0 ? "0" : "1");

                new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.subscription_upgrade_yearly_success)).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> finishUpgrade(view)).showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment().setMessage(error.getMessage()).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryUpgrade(view)).showSheet(getSupportFragmentManager());
            }

            private void retryUpgrade(View view) {
                loadingView.setVisibility(View.VISIBLE);
                AgwApi.getUser(upgradeCallback);
            }

            private void finishUpgrade(View view) {
                setResult(RESULT_OK);
                finish();
            }
        };

        // The extras must be read first, because initViews branches on serviceType, period and
        // price.
        readIntentExtras();
        initViews();

        // Only an account-owner profile with an id triggers the profile request.
        if (SessionManager2.getInstance().getProfile() != null && SessionManager2.getInstance().getProfile().getId() != null && SessionManager2.getInstance().getProfile().isAccountOwner()) {
            refreshUser(SessionManager2.getInstance().getProfile().getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetch card BIN metadata to populate installment options and card type hints.
     */
    private void fetchCardBin(String bin, String paymentSubType) {
        AgwApi.getCardBinInfo(bin, new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(CardBinInfo model) {
                // Passes the sub-type along, so applyCardBinInfo can fall back to installments 1
                // and 12 for saved credit cards.
                applyCardBinInfo(model, paymentSubType);
            }

            // On failure the installment list and provision text stay as they were.
            @Override
            public void onFailure(BaseResponseAgw error) {

            }
        });
    }

    /**
     * Hide the CCV helper icon.
     */
    private void hideCcvHelp() {
        ccvHelpIcon.setVisibility(View.GONE);
    }

    private void onCcvHelpDismiss(View v) {
        ccvHelpIcon.setVisibility(View.GONE);
    }

    /**
     * Request the user data of the given profile; the result is ignored.
     */
    private void refreshUser(String userId) {
        // The switchProfile response is discarded in both callbacks.
        AgwApi.switchProfile(userId, new BaseCallbackAgw<>() {
            @Override
            public void onSuccess(User model) {

            }

            @Override
            public void onFailure(BaseResponseAgw error) {

            }
        });
    }

    @Override
    protected String getScreenName() {
        // Returns an empty string until initViews picks the screen name for the flow.
        return screenName;
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    public String formatMonthlyPrice(double yearlyPrice, String currencyCode) {
        // Divides by 12 and formats to two decimals using the locale from LocaleHelper's language
        // code. A price of 99.99 gives 8.3325, which prints as "8.33", or "8,33" in a language
        // whose decimal separator is a comma.
        double monthlyPrice = yearlyPrice / 12.0;
        // Format the monthly price to 2 decimal places
        String monthlyPriceFormatted = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),"%.2f",monthlyPrice);

        // Combine the formatted price with the currency code
        return monthlyPriceFormatted + " " + currencyCode;
    }

}
