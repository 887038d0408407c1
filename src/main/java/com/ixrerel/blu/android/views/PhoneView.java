/*
 * Phone number input built from a country code spinner and an edit text, inflated from a layout
 * and added to this LinearLayout. On each edit, a text watcher rewrites the typed digits into the
 * space-separated mask, keeps the result in lastMask and moves the cursor past the inserted
 * spaces. The getters read lastMask and the spinner's current selection, so they reflect the last
 * formatted text, not raw keystrokes.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixrerel.blu.android.R;

import java.util.ArrayList;

public class PhoneView extends LinearLayout {

    // View
    private Spinner spCountryCode;
    EditText etPhoneNumber;
    private View vBottomLine;

    // Constants and Variables
    String mask = "xxx xxx xxxx";
    /**
     * Last formatted text written back to the field; it is empty until digits are typed and is the
     * source for every getter below.
     */
    String lastMask = "";

    private ArrayList<String> countryCodes;
    private int selectedPosition = 0;
    private Context context;
    /**
     * When true, input whose first digit differs from firstChar is rejected by the watcher.
     */
    boolean firstCharControl = false;
    String firstChar = "5";

    public PhoneView(Context context) {
        super(context);
        initView(context);
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The spinner starts with a single "+90" entry, so it is disabled until setCountryCode
     * supplies more than one code.
     */
    private void initView(Context context) {
        this.context = context;
        View view = inflate(getContext(), R.layout.view_phone_et, null);

        countryCodes = new ArrayList<>();
        ArrayList<String> countries = new ArrayList<>();
        countries.add("+90");

        vBottomLine = view.findViewById(R.id.v_bottom_line);
        etPhoneNumber = view.findViewById(R.id.et_phone_number);
        spCountryCode = view.findViewById(R.id.tv_phone_country_code);

        etPhoneNumber.addTextChangedListener(phoneTextWatcher);
        // Shows the bottom line only while the field has focus; INVISIBLE still keeps its layout
        // space when focus is lost.
        etPhoneNumber.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                vBottomLine.setVisibility(View.VISIBLE);
            } else {
                vBottomLine.setVisibility(View.INVISIBLE);
            }
        });

        setCountryCode(countries);
        addView(view);
    }

    /**
     * An empty list is ignored and the current codes stay. The spinner is only enabled when there
     * is a choice to make.
     */
    public void setCountryCode(ArrayList<String> countries) {
        if (countries.size() > 0) {
            countryCodes.clear();
            countryCodes.addAll(countries);
            spCountryCode.setAdapter(new ArrayAdapter(context, R.layout.view_simple_text, countryCodes));
            spCountryCode.setEnabled(countries.size() > 1);
        }
    }

    public String getCountryCode() {
        selectedPosition = spCountryCode.getSelectedItemPosition();
        return countryCodes.get(selectedPosition);
    }

    public String getFormattedText() {
        return getCountryCode() + " " + lastMask;
    }

    /**
     * Returns only the digits, e.g. "532 123 4567" becomes "5321234567".
     */
    public String getPhoneNumber() {
        return lastMask.replaceAll(" ", "").trim();
    }

    /**
     * Valid only when exactly ten digits are present, which is when the mask is completely filled.
     */
    public boolean isValidPhone() {
        return lastMask.replaceAll("\\D+", "").length() == 10;
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {

        int cursorPosition;

        @Override
        public void afterTextChanged(Editable editable) {
            // The listener is removed before setText so that the watcher's own rewrite does not
            // fire it again; it is re-added at the end.
            etPhoneNumber.removeTextChangedListener(phoneTextWatcher);
            if (editable.toString().length() > 0) {
                // A lone wrong first digit clears the field, while a longer text with a wrong
                // first digit is reverted to the previous lastMask.
                if (firstCharControl && editable.toString().length() == 1 && !editable.toString().equals(firstChar)) {
                    lastMask = "";
                    etPhoneNumber.setText(lastMask);
                } else if (firstCharControl && editable.toString().length() > 1 && !editable.toString().replaceAll("\\D+", "").substring(0, 1).equals(firstChar)) {
                    etPhoneNumber.setText(lastMask);
                    etPhoneNumber.setSelection(cursorPosition);
                } else {
                    char[] chars = editable.toString().replaceAll("\\D+", "").toCharArray();
                    // With more than three digits, each digit fills the next x, e.g. "5321234"
                    // gives "532 123 4xxx", and the leftover x's are stripped to give "532 123 4".
                    // Digits past the tenth find no x and are dropped.
                    if (chars.length > 3) {
                        lastMask = mask;
                        for (char c : chars) {
                            lastMask = lastMask.replaceFirst("x", "" + c);
                        }
                        lastMask = lastMask.replaceAll("x", "").trim();
                    } else {
                        lastMask = editable.toString().replaceAll("\\D+", "");
                    }
                    etPhoneNumber.setText(lastMask);
                    etPhoneNumber.setSelection(cursorPosition);
                }
            } else {
                lastMask = "";
            }

            etPhoneNumber.addTextChangedListener(phoneTextWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Captures the cursor before the edit; onTextChanged then shifts it to match the
            // formatted text.
            cursorPosition = etPhoneNumber.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Spaces are counted as digits here, so only other non-digit characters move the
            // cursor back one.
            String numbers = charSequence.toString().replaceAll(" ", "0");
            if (numbers.replaceAll("\\D+", "").length() < numbers.length()) {
                cursorPosition--;
            }
            // No inserted characters means a deletion: the cursor steps back one and skips over a
            // space at index 4 or 8.
            if (i2 == 0) {
                cursorPosition = (cursorPosition > 0) ? cursorPosition - 1 : 0;
                if (cursorPosition == 4 || cursorPosition == 8) {
                    cursorPosition--;
                }
                if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
            } else {
                // When typing at index 3 or 7, the next character lands after a space, e.g. a
                // fourth digit in "532" leaves the cursor at 5 in "532 1".
                if (cursorPosition == 3 || cursorPosition == 7) {
                    cursorPosition = cursorPosition + 2;
                } else {
                    cursorPosition = (charSequence.length() + 1 > cursorPosition) ? cursorPosition + 1 : charSequence.length() + 1;
                }
                // A cursor past the 12-character mask is clamped to the length of the previous
                // formatted text.
                if (cursorPosition > mask.length()) {
                    cursorPosition = lastMask.length();
                }
            }
        }
    };
}
