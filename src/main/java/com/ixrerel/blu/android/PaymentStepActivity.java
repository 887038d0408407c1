/*
 * Drives one card payment screen that, depending on the "type_service" extra, charges a
 * subscription, rents a TVOD title, updates the stored card, or upgrades to a yearly plan.
 * onCreate builds four user-refresh callbacks, reads the intent extras, then initViews starts
 * loadPaymentInfo and, outside type 2, setupYearlyMonthlySwitch. That step waits for landing-page
 * controls, then setupInstallmentVisibility triggers loadProducts, which fills productMap before
 * onYearlyToggled sets price, currency and installment options. CardNumberWatcher formats the
 * number and fetches BIN data that can replace the installment list. On submit, a successful
 * AgwApi call is followed by AgwApi.getUser with the matching callback, whose sheet ends the
 * activity with RESULT_OK.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.ui.adapters.InstallmentOptionsAdapter;
import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.LandingPageManager;
import app.core.LocaleHelper;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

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

import validation.ValidationError;
import validation.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Hooks into BaseActivity by returning screenName from getScreenName and by overriding
 * hideProgress; most state below is shared between the asynchronous AgwApi callbacks and the view
 * listeners, all of which run on the main thread.
 */
public class PaymentStepActivity extends BaseActivity {

	@Validate(ValidationError.CC_NUMBER)
	private TextInputLayout ccNumberLayout;

	@Validate(ValidationError.CC_NAME)
	private TextInputLayout ccNameLayout;

	@Validate(ValidationError.CC_CCV)
	private TextInputLayout ccCcvLayout;

	@Validate(ValidationError.CC_MONTH)
	private TextInputLayout ccMonthLayout;

	@Validate(ValidationError.CC_YEAR)
	private TextInputLayout ccYearLayout;

	@Validate(ValidationError.CONTRACT_APPROVAL)
	private CheckBox contractCheckBox;

	/**
	 * editableChangeButton is only wired to toggleEditable for service type 3, and
	 * refreshCardFields hides it when no primary card is stored.
	 */
	private Button continueButton;
	private Button editableChangeButton;
	private EditText ccNumberInput;
	private EditText ccNameInput;
	private EditText ccCcvInput;
	private ImageView ccvHelpIcon;
	private ListView installmentList;
	/**
	 * Result of the last successful BIN lookup; it stays null until fetchCardBinInfo succeeds, and
	 * a failed lookup leaves the previous value in place, which onYearlyToggled then reuses.
	 */
	private CardBinInfo cardBinInfo;
	private TextView ccTitle;
	private TextView salesContractText;
	private TextView provisionInfo;
	private LinearLayout installmentLayout;
	private ContentSummaryView contentSummary;
	private InstallmentOptionsAdapter installmentAdapter;
	private LoadingView loadingView;
	private MaterialToolbar toolbar;
	/**
	 * Self reference used wherever a Context is needed inside anonymous callbacks, such as the
	 * installment adapter and color lookups.
	 */
	private PaymentStepActivity context;
	private RelativeLayout paymentArea;

	/**
	 * Kept in a field so refreshCardFields can detach it while it writes the card number
	 * programmatically and reattach the same instance afterwards.
	 */
	private CardNumberWatcher cardNumberWatcher;

	/**
	 * One callback per submit path; each is passed only to AgwApi.getUser after the server
	 * accepted the request, so its onFailure means the user refresh failed rather than the
	 * payment.
	 */
	private BaseCallbackAgw<User> paymentCallback;
	private BaseCallbackAgw<User> updateCallback;
	private BaseCallbackAgw<User> upgradeCallback;
	private BaseCallbackAgw<User> tvodCallback;

	private String imageUrl;
	private String contentId;
	private String contentTitle;
	private String tvodPrice;
	private String tvodDescription;
	/**
	 * Parsed with Integer.parseInt on submit, so it must always hold a decimal string; it stays
	 * "1" unless the adapter supplies a selection.
	 */
	private String installmentCount = "1";
	/**
	 * Stays empty unless setupYearlyMonthlySwitch takes a coupon from the landing-page control; it
	 * is sent with every checkout call.
	 */
	private String couponCode = "";
	private String periodDescription;
	/**
	 * Appended to analytics labels in the success callbacks; it is null until onYearlyToggled has
	 * run once.
	 */
	private String priceSuffix;
	private String currency = "";
	private String currencySymbol = "";
	private String screenName = "";

	/**
	 * Zero means products are not loaded yet; setupInstallmentVisibility uses that to decide
	 * whether to call loadProducts.
	 */
	private double price;
	private SPeriodType periodType;

	/**
	 * Filled by loadProducts with at most one YEARLY and one MONTHLY product; onYearlyToggled
	 * reads the entry for the chosen period without a null check, so it needs that entry present.
	 */
	private HashMap<SPeriodType, ProductModel> productMap;

	/**
	 * Null until loadPaymentInfo succeeds; refreshCardFields, submitCardUpdate and the saved-card
	 * branch of onContinueClick all dereference it.
	 */
	private PaymentInfo paymentInfo;

	/**
	 * Set in beforeTextChanged and read in afterTextChanged and adjustCursor, so one edit is
	 * classified once and both steps agree on it.
	 */
	private boolean deleting;
	/**
	 * -1 when the extra is missing; onYearlyToggled may switch it to 3, while defaultServiceType
	 * keeps the launch value so the monthly branch can restore it.
	 */
	private int serviceType = -1;
	private int defaultServiceType = -1;
	/**
	 * Only ever set to true here; it is passed to each new InstallmentOptionsAdapter.
	 */
	private boolean installmentShown = false;
	/**
	 * False means the saved primary card is shown read-only and submitted by id; refreshCardFields
	 * forces it back to true when no primary card exists.
	 */
	private boolean inputEditable = true;

	private SwitchCompat yearlyMonthlySwitch;
	private RelativeLayout yearlyMonthlySwitchLayout;

