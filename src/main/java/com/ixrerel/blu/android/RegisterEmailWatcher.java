/*
 * Drives the domain suggestion list on RegisterActivity's email field as text changes: a name
 * followed by '@' shows the list with that name set on the adapter, and any other text hides it.
 */
package com.ixrerel.blu.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterEmailWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterEmailWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains("@")) {
            int index = s.toString().indexOf("@");

            // Removes a trailing '@' when an earlier one exists: for 'a@b@' the first '@' is at 1
            // and length 4 > 2, so index 3 is deleted; for 'a@' length 2 is not > 2 and it stays.
            if (s.length() > index + 1 && s.toString().endsWith("@")) {
                int trimIndex = s.toString().lastIndexOf("@");
                activity.emailLayout.getEditText().getEditableText().delete(trimIndex, trimIndex + 1);
            }
        }

        if (s.toString().endsWith("@") && s.toString().trim().length() > 1) {
            // The adapter gets the text with every '@' removed and trimmed, so ' bob@' gives
            // 'bob'.
            activity.domainAdapter.setDomain(s.toString().replace("@", "").trim());
            activity.domainAdapter.notifyDataSetChanged();
            activity.domainSuggestionList.setVisibility(View.VISIBLE);
        } else {
            activity.domainSuggestionList.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // no-op
    }
}
