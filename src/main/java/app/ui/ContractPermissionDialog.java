/*
 * A non-cancelable bottom sheet that shows a title, a description and a line of text in which
 * every match of a regex is styled and made tappable to open a web dialog at one configured URL.
 * Callers build it with newInstance and the chained setters, then call show; the setters only fill
 * fields, and onViewCreated reads those fields to fill the views and wire the buttons. The five
 * string fields are written to the saved-state bundle and read back on recreation. The two click
 * listeners live only in fields, so a recreated sheet has none and both buttons then just dismiss
 * it.
 */
package app.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ixrerel.blu.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContractPermissionDialog extends BaseBottomSheetFragment {

    private TextView titleView;
    private TextView descriptionView;
    private TextView cancelButton;
    private TextView linkTextView;
    private CardView confirmCard;

    /**
     * Content for the views, filled by the setters before show; each string is saved and restored
     * under a bundle key equal to its field name.
     */
    private String title;
    private String text;
    private String description;
    private String linkPattern;
    private String linkUrl;
    /**
     * Optional; when null, the matching button only dismisses the sheet.
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only set on recreation; on a first creation the values come from setters called before
        // show.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            text = savedInstanceState.getString("text");
            description = savedInstanceState.getString("description");
            linkPattern = savedInstanceState.getString("linkPattern");
            linkUrl = savedInstanceState.getString("linkUrl");
        }
        // Applied in onCreate so the theme is set before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.WhiteBottomSheetDialogTheme);
        // Back press and outside taps do not close the sheet, so the two buttons are the only way
        // out.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("text", text);
        outState.putString("description", description);
        outState.putString("linkPattern", linkPattern);
        outState.putString("linkUrl", linkUrl);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contract_permission_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet fully and skips the collapsed state, so it never stops at a partial peek
        // height.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) getDialog().findViewById(com.telnenix.sdk.R.id.design_bottom_sheet));
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.tv_contract_permission_title);
        linkTextView = (TextView) view.findViewById(R.id.tv_contract_permission_link_text);
        descriptionView = (TextView) view.findViewById(R.id.tv_contract_permission_description);
        cancelButton = (TextView) view.findViewById(R.id.tv_contract_permission_cancel);
        confirmCard = (CardView) view.findViewById(R.id.cv_contract_permission_confirm);

        titleView.setText(title);
        descriptionView.setText(description);

        // With a listener set, a tap calls it and then dismisses; without one, the tap only
        // dismisses.
        if (cancelListener != null) {
            cancelButton.setOnClickListener(this::onCancelClicked);
        } else {
            cancelButton.setOnClickListener(this::dismissOnCancel);
        }

        if (confirmListener != null) {
            confirmCard.setOnClickListener(this::onConfirmClicked);
        } else {
            confirmCard.setOnClickListener(this::dismissOnConfirm);
        }

        // Must run after the views are bound above, because it writes into linkTextView.
        highlightLinks();
    }

    private void onCancelClicked(View view) {
        cancelListener.onClick(view);
        // The listener runs before the dismiss; the state-loss variant lets the sheet close even
        // after the host has saved its state.
        dismissAllowingStateLoss();
    }

    private void onConfirmClicked(View view) {
        confirmListener.onClick(view);
        dismissAllowingStateLoss();
    }

    /**
     * Builds a spannable copy of text and, for each non-overlapping match of linkPattern, adds an
     * underline, a gray color, a click span and the link color over the match range. For text
     * "Read the terms and terms again" and pattern "terms", spans cover 9 to 14 and 19 to 24. Both
     * text and linkPattern must be non-null, because compiling or matching a null fails.
     */
    private void highlightLinks() {
        String content = text;
        String patternString = linkPattern;
        final ForegroundColorSpan noUnderlineSpan = new ForegroundColorSpan(ContextCompat.getColor(getNavigationHost(), R.color.gray_text_color));
        Matcher matcher = Pattern.compile(patternString).matcher(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        UnderlineSpan usp = new UnderlineSpan();

        while (matcher.find()) {
            builder.setSpan(usp, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(noUnderlineSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A new click span per match, but every match opens the same linkUrl in the host's web
            // dialog.
            ClickableSpan myClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    getNavigationHost().showWebDialog(linkUrl, view);
                }
            };

            builder.setSpan(myClickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getNavigationHost(),R.color.social_contract_color)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        linkTextView.setText(builder);
        // LinkMovementMethod routes taps on the text to the click spans; without it the spans are
        // drawn but ignore touches.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Returns at once if the sheet is already added. Otherwise it adds the sheet under its simple
     * class name as tag and commits allowing state loss. An IllegalStateException from the
     * transaction is caught, and the sheet is then not shown.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            if (isAdded()) {
                return;
            }

            fragmentManager
                    .beginTransaction()
                    .add(this, ContractPermissionDialog.class.getSimpleName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            exception.getLocalizedMessage();
        }
    }

    private void dismissOnCancel(View view) {
        dismissAllowingStateLoss();
    }

    private void dismissOnConfirm(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Uses no arguments bundle; all content arrives through the setters.
     */
    public static ContractPermissionDialog newInstance() {
        return new ContractPermissionDialog();
    }

    /**
     * Each setter returns this so calls chain after newInstance; values only reach the views if
     * set before the view is created.
     */
    public ContractPermissionDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ContractPermissionDialog setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Treated as a regex, not literal text, so characters such as '.' or '(' keep their regex
     * meaning.
     */
    public ContractPermissionDialog setLinkPattern(String linkPattern) {
        this.linkPattern = linkPattern;
        return this;
    }

    public ContractPermissionDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public ContractPermissionDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public ContractPermissionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The single URL that every highlighted match opens.
     */
    public ContractPermissionDialog setLinkUrl(String url){
        this.linkUrl = url;
        return this;
    }

}
