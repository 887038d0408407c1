/*
 * Sends one Adjust revenue event after a successful account payment, using the price and currency
 * of the first monthly SVOD product returned by the product request that
 * AccountPaymentCallback.onSuccess starts.
 */
package com.ixrerel.blu.android.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.ProductModel;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

class AccountProductTrackingCallback implements BaseCallbackAgw<Products> {

    final AccountPaymentCallback parent;

    AccountProductTrackingCallback(AccountPaymentCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Products model) {
        // The loop breaks at the first MONTHLY product, so at most one event is sent per response;
        // if no product is monthly, nothing is tracked.
        for (ProductModel products : model.getSVODList()) {
            if (products.getDurationType() == SPeriodType.MONTHLY) {
                AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
                adjustEvent.setRevenue(products.getPrice(), products.getCurrency());
                Adjust.trackEvent(adjustEvent);
                break;
            }
        }
    }

    /**
     * A failed product request sends no revenue event and has no other effect.
     */
    @Override
    public void onFailure(BaseResponseAgw errorResponse) {
    }

}
