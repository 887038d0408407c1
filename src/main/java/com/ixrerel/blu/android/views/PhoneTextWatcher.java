/*
 * Keeps the phone EditText in phoneView formatted while the user types. beforeTextChanged records
 * the cursor, onTextChanged moves it to match the edit, and afterTextChanged rewrites the text
 * from the digits and then restores the cursor. The three steps share state through phoneView's
 * fields. lastMask holds the last accepted text, so a rejected edit can be rolled back.
 */
package com.ixrerel.blu.android.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reformats phone input by filling phoneView's mask with the typed digits, and tracks where
 * the cursor should land after each edit.
 */
class PhoneTextWatcher implements TextWatcher {
    int cursorPosition;
    final PhoneView phoneView;

    PhoneTextWatcher(PhoneView phoneView) {
        this.phoneView = phoneView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is detached while setText runs, so the rewrite does not fire this callback
        // again. It is reattached at the end.
        this.phoneView.etPhoneNumber.removeTextChangedListener(this.phoneView.phoneTextWatcher);
        if (s.toString().length() > 0) {
            // With firstCharControl on, a single first character other than firstChar empties the
            // field.
            if (this.phoneView.firstCharControl && s.toString().length() == 1 && !s.toString().equals(this.phoneView.firstChar)) {
                this.phoneView.lastMask = "";
                this.phoneView.etPhoneNumber.setText(this.phoneView.lastMask);
            } else if (!this.phoneView.firstCharControl || s.toString().length() <= 1 || s.toString().replaceAll("\\D+", "").substring(0, 1).equals(this.phoneView.firstChar)) {
                char[] digits = s.toString().replaceAll("\\D+", "").toCharArray();
                if (digits.length > 3) {
                    this.phoneView.lastMask = this.phoneView.mask;
                    char[] digitArray = digits;
                    int count = digitArray.length;
                    int index = 0;
                    // Fill the mask's "x" placeholders with the entered digits
                    while (index < count) {
                        // Digits beyond the number of placeholders find no x and are dropped.
                        // Leftover placeholders are stripped below: for example, mask "xxx xxx
                        // xxxx" with 12345 gives "123 45".
                        this.phoneView.lastMask = this.phoneView.lastMask.replaceFirst("x", new StringBuilder().append(digitArray[index]).append("").toString());
                        index++;
                    }
                    this.phoneView.lastMask = this.phoneView.lastMask.replaceAll("x", "").trim();
                } else {
                    this.phoneView.lastMask = s.toString().replaceAll("\\D+", "");
                }
                this.phoneView.etPhoneNumber.setText(this.phoneView.lastMask);
                this.phoneView.etPhoneNumber.setSelection(this.cursorPosition);
            } else {
                // The first digit does not match firstChar, so the previously accepted text is put
                // back and the edit is discarded.
                this.phoneView.etPhoneNumber.setText(this.phoneView.lastMask);
                this.phoneView.etPhoneNumber.setSelection(this.cursorPosition);
            }
        }
        this.phoneView.etPhoneNumber.addTextChangedListener(this.phoneView.phoneTextWatcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.cursorPosition = this.phoneView.etPhoneNumber.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces become 0 so that only other non-digit characters make the cursor step back one
        // place.
        String lastText = s.toString().replaceAll(" ", "0");
        if (lastText.replaceAll("\\D+", "").length() < lastText.length()) {
            this.cursorPosition--;
        }
        // A count of 0 means characters were removed and none were inserted.
        if (count == 0) {
            this.cursorPosition = this.cursorPosition > 0 ? this.cursorPosition - 1 : 0;
            // Stepping back onto 4 or 8 moves one place further, mirroring the two-place jump from
            // 3 or 7 on insertion below.
            if (this.cursorPosition == 4 || this.cursorPosition == 8) {
                this.cursorPosition--;
            }
            if (this.cursorPosition < 0) {
                this.cursorPosition = 0;
            }
        } else {
            if (this.cursorPosition == 3 || this.cursorPosition == 7) {
                this.cursorPosition += 2;
            } else {
                this.cursorPosition = s.length() + 1 > this.cursorPosition ? this.cursorPosition + 1 : s.length() + 1;
            }
            // Past the mask length the cursor is clamped to the length of lastMask. At this point
            // lastMask still holds the text from the previous edit.
            if (this.cursorPosition > this.phoneView.mask.length()) {
                this.cursorPosition = this.phoneView.lastMask.length();
            }
        }
    }
}
