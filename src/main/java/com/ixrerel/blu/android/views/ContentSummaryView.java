/*
 * Shows a content summary made up of a poster image, title, price, description and a divider, all
 * inflated from view_content_summary. initView finds the child views, reads two poster-size
 * fractions from dimen resources and applies the optional XML spacing and divider visibility.
 * onAttachedToWindow turns those fractions into pixel sizes relative to the screen width. Callers
 * then fill the text fields and call setPosterUrl, which loads the image with Glide.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import app.base.StyleableAttrs;

public class ContentSummaryView extends LinearLayout {

    /**
     * Maps the XML visibility attribute 0, 1 or 2 to VISIBLE, INVISIBLE or GONE; any other value
     * throws ArrayIndexOutOfBoundsException in initView.
     */
    private static final int[] VISIBILITY_FLAGS = {VISIBLE, INVISIBLE, GONE};

    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvDescription;
    private ImageView ivPoster;
    private View vDivider;
    private LinearLayout llTopArea;

    /**
     * Pixel sizes computed on attach from the two fractions below.
     */
    private int widthOfPortraitPoster;
    private int heightOfPortraitPoster;
    /**
     * Fractions of the screen width read from dimen resources as raw floats.
     */
    private float portraitPosterWidth;
    private float portraitPosterHeight;
    private String posterUrl;

    public ContentSummaryView(Context context) {
        super(context);
        initView(context, null);
    }

    public ContentSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ContentSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_content_summary, this, true);

        ivPoster = root.findViewById(R.id.iv_content_summary_poster);
        tvTitle = root.findViewById(R.id.tv_content_summary_title);
        tvPrice = root.findViewById(R.id.tv_content_summary_price);
        tvDescription = root.findViewById(R.id.tv_content_summary_description);
        vDivider = root.findViewById(R.id.v_content_summary_divider);
        llTopArea = root.findViewById(R.id.ll_content_summary_top_area);

        // getValue with resolveRefs true follows references, and getFloat reads the value as a
        // plain number, for example 0.3 meaning 30 percent of the screen width.
        TypedValue widthVal = new TypedValue();
        getResources().getValue(R.dimen.paymentContentImageWidth, widthVal, true);
        portraitPosterWidth = widthVal.getFloat();

        TypedValue heightVal = new TypedValue();
        getResources().getValue(R.dimen.paymentContentImageHeight, heightVal, true);
        portraitPosterHeight = heightVal.getFloat();

        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.ContentSummaryView);

            // Attribute 0 becomes the start and end padding of the top area, attribute 1 the left
            // and right margins of the divider, and attribute 2 an index into VISIBILITY_FLAGS
            // that defaults to VISIBLE.
            int topMargin = arr.getDimensionPixelSize(0, 0);
            int dividerMargin = arr.getDimensionPixelSize(1, 0);
            int visibilityIndex = arr.getInt(2, 0);

            vDivider.setVisibility(VISIBILITY_FLAGS[visibilityIndex]);
            // The cast requires the divider's parent in the layout to be a RelativeLayout; the
            // existing params object is changed in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vDivider.getLayoutParams();
            params.setMargins(
                    dividerMargin,
                    0,
                    dividerMargin,
                    0
            );

            llTopArea.setPaddingRelative(
                    topMargin,
                    0,
                    topMargin,
                    0
            );

            // Recycled only in this branch, because a TypedArray is obtained only when attrs is
            // non-null.
            arr.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both sizes multiply the screen width, so the poster keeps the ratio of the two
        // fractions; with a 1080 px width and fractions 0.3 and 0.45, the poster becomes 324 by
        // 486 px.
        widthOfPortraitPoster = (int) ((float) App.getInstance().getScreenWidth() * portraitPosterWidth);
        heightOfPortraitPoster = (int) ((float) App.getInstance().getScreenWidth() * portraitPosterHeight);

        // The cast requires the poster's parent to be a FrameLayout; width and height are written
        // into the existing params object.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPoster.getLayoutParams();
        params.height = heightOfPortraitPoster;
        params.width = widthOfPortraitPoster;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setPrice(String price) {
        tvPrice.setText(price);
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    public void setPosterUrl(String posterUrl) {
        // Stored so getPosterUrl can return the last requested URL.
        this.posterUrl = posterUrl;

        // Glide is bound to the application context, so the request follows the application
        // lifecycle rather than an activity's, and the placeholder shows until the image arrives.
        Glide.with(App.getInstance())
                .load(this.posterUrl)
                .placeholder(R.drawable.placeholder_content_portrait)
                .into(ivPoster);
    }

    public	String  getPosterUrl() { return posterUrl; }

    /**
     * The value goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
     */
    public void setPriceVisibility(@IdRes int visibility) { tvPrice.setVisibility(visibility); }
}
