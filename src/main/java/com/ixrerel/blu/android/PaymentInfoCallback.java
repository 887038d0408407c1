/*
 * Builds the payment info screen of PaymentInfoActivity from an account info response. onSuccess
 * first refills labelArea with label views for three label types, then refills buttonArea with
 * create, update and cancel buttons that open payment or cancellation screens. It finally shows or
 * hides retryArea from the stored user and app config. The button pass reads paymentTypeLabel,
 * which the label pass sets, so the label loop must run first. onFailure shows a dialog offering
 * retry through loadUser, cancel and, for code 669, offline mode.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AccountInfo;
import com.ixrerel.blu.android.retrofit.model.User;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.views.ActionButtonView;
import com.ixrerel.blu.android.views.LabelView;

import app.core.AppPreferences;
import router.AppRouter;

class PaymentInfoCallback implements BaseCallback<AccountInfo> {

    final PaymentInfoActivity activity;

    PaymentInfoCallback(PaymentInfoActivity activity) {

        this.activity = activity;

    }

    /**
     * Success handler for account info request.
     *
     * @param result Response result.
     */
    @Override
    public void onSuccess(AccountInfo result) {

        activity.loadingView.setVisibility(View.GONE);
        // Clearing first keeps repeated successful loads from stacking duplicate views.
        activity.labelArea.removeAllViews();

        // A null or empty label list skips label building, but buttons and the retry area below
        // are still processed.
        if (result.getModel().getLabels() != null && !result.getModel().getLabels().isEmpty()) {

            for (int i = 0; i < result.getModel().getLabels().size(); i++) {

                AccountInfo.Model.ModelLabels label = result.getModel().getLabels().get(i);

                // If label is about account status, payment type or service price.
                if ("AccountStatus".equals(label.getType()) ||
                        "PaymentType".equals(label.getType()) ||
                        "ServicePrice".equals(label.getType())) {

                    LabelView pv = new LabelView(PaymentInfoActivity.instance);
                    TextView tvName = pv.labelName, tvValue = pv.labelText;
                    // A repeat limit of -1 makes the marquee scroll without end. A marquee only
                    // runs on a selected view, so selection is set after a one-second delay.
                    tvValue.setMarqueeRepeatLimit(-1);
                    tvValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvValue.setHorizontallyScrolling(true);
                    tvValue.postDelayed(() -> tvValue.setSelected(true), 1000);
                    tvName.setTag(label.getName());
                    tvName.setText(label.getName());
                    tvValue.setText(label.getText());

                    // Check if type is payment type or not.
                    if ("PaymentType".equals(label.getType())) {

                        // If several PaymentType labels arrive, only the last stays referenced,
                        // and the response description is appended under each one.
                        activity.paymentTypeLabel = pv;
                        activity.paymentTypeLabel.addTextView(PaymentInfoActivity.instance, result.getModel().getDescription());

                    }

                    activity.labelArea.addView(pv);

                }

            }

        }

        activity.buttonArea.removeAllViews();

        for (int i = 0; i < result.getModel().getActions().size(); i++) {

            AccountInfo.Model.ModelActions apiAction = result.getModel().getActions().get(i);

            // When a payment type label exists and config hides the cancel button, a cancel action
            // adds the configured cancel text to that label and makes no button. Without such a
            // label the cancel button is still built below.
            if (activity.paymentTypeLabel != null &&
                    apiAction.getName().toLowerCase().equals("cancel") &&
                    AppPreferences.getInstance().getAppConfig().isHideUserCancelButton()) {

                activity.paymentTypeLabel.addTextView(PaymentInfoActivity.instance,
                        AppPreferences.getInstance().getAppConfig().getCancelTextForHideButton());

                continue;

            }

            // Names are matched in lower case; actions with any other name get no button.
            if (apiAction.getName().toLowerCase().equals("create") ||
                    apiAction.getName().toLowerCase().equals("update") ||
                    apiAction.getName().toLowerCase().equals("cancel")) {

                ActionButtonView sv = new ActionButtonView(PaymentInfoActivity.instance);
                Button actionButton = sv.actionButton;
                // The lowercased name is stored as the tag, and the click handler reads it back to
                // choose the destination.
                actionButton.setTag(apiAction.getName().toLowerCase());
                actionButton.setText(apiAction.getText());

                actionButton.setOnClickListener(v -> {

                    if (actionButton.getTag().equals("create")) {

                        // Create and the non-webview update path both open PaymentActivity with
                        // request code 410. They differ only in the type_service extra, 0 versus
                        // 1, and results come back to the activity under that code.
                        Intent i1 = new Intent(PaymentInfoActivity.instance, PaymentActivity.class);
                        i1.putExtra("type_service", 0);
                        activity.startActivityForResult(i1, 410);

                    } else if (actionButton.getTag().equals("update")) {

                        // The isPaymentDirectionWebview config flag picks the web view screen,
                        // which also gets paymentTypeExtraKey set to 0.
                        if (AppPreferences.getInstance().getAppConfig().isPaymentDirectionWebview()) {

                            Intent w1 = new Intent(PaymentInfoActivity.instance, PaymentWebViewActivity.class);
                            w1.putExtra(PaymentWebViewActivity.paymentTypeExtraKey, 0);
                            w1.putExtra("type_service", 1);
                            activity.startActivityForResult(w1, 410);

                        } else {

                            Intent i1 = new Intent(PaymentInfoActivity.instance, PaymentActivity.class);
                            i1.putExtra("type_service", 1);
                            activity.startActivityForResult(i1, 410);

                        }

                    } else if (actionButton.getTag().equals("cancel")) {

                        // Both cancel paths start a screen and then finish this activity, so Back
                        // does not return here.
                        if (AppPreferences.getInstance().getAppConfig().isCancelWebview()) {

                            Intent w1 = new Intent(PaymentInfoActivity.instance, CancelAccountWebViewActivity.class);
                            activity.startActivity(w1);
                            activity.finish();

                        } else {

                            Intent i2 = new Intent(PaymentInfoActivity.instance, CancelAccountActivity.class);
                            activity.startActivity(i2);
                            activity.finish();

                        }

                    }

                });

                // Type is compared in lower case. An unlisted type keeps the button's default
                // background and text color, and "default" changes only the text color.
                switch (apiAction.getType().toLowerCase()) {

                    case "primary":
                        actionButton.setBackgroundResource(R.drawable.selector_action_button);
                        actionButton.setTextColor(ContextCompat.getColor(PaymentInfoActivity.instance, R.color.blackColor));
                        break;

                    case "secondary":
                        actionButton.setBackgroundResource(R.drawable.selector_secondary_action_button);
                        actionButton.setTextColor(ContextCompat.getColor(PaymentInfoActivity.instance, R.color.whiteColor));
                        break;

                    case "default":
                        actionButton.setTextColor(ContextCompat.getColor(PaymentInfoActivity.instance, R.color.gray_text_color));
                        break;

                }

                activity.buttonArea.addView(sv);

            }

        }

        // The retry area appears only when config allows it, the stored user's payment type is
        // mobilepayment or creditcard, and the account state is suspend or expire, all compared in
        // lower case. For example, type "CreditCard" with state "Expire" shows it.
        User user = AppPreferences.getInstance().getUser();
        // Show/hide retry button if conditions are true.
        if (AppPreferences.getInstance().getAppConfig().isPaymentRetryVisible() &&
                (user.getPaymentType().toLowerCase().equals("mobilepayment") ||
                    user.getPaymentType().toLowerCase().equals("creditcard")) &&
                (user.getAccountState().toLowerCase().equals("suspend") ||
                    user.getAccountState().toLowerCase().equals("expire"))) {

            activity.retryArea.setVisibility(View.VISIBLE);

            View retryButton = activity.findViewById(R.id.bt_action_retry_button);

            // The retry button reloads through the activity's loadAccountInfo, while the failure
            // dialog's retry uses loadUser.
            retryButton.setOnClickListener(v -> activity.loadAccountInfo());

        } else {

            activity.retryArea.setVisibility(View.GONE);

        }

    }

    /**
     * Failure handler for account info request.
     *
     * @param error BaseResponse for error.
     */
    @Override
    public void onFailure(BaseResponse error) {

        activity.loadingView.setVisibility(View.GONE);

        CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
        // A null or empty message falls back to the localized unexpected-error text.
        td.setMessage(TextUtils.isEmpty(error.getMessage()) ?
                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) :
                error.getMessage());
        td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> activity.loadUser());
        td.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> activity.finish());

        // Show offline button if error code matches.
        if (error.getCode() == 669)
            td.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode),
                v -> AppRouter.getInstance().openOfflineMode(PaymentInfoActivity.instance));

        td.show(activity.getSupportFragmentManager());

    }
}
