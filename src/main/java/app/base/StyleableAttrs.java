/*
 * Re-exports the generated styleable arrays under one holder so the custom views can read their
 * layout attributes. A view's attribute index is its position in the array, so reordering the
 * declarations shifts every index the views read.
 */
package app.base;

import com.ixrerel.blu.android.R;

/**
 * The attribute sets the app's custom views read from their layout XML. Each is the generated
 * styleable array, so the indexes the views use follow the declaration order in attrs.xml (and, for
 * CardView, androidx.cardview's order: 2 background colour, 3 corner radius).
 */
public final class StyleableAttrs {
    public static final int[] CardView = R.styleable.CardView;
    public static final int[] CustomCardView = R.styleable.CustomCardView;
    public static final int[] ContentSummaryView = R.styleable.ContentSummaryView;
    public static final int[] CircleIndicatorView = R.styleable.CircleIndicatorView;
    public static final int[] LoopViewPager = R.styleable.LoopViewPager;

    /**
     * Private constructor: the class has only static fields and is never instantiated.
     */
    private StyleableAttrs() {
    }
}
