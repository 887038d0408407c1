/*
 * Translates ViewPager page-change callbacks from the wrapped positions of a LoopPagerAdapter into
 * real positions and forwards them to the pager's pageChangeListener. When the pager settles on
 * wrapped position 0 or on getCount() minus visibleChildCount, it calls setCurrentItem with the
 * real position and no animation. If the pager's adapter is not a LoopPagerAdapter, no callback is
 * forwarded and the pager is not moved.
 */
package com.ixrerel.blu.android.views;

import androidx.viewpager.widget.ViewPager;

class LoopPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Offset seen by the previous onPageScrolled call. It starts at -1, so the jump there needs
     * two zero offsets in a row.
     */
    private float lastScrollOffset;
    /**
     * Last real position forwarded by onPageSelected. Real positions are never negative, so the
     * initial -1 lets the first selection through.
     */
    private float lastSelected;
    final LoopViewPager pager;

    LoopPageChangeListener(LoopViewPager viewPager) {
        this.pager = viewPager;
        this.lastScrollOffset = -1.0f;
        this.lastSelected = -1.0f;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if ((this.pager.mAdapter instanceof LoopPagerAdapter)) {
            LoopPagerAdapter adapter = (LoopPagerAdapter) this.pager.mAdapter;
            int latestWrappedPosition = this.pager.getLatestWrappedPosition();
            int realPositon = adapter.toRealPosition(latestWrappedPosition);
            // State 0 is the idle scroll state, so the jump happens only once scrolling has come
            // to rest on a boundary page.
            if (state == 0 && (latestWrappedPosition == 0 || latestWrappedPosition == this.pager.mAdapter.getCount() - this.pager.visibleChildCount)) {
                this.pager.setCurrentItem(realPositon, false);
            }
            if (this.pager.pageChangeListener != null) {
                this.pager.pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void onPageScrolled(int pos, float pastPos, int dist) {
        if ((this.pager.mAdapter instanceof LoopPagerAdapter)) {
            LoopPagerAdapter adapter = (LoopPagerAdapter) this.pager.mAdapter;
            int realPos = adapter.toRealPosition(pos);
            if (pastPos == 0.0f && this.lastScrollOffset == 0.0f && (pos == 0 || pos == this.pager.mAdapter.getCount() - this.pager.visibleChildCount)) {
                this.pager.setCurrentItem(realPos, false);
            }
            this.lastScrollOffset = pastPos;
            if (this.pager.pageChangeListener != null) {
                this.pager.pageChangeListener.onPageScrolled(realPos, pastPos, dist);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if ((this.pager.mAdapter instanceof LoopPagerAdapter)) {
            int realPosition = ((LoopPagerAdapter) this.pager.mAdapter).toRealPosition(position);
            // Repeats are dropped. For example, with three real pages, wrapped positions 1 and 4
            // both map to real 0, and only the first is forwarded.
            if (((float) realPosition) != this.lastSelected) {
                this.lastSelected = (float) realPosition;
                if (this.pager.pageChangeListener != null) {
                    this.pager.pageChangeListener.onPageSelected(realPosition);
                }
            }
        }
    }
}
