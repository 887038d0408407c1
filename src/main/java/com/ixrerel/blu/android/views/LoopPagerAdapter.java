/*
 * Wraps another PagerAdapter so a pager can run past its ends. The count adds loopFactor pages on
 * each side, and each wrapped position maps back to a real one by subtracting a leading offset of
 * 1 and taking the remainder. Create, destroy and lifecycle calls go to the wrapped adapter with
 * the mapped position, except that fragment adapters receive the wrapped position unchanged. With
 * boundary caching on, items destroyed at the first and last real-range positions are kept in
 * cachedItems, and instantiateItem hands them back instead of rebuilding them.
 */
package com.ixrerel.blu.android.views;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class LoopPagerAdapter extends PagerAdapter {
    private PagerAdapter adapter;
    private boolean boundaryCaching;
    private int loopFactor;
    /**
     * Keyed by wrapped position. notifyDataSetChanged empties it, so cached items do not outlive a
     * data change.
     */
    private SparseArray<CachedItem> cachedItems = new SparseArray<>();

    public LoopPagerAdapter(PagerAdapter pagerAdapter, int factor) {
        this.adapter = pagerAdapter;
        this.loopFactor = factor;
    }

    private int getLastPosition() {
        // With three real pages this is 1 + 3 - 1 = 3, so wrapped positions 1 to 3 cover real
        // positions 0 to 2.
        return (getLeadingOffset() + getRealCount()) - 1;
    }

    void setBoundaryCaching(boolean flag) {
        this.boundaryCaching = flag;
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        // Avoids an int remainder by zero, which would throw ArithmeticException.
        if (realCount == 0) {
            return 0;
        }
        int i = (position - getLeadingOffset()) % realCount;
        // Java's % keeps the sign of the dividend. With three real pages, wrapped position 0 gives
        // -1 and becomes 2, while position 4 gives 0.
        return i < 0 ? i + realCount : i;
    }

    public int toWrappedPosition(int position) {
        return position + getLeadingOffset();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object obj) {
        boolean fragmentAdapter = true;
        int realPosition = toRealPosition(position);
        int leadingOffset = getLeadingOffset();
        int lastPosition = getLastPosition();
        if (!(this.adapter instanceof FragmentPagerAdapter)) {
            if (!(this.adapter instanceof FragmentStatePagerAdapter)) {
                fragmentAdapter = false;
            }
        }
        if (fragmentAdapter) {
            realPosition = position;
        }
        // Only the two boundary positions are cached, and only while caching is on. Every other
        // position is destroyed in the wrapped adapter.
        if (!this.boundaryCaching || (position != leadingOffset && position != lastPosition)) {
            this.adapter.destroyItem(viewGroup, realPosition, obj);
        } else {
            this.cachedItems.put(position, new CachedItem(viewGroup, realPosition, obj));
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup viewGroup) {
        this.adapter.finishUpdate(viewGroup);
    }

    public PagerAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public int getCount() {
        // Three real pages with loopFactor 1 give 5 wrapped positions, numbered 0 to 4.
        return this.adapter.getCount() + this.loopFactor * 2;
    }

    private int getLeadingOffset() {
        return 1;
    }

    public int getRealCount() {
        return this.adapter.getCount();
    }

    @Override
    public float getPageWidth(int i) {
        // Each page takes a 1/loopFactor share of the default full width, for example 0.5 when
        // loopFactor is 2.
        return super.getPageWidth(i) / this.loopFactor;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        boolean fragmentAdapter = true;
        int realPosition = toRealPosition(position);
        if (!(this.adapter instanceof FragmentPagerAdapter)) {
            if (!(this.adapter instanceof FragmentStatePagerAdapter)) {
                fragmentAdapter = false;
            }
        }
        if (fragmentAdapter) {
            realPosition = position;
        }
        // A cache hit is removed before it is returned, so each cached item is reused at most
        // once.
        if (this.boundaryCaching) {
            CachedItem cachedItem = this.cachedItems.get(position);
            if (cachedItem != null) {
                this.cachedItems.remove(position);
                return cachedItem.item;
            }
        }
        return this.adapter.instantiateItem(viewGroup, realPosition);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return this.adapter.isViewFromObject(view, obj);
    }

    @Override
    public void notifyDataSetChanged() {
        this.cachedItems = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        this.adapter.restoreState(parcelable, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return this.adapter.saveState();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup viewGroup, int i, @NonNull Object obj) {
        this.adapter.setPrimaryItem(viewGroup, i, obj);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup viewGroup) {
        this.adapter.startUpdate(viewGroup);
    }

    static class CachedItem {
        ViewGroup container;
        Object item;
        int position;

        public CachedItem(ViewGroup viewGroup, int i, Object obj) {
            this.container = viewGroup;
            this.position = i;
            this.item = obj;
        }
    }
}
