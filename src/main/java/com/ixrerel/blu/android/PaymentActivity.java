/*
 * Lets the user choose between card and mobile payment and starts the matching flow. setupViews
 * uses SessionManager2 config, the intent's service type and hasPriorPayment to decide which cards
 * appear, and preselects a card when only one is visible. It also starts an account load and, for
 * an account-owner profile, a profile switch request. Continue dispatches on selectedPaymentType:
 * card payment goes to PaymentCCActivity or SubscriptionTypeActivity, and mobile goes to
 * PaymentWebViewActivity. If either child request returns RESULT_OK, this activity returns
 * RESULT_OK and closes. A subscription type handed back with result code 87 is forwarded on the
 * next SubscriptionTypeActivity launch.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.CustomCardView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import managers.SessionManager2;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class PaymentActivity extends BaseActivity
{
	private MaterialToolbar toolbar;
	private LoadingView loadingView;
	private CustomCardView ccCard;
	private CustomCardView mobileCard;
	private Button continueButton;

	/**
	 * Stays -1 when the type_service extra is missing. readServiceType must run before setupViews,
	 * which branches on serviceType == 0.
	 */
	private int serviceType = -1;

	/**
	 * With serviceType 0, mobile card visibility is the negation of this flag.
	 */
	private boolean hasPriorPayment;
	private PaymentActivity activity;

	/**
	 * Null until a card is tapped or preselected; while null, Continue only shows a prompt.
	 */
	private PaymentType selectedPaymentType;

	/**
	 * Set only from a result with code 87; while null, no subscription extra is added.
	 */
	private String subscriptionType = null;

	private void loadAccount()
	{
		loadingView.setVisibility(View.VISIBLE);
		AgwApi.getCurrentUser(new BaseCallbackAgw<User>()
		{
			@Override
			public void onFailure(BaseResponseAgw baseResponseAgw)
			{
				loadingView.setVisibility(View.GONE);
				// Retry reruns loadAccount, and Cancel closes the payment screen.
				new CustomBottomSheetDialogFragment()
						.setMessage(baseResponseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadAccount)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::exitPayment)
						.showSheet(getSupportFragmentManager());
			}

			private void retryLoadAccount(View v)
			{
				PaymentActivity.this.loadAccount();
			}

			private void exitPayment(View view)
			{
				PaymentActivity.this.finish();
			}

			@Override
			public void onSuccess(User response)
			{
				// Success only hides the overlay; the returned user is not read.
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	private void readServiceType()
	{
		serviceType = getIntent().getIntExtra("type_service", serviceType);
	}

	private void setupViews()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment));
		loadingView = findViewById(R.id.loading_view);
		ccCard = findViewById(R.id.rl_payment_options_cc_area);
		mobileCard = findViewById(R.id.rl_payment_options_mobile_area);
		continueButton = findViewById(R.id.bt_payment_options_continue);

		boolean ccPaymentVisible = SessionManager2.getInstance().getConfig().isCcPayment();
		// With serviceType 0, mobile visibility depends only on hasPriorPayment. Any other value,
		// including the default -1, uses the isMobilePaymentUpdate config flag.
		boolean mobilePaymentVisible = serviceType == 0 ? !hasPriorPayment
				: SessionManager2.getInstance().getConfig().isMobilePaymentUpdate();

		String ccPaymentWarningText = "";
		String mobilePaymentCampaignText = "";
		if (!TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getCcPaymentWarningText()))
		{
			// Turns literal backslash-n sequences in the config text into real line breaks; for
			// example, "A\nB" written with a literal backslash shows as two lines.
			ccPaymentWarningText = SessionManager2.getInstance().getConfig().getCcPaymentWarningText().replace("\\n", "\n");
		}

		if (!TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getMobilePaymentCampaignText()))
		{
			mobilePaymentCampaignText = SessionManager2.getInstance().getConfig().getMobilePaymentCampaignText().replace("\\n", "\n");
		}

		if (ccPaymentVisible)
		{
			ccCard.setVisibility(View.VISIBLE);
		}
		else
		{
			// With card payment off, the card still shows as a non-clickable red warning if
			// warning text is configured; without that text it is hidden.
			if (TextUtils.isEmpty(ccPaymentWarningText))
			{
				ccCard.setVisibility(View.GONE);
			}
			else
			{
				ccCard.setVisibility(View.VISIBLE);
				ccCard.setBodyText(ccPaymentWarningText);
				ccCard.setClickable(false);
				ccCard.setViewDefaultBackgroundColor(R.color.red_error);
			}
		}
		if (mobilePaymentVisible)
		{
			mobileCard.setVisibility(View.VISIBLE);
			if (SessionManager2.getInstance().getConfig().isMobilePaymentCampaignStatus())
			{
				// The campaign flag selects the configured campaign text, which stays "" when none
				// is configured; otherwise the default subtitle is used.
				mobileCard.setBodyText(mobilePaymentCampaignText);
			}
			else
			{
				mobileCard.setBodyText(App.getInstance().getLocalizedResources().getString(R.string.payment_mobile_subtitle));
			}
		}
		else
		{
			mobileCard.setVisibility(View.GONE);
		}
		continueButton.setOnClickListener(this::onContinueClick);
		// The handler captures ccPaymentVisible, so tapping a warning-only card never selects card
		// payment.
		ccCard.setOnClickListener(view -> onCcCardClick(ccPaymentVisible, view));
		mobileCard.setOnClickListener(this::onMobileCardClick);
		loadAccount();
		// An id is kept only when a current profile exists, has an id and is the account owner;
		// otherwise it is null and no switch request is sent.
		String currentProfileId = SessionManager2.getInstance().getCurrentProfile() != null ?
				(SessionManager2.getInstance().getCurrentProfile().getId() != null ? (SessionManager2.getInstance().getCurrentProfile().isAccountOwner() ? SessionManager2.getInstance().getCurrentProfile().getId() : null) : null) : null;
		if (currentProfileId != null)
			refreshUserById(currentProfileId);

		// When exactly one card is visible, performClick selects it so Continue works without a
		// tap. A visible warning-only card selects nothing, because its handler sees
		// ccPaymentVisible=false.
		if (mobileCard.getVisibility() == View.VISIBLE && ccCard.getVisibility() == View.GONE)
			mobileCard.performClick();
		else if (mobileCard.getVisibility() == View.GONE && ccCard.getVisibility() == View.VISIBLE)
			ccCard.performClick();
	}

	private void onContinueClick(View v)
	{
		if (selectedPaymentType == null)
		{
			new CustomBottomSheetDialogFragment()
					.setCancelableFlag(true)
					.setMessage(App.getInstance().getLocalizedResources().getString(R.string.createAccountPaymentTitle))
					.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), PaymentActivity::dismissAccountDialog)
					.showSheet(getSupportFragmentManager());
		}
		else
		{
			// Only CC and MOBILE start a flow.
			switch (selectedPaymentType)
			{
				case CC:
					startCcPayment();
					break;
				case MOBILE:
					startMobilePayment();
					break;
			}
		}
	}

	private static void dismissAccountDialog(View view)
	{
	}

	private void onCcCardClick(boolean ccPaymentVisible, View v)
	{
		if (ccPaymentVisible)
		{
			selectedPaymentType = PaymentType.CC;
			selectPaymentCard(ccCard);
		}
	}

	private void onMobileCardClick(View v)
	{
		selectedPaymentType = PaymentType.MOBILE;
		selectPaymentCard(mobileCard);
	}

	@Override
	protected String getScreenName()
	{
		return App.getInstance().getString(R.string.ga_screen_name_payment);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		activity = this;
		readServiceType();
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void hideProgress()
	{
		loadingView.setVisibility(View.GONE);
	}

	public void startCcPayment()
	{
		// A waiting order blocks card payment with a pre-order message before the card-payment
		// config is checked.
		if (SessionManager2.getInstance().getUser().isWaitingOrder())
			new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.errorPreOrderHeading)).setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorPreOrderCC))
					.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), PaymentActivity::dismissPreOrderDialog)
					.showSheet(getSupportFragmentManager());
		else if (SessionManager2.getInstance().getConfig().isCcPayment())
		{
			// Goes straight to PaymentCCActivity only when serviceType is not 0 and the period is
			// not monthly. For example, serviceType 0 always opens SubscriptionTypeActivity first.
			if (serviceType != 0 && !SessionManager2.getInstance().getUser().subscriptionPeriodIs(SPeriodType.MONTHLY))
			{
				Intent intent = new Intent(activity, PaymentCCActivity.class);
				intent.putExtra("type_service", serviceType);
				startActivityForResult(intent, 412);
			}
			else
			{
				Intent intent = new Intent(activity, SubscriptionTypeActivity.class);
				intent.putExtra("type_service", serviceType);
				if (subscriptionType != null)
				{
					intent.putExtra("subscriptionTypeIntent", subscriptionType);
				}
				selectedPaymentType.attachTo(intent);
				startActivityForResult(intent, 412);
			}
		}
		else
			new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.createAccountPaymentCC)).setMessage(SessionManager2.getInstance().getConfig().getCcPaymentWarningText().replace("\\n", "\n"))
					.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), PaymentActivity::dismissCcWarningDialog)
					.showSheet(getSupportFragmentManager());
	}

	private static void dismissPreOrderDialog(View view)
	{
	}

	private static void dismissCcWarningDialog(View view)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes this screen uses, 412 and 411, close it with RESULT_OK when the child
		// succeeded.
		if ((requestCode == 412 || requestCode == 411) && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}

		if (resultCode == 87){
			// Stored so that a later startCcPayment passes it under subscriptionTypeIntent.
			subscriptionType = data.getStringExtra("subscriptionTypeIntent");
		}
	}

	public void startMobilePayment()
	{
		Intent intent = new Intent(activity, PaymentWebViewActivity.class);
		// Uses request code 411, which onActivityResult handles the same way as 412.
		intent.putExtra(PaymentWebViewActivity.paymentTypeExtraKey, 2);
		intent.putExtra("type_service", serviceType);
		startActivityForResult(intent, 411);
	}

	public void selectPaymentCard(CustomCardView view)
	{
		// Both cards are reset before the chosen one is highlighted, so at most one card looks
		// selected.
		ccCard.clearColor();
		mobileCard.clearColor();
		view.setViewBackgroundColor(R.color.whiteColor);
		view.setTextColor(R.color.blackColor);
	}

	private void refreshUserById(String id)
	{
		// Both callbacks are empty, so this screen does not use the result of the switch.
		AgwApi.switchProfile(id, new BaseCallbackAgw<User>()
		{
			@Override
			public void onSuccess(User response)
			{
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponseAgw)
			{
			}
		});
	}
}
