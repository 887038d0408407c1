/*
 * Handles the create-services step of a card payment started from PaymentCCActivity. The
 * constructor keeps every argument needed to call submitPayment again, so the failure dialogs can
 * resubmit the same payment. On success the server message goes to the activity's pendingMessage,
 * and authorization continues through AuthManager with the activity's creditCardCallback. On
 * failure the error name or status picks one of four dialogs.
 */
package com.ixrerel.blu.android;

import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.CreateServices;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import unnamed.AuthManager;

class CreateServicesCallback implements BaseCallback<CreateServices> {

    final PaymentCCActivity activity;

    /**
     * In submitPayment calls flagF is the sixth argument and either flagI or true is the seventh,
     * ahead of valueG and valueH, unlike the constructor where flagI comes last.
     */
    final String valueA, valueB, valueC, valueD, valueE, valueG, valueH;

    final boolean flagF, flagI;

    CreateServicesCallback(PaymentCCActivity activity, String valueA, String valueB,
            String valueC, String valueD, String valueE, boolean flagF, String valueG,
            String valueH, boolean flagI) {

        this.activity = activity;
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;
        this.valueE = valueE;
        this.flagF = flagF;
        this.valueG = valueG;
        this.valueH = valueH;
        this.flagI = flagI;

    }

    @Override
    public void onSuccess(CreateServices result) {

        activity.pendingMessage = result.getMessage();

        AuthManager.getInstance().authorize(activity.creditCardCallback);

    }

    @Override
    public void onFailure(BaseResponse error) {

        activity.loadingView.setVisibility(View.GONE);

        // Names are compared after toUpperCase, so "errors.duplicate_payment_info" matches too.
        // The isEmpty check keeps a null name from reaching toUpperCase.
        if (!TextUtils.isEmpty(error.getName()) &&
                error.getName().toUpperCase().equals("ERRORS.DUPLICATE_PAYMENT_INFO")) {

            CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
            td.setMessage(error.getMessage());
            // Continue resubmits with the seventh argument forced to true instead of flagI; Go
            // Back only closes the dialog.
            td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
                v -> activity.submitPayment(valueA, valueB, valueC, valueD, valueE, flagF,
                    true, valueG, valueH));
            td.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), v -> {
            });
            td.show(activity.getSupportFragmentManager());

        } else if (!TextUtils.isEmpty(error.getName()) && error.getName().toUpperCase().equals("ERRORS.THERE_IS_NO_USABLE_CAMPAIGN")) {

            CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
            // For this error name the server message is replaced by the localized
            // duplicateCardMessage text, while both buttons act as in the duplicate-payment case.
            td.setMessage(App.getInstance().getLocalizedResources().getString(R.string.duplicateCardMessage));
            td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
                    v -> activity.submitPayment(valueA, valueB, valueC, valueD, valueE, flagF,
                            true, valueG, valueH));
            td.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), v -> {
            });
            td.show(activity.getSupportFragmentManager());

        } else if ("retry".equals(error.getStatus())) {

            CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
            td.setMessage(error.getMessage());
            // Reached only when neither name matched and the status is exactly "retry",
            // case-sensitive; Retry resubmits with the original flagI.
            td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
                    v -> activity.submitPayment(valueA, valueB, valueC, valueD, valueE, flagF,
                            flagI, valueG, valueH));
            td.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> {
            });
            td.show(activity.getSupportFragmentManager());

        } else {

            CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
            // Any other failure shows the server message with no fallback text and an OK button
            // that does nothing further.
            td.setMessage(error.getMessage());
            td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {});
            td.show(activity.getSupportFragmentManager());

        }

    }
}
