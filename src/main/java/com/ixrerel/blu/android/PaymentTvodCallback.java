/*
 * Loads the payment methods for PaymentTvodActivity. On success it builds a PaymentMethodAdapter
 * from the PaymentInfo and stores it in the activity's adapter field. It then sets that adapter on
 * the list and resizes the list to fit its rows. On failure it shows the server message with
 * buttons that retry through loadPaymentInfo or cancel and finish the activity.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.MessageDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.ui.adapters.PaymentMethodAdapter;
import com.ixrerel.blu.android.utils.UiHelper;

class PaymentTvodCallback implements BaseCallback<PaymentInfo> {

    final PaymentTvodActivity activity;

    PaymentTvodCallback(final PaymentTvodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PaymentInfo paymentInfo) {
        activity.loadingView.setVisibility(View.GONE);

        // Each successful load replaces the activity's adapter with a new one, so the field always
        // points at the adapter currently on the list.
        activity.adapter = new PaymentMethodAdapter(activity.context, paymentInfo);
        activity.paymentItemsList.setAdapter(activity.adapter);

        // This runs after setAdapter so that the list already holds the new adapter when its
        // height is recomputed.
        UiHelper.setListViewHeightBasedOnChildren(activity.paymentItemsList);
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);

        final MessageDialogFragment messageDialog = new MessageDialogFragment();
        messageDialog.setMessage(errorResponse.getMessage());
        messageDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.loadPaymentInfo());
        messageDialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> activity.finish());
        messageDialog.show(activity.getSupportFragmentManager());
    }
}
