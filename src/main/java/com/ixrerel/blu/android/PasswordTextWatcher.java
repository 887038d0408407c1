/*
 * Dims or brightens two hint rows on ChangePasswordActivity each time the password text changes,
 * using full opacity when a rule is met and half opacity when it is not.
 */
package com.ixrerel.blu.android;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixrerel.blu.android.utils.UiHelper;

class PasswordTextWatcher implements TextWatcher {
    final ChangePasswordActivity activity;

    PasswordTextWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The length rule counts characters, so "abc12" (5) stays at 0.5 and "abc123" (6) goes to
        // 1.0.
        if (editable.toString().length() >= 6) {
            activity.infoOneLayout.setAlpha(1.0f);
        } else {
            activity.infoOneLayout.setAlpha(0.5f);
        }

        // The second rule is judged only by UiHelper.matchesPasswordPattern.
        if (UiHelper.matchesPasswordPattern(editable.toString())) {
            activity.infoTwoLayout.setAlpha(1.0f);
        } else {
            activity.infoTwoLayout.setAlpha(0.5f);
        }
    }
}
