/*
 * Puts a ViewPager inside a wider RelativeLayout so that the pages on either side stay visible.
 * After inflation the container takes its first ViewPager child and listens to its scrolling. The
 * container redraws on every scroll step between the start and the end of a drag or fling. It
 * shifts each touch it receives to the centre before passing it to the pager, so a swipe that
 * begins on a side page still moves the pager.
 */
package com.ixrerel.blu.android.models;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds a ViewPager narrower than itself (the promo pager) and lets the neighbouring pages show at
 * its sides: children are not clipped, the side pages are redrawn while scrolling, and touches on
 * the visible side pages are passed on to the pager.
 */
public class PagerContainer extends RelativeLayout implements ViewPager.OnPageChangeListener {
	/**
	 * First ViewPager child found in onFinishInflate; while it is null, touches fall back to the
	 * RelativeLayout's own handling.
	 */
	private ViewPager pager;
	/**
	 * True from the moment the pager leaves SCROLL_STATE_IDLE until it returns, so redraws happen
	 * only while pages move.
	 */
	private boolean needsRedraw = false;
	private final Point center = new Point();
	/**
	 * Down position of the current gesture; every later event of the gesture is shifted by the
	 * same amount.
	 */
	private final Point initialTouch = new Point();

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Lets the pager's children draw beyond the pager's bounds into the container's side
		// margins.
		setClipChildren(false);
		// Side pages are drawn outside the pager's bounds, which hardware layers would clip.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first ViewPager is used; any later one gets no listener and no forwarded
		// touches.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ViewPager) {
				pager = (ViewPager) getChildAt(i);
				pager.addOnPageChangeListener(this);
				break;
			}
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached here so the touch offset needs no size lookup per event.
		center.x = w / 2;
		center.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pager == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Recorded only on ACTION_DOWN; the fall-through then offsets the down event
				// itself. Example: width 400 gives centre x 200; a down at x 50 is moved by +150
				// to 200, and a move at x 30 becomes 180, so the 20 px drag is kept.
				initialTouch.x = (int) ev.getX();
				initialTouch.y = (int) ev.getY();
				// fall through
			default:
				// Touches outside the pager are offset as if they had started on its centre.
				ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
				break;
		}
		// The event is consumed whenever the pager takes it, so the container itself never handles
		// touches while a pager exists.
		return pager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (needsRedraw) {
			// Without this, the side pages outside the pager would show stale content while it
			// scrolls.
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any non-idle state (dragging or settling) turns redraws on.
		needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}
}