	/**
	 * Held in a field so onYearlyToggled can remove it while calling setChecked and attach it
	 * again, which keeps programmatic changes from re-entering resetYearlyToggle.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> onYearlyCheckedChanged(buttonView, isChecked);

	@Override
	public void onBackPressed() {
		// RESULT_FIRST_USER marks a user back-out, distinct from the RESULT_OK set by the success
		// sheets.
		setResult(RESULT_FIRST_USER);
		super.onBackPressed();
	}

	/**
	 * Builds the analytics label from localized words: YEARLY with "1" joins credit card, yearly
	 * and advance; YEARLY with "3" joins credit card, yearly, 3 and installment; any other period
	 * gives only the credit card word.
	 */
	private String buildPaymentLabel(@NonNull String periodName, @NonNull String installCount) {

		if (SPeriodType.YEARLY.getValue().equals(periodName)) {
			if ("1".equals(installCount)) {
				return String.format("%s %s %s",
						App.getInstance().getString(R.string.credit_card),
						App.getInstance().getString(R.string.yearly),
						App.getInstance().getString(R.string.advance));
			} else {
				return String.format("%s %s %s %s",
						App.getInstance().getString(R.string.credit_card),
						App.getInstance().getString(R.string.yearly),
						installCount,
						App.getInstance().getString(R.string.installment));
			}
		} else {
			return App.getInstance().getString(R.string.credit_card);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_payment_step);
		context = this;
		cardNumberWatcher = new CardNumberWatcher();
		// Used after a new subscription checkout; it tracks an Adjust revenue event with the
		// current price and currency plus an analytics event before showing the success sheet.
		paymentCallback = new BaseCallbackAgw<User>() {
			@Override
			public void onSuccess(User object) {
				// After successful payment
				loadingView.setVisibility(View.GONE);

				AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
				adjustEvent.setRevenue(price, currency);
				Adjust.trackEvent(adjustEvent);

				// The last argument is the parity of the numeric user ID, so ID "17" sends "1" and
				// "18" sends "0"; the ID must parse as an int.
				AnalyticsTracker.getInstance().trackEvent(
						App.getInstance().getString(R.string.action_payment_success),
						AnalyticsTracker.getInstance().getSessionId(),
						buildPaymentLabel(periodType.getValue(), installmentCount) + priceSuffix,
						((Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2) == 0) ? "0" : "1");

				new CustomBottomSheetDialogFragment()
						.setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_create_success_message))
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), view -> {
							finishWithSuccess(view);
						})
						.showSheet(getSupportFragmentManager());
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {

				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment()
						.setMessage(responseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> {
							retry(view);
						}).showSheet(getSupportFragmentManager());
			}

			// Retry repeats only the user fetch, since the payment itself already succeeded before
			// this callback was used.
			private void retry(View view) {
				loadingView.setVisibility(View.VISIBLE);
				AgwApi.getUser(paymentCallback);
			}

			private void finishWithSuccess(View view) {
				setResult(RESULT_OK);
				finish();
			}
		};

		updateCallback = new BaseCallbackAgw<User>() {
			@Override
			public void onSuccess(User object) {
				// After successful payment
				loadingView.setVisibility(View.GONE);

				AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
				adjustEvent.setRevenue(price, currency);
				Adjust.trackEvent(adjustEvent);

				AnalyticsTracker.getInstance().trackEvent(
						App.getInstance().getString(R.string.action_payment_update_success),
						AnalyticsTracker.getInstance().getSessionId(),
						buildPaymentLabel(periodType.getValue(), installmentCount) + priceSuffix,
						((Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2) == 0) ? "0" : "1");

				new CustomBottomSheetDialogFragment()
						.setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_update_success_message))
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), view -> {
							finishWithSuccess(view);
						}).showSheet(getSupportFragmentManager());
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {

				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment()
						.setMessage(responseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> {
							retry(view);
						}).showSheet(getSupportFragmentManager());
			}

			private void retry(View view) {
				loadingView.setVisibility(View.VISIBLE);
				AgwApi.getUser(updateCallback);
			}

			private void finishWithSuccess(View view) {
				setResult(RESULT_OK);
				finish();
			}
		};

		// Unlike the subscription callbacks, the TVOD one sends no Adjust revenue event and logs
		// the content title with a fixed "1".
		tvodCallback = new BaseCallbackAgw<User>() {
			@Override
			public void onSuccess(User object) {
				// After successful payment
				loadingView.setVisibility(View.GONE);

				AnalyticsTracker.getInstance().trackEvent(
						App.getInstance().getString(R.string.action_payment_tvod_success),
						App.getInstance().getString(R.string.credit_card),
						contentTitle,
						"1");

				new CustomBottomSheetDialogFragment()
						.setTitle(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_title))
						.setMessage(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_description, tvodDescription))
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> {
							finishWithSuccess(view);
						}).setCancelableFlag(false)
						.showSheet(getSupportFragmentManager());
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {

				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment()
						.setMessage(responseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> {
							retry(view);
						}).showSheet(getSupportFragmentManager());
			}

			private void retry(View view) {
				loadingView.setVisibility(View.VISIBLE);
				AgwApi.getUser(tvodCallback);
			}

			private void finishWithSuccess(View view) {
				setResult(RESULT_OK);
				finish();
			}
		};

		upgradeCallback = new BaseCallbackAgw<User>() {
			@Override
			public void onSuccess(User object) {
				// After successful payment
				loadingView.setVisibility(View.GONE);

				AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
				adjustEvent.setRevenue(price, currency);
				Adjust.trackEvent(adjustEvent);

				AnalyticsTracker.getInstance().trackEvent(
						App.getInstance().getString(R.string.action_payment_upgrade_success),
						AnalyticsTracker.getInstance().getSessionId(),
						buildPaymentLabel(periodType.getValue(), installmentCount) + priceSuffix,
						((Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2) == 0) ? "0" : "1");

				new CustomBottomSheetDialogFragment()
						.setMessage(App.getInstance().getLocalizedResources().getString(R.string.subscription_upgrade_yearly_success))
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> finishWithSuccess(view))
						.showSheet(getSupportFragmentManager());
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {
				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment()
						.setMessage(responseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> {
							retry(view);
						}).showSheet(getSupportFragmentManager());
			}

			private void retry(View view) {
				//Retrying Agw refresh user call.
				loadingView.setVisibility(View.VISIBLE);
				AgwApi.getUser(upgradeCallback);
			}

			private void finishWithSuccess(View view) {
				setResult(RESULT_OK);
				finish();
			}
		};

		// Created before initViews because the asynchronous product load started from there writes
		// into it.
		productMap = new HashMap<>();

		// Extras must be read before initViews, since serviceType, periodType and the TVOD fields
		// choose which layout and handlers initViews sets up.
		readIntentExtras();
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar up arrow reuses onBackPressed so it reports the same RESULT_FIRST_USER.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getScreenName() {
		return screenName;
	}

	private void readIntentExtras() {

		Intent intent = getIntent();
		// Both reads use the same key; the second falls back to serviceType, which by then already
		// holds the extra or -1, so the two fields start equal.
		serviceType = intent.getIntExtra("type_service", serviceType);
		defaultServiceType = intent.getIntExtra("type_service", serviceType);
		contentTitle = intent.getStringExtra("extraContentTitle");
		contentId = intent.getStringExtra("extraContentId");
		imageUrl = intent.getStringExtra("extraImage");
		tvodPrice = intent.getStringExtra("extraTvodPrice");
		// A missing period in the intent defaults to MONTHLY.
		periodType = (null == SPeriodType.detachFrom(intent) ? SPeriodType.MONTHLY : SPeriodType.detachFrom(intent));
		// Forcing zero here makes the first setupInstallmentVisibility call load products.
		price = 0.0;
		tvodDescription = intent.getStringExtra("extraTvodDescription");
		inputEditable = intent.getBooleanExtra("extraInputEditable", inputEditable);
	}

	private void initViews() {

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		loadingView = findViewById(R.id.loading_view);
		ccTitle = findViewById(R.id.tv_payment_cc_title);
		ccNameInput = findViewById(R.id.et_payment_cc_name);
		ccNumberInput = findViewById(R.id.et_payment_cc_number);
		ccCcvInput = findViewById(R.id.et_payment_cc_ccv);
		salesContractText = findViewById(R.id.tv_payment_cc_preliminary_and_sales_contract);
		provisionInfo = findViewById(R.id.tv_payment_cc_provision_info);
		contractCheckBox = findViewById(R.id.cb_payment_cc_preliminary_and_sales_contract);
		continueButton = findViewById(R.id.bt_payment_cc_continue);
		ccNameLayout = findViewById(R.id.til_payment_cc_name);
		ccNumberLayout = findViewById(R.id.til_payment_cc_number);
		ccCcvLayout = findViewById(R.id.til_payment_cc_ccv);
		ccMonthLayout = findViewById(R.id.til_payment_cc_month);
		ccYearLayout = findViewById(R.id.til_payment_cc_year);
		ccvHelpIcon = findViewById(R.id.iv_payment_cc_ccv_help_solution);
		installmentList = findViewById(R.id.lv_payment_cc_installment_list);
		installmentLayout = findViewById(R.id.ll_payment_cc_installment);
		paymentArea = findViewById(R.id.rl_payment_cc_payment_area);
		editableChangeButton = findViewById(R.id.bt_payment_cc_editable_change_state);
		contentSummary = findViewById(R.id.csv_payment_cc_content_summary);

		yearlyMonthlySwitch = findViewById(R.id.sw_yearly_monthly);
		yearlyMonthlySwitchLayout = findViewById(R.id.sw_yearly_monthly_lyt);

		ccNameInput.setFilters(new InputFilter[]{UiHelper.lettersAndDotsFilter});
		ccNumberInput.addTextChangedListener(cardNumberWatcher);

		// Started before the service-type branch; its success calls refreshCardFields, which
		// returns early unless the type is 3 or 4.
		loadPaymentInfo();

		ccCcvLayout.setEndIconOnClickListener(this::onCcvHelpClick);
		ccvHelpIcon.setOnClickListener(this::onCcvHelpDismissClick);

		if (SessionManager2.getInstance().getConfig().isCardPaymentAndProvisionMessage() && 2 != serviceType) {
			provisionInfo.setVisibility(View.VISIBLE);
			provisionInfo.setText(SessionManager2.getInstance().getConfig().getCcPaymentProvisionWarningText()); //Pending authorization warning message is visible appropriate SVOD screens
		} else {
			provisionInfo.setVisibility(View.GONE);
		}

		User user = SessionManager2.getInstance().getUser();

		// Type 2 is the TVOD rental path: it shows the content summary, binds onTvodPayClick and
		// skips setupYearlyMonthlySwitch, so products, installments and the yearly switch are
		// never loaded for it.
		if (2 == serviceType) {

			getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment_step));
			contentSummary.setVisibility(View.VISIBLE);
			contentSummary.setTitle(contentTitle);
			contentSummary.setDescription(tvodDescription);
			contentSummary.setPrice(tvodPrice);
			contentSummary.setPosterUrl(imageUrl);
			continueButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_tvod_rent, tvodPrice));
			continueButton.setOnClickListener(this::onTvodPayClick);
			salesContractText.setVisibility(View.VISIBLE);
			contractCheckBox.setVisibility(View.VISIBLE);
			screenName = App.getInstance().getString(R.string.ga_screen_name_payment_tvod_credit_card);
		} else {
			// Type 3 hides the contract checkbox and lets the user switch between the saved card
			// and new card entry.
			if (3 == serviceType) {
				getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_upgrade_yearly));
				editableChangeButton.setOnClickListener(this::toggleEditable);
				salesContractText.setVisibility(View.GONE);
				contractCheckBox.setVisibility(View.GONE);
				screenName = App.getInstance().getString(R.string.ga_screen_name_upgrade_yearly);
				setupYearlyMonthlySwitch();
			} else {
				// Types other than 0 get an extra top margin; the dimension is converted to dp and
				// back to px before being applied.
				if (0 != serviceType) {
					((RelativeLayout.LayoutParams) (paymentArea.getLayoutParams())).topMargin =
							App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin24));
				}
				// Users with no subscription, a cancelled one, or coupon-based payment see the
				// purchase title and must tick the contract; everyone else sees the card update
				// title with no contract.
				if (user.subscriptionStatusIs(SStatusType.NONE)
						|| user.subscriptionStatusIs(SStatusType.CANCELLED)
						|| user.paymentTypeIs(PaymentType.COUPON)) {
					getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment_step));
					salesContractText.setVisibility(View.VISIBLE);
					contractCheckBox.setVisibility(View.VISIBLE);
					screenName = App.getInstance().getString(R.string.ga_screen_name_payment_credit_card_payment);
				} else {
					getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_credit_card_update));
					salesContractText.setVisibility(View.GONE);
					contractCheckBox.setVisibility(View.GONE);
					screenName = App.getInstance().getString(R.string.ga_screen_name_payment_credit_card_update);
				}
				setupYearlyMonthlySwitch();
			}
		}

		ccMonthLayout.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Focus jumps to the year field only after two month characters and only if the
				// year is still empty, so correcting a month does not pull focus away from a
				// filled year.
				if (s.length() >= 2) {
					if (ccYearLayout.getEditText().getText().toString().isEmpty()) {
						ccYearLayout.getEditText().requestFocus();
					}
				}
			}
		});

		ccYearLayout.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The same auto-advance rule moves focus from a two-character year to an empty CCV
				// field.
				if (s.length() >= 2) {
					if (ccCcvLayout.getEditText().getText().toString().isEmpty()) {
						ccCcvLayout.getEditText().requestFocus();
					}
				}
			}
		});

		// Runs last because it reads serviceType and contentId, which the branches above have
		// settled.
		setupContractText();
	}

	private void loadPaymentInfo() {
		loadingView.setVisibility(View.VISIBLE);
		AgwApi.getPaymentInfo(new BaseCallbackAgw<PaymentInfo>() {
			@Override
			public void onSuccess(PaymentInfo object) {

				loadingView.setVisibility(View.GONE);
				paymentInfo = object;
				refreshCardFields();
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {

				loadingView.setVisibility(View.GONE);
				String message = responseAgw.getMessage();

				// The generic "ERROR.UNEXPECTED" code is replaced with a localized message; any
				// other code keeps the server text.
				if ("ERROR.UNEXPECTED".equals(responseAgw.getCode()))
					message = App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToPaymentInfo);

				new CustomBottomSheetDialogFragment()
						.setMessage(message)
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
								this::retry)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
								this::finishScreen)
						.showSheet(getSupportFragmentManager());
			}

			private void retry(View view) {
				loadPaymentInfo();
			}

			// Cancel finishes without setting a result, so the caller gets the Activity default of
			// RESULT_CANCELED.
			private void finishScreen(View view) {
				finish();
			}
		});
	}

	/**
	 * Chooses whether installments are shown and may force periodType to YEARLY, then loads
	 * products if no price is known yet.
	 */
	private void setupInstallmentVisibility() {

		if (SessionManager2.getInstance().getConfig().isInstallmentVisible()) {

			User user = SessionManager2.getInstance().getUser();

			// Types 3 and 4 always work on the yearly plan; for other types, an active, expired or
			// suspended yearly subscriber is also forced to YEARLY, and everyone else keeps the
			// current period.
			if (3 == serviceType
					|| 4 == serviceType) {

				installmentShown = true;
				installmentLayout.setVisibility(View.VISIBLE);
				periodType = SPeriodType.YEARLY;
			} else {

				switch (user.getSubscriptionStatus()) {
					case ACTIVE:
					case EXPIRED:
					case SUSPENDED:
						if (user.subscriptionPeriodIs(SPeriodType.YEARLY)) {
							installmentShown = true;
							installmentLayout.setVisibility(View.VISIBLE);
							periodType = SPeriodType.YEARLY;
						} else {
							switch (periodType) {
								case YEARLY:
									installmentShown = true;
									installmentLayout.setVisibility(View.VISIBLE);
									periodType = SPeriodType.YEARLY;
									break;
								case MONTHLY:
									installmentShown = true;
									installmentLayout.setVisibility(View.VISIBLE);
									periodType = SPeriodType.MONTHLY;
									break;
								default:
									break;
							}
						}
						break;
					default:
						switch (periodType) {
							case YEARLY:
								installmentShown = true;
								installmentLayout.setVisibility(View.VISIBLE);
								periodType = SPeriodType.YEARLY;
								break;
							case MONTHLY:
								installmentShown = true;
								installmentLayout.setVisibility(View.VISIBLE);
								periodType = SPeriodType.MONTHLY;
								break;
							default:
								break;
						}
						break;
				}
			}

		}

		// loadProducts sets a yearly price before calling back into this method, so with a
		// non-zero yearly price the callback does not fetch again.
		if (price == 0) {
			loadProducts();
		}
	}

	private void onCcvHelpClick(View view) {
		ccvHelpIcon.setVisibility(View.VISIBLE);
		// The help image disappears on its own after three seconds unless it is tapped first.
		new Handler().postDelayed(this::hideCcvHelp, 3000L);
	}

	private void hideCcvHelp() {
		ccvHelpIcon.setVisibility(View.GONE);
	}

	private void onCcvHelpDismissClick(View view) {
		ccvHelpIcon.setVisibility(View.GONE);
	}

	private void onTvodPayClick(View view) {

		App.getInstance().hideKeyboard(ccNameInput);

		if (isHelperActive()) {

			List<Agreement> agreements = new ArrayList<>();
			// Both TVOD agreements take their accepted flag from the single contract checkbox.
			agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractTVODCode(), contractCheckBox.isChecked()));
			agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractTVODCode(), contractCheckBox.isChecked()));

			// Month and year go through Integer.parseInt, so this relies on validation having
			// rejected empty or non-numeric input.
			submitTvodPayment(
					ccNameInput.getText().toString().trim(),
					ccNumberInput.getText().toString().trim(),
					ccCcvInput.getText().toString().trim(),
					Integer.parseInt(ccMonthLayout.getEditText().getText().toString()),
					Integer.parseInt(ccYearLayout.getEditText().getText().toString()),
					contentId,
					"TVOD".toLowerCase(),
					agreements);
		}
	}

	private void toggleEditable(View view) {
		inputEditable = !inputEditable;
		// Rebuilds the fields so they switch between the masked saved card and empty inputs.
		refreshCardFields();
	}

	private void onContinueClick(View view) {

		App.getInstance().hideKeyboard(ccNameInput);
		if (isHelperActive()) {

			// Only when the config shows installments is the adapter's selection read here;
			// otherwise installmentCount keeps its earlier value.
			if (SessionManager2.getInstance().getConfig().isInstallmentVisible()) {
				installmentCount = installmentAdapter.getSelectedValue();
			}

			// Types 0 and 4 run a full checkout with contract agreements, type 3 changes product,
			// and every other type only updates the stored card. For example, a monthly subscriber
			// who entered with type 1 and toggled yearly now has type 3 and is sent to
			// changeProduct.
			if (0 == serviceType || 4 == serviceType) {

				List<Agreement> agreements = new ArrayList<>();
				agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractCode(), contractCheckBox.isChecked()));
				agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractCode(), contractCheckBox.isChecked()));

				submitCardPayment(
						ccNameInput.getText().toString().trim(),
						ccNumberInput.getText().toString().trim(),
						ccCcvInput.getText().toString().trim(),
						Integer.parseInt(ccMonthLayout.getEditText().getText().toString()),
						Integer.parseInt(ccYearLayout.getEditText().getText().toString()),
						Integer.parseInt(installmentCount),
						false,
						"SVOD".toLowerCase(),
						periodType,
						agreements);

			} else if (3 == serviceType) {

				// With editable input the new card details go to changeProduct with no card id;
				// otherwise only the primary card id and the installment count are sent.
				if (inputEditable) {
					submitPrimaryCard(null,
							ccNameInput.getText().toString().trim(),
							ccNumberInput.getText().toString().trim(),
							ccCcvInput.getText().toString().trim(),
							Integer.parseInt(ccMonthLayout.getEditText().getText().toString()),
							Integer.parseInt(ccYearLayout.getEditText().getText().toString()),
							Integer.parseInt(installmentCount)
					);
				} else {
					submitPrimaryCard(
							paymentInfo.findPrimaryCC().getId(),
							null,
							null,
							null,
							null,
							null,
							Integer.parseInt(installmentCount));
				}
			} else {
				submitCardUpdate(
						ccNameInput.getText().toString().trim(),
						ccNumberInput.getText().toString().trim(),
						ccCcvInput.getText().toString().trim(),
						Integer.parseInt(ccMonthLayout.getEditText().getText().toString()),
						Integer.parseInt(ccYearLayout.getEditText().getText().toString()),
						Integer.parseInt(installmentCount));
			}
		}
	}

	private void onYearlyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		resetYearlyToggle(isChecked);
	}

	/**
	 * Keeps the adapter's highlighted row and installmentCount in step so the submit sends what
	 * the user picked.
	 */
	private void onInstallmentSelected(AdapterView<?> adapterView, View view, int position, long id) {
		installmentAdapter.setSelectedIndex(position);
		installmentCount = installmentAdapter.getSelectedValue();
	}

	private void resetYearlyToggle(boolean isYearly) {

		// Drops the previous adapter so onYearlyToggled builds a fresh one for the newly chosen
		// period.
		installmentAdapter = null;
		onYearlyToggled(isYearly);
	}

	/**
	 * Applies the chosen period to all price-dependent state: switch position, serviceType, title,
	 * price, currency, editability, analytics suffix and installment list.
	 */
	private void onYearlyToggled(boolean isYearly) {

		yearlyMonthlySwitch.setOnCheckedChangeListener(null);
		yearlyMonthlySwitch.setChecked(isYearly);
		yearlyMonthlySwitch.setOnCheckedChangeListener(checkedListener);

		List<Integer> installments = null;
		if (isYearly) {

			// A type 1 user on a monthly subscription who picks yearly is moved onto the type 3
			// upgrade path; the monthly branch restores the launch value.
			if (1 == serviceType && SessionManager2.getInstance().getUser().subscriptionPeriodIs(
					SPeriodType.MONTHLY)){
				serviceType = 3;
			}

			periodType = SPeriodType.YEARLY;
			periodDescription = productMap.get(SPeriodType.YEARLY).getDescription();
			ccTitle.setText(periodDescription);
			price = productMap.get(SPeriodType.YEARLY).getPrice();
			currency = productMap.get(SPeriodType.YEARLY).getCurrency();
			currencySymbol = productMap.get(SPeriodType.YEARLY).getCurrencySymbol();
			// Upgrades start on the saved card in read-only mode, while all other types start with
			// editable fields.
			inputEditable = 3 != serviceType;
			// The %s of a double prints its Java form, so price 120.0 with currency "ABC" gives "
			// - 120.0 ABC".
			priceSuffix = String.format(Locale.getDefault(), " - %s %s", price, currency);
		} else {

			serviceType = defaultServiceType;
			periodType = SPeriodType.MONTHLY;
			periodDescription = productMap.get(SPeriodType.MONTHLY).getDescription();
			ccTitle.setText(periodDescription);
			price = productMap.get(SPeriodType.MONTHLY).getPrice();
			currency = productMap.get(SPeriodType.MONTHLY).getCurrency();
			currencySymbol = productMap.get(SPeriodType.MONTHLY).getCurrencySymbol();
			inputEditable = 3 != serviceType;
			priceSuffix = String.format(Locale.getDefault(), " - %s %s", price, currency);
			// Monthly always gets a one-entry list holding 99; submitCardPayment sends 99 as a
			// single installment.
			installments = new ArrayList<>();
			installments.add(99);
		}

		User user = SessionManager2.getInstance().getUser();

		if (SPeriodType.YEARLY == periodType)
			setupInstallmentVisibility();

		// Without BIN data, or for monthly, the adapter starts with the default list and the click
		// listener is attached; yearly with known BIN data hands over to showInstallments and
		// returns early, skipping the analytics event.
		if (null == cardBinInfo || SPeriodType.YEARLY != periodType) {
			installmentAdapter = new InstallmentOptionsAdapter(context, installments, price, currencySymbol, installmentShown);
			installmentList.setAdapter(installmentAdapter);
			// The list height is set from the adapter so the ListView shows all rows inside its
			// scrolling parent.
			installmentList.getLayoutParams().height = installmentAdapter.getListHeight();
			installmentList.setOnItemClickListener((adapterView, view, position, id) -> onInstallmentSelected(adapterView, view, position, id));
		} else {
			installmentAdapter = new InstallmentOptionsAdapter(context, installments, price, currencySymbol, installmentShown);
			installmentList.setAdapter(installmentAdapter);
			showInstallments(cardBinInfo);
			return;
		}

		// The A/B analytics event reports the yearly or monthly price divided into twelve months,
		// and only for types 3 and 4 or users with no subscription, a cancelled one, or coupon
		// payment.
		if (3 == serviceType || 4 == serviceType || user.subscriptionStatusIs(SStatusType.NONE) ||
				user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
			AnalyticsTracker.getInstance().trackEvent(
					App.getInstance().getString(R.string.action_ab_testing),
					App.getInstance().getString(R.string.android_yearly_price_checkout),
					formatMonthlyPrice(price, currency), null);
		}
	}

	private void setupYearlyMonthlySwitch() {

		// Looks up a landing-page control keyed by the current period; without one it fetches the
		// landing page and calls itself again.
		Page.Data.Model.Control control = null;
		User user = SessionManager2.getInstance().getUser();

		if (LandingPageManager.getInstance().hasControls()) {
			if (periodType == SPeriodType.MONTHLY) {
				control = LandingPageManager.getInstance().getControl("creditCardmonthly");
			} else {
				control = LandingPageManager.getInstance().getControl("creditCardyearly");
			}
		}

		if (control != null) {

			if (3 == serviceType || 4 == serviceType
					|| user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED)
					|| user.paymentTypeIs(PaymentType.COUPON)) {

				ccTitle.setVisibility(View.VISIBLE);

				SpannableString spannableString = new SpannableString(App.getInstance().getLocalizedResources().
						getString(R.string.payment_step_yearly_monthly_switch_description));

				// The strikethrough covers characters 25 to 31 of the localized text, so every
				// translation must be at least 31 characters long or setSpan throws.
				spannableString.setSpan(new StrikethroughSpan(),
						25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				yearlyMonthlySwitch.setText(spannableString);

				// apply the campaign coupon unless the subscription was cancelled
				if (!user.subscriptionStatusIs(SStatusType.CANCELLED)) {
					couponCode = control.getCouponCode();
				}

			} else {

				// Existing yearly subscribers have nothing to switch to, so the whole switch row
				// is hidden.
				if (user.subscriptionPeriodIs(SPeriodType.YEARLY)) {
					yearlyMonthlySwitchLayout.setVisibility(View.GONE);
				} else if (user.subscriptionPeriodIs(SPeriodType.MONTHLY)) {
					SpannableString spannableString = new SpannableString(App.getInstance().getLocalizedResources().getString(
							R.string.payment_step_yearly_monthly_switch_description));

					spannableString.setSpan(new StrikethroughSpan(),
							25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					yearlyMonthlySwitch.setText(spannableString);
				}
			}
			// The continue button gets its handler only here, once controls are available, so taps
			// before the landing page resolves do nothing.
			setupInstallmentVisibility();
			continueButton.setOnClickListener(this::onContinueClick);
		} else {

			loadingView.setVisibility(View.VISIBLE);

			LandingPageManager.getInstance().requestLandingPage(new BaseCallbackAgw<Page>() {
				@Override
				public void onSuccess(Page response) {

					// An empty or missing control list counts as not ready, and it is retried
					// after one second just like a failure; the loading view is hidden only when
					// controls arrive.
					if (response.getData().getModel().getControls() == null
							|| response.getData().getModel().getControls().isEmpty()) {

						new Handler().postDelayed(this::retryOnSuccess, 1000);
					} else {
						LandingPageManager.getInstance().populateControls(response);
						setupYearlyMonthlySwitch();
						loadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(BaseResponseAgw errorResponse) {
					new Handler().postDelayed(this::retryOnFailure, 1000);
				}

				private void retryOnFailure() {
					setupYearlyMonthlySwitch();
				}

				private void retryOnSuccess() {
					setupYearlyMonthlySwitch();
				}
			});
		}
	}

	private void setupContractText() {

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				ContextCompat.getColor(context, R.color.gray_text_color));

		String pattern = App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryPattern);
		// Uses the combined preliminary and sales text unless the config hides the sales contract
		// for this kind of purchase (TVOD or not); otherwise only the preliminary text is shown.
		String subject = ((2 != serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesContract())
				|| (2 == serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract())) ?
				App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) :
				App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary);

		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(subject);

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(subject);
		UnderlineSpan underlineSpan = new UnderlineSpan();

		// Every match of the preliminary pattern becomes a tappable link; type 2 opens the TVOD
		// address with "&product=" plus the content id, and other types open the plain address.
		while (matcher.find()) {

			stringBuilder.setSpan(
					underlineSpan,
					matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			stringBuilder.setSpan(
					foregroundColorSpan,
					matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View view) {
					showWebDialog(
							(2 == serviceType) ? (SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeTvodURL() + "&product=" + contentId)
									: SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeURL(), view);
				}
			};

			stringBuilder.setSpan(
					clickableSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// A fresh ForegroundColorSpan is made for each match, since a single span instance can
			// occupy only one range in a Spannable.
			stringBuilder.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_text_color)),
					matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// This uses the same condition that chose the subject, so the subject here is the combined
		// text, and offsets found in that resource string line up with stringBuilder.
		if ((2 != serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesContract())
				|| (2 == serviceType && !SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract())) {

			pattern = App.getInstance().getLocalizedResources().getString(R.string.contractSalesPattern);
			regex = Pattern.compile(pattern);
			matcher = regex.matcher(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales));

			while (matcher.find()) {

				stringBuilder.setSpan(
						underlineSpan,
						matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				stringBuilder.setSpan(
						foregroundColorSpan,
						matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						showWebDialog(
								(2 == serviceType) ? (SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeTvodURL() + "&product=" + contentId)
										: SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeURL(), view);
					}
				};

				stringBuilder.setSpan(
						clickableSpan, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				stringBuilder.setSpan(
						new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_text_color)),
						matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		salesContractText.setText(stringBuilder);
		// LinkMovementMethod is what routes taps on the text to the ClickableSpan handlers.
		salesContractText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Null BIN data clears the card-specific options, and the adapter supplies its default list;
	 * the existing adapter is updated in place when there is one.
	 */
	private void showInstallments(@Nullable CardBinInfo cardBinInfo) {

		List<Integer> installments = (null == cardBinInfo) ? null : cardBinInfo.getInstallments();
		if (null != installmentAdapter) {
			installmentAdapter.setInstallments(installments);
		} else {
			installmentAdapter = new InstallmentOptionsAdapter(context, installments, price, currencySymbol, installmentShown);
			installmentList.setAdapter(installmentAdapter);
		}
		installmentList.getLayoutParams().height = installmentAdapter.getListHeight();

		// Debit cards get their own provision warning, and anything else, including no BIN data,
		// gets the credit card one.
		if (cardBinInfo != null && cardBinInfo.getCardType() == PaymentType.DEBIT_CARD) {
			provisionInfo.setText(SessionManager2.getInstance().getConfig().getDebitCardProvisionWarningText());
		} else {
			provisionInfo.setText(SessionManager2.getInstance().getConfig().getCcPaymentProvisionWarningText());
		}
	}

	private void loadProducts() {

		loadingView.setVisibility(View.VISIBLE);
		AgwApi.getProducts(PaymentType.CC, "SVOD", new BaseCallbackAgw<Products>() {
			@Override
			public void onSuccess(Products object) {

				// Only the yearly product sets price, currency and symbol here; the monthly
				// product is just stored for onYearlyToggled.
				for (ProductModel productModel : object.getSVODList()) {

					if (productModel.getDurationType() == SPeriodType.YEARLY) {

						price = productModel.getPrice();
						currency = productModel.getCurrency();
						currencySymbol = productModel.getCurrencySymbol();
						// Called after price is set, so this pass does not refetch for a non-zero
						// price and can settle periodType and installmentShown before the adapter
						// is built.
						setupInstallmentVisibility();

						User user = SessionManager2.getInstance().getUser();
						if (3 == serviceType || 4 == serviceType
								|| user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED)
								|| user.paymentTypeIs(PaymentType.COUPON)) {
							AnalyticsTracker.getInstance().trackEvent(
									App.getInstance().getString(R.string.action_ab_testing),
									App.getInstance().getString(R.string.android_yearly_price_checkout),
									productModel.getPriceWithCurrency(false), null);
						}
						productMap.put(SPeriodType.YEARLY, productModel);
					} else if (productModel.getDurationType() == SPeriodType.MONTHLY) {
						productMap.put(SPeriodType.MONTHLY, productModel);
					}
				}
				// Always opens on the yearly plan once both products are stored, which is the
				// first point where onYearlyToggled can safely read productMap.
				onYearlyToggled(true);
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {
				loadingView.setVisibility(View.GONE);
				String message = responseAgw.getMessage();

				if ("ERROR.UNEXPECTED".equals(responseAgw.getCode()))
					message = App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToProducts);

				new CustomBottomSheetDialogFragment()
						.setMessage(message)
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
								this::retry)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
								this::finishScreen)
						.showSheet(getSupportFragmentManager());
			}

			private void retry(View view) {
				loadProducts();
			}

			private void finishScreen(View view) {
				finish();
			}
		});
	}

	/**
	 * Divides a yearly price into twelve and formats it to two decimals in the app language's
	 * locale, so 119.88 with "ABC" gives "9.99 ABC" (or "9,99 ABC" where the language uses a
	 * decimal comma).
	 */
	public String formatMonthlyPrice(double price, String currency) {

		String monthlyPrice = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", price / 12);

		return monthlyPrice + " " + currency;
	}

	private void submitCardPayment(String cardHolderName,
								   String cardNo, String ccv,
								   int cardMonth, int cardYear,
								   int installment, boolean allowDuplicatePayment,
								   String serviceType, SPeriodType periodType,
								   List<Agreement> agreements) {

		loadingView.setVisibility(View.VISIBLE);
		// Spaces added by CardNumberWatcher are stripped, and the monthly marker 99 is sent as a
		// single installment.
		AgwApi.checkout(null,
				cardHolderName,
				cardNo.replace(" ", ""),
				ccv, cardMonth,
				cardYear, (installment == 99) ? 1 : installment,
				allowDuplicatePayment,
				null,
				couponCode,
				null,
				serviceType,
				periodType,
				PaymentType.CC,
				agreements,
				new BaseCallbackAgw<Void>() {
					@Override
					public void onSuccess(Void object) {
						AgwApi.getUser(paymentCallback);
					}

					@Override
					public void onFailure(BaseResponseAgw errorResponse) {
						loadingView.setVisibility(View.GONE);

						// Both duplicate-style error codes ask for confirmation; Continue resends
						// the same data with allowDuplicatePayment set to true, while any other
						// error just shows its message.
						if ("ERRORS.THERE_IS_NO_USABLE_CAMPAIGN".equals(errorResponse.getCode())) {

							new CustomBottomSheetDialogFragment()
									.setMessage(App.getInstance().getLocalizedResources().getString(R.string.duplicateCardMessage))
									.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
											view -> retryForDuplicateCampaign(view))
									.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack),
											view -> goBackCampaign(view))
									.showSheet(getSupportFragmentManager());

						} else if ("ERRORS.DUPLICATE_PAYMENT_INFO".equals(errorResponse.getCode())) {

							new CustomBottomSheetDialogFragment()
									.setMessage(errorResponse.getMessage())
									.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
											view -> retryForDuplicateInfo(view))
									.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack),
											view -> goBackInfo(view))
									.showSheet(context.getSupportFragmentManager());
						} else {
							new CustomBottomSheetDialogFragment()
									.setMessage(errorResponse.getMessage())
									.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
											view -> dismissError(view))
									.showSheet(getSupportFragmentManager());
						}
					}

					private void retryForDuplicateCampaign(View view) {
						// The resend reads couponCode again, so it uses the current field value
						// rather than the one from the first attempt.
						submitCardPayment(cardHolderName,
								cardNo, ccv,
								cardMonth, cardYear,
								installment, true,
								serviceType, periodType, agreements);
					}

					private static void goBackCampaign(View view) {

					}

					private void retryForDuplicateInfo(View view) {
						submitCardPayment(cardHolderName,
								cardNo, ccv,
								cardMonth, cardYear,
								installment, true,
								serviceType, periodType, agreements);
					}

					private static void goBackInfo(View view) {
					}

					private static void dismissError(View view) {

					}
				});
	}

	private void submitTvodPayment(String cardHolderName, String cardNo, String ccv,
								   int cardMonth, int cardYear, String contentId, String serviceType, List<Agreement> agreements) {

		loadingView.setVisibility(View.VISIBLE);
		// TVOD checkout sends no installment or period but does send the content id, along with
		// the same coupon field and agreements as other checkouts.
		AgwApi.checkout(null, cardHolderName, cardNo.replace(" ", ""), ccv, cardMonth, cardYear, null, Boolean.FALSE,
				contentId, couponCode, null, serviceType, null, PaymentType.CC, agreements,
				new BaseCallbackAgw<Void>() {
					@Override
					public void onSuccess(Void object) {

						AgwApi.getUser(tvodCallback);
					}

					@Override
					public void onFailure(BaseResponseAgw errorResponse) {

						loadingView.setVisibility(View.GONE);
						new CustomBottomSheetDialogFragment()
								.setMessage(errorResponse.getMessage())
								.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
										view -> dismissError(view)).showSheet(getSupportFragmentManager());
					}

					private static void dismissError(View view) {
					}
				});
	}

	private void submitCardUpdate(String cardHolderName,
								  String cardNo, String ccv,
								  Integer cardMonth, Integer cardYear,
								  Integer installment) {

		loadingView.setVisibility(View.VISIBLE);
		// Uses the primary card id when the loaded payment info has one, so paymentInfo must
		// already be loaded before this is called.
		AgwApi.updatePayment(paymentInfo.hasPrimaryPayment() ? paymentInfo.findPrimaryCC().getId() : null,
				cardHolderName, cardNo.replace(" ", ""), ccv,
				cardMonth, cardYear, installment,
				new BaseCallbackAgw<Void>() {
					@Override
					public void onSuccess(Void object) {
						AgwApi.getUser(updateCallback);
					}

					@Override
					public void onFailure(BaseResponseAgw errorResponse) {

						loadingView.setVisibility(View.GONE);
						new CustomBottomSheetDialogFragment()
								.setMessage(errorResponse.getMessage())
								.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
										view -> dismissError(view)).showSheet(getSupportFragmentManager());
					}

					private static void dismissError(View view) {
					}
				});
	}

	private void submitPrimaryCard(String cardId, String cardHolderName,
								   String cardNo, String ccv,
								   Integer cardMonth, Integer cardYear,
								   Integer installment) {

		loadingView.setVisibility(View.VISIBLE);
		// In the saved-card case cardNo is null, so the space stripping only runs when a number
		// was entered.
		AgwApi.changeProduct(cardId,
				cardHolderName,
				(!TextUtils.isEmpty(cardNo)) ? cardNo.replace(" ", "") : null, ccv,
				cardMonth, cardYear, installment,
				false,
				new BaseCallbackAgw<Void>() {
					@Override
					public void onSuccess(Void object) {
						AgwApi.getUser(upgradeCallback);
					}

					@Override
					public void onFailure(BaseResponseAgw errorResponse) {
						// Uses the overridden hideProgress, which hides the same loading view as
						// the other callbacks.
						hideProgress();
						new CustomBottomSheetDialogFragment()
								.setMessage(errorResponse.getMessage())
								.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
										view -> retryPrimary(view))
								.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
										view -> finishScreen(view)).showSheet(getSupportFragmentManager());
					}

					// Resends the exact arguments of the failed call, whether that was the saved
					// card id or new card details.
					private void retryPrimary(View view) {
						//Retrying Primary Card Payment Call if error response fails.
						submitPrimaryCard(cardId, cardHolderName,
								cardNo, ccv,
								cardMonth, cardYear,
								installment);
					}

					private void finishScreen(View view) {
						finish();
					}
				});
	}

	private void refreshCardFields() {

		// Only types 3 and 4 can show a saved card; every other type keeps the blank inputs
		// untouched.
		if (3 != serviceType
				&& 4 != serviceType) {
			return;
		}

		PaymentInfo.CreditCard creditCard = paymentInfo.findPrimaryCC();
		if (creditCard == null) {
			// Without a primary card there is nothing to show read-only, so the form is forced
			// editable; in the read-only branch below creditCard is therefore never null.
			inputEditable = true;
			editableChangeButton.setVisibility(View.GONE);
		} else {
			editableChangeButton.setVisibility(View.VISIBLE);
		}

		ccNameLayout.setEnabled(inputEditable);
		ccNumberLayout.setEnabled(inputEditable);
		ccCcvLayout.setEnabled(inputEditable);
		ccYearLayout.setEnabled(inputEditable);
		ccMonthLayout.setEnabled(inputEditable);

		// Detached so the text written below is not reformatted and does not trigger a BIN lookup
		// by itself; it is reattached at the end.
		ccNumberInput.removeTextChangedListener(cardNumberWatcher);

		if (!inputEditable) {
			ccNameLayout.setAlpha(0.6F);
			ccNumberLayout.setAlpha(0.6F);
			ccCcvLayout.setAlpha(0.6F);
			ccYearLayout.setAlpha(0.6F);
			ccMonthLayout.setAlpha(0.6F);
			ccNameLayout.setVisibility(View.GONE);
			editableChangeButton.setText(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_update_card_info));

			// Groups the masked number four characters at a time, so "123456******7890" becomes
			// "1234 56** **** 7890".
			ccNumberLayout.getEditText().setText(creditCard.getCardNumber()
					.replaceAll("([0-9*]{4})", "$0 ").trim());
			ccCcvLayout.getEditText().setText("****");
			ccYearLayout.getEditText().setText(String.valueOf(creditCard.getCardYear()));
			ccMonthLayout.getEditText().setText(String.valueOf(creditCard.getCardMonth()));
			// The first six characters of the stored number are looked up directly, since the
			// watcher is detached while the field is filled.
			fetchCardBinInfo(creditCard.getCardNumber().substring(0, 6));
		} else {

			editableChangeButton.setText(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_continue_saved_card));
			ccNameLayout.setAlpha(1);
			ccNumberLayout.setAlpha(1);
			ccCcvLayout.setAlpha(1);
			ccYearLayout.setAlpha(1);
			ccMonthLayout.setAlpha(1);

			ccNameLayout.getEditText().setText("");
			ccNumberLayout.getEditText().setText("");
			ccCcvLayout.getEditText().setText("");
			ccYearLayout.getEditText().setText("");
			ccMonthLayout.getEditText().setText("");
			ccNameLayout.setVisibility(View.VISIBLE);
			ccNameLayout.requestFocus();
			// Clears the installment options that came from the saved card's BIN, until the user
			// types a new one.
			showInstallments(null);
		}

		ccNumberInput.addTextChangedListener(cardNumberWatcher);
	}

	/**
	 * Keeps the card number field in groups of four digits, tracks the cursor across inserted
	 * spaces, and starts BIN lookups.
	 */
	private class CardNumberWatcher implements TextWatcher {

		int cursorPosition;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			//delete button click
			deleting = count > 0;
			adjustCursor(start);

			// In "1234 5678" index 6 holds the sixth digit, so removing it drops below the six BIN
			// digits and yearly non-TVOD installments fall back to the defaults.
			if (start == 6 && count == 1 && 2 != serviceType && SPeriodType.YEARLY == periodType) {
				showInstallments(null);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String card = s.toString().trim().replace(" ", "");
			updateCardIcon(card);

			// A lookup starts as soon as exactly six digits are present and the user is typing
			// rather than deleting; TVOD skips it because it has no installments.
			if (card.length() == 6) {
				if (s.charAt(s.length() - 1) != ' ' && 2 != serviceType && !deleting) {

					fetchCardBinInfo(card);
				}
			}

			if (s.length() > 0) {

				// The listener is removed while the text is rewritten, since changing s inside
				// afterTextChanged would otherwise call this method again.
				ccNumberInput.removeTextChangedListener(this);
				s.clear();
				// Regroups the bare digits, so "12345678" becomes "1234 5678".
				String newCard = card.replaceAll("\\d{4}", "$0 ").trim();
				s.append(newCard);
				// Clamps the cursor computed in adjustCursor to the new text length so
				// setSelection stays within range.
				cursorPosition = (cursorPosition > newCard.length()) ? newCard.length() : cursorPosition;
				ccNumberInput.setSelection(cursorPosition);
				ccNumberInput.addTextChangedListener(this);
			}

			// a formatted 15 digit number takes a 4 digit security code
			if (s.length() == 18) {
				ccCcvInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			} else {
				ccCcvInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			}
		}

		/**
		 * Works out where the cursor should land after regrouping, given that every fifth position
		 * holds a space.
		 */
		private void adjustCursor(int start) {

			if (deleting && start == 0) {
				cursorPosition = 0;
				return;
			}

			cursorPosition = ccNumberInput.getSelectionStart();

			if (!deleting) {

				// Typing a fifth digit into "1234" with the cursor at 4 gives 5, which lands on a
				// space slot and moves to 6, the end of "1234 5".
				if (++cursorPosition % 5 == 0) {
					++cursorPosition;
				}

			} else {

				// Deleting from "1234 5" with the cursor at 6 gives 5, which is a space slot and
				// moves back to 4, the end of "1234".
				if (--cursorPosition % 5 == 0) {
					--cursorPosition;
				}
			}
		}
	}

	public void updateCardIcon(String cardNumber) {

		// CardType.detect chooses the end icon from the digits typed so far, and an unrecognized
		// prefix shows the generic card icon.
		switch (CardType.detect(cardNumber)) {
			case VISA:
				ccNumberLayout.setEndIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cc_visa_card));
				break;
			case MASTERCARD:
				ccNumberLayout.setEndIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cc_mastercard_card));
				break;
			case TROY:
				ccNumberLayout.setEndIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cc_troy_card));
				break;
			case AMERICAN_EXPRESS:
				ccNumberLayout.setEndIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cc_amex_card));
				break;
			default:
				ccNumberLayout.setEndIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cc_default_card));
				break;
		}
	}

	private void fetchCardBinInfo(String card) {

		AgwApi.getCardBinInfo(card, new BaseCallbackAgw<CardBinInfo>() {
			@Override
			public void onSuccess(CardBinInfo object) {

				cardBinInfo = object;

				// The result is always stored, but the installment list is updated only on the
				// yearly plan; a failed lookup changes nothing.
				if (periodType == SPeriodType.YEARLY) {
					showInstallments(object);
				}
			}

			@Override
			public void onFailure(BaseResponseAgw responseAgw) {
			}
		});
	}

	@Override
	protected void hideProgress() {
		loadingView.setVisibility(View.GONE);
	}
}
