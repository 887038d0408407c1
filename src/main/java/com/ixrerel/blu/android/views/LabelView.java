/*
 * Builds its children in code: a horizontal row holding the two public text views, then a vertical
 * container for extra lines, stacked in this vertical layout. Callers write labelName and
 * labelText directly and append lines through addTextView. removeAllViews is narrowed to clear
 * only those lines, so the view can be refilled.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.R;

/**
 * One label row of the payment info screen: the label name on the left, its text on the right,
 * and below them any number of extra lines (the plan description, or the text that replaces a
 * hidden cancel button).
 */
public class LabelView extends LinearLayout {
    /**
     * Public so screens set the name and text directly; both keep the styling set in initView.
     */
    public TextView labelName;
    public TextView labelText;

    /** Holds the lines added by addTextView; removeAllViews empties only this part. */
    private LinearLayout extraLines;

    public LabelView(Context context) {
        super(context);
        initView(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        int padding = dp(8);
        // 8 dp above and below, no side padding.
        setPadding(0, padding, 0, padding);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        labelName = new TextView(context);
        labelName.setTextColor(ContextCompat.getColor(context, R.color.gray_text_color));
        labelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.addView(labelName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelText = new TextView(context);
        labelText.setTextColor(ContextCompat.getColor(context, R.color.whiteColor));
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelText.setGravity(Gravity.END);
        labelText.setSingleLine(true);
        // Zero width with weight 1 gives the text all the room left after the name; single line
        // and end gravity keep it right-aligned on one line.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(dp(16));
        row.addView(labelText, textParams);

        // The row goes first and the extra lines second, so added lines always appear below the
        // name and text.
        super.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        extraLines = new LinearLayout(context);
        extraLines.setOrientation(VERTICAL);
        super.addView(extraLines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds one line of text below the row. Empty text adds nothing.
     */
    public void addTextView(Context context, String text) {
        // Null or whitespace-only text adds no line, so no empty gap appears.
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        TextView line = new TextView(context);
        line.setText(text);
        line.setTextColor(ContextCompat.getColor(context, R.color.gray_text_color));
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        // Lines stack in call order, each 4 dp below the previous one.
        extraLines.addView(line, params);
    }

    /**
     * Removes the lines added by addTextView; the name and text row stays.
     */
    @Override
    public void removeAllViews() {
        extraLines.removeAllViews();
    }

    private int dp(int value) {
        // Rounded to whole pixels, e.g. 16 dp at density 2.625 is 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
