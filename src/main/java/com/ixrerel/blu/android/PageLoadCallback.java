package com.ixrerel.blu.android;

import android.os.Handler;
import android.view.View;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.LandingPageManager;

/**
 * Loads the page for the payment screen; setupPaymentControls runs on every outcome, and only the
 * timing differs.
 */
class PageLoadCallback implements BaseCallback<Page> {

    final PaymentCCActivity activity;

    PageLoadCallback(PaymentCCActivity activity) {

        this.activity = activity;
    }

    /**
     * If callback success to get Page.
     *
     * @param result Response result.
     */
    @Override
    public void onSuccess(Page result) {

        // Only a page with at least one control is registered and hides the loading view; a null
        // or empty control list falls to the delayed path.
        if (result.getData().getModel().getControls() != null &&
                !result.getData().getModel().getControls().isEmpty()) {

            LandingPageManager.getInstance().populateControls(result);

            activity.setupPaymentControls();
            activity.loadingView.setVisibility(View.GONE);

        } else new Handler().postDelayed(() -> activity.setupPaymentControls(), 1000);

    }

    /**
     * If callback failed to get Page.
     *
     * @param error BaseResponse for error.
     */
    @Override
    public void onFailure(BaseResponse error) {

        // On failure the button is still set up after one second; the loading view is not hidden
        // here.
        new Handler().postDelayed(() -> activity.setupPaymentControls(), 1000);
    }
}
