/*
 * Keeps a PasswordEditText's icon in step with its content, and only afterTextChanged acts.
 * Non-empty text drops a shown error's drawables and redraws the icon, or shows a hidden icon.
 */
package com.ixrerel.blu.android.views;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
    final PasswordEditText editText;

    PasswordTextWatcher(PasswordEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* stub method */ }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { /* stub method */ }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (editText.errorShown) {
                // Error drawables are cleared before the toggle icon is drawn again.
                editText.setCompoundDrawables(null, null, null, null);
                editText.errorShown = false;
                editText.updateIcon(true);
            }
            if (!editText.iconVisible) {
                editText.updateIcon(true);
            }
        } else {
            // Emptying the field resets to masked input and removes the icon, so typing restarts
            // masked.
            editText.showingIcon = false;
            editText.updateInputType();
            editText.updateIcon(false);
        }
    }
}
