package com.ixrerel.blu.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ixrerel.blu.android.R;

import app.ui.BaseBottomSheetFragment;

/**
 * Values from the setters are read only in onCreateView, so configure the instance before show().
 * Later setter calls do not reach views that were already created.
 */
public class CustomBottomSheetDialogFragment extends BaseBottomSheetFragment {
    private Button positiveButton, negativeButton, neutralButton;
    private TextView titleView, messageView, secondTitleView, secondMessageView;
    private View.OnClickListener positiveListener, negativeListener, neutralListener;
    private String title, message, positiveText, negativeText, neutralText;
    private String secondTitle, secondMessage;
    private boolean cancelable;
    private boolean negativeButtonHidden;
    private boolean addPending;
    private final String TAG = "CustomBottomSheetDialogFragment";
    @ColorRes
    private int titleColor = R.color.gray_text_color;
    @ColorRes
    private int messageColor = R.color.whiteColor;
    @ColorRes
    private int positiveColor = R.color.primaryColor;
    @ColorRes
    private int negativeColor = R.color.gray_text_color;

    /**
     * Dialog title
     */
    public CustomBottomSheetDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        addPending = false;
        View view = inflater.inflate(R.layout.fragment_custom_bottom_sheet_dialog, container);
        messageView = view.findViewById(R.id.textview_message);
        titleView = view.findViewById(R.id.textview_title);
        secondMessageView = view.findViewById(R.id.textview_second_message);
        secondTitleView = view.findViewById(R.id.textview_second_title);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        neutralButton = view.findViewById(R.id.button_neutral);

        // Configure if dialog will be closed on back press
        setCancelable(cancelable);

        // Text views are made visible only when their text is non-null and non-empty. Otherwise
        // they keep the visibility set in the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(secondTitle)) {
            secondTitleView.setText(secondTitle);
            secondTitleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(secondMessage)) {
            secondMessageView.setText(secondMessage);
            secondMessageView.setVisibility(View.VISIBLE);
        }

        // A button is shown only when it has a listener. A null text with a listener gives a
        // visible, blank button. Calling the setter again replaces both the text and the listener.
        if (positiveListener != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            // The caller's listener runs before dismissal. Dismissing with state loss allowed
            // avoids an exception when the click arrives after the host has saved its state.
            positiveButton.setOnClickListener(v -> {
                positiveListener.onClick(v);
                dismissAllowingStateLoss();
            });
        }

        if (negativeListener != null && !negativeButtonHidden) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(v -> {
                negativeListener.onClick(v);
                dismissAllowingStateLoss();
            });
        }

        if (neutralListener != null) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(v -> {
                neutralListener.onClick(v);
                dismissAllowingStateLoss();
            });
        }

        // These values must be color resource ids, not color values, because they are resolved
        // here. The neutral button has no color setter and keeps the color from the layout.
        titleView.setTextColor(ContextCompat.getColor(view.getContext(), titleColor));
        secondTitleView.setTextColor(ContextCompat.getColor(view.getContext(), titleColor));
        messageView.setTextColor(ContextCompat.getColor(view.getContext(), messageColor));
        secondMessageView.setTextColor(ContextCompat.getColor(view.getContext(), messageColor));
        positiveButton.setTextColor(ContextCompat.getColor(view.getContext(), positiveColor));
        negativeButton.setTextColor(ContextCompat.getColor(view.getContext(), negativeColor));

        return view;
    }


    /**
     * Dialog message
     */
    public CustomBottomSheetDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }
    public CustomBottomSheetDialogFragment setSecondMessage(String message) {
        this.secondMessage = message;
        return this;
    }
    public CustomBottomSheetDialogFragment setSecondTitle(String title) {
        this.secondTitle = title;
        return this;
    }

    /**
     * Dialog negative button action
     */
    public CustomBottomSheetDialogFragment setNegativeButton(String negativeText, View.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * Dialog neutral button action
     */
    public CustomBottomSheetDialogFragment setNeutralButton(String neutralText, View.OnClickListener neutralListener) {
        this.neutralText = neutralText;
        this.neutralListener = neutralListener;
        return this;
    }

    /**
     * Dialog positive button action
     */
    public CustomBottomSheetDialogFragment setPositiveButton(String positiveText, View.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * Set dialog message textview color to R.color
     * @param color R.color
     */
    public CustomBottomSheetDialogFragment setMessageColor(@ColorRes int color) {
        this.messageColor = color;
        return this;
    }

    /**
     * Set dialog Positive Button color to R.color
     * @param color R.color
     */
    public CustomBottomSheetDialogFragment setPositiveColor(@ColorRes int color) {
        this.positiveColor = color;
        return this;
    }

    /**
     * Set dialog title textview color to R.color
     * @param color R.color
     */
    public CustomBottomSheetDialogFragment setTitleColor(@ColorRes int color) {
        this.titleColor = color;
        return this;
    }

    /**
     * Determine if dialog can be closed on back press
     * Default value is false
     * @param cancelable boolean true/false
     */
    public CustomBottomSheetDialogFragment allowCancel(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * An instance that is already added or being added is skipped, so repeated calls show one sheet. The commit
     * allows state loss, so it can run after the host has saved its state, but the sheet may then
     * be lost if the host is later restored.
     */
    public void show(FragmentManager manager) {
        try {
            if (isAdded() || addPending) {
                return;
            } else {
                manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
                addPending = true;
            }
        } catch (IllegalStateException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Same as show: adds the sheet once, allowing state loss.
     */
    public void showSheet(FragmentManager manager) {
        show(manager);
    }

    public void showDialog(FragmentManager manager) {
        show(manager);
    }

    /**
     * Same as allowCancel: whether back press and a touch outside close the sheet.
     */
    public CustomBottomSheetDialogFragment setCancelableFlag(boolean cancelable) {
        return allowCancel(cancelable);
    }

    public CustomBottomSheetDialogFragment setDismissible(boolean dismissible) {
        return allowCancel(dismissible);
    }

    /**
     * A sheet with one action: the positive button.
     */
    public CustomBottomSheetDialogFragment setButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public CustomBottomSheetDialogFragment setContent(String content) {
        return setMessage(content);
    }

    public CustomBottomSheetDialogFragment setHeading(String heading) {
        return setTitle(heading);
    }

    public CustomBottomSheetDialogFragment setPositiveButtonColor(@ColorRes int color) {
        return setPositiveColor(color);
    }

    public CustomBottomSheetDialogFragment setButtonColor(@ColorRes int color) {
        return setPositiveColor(color);
    }

    public CustomBottomSheetDialogFragment setNegativeButtonColor(@ColorRes int color) {
        this.negativeColor = color;
        return this;
    }

    /**
     * false hides the negative button even when it has an action; true (the default) shows it
     * whenever it has one.
     */
    public CustomBottomSheetDialogFragment setNegativeButtonVisible(boolean visible) {
        this.negativeButtonHidden = !visible;
        return this;
    }
}
