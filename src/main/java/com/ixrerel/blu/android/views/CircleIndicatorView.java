/*
 * Draws a horizontal row of dot images, one per page, with at most one dot drawn in the selected
 * style. The constructors call init, which reads the optional XML attributes and resolves both
 * drawables once. After that, setIndicatorAmount and setSelectedIndicator each store their value
 * and rebuild every dot through buildIndicators. Until setIndicatorAmount is called,
 * indicatorAmount is 0 and the row is empty.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import app.base.StyleableAttrs;

/**
 * Uygulama içerisinde birden fazla viewpager yada recyclerview nin hangi pozisyonda kaydırıldığını
 * bildiren view dır.
 *
 * mSelectedDrawableResId ----> Seçili durumdaki pozisyonun iconu
 * mUnSelectedDrawableResId ---> Seçili olamayan pozisyonların iconu
 * mSelectedPosition ---->  Seçili pozisyonun kaçıncı index te olduğu
 * mRadius -----> indicator boyutu
 */

public class CircleIndicatorView extends LinearLayout {

    /**
     * Default resources, kept when the matching XML attribute is absent.
     */
    @DrawableRes
    private int mSelectedDrawableResId = R.drawable.selected_item_dot;
    @DrawableRes
    private int mUnSelectedDrawableResId = R.drawable.non_selected_item_dot;
    private int mSelectedPosition = 0;
    /**
     * Read with getDimension, so an XML value arrives in pixels; init truncates it to int before
     * passing it to dpToPx.
     */
    private float mRadius = 4.0F;

    /**
     * Resolved once in init and shared by every dot, so all unselected dots point at the same
     * Drawable instance.
     */
    private Drawable mSelectedDrawable;
    private Drawable mUnSelectedDrawable;

    /**
     * Replaced with a fresh array on every rebuild; earlier image views are dropped along with the
     * removed children.
     */
    private AppCompatImageView[] indicators;
    private int indicatorAmount;
    private int intRadius;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Removes and recreates every dot on each call. The selected dot is only marked when
     * mSelectedPosition is below indicatorAmount.
     */
    private void buildIndicators() {
        this.removeAllViews();
        indicators = new AppCompatImageView[indicatorAmount];
        for (int i = 0; i < indicatorAmount; i++) {
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // The same horizontal margin is used on both sides and the vertical margins are zero,
            // so spacing between two dots is twice this value.
            layoutParams.setMargins(
                    App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.dividerSize) * 2),
                    0,
                    App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.dividerSize) * 2),
                    0);

            indicators[i] = new AppCompatImageView(this.getContext());
            // Every dot starts unselected, and at most one is switched over below.
            indicators[i].setImageDrawable(mUnSelectedDrawable);
            this.addView(indicators[i], layoutParams);
        }
        // An out-of-range position leaves every dot unselected, for example position 3 with 3
        // dots, or -1.
        if (mSelectedPosition >= 0 && mSelectedPosition < indicatorAmount) {
            indicators[mSelectedPosition].setImageDrawable(mSelectedDrawable);
        }

    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // The indices read below follow the order of StyleableAttrs.CircleIndicatorView: 0 is
            // the selected position, 1 the radius, 2 the unselected drawable and 3 the selected
            // drawable.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    StyleableAttrs.CircleIndicatorView, defStyleAttr, 0);
            try {
                mSelectedDrawableResId = typedArray.getResourceId(3, mSelectedDrawableResId);
                mUnSelectedDrawableResId = typedArray.getResourceId(2, mUnSelectedDrawableResId);
                mSelectedPosition = typedArray.getInteger(0, mSelectedPosition);
                mRadius = typedArray.getDimension(1, mRadius);
            } finally {
                // Recycled in finally, so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
        }
        // mutate gives this view its own drawable state, so tint or alpha changes made here do not
        // reach other users of the same resource.
        mSelectedDrawable = ContextCompat.getDrawable(getContext(), mSelectedDrawableResId).mutate();
        mUnSelectedDrawable = ContextCompat.getDrawable(getContext(), mUnSelectedDrawableResId).mutate();
        intRadius = App.getInstance().dpToPx((int) mRadius);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);

    }

    /**
     * The selected position is kept across the rebuild, so a position set earlier is applied once
     * enough dots exist.
     */
    public void setIndicatorAmount(int indicatorAmount) {
        this.indicatorAmount = indicatorAmount;
        buildIndicators();
    }

    /**
     * Rebuilds every dot instead of swapping the two affected drawables; this stays correct even
     * when the previous position was out of range.
     */
    public void setSelectedIndicator(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        buildIndicators();
    }
}
