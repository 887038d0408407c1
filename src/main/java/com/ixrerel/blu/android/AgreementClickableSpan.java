/*
 * Link span that opens an agreement page in the payment activity's web dialog when it is tapped.
 */
package com.ixrerel.blu.android;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.AppSession;

class AgreementClickableSpan extends ClickableSpan {
	final PaymentCCActivity activity;

	AgreementClickableSpan(PaymentCCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(@NonNull View view) {
		// Service type 2 picks the Tvod URL from the app config, and every other value gets the
		// default one.
		final String url = 2 == activity.serviceType ? AppSession.getInstance().getAppConfig().getOnBilgilendirmeSozlesmeTvodURL()
				: AppSession.getInstance().getAppConfig().getOnBilgilendirmeSozlesmeURL();
		activity.showWebDialog(url, view);
	}
}
