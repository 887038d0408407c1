/*
 * Stores the PIN as the EditText's own text, but the base class never draws it: onDraw draws
 * ITEM_COUNT square boxes across the content area instead. An input filter caps the length, and
 * onTextChanged and onSelectionChanged keep the caret at the end, so characters are only added or
 * removed at the end. onMeasure asks for room for the boxes, and onDraw fits and centres them in
 * whatever size it is given. The colour setters and the password flag only change what the next
 * draw shows. With animation enabled, each added character drives lastCharScale, which onDraw
 * applies to the last box only.
 */
package com.ixrerel.blu.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A PIN entry field of ITEM_COUNT boxes (the profile PIN and the TV activation code are 4 digits).
 * It is an EditText, so it takes the keyboard, text watchers and setText/getText as usual, but it
 * draws each character in its own rounded box with a border line instead of the plain text line.
 * The line and box colours and the text colour are set by the screens to show normal and error
 * states; with the password hidden each typed character shows as a dot; with animation on, a newly
 * typed character grows into its box.
 */
public class PinView extends AppCompatEditText {

    /**
     * Used both as the length cap and as the number of boxes drawn.
     */
    public static final int ITEM_COUNT = 4;

    private static final float ITEM_SIZE_DP = 48f;
    private static final float ITEM_SPACING_DP = 12f;
    private static final float LINE_WIDTH_DP = 2f;
    private static final float RADIUS_DP = 6f;
    private static final float DOT_RADIUS_DP = 6f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint charPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF itemRect = new RectF();

    private int lineColor = Color.WHITE;
    private int itemBackgroundColor = Color.TRANSPARENT;
    private boolean passwordHidden;
    private boolean animationEnable;
    /** Scale of the last typed character while its grow animation runs, 1 otherwise. */
    private float lastCharScale = 1f;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces any filters from the layout; a fifth character is dropped as it is entered.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        // Digits unless the layout asks for another input type (e.g. numberPassword).
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setSingleLine(true);
        // No cursor and no background: the boxes show the position and the outline instead.
        setCursorVisible(false);
        setBackground(null);
        setGravity(Gravity.CENTER);
        // Long press and text selection are off, so no selection handles or menu can move the
        // caret.
        setLongClickable(false);
        setTextIsSelectable(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(LINE_WIDTH_DP));
        itemPaint.setStyle(Paint.Style.FILL);
        charPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setItemBackgroundColor(int color) {
        itemBackgroundColor = color;
        invalidate();
    }

    public void setPasswordHidden(boolean hidden) {
        passwordHidden = hidden;
        invalidate();
    }

    public void setAnimationEnable(boolean enable) {
        // No redraw needed, since the flag only affects characters typed later.
        animationEnable = enable;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Keeps the (invisible) cursor after the last digit, so typing always appends.
        if (text != null && getSelectionEnd() != text.length()) {
            setSelection(text.length());
        }
        // Only when the text grows; deleting a character shows no animation.
        if (animationEnable && lengthAfter > lengthBefore) {
            // Grows from half size to full over 150 ms and redraws each frame; lastCharScale ends
            // at 1.
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                lastCharScale = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int length = getText() == null ? 0 : getText().length();
        // Any caret or selection is moved back to the end; the call this triggers has both ends at
        // the length, so it stops there.
        if (selStart != length || selEnd != length) {
            setSelection(length);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int item = (int) dp(ITEM_SIZE_DP);
        // E.g. at density 2, boxes of 96 px and gaps of 24 px give 4·96 + 3·24 = 456 px plus
        // padding, and a height of 96 px plus padding; resolveSize then lets the parent's limits
        // win.
        int width = ITEM_COUNT * item + (ITEM_COUNT - 1) * (int) dp(ITEM_SPACING_DP)
                + getPaddingLeft() + getPaddingRight();
        int height = item + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = dp(LINE_WIDTH_DP);
        float spacing = dp(ITEM_SPACING_DP);
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - (ITEM_COUNT - 1) * spacing;
        // The smaller of a width share and the inner height, so the boxes stay square: with 456 px
        // width, no padding and density 2, available is 456 − 72 = 384 and size is 96.
        float size = Math.min(available / ITEM_COUNT, getHeight() - getPaddingTop() - getPaddingBottom());
        // the canvas comes scrolled by the single-line text's scroll; the boxes stay in the view
        float left = getScrollX() + getPaddingLeft() + (available - size * ITEM_COUNT) / 2f;
        // Leftover space is split evenly on both sides, across for left and down for top, so the
        // boxes sit centred.
        float top = getScrollY() + getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        CharSequence text = getText() == null ? "" : getText();

        linePaint.setColor(lineColor);
        itemPaint.setColor(itemBackgroundColor);
        // Uses the current text colour, so setTextColor drives the normal and error look of the
        // characters.
        charPaint.setColor(getCurrentTextColor());
        charPaint.setTextSize(getTextSize());
        charPaint.setTypeface(getTypeface());

        for (int i = 0; i < ITEM_COUNT; i++) {
            float x = left + i * (size + spacing);
            // Inset by half the border so the stroke stays inside the box.
            itemRect.set(x + stroke / 2f, top + stroke / 2f, x + size - stroke / 2f, top + size - stroke / 2f);
            // Fill first, then the border on top, both on the same rounded rect.
            canvas.drawRoundRect(itemRect, dp(RADIUS_DP), dp(RADIUS_DP), itemPaint);
            canvas.drawRoundRect(itemRect, dp(RADIUS_DP), dp(RADIUS_DP), linePaint);
            // Boxes past the text length stay empty.
            if (i >= text.length()) continue;

            // Only the newest character animates; earlier ones draw at full size.
            float scale = i == text.length() - 1 ? lastCharScale : 1f;
            float cx = itemRect.centerX();
            float cy = itemRect.centerY();
            if (passwordHidden) {
                // Hidden mode draws the same dot for every character.
                canvas.drawCircle(cx, cy, dp(DOT_RADIUS_DP) * scale, charPaint);
            } else {
                float textSize = charPaint.getTextSize();
                charPaint.setTextSize(textSize * scale);
                // Centres the glyph vertically: ascent is negative, so subtracting the mean of
                // descent and ascent moves the baseline below the centre.
                float baseline = cy - (charPaint.descent() + charPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), cx, baseline, charPaint);
                // Restores the size because charPaint is reused for the next box.
                charPaint.setTextSize(textSize);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
