/*
 * Shows the signed-in subscriber's payment account details and the account actions they may take.
 * Each resume runs a chain of requests: the user is fetched first, then the account info, then the
 * product list. Only a successful product fetch draws the labels and action buttons from the
 * account info kept from the previous step. A failed step shows a bottom sheet whose retry button
 * reruns that step. Create and update actions show a full-screen poster that opens a forward link
 * with the session tokens appended, while cancel can open a cancellation web view.
 */
package com.ixrerel.blu.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.core.NotificationBanner;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AccountInfo;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.ActionButtonView;
import com.ixrerel.blu.android.views.LabelView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import router.AppRouter;
import managers.SessionManager2;

public class PaymentInfoActivity extends BaseActivity{
    /**
     * Set in onCreate and used as the Context for dialogs, views and navigation inside the request
     * callbacks, so it must be set before onResume starts loading.
     */
    public static PaymentInfoActivity instance;
    /**
     * loadUser calls refresh on this only when it is non-null, after each successful user fetch.
     */
    private NotificationBanner userRefresher;
    LoadingView loadingView;
    private CoordinatorLayout notificationArea;
    LinearLayout buttonArea;
    LinearLayout labelArea;
    LinearLayout retryArea;
    private TextView retryButton;
    /**
     * The label view built for the PaymentType label. It is kept across loads so loadAccountInfo
     * can clear it and the hidden-cancel branch can add its text to it.
     */
    LabelView paymentTypeLabel;
    /**
     * The action names accepted, compared against the lowercased action name; they are also the
     * button tags that handleActionClick reads back.
     */
    private final String createTag = "create";
    private final String updateTag = "update";
    private final String cancelTag = "cancel";
    /**
     * Only labels whose type equals one of these three keys are shown; all other label types are
     * skipped.
     */
    private final String paymentTypeKey = "PaymentType";
    private final String accountStatusKey = "AccountStatus";
    private final String servicePriceKey = "ServicePrice";
    /**
     * Style values matched against the lowercased action type to pick the button's background and
     * text colour.
     */
    private final String primaryStyle = "primary";
    private final String secondaryStyle = "secondary";
    private final String defaultStyle = "default";
    private MaterialToolbar toolbar;

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_payment_info);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        // Assigned before any request starts, because every callback and dialog in this class
        // takes its Context from instance.
        instance = this;
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 410 with RESULT_OK is passed on to this screen's caller, and
        // the screen then closes. Any other result leaves the screen open.
        if (requestCode == 410 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the data is fetched again after returning from the forward
        // web page or another screen. loadUser leads to loadAccountInfo, which leads to
        // populateAccountInfo.
        loadUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen, and the item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Poster for users with a cancelled subscription or none. Its title and content come from the
     * config's forward web info, and its button text and image are shared with the update poster.
     */
    private void showNewSubscriptionPoster()
    {
        final Dialog dialog = new Dialog(instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_subscription_poster);
        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The poster cannot be dismissed with back or an outside tap; only its try-free and close
        // buttons dismiss it.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so only the offset and size change, and the
        // size is set to fill the screen.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.x = 20; //x position
        layoutParams.y = 20; //y position
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);
        TextView posterText = dialog.findViewById(R.id.poster_title_tv);
        TextView posterContentText = dialog.findViewById(R.id.poster_content_tv);
        Button posterButton = (AppCompatButton) dialog.findViewById(R.id.try_free_button);
        ImageView imageView = dialog.findViewById(R.id.poster_image_view);
        posterText.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterTitle());
        posterContentText.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterContent());
        posterButton.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterButtonText());
        // The image URL is the service image base followed by "/100/%sx%s/%s". For example, an
        // image id of abc gives the suffix "/100/1020x2034/abc".
        Glide.with(App.getInstance())
                .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 1020, 2034, SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterImageId()))
                .into(imageView);
        dialog.findViewById(R.id.try_free_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                dialog.dismiss();
                // The tokens are appended straight onto the forward link with no separator of
                // their own, so the link has to end where a query parameter can start. For
                // example, a link ending in "?" with both tokens set gives "...?token=A&rtoken=R".
                // With only a refresh token it gives "...?&rtoken=R".
                String builtUrl = SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardLink();
                if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken()))
                {
                    builtUrl = builtUrl + "token=" + SessionManager2.getInstance().getAccessToken();
                }

                if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                {
                    builtUrl = builtUrl+"&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                }
                App.getInstance().openUrl(instance, builtUrl);
            }
        });
        dialog.findViewById(R.id.close_poster_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same layout and button handling as the new-subscription poster, but it uses the update title
     * and update content from the forward web info.
     */
    private void showUpdateSubscriptionPoster()
    {
        final Dialog dialog = new Dialog(instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_subscription_poster);
        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.x = 20; //x position
        layoutParams.y = 20; //y position
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);
        TextView posterText = dialog.findViewById(R.id.poster_title_tv);
        TextView posterContentText = dialog.findViewById(R.id.poster_content_tv);
        Button posterButton = (AppCompatButton) dialog.findViewById(R.id.try_free_button);
        ImageView imageView = dialog.findViewById(R.id.poster_image_view);
        posterText.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterUpdateTitle());
        posterContentText.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterUpdateContent());
        posterButton.setText(SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterButtonText());
        Glide.with(App.getInstance())
                .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 1020, 2034, SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardPosterImageId()))
                .into(imageView);
        dialog.findViewById(R.id.try_free_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                dialog.dismiss();

                String builtUrl = SessionManager2.getInstance().getConfig().getForwardWebInfo().getForwardLink();
                if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken()))
                {
                    builtUrl = builtUrl + "token=" + SessionManager2.getInstance().getAccessToken();
                }

                if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                {
                    builtUrl = builtUrl+"&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                }
                App.getInstance().openUrl(instance, builtUrl);

            }
        });
        dialog.findViewById(R.id.close_poster_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picks the poster from the subscription status of the user held in SessionManager2. CANCELLED
     * or NONE gets the new-subscription poster; every other status gets the update poster.
     */
    private void showPosterForUser()
    {
        User user = SessionManager2.getInstance().getUser();
        if(user.subscriptionStatusIs(SStatusType.CANCELLED) || user.subscriptionStatusIs(SStatusType.NONE)) {
            showNewSubscriptionPoster();
        }else{
            showUpdateSubscriptionPoster();
        }
    }

    /**
     * Binds the toolbar and the views the loaders fill. The retry text is underlined by OR-ing the
     * flag into its existing paint flags, so flags already set are kept.
     */
    private void initViews() {
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_payment_info));
        loadingView = findViewById(R.id.loading_view);
        buttonArea = findViewById(R.id.ll_payment_info_button_area);
        labelArea = findViewById(R.id.ll_payment_info_label_area);
        retryArea = findViewById(R.id.ll_payment_info_retry_area);
        notificationArea = findViewById(R.id.cl_payment_info_notification_area);
        retryButton = findViewById(R.id.bt_action_retry_button);
        retryButton.setPaintFlags(retryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs the status check that the payment retry button triggers. On success it reloads the
     * user, which in turn refreshes the account info and buttons. On failure, retry runs this
     * again and cancel only closes the sheet, leaving the screen open.
     */
    private void loadPaymentStatus() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.checkStatus(new BaseCallbackAgw<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) { loadingView.setVisibility(View.GONE); loadUser(); }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment sheetDialogFragment = new CustomBottomSheetDialogFragment();
                // An empty server message is replaced by the generic unexpected-error text.
                String errorMessage = TextUtils.isEmpty(errorResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : errorResponse.getMessage();
                sheetDialogFragment.setMessage(errorMessage)
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadPaymentStatus)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::dismissMessage)
                        .showSheet(getSupportFragmentManager());
            }
            private void retryLoadPaymentStatus(View v) {
                loadPaymentStatus();
            }
            private void dismissMessage(View v) { }
        });
    }

    /**
     * Clears the payment-type label from the previous load before fetching, so repeated loads do
     * not stack descriptions or cancel text onto it. The loading view stays visible on success
     * until populateAccountInfo's product request finishes. On failure, retry shows the loader
     * again and cancel closes the screen.
     */
    void loadAccountInfo() {
        if(paymentTypeLabel != null){ paymentTypeLabel.removeAllViews(); }
        AgwApi.getAccountInfo(new BaseCallbackAgw<AccountInfo>() {
            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment sheetDialogFragment = new CustomBottomSheetDialogFragment();
                String errorMessage = TextUtils.isEmpty(errorResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : errorResponse.getMessage();
                sheetDialogFragment.setMessage(errorMessage)
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadAccountInfo)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeScreen)
                        .showSheet(getSupportFragmentManager());
            }
            @Override
            public void onSuccess(AccountInfo result) { populateAccountInfo(result); }
            private void retryLoadAccountInfo(View v){
                loadingView.setVisibility(View.VISIBLE);
                loadAccountInfo();
            }
            private void closeScreen(View v) { finish(); }
        });
    }

    /**
     * First step of the load chain. The loader is shown here and is hidden only by a failure or by
     * the end of the product request. The user is fetched before the account info, so later steps
     * that read the user from SessionManager2 see this fetch's result.
     */
    void loadUser() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getUser(new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User response) {
                if (userRefresher != null) {
                    userRefresher.refresh();
                }
                loadAccountInfo();
            }
            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment sheetDialogFragment = new CustomBottomSheetDialogFragment();
                // The server message is used as it is here, with no generic fallback.
                sheetDialogFragment.setMessage(errorResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadUser)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeScreen);
                // For a no-connection error, the message is replaced with a connection hint and a
                // third button that opens offline mode.
                if ("ERROR.NO_CONNECTION".equals(errorResponse.getCode())) {
                    sheetDialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection))
                            .setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::goOffline);
                }
                sheetDialogFragment.showSheet(getSupportFragmentManager());
            }
            private void retryLoadUser(View v) { loadUser(); }
            private void closeScreen(View v) {
                finish();
            }
            private void goOffline(View v) {
                AppRouter.getInstance().openOfflineMode(instance);
            }

        });
    }

    /**
     * Requests products for PaymentType.CC and "SVOD" before drawing anything. The product list
     * itself is not read; only success or failure matters. The account info from the previous step
     * is captured and rendered inside the success callback.
     */
    private void populateAccountInfo(final AccountInfo accountInfo) {
        AgwApi.getProducts(PaymentType.CC, "SVOD", new BaseCallbackAgw<Products>() {
            @Override
            public void onSuccess(Products result) {
                loadingView.setVisibility(View.GONE);
                // Old labels are removed first, because each resume adds a fresh set.
                labelArea.removeAllViews();
                if (accountInfo.getLabels() != null && !accountInfo.getLabels().isEmpty()) {
                    for (int i = 0; i < accountInfo.getLabels().size(); i++) {
                        AccountInfo.ModelLabels label = accountInfo.getLabels().get(i);
                        if (accountStatusKey.equals(label.getType()) || paymentTypeKey.equals(label.getType()) || servicePriceKey.equals(label.getType())) {
                            LabelView infoLabelView = new LabelView(instance);
                            TextView labelTextName = infoLabelView.labelName;
                            TextView labelTextValue = infoLabelView.labelText;
                            // A repeat limit of -1 makes the marquee repeat forever. Marquee
                            // scrolling runs only while the TextView is selected, which
                            // startLabelMarquee sets one second later.
                            labelTextValue.setMarqueeRepeatLimit(-1);
                            labelTextValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            labelTextValue.setHorizontallyScrolling(true);
                            labelTextValue.postDelayed(() -> startLabelMarquee(labelTextValue), 1000);
                            labelTextName.setTag(label.getName());
                            labelTextName.setText(label.getName());
                            labelTextValue.setText(label.getText());
                            // When more than one PaymentType label is present, the last one
                            // becomes paymentTypeLabel. The account description is added under it
                            // unless the user's status is NONE.
                            if(paymentTypeKey.equals(label.getType())){
                                paymentTypeLabel = infoLabelView;
                                if(!SessionManager2.getInstance().getUser().subscriptionStatusIs(SStatusType.NONE)) {
                                    paymentTypeLabel.addTextView(instance, accountInfo.getDescription());
                                }
                            }
                            labelArea.addView(infoLabelView);
                        }
                    }
                }
                // Buttons are cleared for the same reason as the labels, then rebuilt from the
                // action list in order.
                buttonArea.removeAllViews();
                for (int i = 0; i < accountInfo.getActions().size(); i++) {
                    AccountInfo.ModelActions action = accountInfo.getActions().get(i);
                    // When the config hides the cancel button, the cancel action becomes config
                    // text under the payment-type label instead of a button. This happens only if
                    // that label exists. Without it the check falls through, and cancel, which
                    // matches cancelTag, is drawn as a normal button.
                    if(paymentTypeLabel != null && action.getName().toLowerCase().equals("cancel") && SessionManager2.getInstance().getConfig().isHideUserCancelButton()) {
                        paymentTypeLabel.addTextView(instance, SessionManager2.getInstance().getConfig().getCancelTextForHideButton());
                    }else if (action.getName().toLowerCase().equals(createTag) || action.getName().toLowerCase().equals(updateTag) || action.getName().toLowerCase().equals(cancelTag)) {
                        ActionButtonView buttonView = new ActionButtonView(instance);
                        Button actionButton = buttonView.actionButton;
                        // The lowercased name is stored as the tag, so handleActionClick can
                        // compare it with the tag constants.
                        actionButton.setTag(action.getName().toLowerCase());
                        actionButton.setText(action.getText());
                        actionButton.setOnClickListener(view -> handleActionClick(actionButton, view));
                        // A type that matches none of the three styles keeps ActionButtonView's
                        // own look.
                        switch (action.getType().toLowerCase()) {
                            case primaryStyle:
                                actionButton.setBackgroundResource(R.drawable.selector_action_button);
                                actionButton.setTextColor(ContextCompat.getColor(instance, R.color.blackColor));
                                break;
                            case secondaryStyle:
                                actionButton.setBackgroundResource(R.drawable.selector_secondary_action_button);
                                actionButton.setTextColor(ContextCompat.getColor(instance, R.color.whiteColor));
                                break;
                            case defaultStyle:
                                actionButton.setTextColor(ContextCompat.getColor(instance, R.color.gray_text_color));
                                break;
                        }
                        buttonArea.addView(buttonView);
                    }
                }
                // The retry area stays visible only when the config allows payment retry, the
                // payment type is MOBILE or CC, and the status is SUSPENDED or EXPIRED. In that
                // case its button calls loadPaymentStatus; otherwise the area is hidden.
                User user = SessionManager2.getInstance().getUser();
                if (SessionManager2.getInstance().getConfig().isPaymentRetryVisible() && (user.paymentTypeIs(PaymentType.MOBILE) || user.paymentTypeIs(PaymentType.CC)) && (user.subscriptionStatusIs(SStatusType.SUSPENDED) || user.subscriptionStatusIs(SStatusType.EXPIRED))) {
                    findViewById(R.id.bt_action_retry_button).setOnClickListener(this::retryPaymentStatus);
                } else {
                    retryArea.setVisibility(View.GONE);
                }
            }

            // Create and update both call showPosterForUser, so which poster appears depends on
            // the subscription status, not on the button. Cancel does something only when the
            // config enables the cancel web view; it then opens CancelAccountWebViewActivity and
            // closes this screen.
            private void handleActionClick(Button actionButton, View view) {
                if(actionButton.getTag().equals(createTag)){
                    showPosterForUser();
                }else if(actionButton.getTag().equals(updateTag)){
                    showPosterForUser();
                }else if(actionButton.getTag().equals(cancelTag)) {
                    if(SessionManager2.getInstance().getConfig().isCancelWebview()) {
                        Intent cancelWebViewActivity = new Intent(instance, CancelAccountWebViewActivity.class);
                        startActivity(cancelWebViewActivity);
                        finish();
                    }
                }
            }
            // Selecting the TextView is what starts its marquee scrolling.
            private void startLabelMarquee(TextView labelTextValue)
            {
                labelTextValue.setSelected(true);
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                // A sheet is shown only when the error has a code. ERROR.UNEXPECTED gets the
                // product-specific failure text, and any other code shows the server message. Its
                // single OK button only closes the sheet.
                if (!TextUtils.isEmpty(errorResponse.getCode())) {
                    loadingView.setVisibility(View.GONE);
                    new CustomBottomSheetDialogFragment()
                            .setMessage("ERROR.UNEXPECTED".equals(errorResponse.getCode()) ? App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToProducts) : errorResponse.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::dismissMessage)
                            .showSheet(getSupportFragmentManager());
                }
            }
            // Bound to the retry button in the payment retry area. It reruns the status check,
            // whose success reloads the whole chain.
            private void retryPaymentStatus(View v) { loadPaymentStatus(); }
            private void dismissMessage(View v) { }
        });
    }
}
