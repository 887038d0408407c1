/*
 * Registers itself as the pager's page-change listener. Scroll callbacks store the page and offset
 * and redraw, and all three callbacks are forwarded to an optional listener. setViewPager must run
 * before setCurrentItem, and the pager must have an adapter at that point. onDraw centres a row of
 * outlined circles and draws the filled one at page plus offset, so it slides while the pager
 * scrolls.
 */
package com.ixrerel.blu.android.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles under a ViewPager, one per page, centred horizontally; the current page's
 * circle is filled and follows the pager while it scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Transparent, so onDraw skips the inner fill of the circles.
	 */
	private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outline of every circle, light grey and 1dp wide.
	 */
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint of the current page's circle.
	 */
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3dp in pixels; circle centres are 3 radii apart.
	 */
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Page and scroll fraction (0 to 1) that place the filled circle; they are updated by scroll
	 * callbacks and by setCurrentItem.
	 */
	private int currentPage;
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// For example, density 2 gives a 6-pixel radius, 18 pixels between centres and a 2-pixel
		// stroke.
		radius = 3 * density;
		pageFill.setStyle(Paint.Style.FILL);
		pageFill.setColor(0x00000000);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xFFDDDDDD);
		stroke.setStrokeWidth(density);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, and the old pager's listener is removed first
		// so the indicator listens to only one pager.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		// An adapter is required because pageCount and onDraw read it.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// The indicator's page is also set directly, so the circle moves before any scroll
		// callback arrives.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	private int pageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// When pages were removed and the stored page is past the end, the last page is selected
		// and this draw is skipped; setCurrentItem invalidates, so the next draw shows it.
		if (currentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		float spacing = radius * 3;
		float top = getPaddingTop() + radius;
		// Example: a width of 200 with no padding, 3 pages and a radius of 6 gives spacing 18 and
		// left = 6 + (200 - 54) / 2 = 79, so the centres are at 79, 97 and 115.
		float left = getPaddingLeft() + radius
				+ ((getWidth() - getPaddingLeft() - getPaddingRight()) - count * spacing) / 2.0f;
		// The inner fill is inset by half the stroke so it stays inside the outline; the outline
		// is drawn only when a stroke exists, which is what makes the two radii differ.
		float pageFillRadius = stroke.getStrokeWidth() > 0 ? radius - stroke.getStrokeWidth() / 2.0f : radius;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			if (pageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, top, pageFillRadius, pageFill);
			}
			if (pageFillRadius != radius) {
				canvas.drawCircle(cx, top, radius, stroke);
			}
		}
		// For example, page 1 scrolled 0.5 towards page 2 puts the filled circle at left + 1.5 ×
		// spacing, halfway between the two.
		canvas.drawCircle(left + (currentPage + pageOffset) * spacing, top, radius, fill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// Count diameters plus count - 1 one-radius gaps, plus padding and 1 pixel; with 3 pages
		// and a radius of 6 that is 36 + 12 + 1 = 49, and resolveSize caps it by the parent's
		// spec.
		int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
		// One diameter plus vertical padding and 1 pixel.
		int wantedHeight = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll callbacks drive the drawing; onPageSelected only forwards its event.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When scrolling stops, the page is read again from the pager and the offset cleared, so
		// the circle cannot be left between two pages.
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
			currentPage = viewPager.getCurrentItem();
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
