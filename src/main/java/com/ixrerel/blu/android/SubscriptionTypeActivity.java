/*
 * Lets the user pick a monthly or yearly subscription before card payment. onCreate reads the
 * service type, a previously chosen period and the payment type from the intent, then initViews
 * loads SVOD products. Each monthly or yearly product fills its card, is stored in priceMap by
 * period, and triggers updateCardVisibility, which hides cards that have no product or that the
 * service type or the user's plan rules out. Continue sends the chosen period's price, currency
 * and title to PaymentCCActivity, and a RESULT_OK from there finishes this screen too. Leaving by
 * back or up returns the selection with result code 87.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.ProductModel;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.CustomCardView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.HashMap;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import app.api.AgwApi;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class SubscriptionTypeActivity extends BaseActivity {

	private SubscriptionTypeActivity context;
	private MaterialToolbar toolbar;
	private LoadingView loadingView;
	private CustomCardView monthlyCard;
	private CustomCardView yearlyCard;
	private TextView descriptionText;
	private Button continueButton;

	/**
	 * -1 means the intent carried no type_service extra.
	 */
	private int serviceType = -1;
	private SPeriodType selectedPeriod;
	private PaymentType paymentType;
	/**
	 * Read from config in initViews; when true, yearly becomes the default selection unless a
	 * monthly preference was passed in.
	 */
	private boolean isCcPayment = false;
	/**
	 * Period value chosen on an earlier visit, which saveSelectedPeriod returns to the caller and
	 * the caller can pass back in; MONTHLY's value makes monthly the default.
	 */
	private String subscriptionTypeExtra = null;

	/**
	 * Products by period, filled in loadProducts. A period missing from this map keeps its card
	 * hidden, and Continue reads the price data from it.
	 */
	private HashMap<SPeriodType, ProductModel> priceMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_type);
		context = this;

		// Created before initViews because loadProducts and updateCardVisibility read it.
		priceMap = new HashMap<>();

		readIntentExtras();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 412 is the request code used for PaymentCCActivity, and 411 is also accepted. A
		// successful payment closes this screen as well and passes RESULT_OK on.
		if ((requestCode == 412 || requestCode == 411) && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sets result 87 with the selection before the default back handling finishes the
		// activity.
		saveSelectedPeriod();
		super.onBackPressed();
	}

	/*============ initialization methods ==========================*/
	private void readIntentExtras() {
		Intent intent = getIntent();
		serviceType = intent.getIntExtra("type_service", serviceType);
		subscriptionTypeExtra = intent.getStringExtra("subscriptionTypeIntent");
		paymentType = PaymentType.detachFrom(intent);
	}

	private void loadProducts() {
		loadingView.setVisibility(View.VISIBLE);
		AgwApi.getProducts(paymentType, "SVOD", new BaseCallbackAgw<Products>() {
			@Override
			public void onSuccess(Products response) {
				// Only YEARLY and MONTHLY products are used, and others are skipped. A later
				// product with the same period overwrites the earlier one in priceMap and on its
				// card.
				for (ProductModel model : response.getSVODList()) {
					if (model.getDurationType() == SPeriodType.YEARLY) {
						priceMap.put(model.getDurationType(), model);
						yearlyCard.setBodyText(model.getDescription());
						yearlyCard.setTitleText(App.getInstance().getLocalizedResources()
								.getString(R.string.subscription_yearly_title, model.getPriceWithCurrency(true)));
						// Visibility is recomputed after each insertion, so if the yearly product
						// comes first, the monthly card stays hidden until its product arrives.
						updateCardVisibility();

						// The default selection runs only when a yearly product arrives, so a list
						// with only monthly products selects nothing by default.
						selectDefaultPeriod();

						AnalyticsTracker.getInstance().trackEvent(
								App.getInstance().getString(R.string.action_ab_testing),
								App.getInstance().getString(R.string.android_yearly_package_selection),
								model.getPriceWithCurrency(false),
								null);

						continue;
					}

					if (model.getDurationType() == SPeriodType.MONTHLY) {
						priceMap.put(model.getDurationType(), model);
						monthlyCard.setBodyText(model.getDescription());
						monthlyCard.setTitleText(App.getInstance().getLocalizedResources()
								.getString(R.string.subscription_montly_title, model.getPriceWithCurrency(true)));
						updateCardVisibility();
					}
				}

				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponse) {
				loadingView.setVisibility(View.GONE);

				// The ERROR.UNEXPECTED code is replaced by a localized products message, and other
				// codes show the server message. Retry reloads the products and Cancel closes the
				// screen.
				new CustomBottomSheetDialogFragment()
						.setMessage("ERROR.UNEXPECTED".equals(baseResponse.getCode())
								? (App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToProducts))
								: baseResponse.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadProducts)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::finishOnError)
						.showSheet(getSupportFragmentManager());
			}
			private void retryLoadProducts(View v) {
				loadProducts();
			}
			private void finishOnError(View v) {
				SubscriptionTypeActivity.this.finish();
			}
		});
	}

	private void initViews() {
		toolbar = findViewById(R.id.toolbar);
		descriptionText = findViewById(R.id.tv_subscription_type_content);
		continueButton = findViewById(R.id.bt_subscription_type_continue);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle((App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment)));

		loadingView = findViewById(R.id.loading_view);

		monthlyCard = findViewById(R.id.cv_subscription_monthly);
		yearlyCard = findViewById(R.id.cv_subscription_yearly);

		// Read before loadProducts starts, because selectDefaultPeriod uses it in the success
		// callback.
		isCcPayment = SessionManager2.getInstance().getConfig().isCcPayment();

		continueButton.setOnClickListener(this::onContinueClick);
		monthlyCard.setOnClickListener(this::onMonthlyClick);
		yearlyCard.setOnClickListener(this::onYearlyClick);

		loadProducts();
	}

	private void onContinueClick(View view) {
		// Nothing chosen yet: a cancelable sheet asks for a choice, and no payment screen opens.
		if (null == selectedPeriod) {
			new CustomBottomSheetDialogFragment()
					.setCancelableFlag(true)
					.setMessage(App.getInstance().getLocalizedResources().getString(R.string.subscription_select_type))
					.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), SubscriptionTypeActivity::onDialogOkClick)
					.showSheet(getSupportFragmentManager());
		} else {

			// Example: serviceType 1, a user on a monthly plan and YEARLY chosen gives resultType
			// 3; any other combination passes serviceType through unchanged.
			int resultType = this.serviceType;

			// a monthly subscriber choosing the yearly period is sent on as type 3
			if (1 == resultType &&
					SessionManager2.getInstance().getUser().subscriptionPeriodIs(SPeriodType.MONTHLY) &&
					selectedPeriod == SPeriodType.YEARLY) {
				resultType = 3;
			}

			Intent intent = new Intent(context, PaymentCCActivity.class);

			intent.putExtra("type_service", resultType);
			// The title is the selected card's body text, which is the product description set in
			// loadProducts.
			intent.putExtra("extraTitle", ((selectedPeriod == SPeriodType.YEARLY ? yearlyCard : monthlyCard).getBodyText()));
			// Price, currency and symbol come from the stored product for the chosen period.
			intent.putExtra("extraPrice", priceMap.get(selectedPeriod).getPrice());
			intent.putExtra("extraCurrency", priceMap.get(selectedPeriod).getCurrency());
			intent.putExtra("extraCurrencySymbol", priceMap.get(selectedPeriod).getCurrencySymbol());
			// The payment input is editable unless resultType is 3.
			intent.putExtra("extraInputEditable", 3 != resultType);
			selectedPeriod.attachTo(intent);

			// Request code 412 is what onActivityResult checks before closing this screen after
			// payment.
			startActivityForResult(intent, 412);
		}
	}

	private static void onDialogOkClick(View view) {
	}

	/*============ helper methods ==================================*/
	private void selectDefaultPeriod() {
		// A MONTHLY preference from the intent wins. Otherwise yearly is preselected only for card
		// payment, and with neither condition nothing is selected.
		if (null != subscriptionTypeExtra
				&& subscriptionTypeExtra.equals(SPeriodType.MONTHLY.getValue())) {
			selectMonthly();
		} else {
			if (isCcPayment) {
				selectYearly();
			}
		}
	}

	private void onMonthlyClick(View view) {
		selectMonthly();
	}

	private void selectMonthly() {
		selectedPeriod = SPeriodType.MONTHLY;
		// Highlighting one card clears the other, so the highlight always matches selectedPeriod.
		monthlyCard.setViewBackgroundColor(R.color.whiteColor);
		monthlyCard.setTextColor(R.color.blackColor);
		yearlyCard.clearColor();
	}

	private void onYearlyClick(View view) {
		selectYearly();
	}

	private void selectYearly() {
		selectedPeriod = SPeriodType.YEARLY;
		yearlyCard.setViewBackgroundColor(R.color.whiteColor);
		yearlyCard.setTextColor(R.color.blackColor);
		monthlyCard.clearColor();
	}

	private void saveSelectedPeriod() {
		Intent intent = new Intent();
		if (selectedPeriod != null && selectedPeriod.getValue() != null) {
			intent.putExtra("subscriptionTypeIntent", selectedPeriod.getValue());
		}
		// Result 87 is set even with no selection; in that case the intent carries no extra.
		setResult(87, intent);
	}

	private void updateCardVisibility() {
		// A card can show only if priceMap has its period, and the branches below can only hide
		// cards further.
		int monthlyCardVisibility = priceMap.containsKey(SPeriodType.MONTHLY) ? View.VISIBLE : View.GONE;
		int yearlyCardVisibility = priceMap.containsKey(SPeriodType.YEARLY) ? View.VISIBLE : View.GONE;

		User user = SessionManager2.getInstance().getUser();

		// service types 3 and 4 offer only the yearly period
		if (3 == serviceType || 4 == serviceType) {
			// Example: type 4 with a yearly product shows only the yearly card and selects it
			// through performClick, which runs onYearlyClick.
			monthlyCard.setVisibility(View.GONE);
			yearlyCard.setVisibility(yearlyCardVisibility);

			if (yearlyCardVisibility == View.VISIBLE) {
				yearlyCard.performClick();
			}

			descriptionText.setText(App.getInstance().getLocalizedResources().getString(R.string.notification_upgrade_yearly));
			continueButton.setText(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue));
		} else {
			// Users whose plan is yearly and whose status is ACTIVE, EXPIRED or SUSPENDED see only
			// the yearly card. Any other status, or a monthly plan, shows every card that has a
			// product.
			switch (user.getSubscriptionStatus()) {
				case ACTIVE:
				case EXPIRED:
				case SUSPENDED:
					if (user.subscriptionPeriodIs(SPeriodType.YEARLY)) {
						// yearly
						monthlyCard.setVisibility(View.GONE);
						yearlyCard.setVisibility(yearlyCardVisibility);
					} else {
						monthlyCard.setVisibility(monthlyCardVisibility);
						yearlyCard.setVisibility(yearlyCardVisibility);
					}
					break;
				default:
					monthlyCard.setVisibility(monthlyCardVisibility);
					yearlyCard.setVisibility(yearlyCardVisibility);
					break;
			}
		}
	}

	/*============ base methods ====================================*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up also returns the selection, the same way back does.
			saveSelectedPeriod();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getScreenName() {
		return App.getInstance().getString(R.string.ga_screen_name_subscription_type);
	}

	@Override
	protected void hideProgress() {
		loadingView.setVisibility(View.GONE);
	}
}
