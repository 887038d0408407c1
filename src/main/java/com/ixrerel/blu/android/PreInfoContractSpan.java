/*
 * A clickable text span that opens a contract URL from the stored app config in
 * PaymentMobileActivity's web dialog: getOnBilgilendirmeSozlesmeTvodURL when the activity's
 * serviceType equals 2, and getOnBilgilendirmeSozlesmeURL for any other value.
 */
package com.ixrerel.blu.android;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.AppPreferences;

class PreInfoContractSpan extends ClickableSpan {

    final PaymentMobileActivity activity;

    PreInfoContractSpan(PaymentMobileActivity paymentMobileActivity) {
        activity = paymentMobileActivity;
    }

    @Override
    public void onClick(@NonNull View v) {
        activity.showWebDialog(2 == activity.serviceType ? AppPreferences.getInstance().getAppConfig().getOnBilgilendirmeSozlesmeTvodURL() : AppPreferences.getInstance().getAppConfig().getOnBilgilendirmeSozlesmeURL(), v);
    }

}
