/*
 * Translates between the caller's adapter positions and the base ViewPager's internal indices,
 * which in RTL run the other way. In RTL, setAdapter wraps the adapter in ReversingAdapter, which
 * feeds pages to the base pager in flipped order, and starts on internal index count − 1, which is
 * adapter page 0. The public position methods and the page change listeners pass every position
 * through reverse. baseNavigating switches that reversal off during key and accessibility
 * handling, where the base class calls setCurrentItem with internal indices. The direction is
 * checked on each call, and in LTR reverse returns positions unchanged.
 */
package com.ixrerel.blu.android.views.duolingovp;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that, in a right-to-left layout, shows its pages in reverse order so the first page
 * sits on the right. Callers keep using adapter positions: the position given to setCurrentItem,
 * returned by getCurrentItem and reported to page change listeners is always the adapter's own.
 * In a left-to-right layout it behaves as a plain ViewPager.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Maps each caller listener to its wrapper, so removal can find the wrapper that was actually
     * registered.
     */
    private final Map<OnPageChangeListener, ReversingListener> reversingListeners = new HashMap<>();

    // True while the base pager moves pages itself and passes its own internal index.
    private boolean baseNavigating;

    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * E.g. with 5 pages, 0 ↔ 4 and 1 ↔ 3, while 2 maps to itself; without an adapter, or in LTR,
     * the position is returned unchanged.
     */
    private int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        if (!isRtl() || adapter == null) {
            return position;
        }
        return adapter.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Whether to wrap depends on the direction at the moment of this call.
        super.setAdapter(adapter == null || !isRtl() ? adapter : new ReversingAdapter(adapter));
        if (adapter != null && isRtl()) {
            // super skips this class's reversal, so the internal last index, adapter page 0, is
            // selected at once and shows on the right.
            super.setCurrentItem(reverse(0), false);
        }
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Unwraps, so callers get back the adapter they passed in.
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).delegate : adapter;
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // During base navigation item is already internal, and a second reversal would send the
        // pager to the mirrored page.
        super.setCurrentItem(baseNavigating ? item : reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(baseNavigating ? item : reverse(item), smoothScroll);
    }

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        // The previous value is restored rather than cleared, so a nested call does not end an
        // outer one early.
        boolean wasNavigating = baseNavigating;
        baseNavigating = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            baseNavigating = wasNavigating;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, @Nullable Bundle arguments) {
        boolean wasNavigating = baseNavigating;
        baseNavigating = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            baseNavigating = wasNavigating;
        }
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversingListener = new ReversingListener(listener);
        reversingListeners.put(listener, reversingListener);
        super.addOnPageChangeListener(reversingListener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversingListener = reversingListeners.remove(listener);
        // Falls back to the listener itself when it was never added through this class.
        super.removeOnPageChangeListener(reversingListener != null ? reversingListener : listener);
    }

    /**
     * Reports the adapter's positions to a listener while the pager itself counts from the right.
     */
    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isRtl()) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                return;
            }
            // In the reversed order the page on the left of the offset is the later one.
            if (positionOffset > 0f) {
                // E.g. 5 pages, internal position 1 at offset 0.3: adapter page 3 is 70 % shown
                // next to page 2, so this reports position 2 with offset 0.7 and the view width
                // minus the pixels.
                listener.onPageScrolled(reverse(position + 1), 1f - positionOffset, getWidth() - positionOffsetPixels);
            } else {
                // At offset 0 the pager rests on one page, which is reported alone.
                listener.onPageScrolled(reverse(position), 0f, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(reverse(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll state carries no position, so it passes through unchanged.
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Hands the pages of the delegate to the pager in reverse order.
     */
    private static class ReversingAdapter extends PagerAdapter {
        final PagerAdapter delegate;

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            // Forwards the delegate's notifyDataSetChanged so the pager refreshes its pages.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int flip(int position) {
            // Reads the count on each call, so it follows changes in the adapter's size.
            return delegate.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return delegate.instantiateItem(container, flip(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = delegate.getItemPosition(object);
            // Negative results such as POSITION_UNCHANGED and POSITION_NONE are codes, not
            // positions, so they pass through unflipped.
            return position >= 0 ? flip(position) : position;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(flip(position));
        }

        @Override
        public float getPageWidth(int position) {
            // Each width follows its page, so uneven widths also appear in mirrored order.
            return delegate.getPageWidth(flip(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return delegate.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            delegate.restoreState(state, loader);
        }
    }
}
