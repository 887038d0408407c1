/*
 * A Material card that shows a title, a body text and a trailing icon, inflated from
 * custom_card_view. The three-argument constructor runs init, which applies the background color,
 * corner radius, text color and texts from XML or falls back to resource defaults. The view keeps
 * two color pairs: the defaults, which clearColor returns to, and the current colors set through
 * the setters. All color values here are resource ids, resolved through getResources().getColor
 * each time they are applied.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixrerel.blu.android.R;
import com.google.android.material.card.MaterialCardView;

import app.base.StyleableAttrs;

public class CustomCardView extends MaterialCardView {

    private TextView tvTitle;
    private TextView tvBody;
    private AppCompatImageView ivNext;
    private LinearLayout llRoot;

    /**
     * Colors that clearColor restores; init replaces them with XML values when those are present.
     */
    @ColorRes
    int defaultBackgroundColor = R.color.custom_card_view_default_bg;
    @ColorRes
    int defaultTextColor = R.color.whiteColor;
    /**
     * The most recent colors applied through setTextColor and setViewBackgroundColor.
     */
    @ColorRes
    int backgroundColor = R.color.custom_card_view_default_bg;
    @ColorRes
    int textColor = R.color.whiteColor;

    public CustomCardView(@NonNull Context context) {
        this(context, null);
    }

    public CustomCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as the root attaches the layout inside the card, so the lookups below
     * find its children.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.custom_card_view, this);
        tvTitle = super.findViewById(R.id.tv_custom_cv_title);
        tvBody = super.findViewById(R.id.tv_custom_cv_body);
        ivNext = super.findViewById(R.id.iv_custom_cv_next);
        llRoot = super.findViewById(R.id.ll_custom_cv_parent);

        // Without attrs only the radius and background are set, and the text colors stay as
        // defined in the layout.
        if (attrs == null) {
            setRadius(getResources().getDimension(R.dimen.cornerRadius));
            setCardBackgroundColor(getResources().getColor(defaultBackgroundColor));
        } else {
            TypedArray cardViewTypedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CardView);
            TypedArray customCardViewTypedArr = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomCardView);
            // -1 marks an attribute that is absent. The indices follow the order of the styleable
            // arrays: CardView 2 is the background and 3 the radius; CustomCardView 0 is the body,
            // 1 the text color and 2 the title.
            int cardColor = cardViewTypedArray.getResourceId(2, -1);
            float radius = cardViewTypedArray.getDimension(3, -1);

            // This local shadows the textColor field, which keeps its initializer.
            int textColor = customCardViewTypedArr.getResourceId(1, -1);

            String title = customCardViewTypedArr.getString(2);
            String body = customCardViewTypedArr.getString(0);

            // A missing title or body leaves the text from the layout, because both setters ignore
            // null.
            setTitleText(title);
            setBodyText(body);

            // XML colors are written into the default fields, so a later clearColor returns to the
            // XML colors rather than the built-in ones.
            this.defaultTextColor = textColor == -1 ? defaultTextColor : textColor;
            this.defaultBackgroundColor = cardColor == -1 ? defaultBackgroundColor : cardColor;

            // Only the two texts are colored here; the icon is tinted only by setTextColor.
            tvTitle.setTextColor(getResources().getColor(defaultTextColor));
            tvBody.setTextColor(getResources().getColor(defaultTextColor));
            setCardBackgroundColor(getResources().getColor(defaultBackgroundColor));
            // A missing radius falls back to the cornerRadius dimension.
            setRadius(radius == -1 ? getResources().getDimension(R.dimen.cornerRadius) : radius);

            cardViewTypedArray.recycle();
            customCardViewTypedArr.recycle();

        }
    }

    /**
     * Restores the defaults through the regular setters, so the current-color fields and the icon
     * tint are updated as well.
     */
    public void clearColor() {
        setTextColor(defaultTextColor);
        setViewBackgroundColor(defaultBackgroundColor);
    }

    public void setTextColor(@ColorRes int textColor) {
        this.textColor = textColor;
        tvTitle.setTextColor(getResources().getColor(this.textColor));
        tvBody.setTextColor(getResources().getColor(this.textColor));
        // The trailing icon takes the text color, so it stays consistent with the texts.
        ivNext.setColorFilter(getResources().getColor(this.textColor));
    }

    public void setViewBackgroundColor(@ColorRes int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setCardBackgroundColor(getResources().getColor(this.backgroundColor));
    }

    /**
     * Changes the color that clearColor restores and also applies it right away.
     */
    public void setViewDefaultBackgroundColor(@ColorRes int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
        setCardBackgroundColor(getResources().getColor(this.defaultBackgroundColor));
    }

    /**
     * The one- and two-argument constructors chain here, so init runs exactly once for each
     * instance.
     */
    public CustomCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public String getBodyText() {
        return tvBody.getText().toString();
    }

    public void setBodyText(String text) {
        // Null is ignored and keeps the current text; an empty string clears it.
        if (text == null) {
            return;
        }

        tvBody.setText(text);
    }

    public void setTitleText(String text) {
        if (text == null) {
            return;
        }

        tvTitle.setText(text);
    }

    public void setViewBackgroundDrawable(@DrawableRes int resourceId) {
        // Sets a drawable on the inner layout, which is separate from the card background color
        // set by the other methods.
        llRoot.setBackgroundResource(resourceId);
    }

    public void setVisibleEndIcon(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space.
        ivNext.setVisibility(isVisible ? View.VISIBLE : GONE);
    }
}
