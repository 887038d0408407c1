/*
 * Holds one horizontal LinearLayout as the scroll view's only child and fills it with an adapter
 * view for each position. setAdapter moves the data observer from the old adapter to the new one
 * and builds the row. Every change or invalidation removes all views and builds them again, with
 * no recycling.
 */
package com.ixrerel.blu.android.models;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the views of a list adapter. The row is built again whenever the
 * adapter reports a data change; a tap on an item is reported to the item click listener with the
 * item's position and id (the parent argument is null, since the row is no AdapterView).
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The single child a HorizontalScrollView may hold; all item views go into this row.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow past the visible width so it can scroll; the
        // MATCH_PARENT height fills the view.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered so its later changes no longer rebuild this row.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A null adapter leaves the row empty.
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void populate() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final variable so each click lambda keeps its own position.
            final int position = i;
            // convertView is always null, so every item view is created fresh on each rebuild.
            View child = adapter.getView(position, null, row);
            child.setOnClickListener(v -> {
                // The listener is read at click time, so one set after the row was built still
                // receives clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            });
            row.addView(child);
        }
    }
}
