/*
 * A clickable text span that, when tapped, opens the URL from the stored app config's
 * getMesafeliSatisSozlesmeTvodURL in PaymentMobileActivity's web dialog, passing the tapped view
 * along.
 */
package com.ixrerel.blu.android;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.AppPreferences;

class DistanceSalesContractSpan extends ClickableSpan {

    final PaymentMobileActivity activity;

    DistanceSalesContractSpan(PaymentMobileActivity paymentMobileActivity) {
        activity = paymentMobileActivity;
    }

    @Override
    public void onClick(@NonNull View v) {
        activity.showWebDialog(AppPreferences.getInstance().getAppConfig().getMesafeliSatisSozlesmeTvodURL(), v);
    }

}
