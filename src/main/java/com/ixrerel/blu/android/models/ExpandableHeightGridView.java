/*
 * Expansion is a flag. setExpanded stores it and requests a new layout. onMeasure then measures
 * the grid with an AT_MOST limit large enough for every row and writes the resulting height into
 * the layout params.
 */
package com.ixrerel.blu.android.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures itself to the full height of its rows so that it can sit
 * inside a ScrollView without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {
	/**
	 * False by default, so the grid measures and scrolls like a normal GridView.
	 */
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a measure spec can carry: every row is laid out.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null) {
				// Writing the height into the params makes the parent lay the grid out at its full
				// height; a view without params only keeps the measured size.
				params.height = getMeasuredHeight();
			}
		} else {
			// When not expanded, the grid is measured the ordinary GridView way.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
