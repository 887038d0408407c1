/*
 * Relays every scroll change to at most one listener, after ScrollView has updated its own scroll
 * state, so another view can copy the position.
 */
package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that reports each scroll position change to its listener, so the EPG's
 * channel column can follow its program rows.
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * Null means no listener, and a later setScrollListener call replaces the earlier one.
	 */
	private ObservableScrollViewListener scrollListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ObservableScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			// The view itself is passed along, so one listener can serve several scroll views and
			// tell their calls apart.
			scrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
