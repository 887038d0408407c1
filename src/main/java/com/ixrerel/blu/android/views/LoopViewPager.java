package com.ixrerel.blu.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrerel.blu.android.views.duolingovp.RtlViewPager;

import app.base.StyleableAttrs;

/**
 * Loops by wrapping adapters of two or more pages in LoopPagerAdapter. Positions passed in
 * or reported out are real adapter positions; inner positions stay inside this class.
 */
public class LoopViewPager extends RtlViewPager {
    private static final boolean DEFAULT_BOUNDARY_CASHING = true;

    private boolean mBoundaryCaching = DEFAULT_BOUNDARY_CASHING;
    private boolean mMatchHeightToWidth;
    private int mVisibleChildCount = 1;

    private ViewPager.OnPageChangeListener mOuterPageChangeListener;
    private PagerAdapter mAdapter;

    public LoopViewPager(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Helper function to convert an inner adapter position into a real position
     *
     * @param offset      current position of another viewpager adapter
     * @param adapterSize size of the another viewpager adapter
     * @return real position which is less than adapterSize
     */
    public static int toRealPosition(int offset, int adapterSize) {
        // Inner position 0 maps to the last real page. With adapterSize 5, offset 0 gives 4,
        // offset 1 gives 0 and offset 6 gives 0.
        offset = offset - 1;
        if (offset < 0) {
            offset += adapterSize;
        } else {
            offset %= adapterSize;
        }
        return offset;
    }

    private void init(Context context, AttributeSet attrs) {
        // Registered on super because the override below only stores the outer listener. Without
        // it the loop jumps never run.
        super.addOnPageChangeListener(onPageChangeListener);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.LoopViewPager);
        // Attribute index 0, defaulting to one visible child.
        setVisibleChildCount(ta.getInt(0, 1));
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mMatchHeightToWidth) {
            // Cleared first so the height is matched only on the first size change.
            // getLayoutParams() must be non-null by then.
            mMatchHeightToWidth = false;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = w;
        }
    }

    /**
     * Setting the PageChangeListener to LoopViewPager,
     * because it has to override the outer OnPageChangeListener
     * to recalculate the position that the listener returns from outside
     *
     * @param listener Listener that would be notified to
     */
    @Override
    public void addOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept, and each call replaces the previous one. It receives real
        // positions.
        mOuterPageChangeListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Adapters with zero or one page are used unwrapped and never loop. The adapter must not
        // be null.
        if (adapter.getCount() <= 1) {
            mAdapter = adapter;
        } else {
            // The visible child count is clamped to the page count.
            if (adapter.getCount() < mVisibleChildCount) {
                mVisibleChildCount = adapter.getCount();
            }
            LoopPagerAdapter wrapper = new LoopPagerAdapter(adapter, mVisibleChildCount);
            mAdapter = wrapper;
            wrapper.setBoundaryCaching(mBoundaryCaching);
        }

        super.setAdapter(mAdapter);
        // Goes through the override below, so real page 0 maps to its inner position.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter instanceof LoopPagerAdapter
                ? ((LoopPagerAdapter) mAdapter).getAdapter() : mAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Unwrapped adapters always report 0.
        return mAdapter instanceof LoopPagerAdapter
                ? ((LoopPagerAdapter) mAdapter).toRealPosition(super.getCurrentItem()) : 0;
    }

    /**
     * Enable or disable caching feature in internal adapter.
     *
     * @param flag Set <tt>true</tt> to enable, <tt>false</tt> to disable.
     *             Default value is <tt>true</tt>
     */
    public void setBoundaryCaching(boolean flag) {
        // Stored so a later setAdapter applies it to the new wrapper.
        mBoundaryCaching = flag;
        if (mAdapter instanceof LoopPagerAdapter) {
            ((LoopPagerAdapter) mAdapter).setBoundaryCaching(flag);
        }
    }

    /**
     * If set to true, height of LoopViewPager will be equal to width of it on the first call of onSizeChanged() method.
     * Note that setting the flag to "true" will config height value just once.
     *
     * @param flag Set to true if the height should be equal to with.
     */
    public void setMatchHeightToWidth(boolean flag) {
        mMatchHeightToWidth = flag;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter instanceof LoopPagerAdapter) {
            super.setCurrentItem(((LoopPagerAdapter) mAdapter).toWrappedPosition(item), smoothScroll);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Does nothing when already on that page; otherwise it always scrolls smoothly.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    /**
     * Read when wrapping and by the boundary checks, so set it before setAdapter.
     */
    public void setVisibleChildCount(int count) {
        mVisibleChildCount = count;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        private float mPreviousOffset = -1;
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            if (!(mAdapter instanceof LoopPagerAdapter)) return;
            final int realPosition = ((LoopPagerAdapter) mAdapter).toRealPosition(position);

            // Only changes of real page are reported. The silent jump from a boundary copy to the
            // matching inner page therefore fires no second selection.
            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
            if (!(mAdapter instanceof LoopPagerAdapter)) return;
            int position = i;
            int realPosition = ((LoopPagerAdapter) mAdapter).toRealPosition(i);

            // Two zero offsets in a row mean the scroll has settled. When resting on inner
            // position 0 or on count minus visible children, the pager jumps without animation to
            // the same real page.
            if (v == 0 && mPreviousOffset == 0
                    && (position == 0 || position == mAdapter.getCount() - mVisibleChildCount)) {
                setCurrentItem(realPosition, false);
            }

            mPreviousOffset = v;
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrolled(realPosition, v, i2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            if (!(mAdapter instanceof LoopPagerAdapter)) return;
            int position = LoopViewPager.super.getCurrentItem();
            int realPosition = ((LoopPagerAdapter) mAdapter).toRealPosition(position);

            // Same jump as in onPageScrolled, run once scrolling goes idle.
            if (i == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == mAdapter.getCount() - mVisibleChildCount)) {
                setCurrentItem(realPosition, false);
            }

            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(i);
            }
        }


    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
}
