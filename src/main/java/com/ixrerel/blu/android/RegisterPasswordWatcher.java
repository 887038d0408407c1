/*
 * Uses the password layout's error slot as a format hint rather than as an error, acting only
 * after each text change.
 */
package com.ixrerel.blu.android;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;

class RegisterPasswordWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterPasswordWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Show the password format hint in white once typing starts; clear it when the field is emptied.
        if (s.toString().length() >= 1 && TextUtils.isEmpty(activity.passwordLayout.getError())) {
            // Because of the empty-error check, any message already present, including this hint
            // itself, is left as is rather than recolored or reset on each keystroke.
            activity.passwordLayout.setErrorTextColor(ContextCompat.getColorStateList(activity, R.color.whiteColor));
            activity.passwordLayout.setError(App.getInstance().getLocalizedResources().getString(R.string.password_validation_format_error));
        } else if (s.toString().length() == 0) {
            // Only an empty field clears it; deleting back to one character keeps the hint.
            activity.passwordLayout.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }
}
