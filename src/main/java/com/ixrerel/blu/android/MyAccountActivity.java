/*
 * Account screen showing profile area, version, logout and offline settings. onCreate stores the
 * static instance, reads the hideLogoutButton extra and wires the views. onResume calls
 * reloadMyAccount every time, which shows the loading view and starts an account refresh through
 * RequestHelper with an AccountRefreshCallback. The client region decides which of two profile
 * areas is visible. Logout goes on to refreshAccount only when a cached menu exists. A failed
 * refresh shows the server message with a retry button and reports only the status to analytics.
 * updateDescription chooses between offer lead text and a given description, and asks for the
 * offer first when none is loaded.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.Locale;

import managers.AnalyticsTracker;
import app.ui.InfoDialog;
import unnamed.OfferManager;
import app.core.RequestHelper;
import managers.SessionManager2;

@SuppressWarnings("CanBeFinal")
public class MyAccountActivity extends BaseActivity {

  /**
   * Set in onCreate; the profile-area click listener uses it as the Intent context.
   */
  public static MyAccountActivity instance;

  private Toolbar toolbar;
  LoadingView loadingView;
  private RelativeLayout bluProfileArea;
  private RelativeLayout menaProfileArea;
  private RelativeLayout offlineSettingsRow;
  TextView shortNameView;
  TextView descriptionView;
  TextView cancelDescriptionView;
  private TextView versionView;
  private TextView logoutButton;
  private TextView retryButton;
  LinearLayout buttonArea;
  LinearLayout labelArea;
  LinearLayout paymentArea;

  /**
   * Defaults to false, and readIntentExtras passes the current value as the default, so a missing
   * extra keeps the logout button visible.
   */
  private boolean hideLogoutButton;

  private final String createAction = "create";
  private final String updateAction = "update";
  private final String cancelAction = "cancel";
  private final String supportAction = "support";

  private final String primaryStyle = "primary";
  private final String secondaryStyle = "secondary";
  private final String defaultStyle = "default";

  /**
   * Only "mena" shows the second profile area; "lama" and any other region show the first one and
   * hide the second.
   */
  private void updateProfileAreaByRegion() {
    String region = SessionManager2.getInstance().getClientInfo().getRegion();
    switch (region) {
      case "lama":
        bluProfileArea.setVisibility(View.VISIBLE);
        menaProfileArea.setVisibility(View.GONE);
        break;
      case "mena":
        bluProfileArea.setVisibility(View.GONE);
        menaProfileArea.setVisibility(View.VISIBLE);
        break;
      default:
        bluProfileArea.setVisibility(View.VISIBLE);
        menaProfileArea.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // A result for request code 410 that returns RESULT_OK closes this screen as well; any other
    // result is ignored.
    if ((requestCode == 410) && (resultCode == Activity.RESULT_OK))
      finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_account);
    // Stored before initViews, whose profile-area listener reads it.
    instance = this;

    readIntentExtras();
    initViews();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home)
      finish();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes each time the screen comes to the front, including right after onCreate.
    reloadMyAccount();
  }

  /**
   * Each missing name counts as empty. For example, "ada" and "lovelace" give "A L", "ada" alone
   * gives "A", and neither name gives "".
   */
  final String getInitials() {
    String firstNameInitial =
        SessionManager2.getInstance().getUser().getFirstName() != null ?
            SessionManager2.getInstance().getUser().getFirstName() : "";
    String lastNameInitial =
        SessionManager2.getInstance().getUser().getLastName() != null ?
            SessionManager2.getInstance().getUser().getLastName() : "";

    if ((firstNameInitial.length() > 0) && (lastNameInitial.length() > 0)) {
      return firstNameInitial.substring(0, 1).toUpperCase() + " " +
          lastNameInitial.substring(0, 1).toUpperCase();
    }

    if (firstNameInitial.length() > 0) {
      return firstNameInitial.substring(0, 1).toUpperCase();
    }

    if (lastNameInitial.length() > 0) {
      return lastNameInitial.substring(0, 1).toUpperCase();
    }

    return "";
  }

  /**
   * Shows the loading view and fetches the account; AccountLoadCallback receives the result.
   */
  final void loadAccountData() {
    loadingView.setVisibility(View.VISIBLE);
    RequestHelper.fetchAccount(new AccountLoadCallback(this));
  }

  final void reloadMyAccount() {
    loadingView.setVisibility(View.VISIBLE);
    // The cancel description is hidden before each refresh.
    cancelDescriptionView.setVisibility(View.GONE);
    RequestHelper.refreshAccount(new AccountRefreshCallback(this));
  }

  private void readIntentExtras() {
    // The key is "hideLogoutButton"; when it is absent, the field's current value is used.
    hideLogoutButton = getIntent().getBooleanExtra("hideLogoutButton", hideLogoutButton);
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(App.getInstance().getContext().getString(R.string.toolbar_title_my_account));

    loadingView = findViewById(R.id.loading_view);
    bluProfileArea = findViewById(R.id.rl_my_account_profile_area_blu);
    menaProfileArea = findViewById(R.id.rl_my_account_profile_area_mena);
    shortNameView = findViewById(R.id.tv_my_account_shortnamesurname);
    descriptionView = findViewById(R.id.tv_my_account_account_description);
    cancelDescriptionView = findViewById(R.id.tv_my_account_account_cancel_description);
    versionView = findViewById(R.id.tv_my_account_version);
    // The logout button lives inside the toolbar, so it is looked up there and not in the content
    // layout.
    logoutButton = toolbar.findViewById(R.id.tv_toolbar_action);
    buttonArea = findViewById(R.id.ll_my_account_button_area);
    labelArea = findViewById(R.id.ll_my_account_label_area);
    offlineSettingsRow = findViewById(R.id.rl_offline_settings);
    paymentArea = findViewById(R.id.ll_my_account_payment_area);
    retryButton = findViewById(R.id.bt_action_retry_button);
    // The underline flag is ORed in, so the paint flags already set are kept.
    retryButton.setPaintFlags(retryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    // The result is "name | " followed by the shortening prefix and version name. For example,
    // "X", "v" and "2.1" give "X | v2.1".
    versionView.setText(String.format("%s | %s%s",
        App.getInstance().getContext().getString(R.string.app_name),
        App.getInstance().getContext().getString(R.string.shorteningVersion),
        App.getInstance().getVersionName()));
    logoutButton.setText(App.getInstance().getContext().getString(R.string.accountInfoToolbarLogout));

    // A profile tap opens the activation web page.
    bluProfileArea.setOnClickListener(v -> startActivity(new Intent(instance, ActivationWebViewActivity.class)));

    if (hideLogoutButton) {
      logoutButton.setVisibility(View.GONE);
    } else {
      logoutButton.setVisibility(View.VISIBLE);
      logoutButton.setOnClickListener(v -> {
        loadingView.setVisibility(View.VISIBLE);
        // Logout goes on only if the cached menu is non-null and non-empty; otherwise the loader
        // is hidden and an error dialog is shown.
        if ((App.getInstance().getCachedMenu() != null) && (!App.getInstance().getCachedMenu().isEmpty())) {
          refreshAccount(false);
        } else {
          loadingView.setVisibility(View.GONE);

          final InfoDialog infoDialog = new InfoDialog();
          infoDialog.setMessage(App.getInstance().getContext().getString(R.string.errorMenuNotExist));
          infoDialog.setPositiveButton(App.getInstance().getContext().getString(R.string.dialogButtonOK),
              V -> loadingView.setVisibility(View.GONE));
          infoDialog.show(getSupportFragmentManager());
        }
      });
    }

    offlineSettingsRow.setOnClickListener(v ->
        startActivity(new Intent(this, OfflineSettingsActivity.class)));

    // Runs after both profile areas are bound, because it changes their visibility.
    updateProfileAreaByRegion();

    AnalyticsTracker.getInstance().sendScreenView(
        App.getInstance().getString(R.string.ga_screen_name_my_account));
  }

  /**
   * The dialog shows the server message, and its OK button calls refreshAccount(true) to try
   * again.
   */
  private void showRefreshError(BaseResponse refreshResponse) {
    loadingView.setVisibility(View.GONE);
    final InfoDialog infoDialog = new InfoDialog();
    infoDialog.setMessage(refreshResponse.getMessage());
    infoDialog.setPositiveButton(App.getInstance().getContext().getString(R.string.dialogButtonOK), v -> refreshAccount(true));
    infoDialog.show(getSupportFragmentManager());

    // Tokens are left out of the report so they don't end up in analytics
    String message = String.format(Locale.US, "S: %s", refreshResponse.getStatus());
    AnalyticsTracker.getInstance().trackError(
        3,
        App.getInstance().getString(R.string.action_alert),
        App.getInstance().getString(R.string.failed_due_to_refresh_token),
        message, 0);
  }

  /**
   * With an offer loaded, the lead text replaces description only when the account state is "none"
   * (any case) and the coupon code is not empty. Without an offer, the loader is shown and the
   * offer is requested; DescriptionUpdateListener carries the description along.
   */
  private void updateDescription(String description) {
    if (OfferManager.getInstance().getOffer() != null) {
      if ((SessionManager2.getInstance().getUser().getAccountState().toLowerCase().equals("none")) &&
          (!TextUtils.isEmpty(OfferManager.getInstance().getOffer().getCouponCode()))) {
        descriptionView.setText(OfferManager.getInstance().getOffer().getLeadDescriptionForAccountPage());
      } else {
        descriptionView.setText(description);
      }
    } else {
      loadingView.setVisibility(View.VISIBLE);
      OfferManager.getInstance().requestOffer(new DescriptionUpdateListener(this, description));
    }
  }
}
