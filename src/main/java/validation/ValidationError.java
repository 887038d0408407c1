/*
 * Lists the form input rules, each tied to the string resource of its error message.
 * isValid(CharSequence) turns null into empty text and tests most rules on the trimmed text; the
 * password rules use the raw text, so surrounding spaces count toward the length. isValid(boolean)
 * only constrains CONTRACT_APPROVAL, so a check box state passes every other rule.
 */
package validation;

import android.text.TextUtils;
import android.util.Patterns;

import com.ixrerel.blu.android.R;

import java.util.Calendar;

/**
 * The input rules a field can be marked with (see Validate). Each rule checks the field's text, or
 * for CONTRACT_APPROVAL the checked state, and names the message shown when the check fails.
 */
public enum ValidationError {
    /** Anything but blank text. */
    NOT_EMPTY(R.string.validation_error_not_empty),
    /** An e-mail address. */
    EMAIL(R.string.validation_error_email),
    /** The current password: anything but an empty text (spaces count). */
    PASSWORD_EMPTY(R.string.validation_error_password_empty),
    /** A new password: at least MIN_PASSWORD_LENGTH characters. */
    PASSWORD_NEW(R.string.password_validation_format_error),
    /** The repeated new password: it must equal the PASSWORD_NEW field of the same form. */
    PASSWORD_CONFIRM(R.string.validation_error_password_confirm),
    /** A first and a last name: two words at least. */
    FULL_NAME(R.string.validation_error_full_name),
    /** The name on a card. */
    CC_NAME(R.string.validation_error_cc_name),
    /** A card number: 13 to 19 digits (spaces allowed) that pass the Luhn check. */
    CC_NUMBER(R.string.validation_error_cc_number),
    /** A card security code: 3 or 4 digits. */
    CC_CCV(R.string.validation_error_cc_ccv),
    /** An expiry month: 1 to 12. */
    CC_MONTH(R.string.validation_error_cc_month),
    /** An expiry year, with 2 or 4 digits, not in the past. */
    CC_YEAR(R.string.validation_error_cc_year),
    /** A contract check box that must be ticked. */
    CONTRACT_APPROVAL(R.string.validation_error_contract_approval);

    public static final int MIN_PASSWORD_LENGTH = 6;

    private final int messageRes;

    ValidationError(int messageRes) {
        this.messageRes = messageRes;
    }

    /** The string resource of the message shown under a field that fails this rule. */
    public int getMessageRes() {
        return messageRes;
    }

    /**
     * Whether the text passes this rule. PASSWORD_CONFIRM is checked here only for being a valid
     * new password; FormValidator also compares it with the PASSWORD_NEW field. CONTRACT_APPROVAL
     * is checked with isValid(boolean).
     */
    public boolean isValid(CharSequence input) {
        // Null and empty input take the same path: for example, NOT_EMPTY fails, and PASSWORD_NEW
        // fails because a length of 0 is below MIN_PASSWORD_LENGTH.
        String text = input == null ? "" : input.toString();
        String trimmed = text.trim();
        switch (this) {
            case NOT_EMPTY:
            case CC_NAME:
                return !trimmed.isEmpty();
            case EMAIL:
                return !trimmed.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(trimmed).matches();
            case PASSWORD_EMPTY:
                // The text is not trimmed here, so three spaces pass this rule while they fail
                // NOT_EMPTY.
                return !TextUtils.isEmpty(text);
            case PASSWORD_NEW:
            case PASSWORD_CONFIRM:
                return text.length() >= MIN_PASSWORD_LENGTH;
            case FULL_NAME:
                // Blank text splits into one empty piece and fails; two words separated by any run
                // of spaces give two pieces and pass, as does text with more words.
                return trimmed.split("\\s+").length >= 2;
            case CC_NUMBER:
                return isCardNumber(trimmed.replace(" ", ""));
            case CC_CCV:
                return trimmed.matches("\\d{3,4}");
            case CC_MONTH:
                // The digit pattern keeps parseInt from failing. "0" and "13" match the pattern
                // but fall outside 1 to 12, while "07" passes as 7.
                return trimmed.matches("\\d{1,2}") && Integer.parseInt(trimmed) >= 1 && Integer.parseInt(trimmed) <= 12;
            case CC_YEAR:
                if (!trimmed.matches("\\d{2}|\\d{4}")) return false;
                int year = Integer.parseInt(trimmed);
                // Two digits dd are read as 20dd before the comparison with the current calendar
                // year, so the year in progress still passes.
                if (trimmed.length() == 2) year += 2000;
                return year >= Calendar.getInstance().get(Calendar.YEAR);
            case CONTRACT_APPROVAL:
                // The text is read as a boolean, so only "true" in any letter case counts as
                // ticked.
                return isValid(Boolean.parseBoolean(trimmed));
            default:
                return true;
        }
    }

    /** Whether a check box state passes this rule: only CONTRACT_APPROVAL requires it ticked. */
    public boolean isValid(boolean checked) {
        return this != CONTRACT_APPROVAL || checked;
    }

    private static boolean isCardNumber(String digits) {
        // The caller has already removed spaces; anything other than 13 to 19 digits fails before
        // the checksum is computed.
        if (!digits.matches("\\d{13,19}")) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            // Luhn sum from the right: every second digit is doubled and a two-digit result is
            // reduced by 9, so 7 becomes 14 and then 5; the number passes when the total is a
            // multiple of 10.
            if (doubled) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
