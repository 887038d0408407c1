/*
 * Layout listener that, once the email text has a measured width, shades that text with a
 * left-to-right gradient and then detaches itself.
 */
package com.ixrerel.blu.android;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

class TitleGradientListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final AccountInfoActivity activity;

	TitleGradientListener(AccountInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// The gradient ends at 80% of the width, so a 200 px view ends at x 160, and CLAMP holds
		// the end colour beyond that point.
		double angleValue = activity.emailText.getWidth() * 0.8;
		Shader textShader = new LinearGradient(0, 0, (int) angleValue, 0,
				new int[]{
						ContextCompat.getColor(AccountInfoActivity.instance, R.color.whiteColor),
						ContextCompat.getColor(AccountInfoActivity.instance, R.color.white_opacity_100)},
				new float[]{0, 1}, Shader.TileMode.CLAMP);
		activity.emailText.getPaint().setShader(textShader);
		// Detaching makes this run only once.
		activity.emailText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
