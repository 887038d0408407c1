/*
 * Opens a terms web dialog when the linked text in PaymentCCActivity is tapped, taking one of two
 * URLs from the app config according to the activity's serviceType.
 */
package com.ixrerel.blu.android;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.AppPreferences;

class TermsClickableSpan extends ClickableSpan {

    final PaymentCCActivity activity;

    TermsClickableSpan(PaymentCCActivity activity) {

        this.activity = activity;

    }

    /**
     * When clicked the text field.
     *
     * @param widget selected widget
     */
    @Override
    public void onClick(@NonNull View widget) {

        // Only serviceType 2 selects getMesafeliSatisSozlesmeTvodURL; every other value, 0
        // included, uses getMesafeliSatisSozlesmeURL.
        String webViewUrl = activity.serviceType == 2 ?
                AppPreferences.getInstance().getAppConfig().getMesafeliSatisSozlesmeTvodURL() :
                AppPreferences.getInstance().getAppConfig().getMesafeliSatisSozlesmeURL();

        activity.showWebDialog(webViewUrl, widget);
    }
}
