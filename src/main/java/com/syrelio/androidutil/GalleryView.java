package com.syrelio.androidutil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal gallery that holds real item views only for items inside the visible range plus a
 * preload margin. Other positions hold DummyViews of the same width, so the scroll extent does not
 * change.
 */
public class GalleryView extends HorizontalScrollView implements View.OnTouchListener
{
	protected ArrayList<Integer> itemWidths = new ArrayList<Integer>();
	private ArrayList<View> itemViews = new ArrayList<View>(); // hold all item views and dummy views (see further below)
	private ArrayList<View> recycledItemViews = new ArrayList<View>(); // hold item views displayed earlier for reuse
	private ArrayList<DummyView> recycledDummyViews = new ArrayList<DummyView>(); // hold dummy views for items currently not displayed for reuse
	/**
	 * E.g. 0.25 on a 1000 px wide view keeps items loaded within 250 px on either side.
	 */
	private double preloadWidth = 0.25;		// as a ratio of the scroll width
	private GalleryViewAdapter adapter = null;
	/**
	 * -1 means no selection.
	 */
	private int selectedItem = -1;
	private LinearLayout layout = null;
	
	public GalleryView(Context context) {
        super(context);
    }
 
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPreloadWidth(double preloadWidth)
    {
    	this.preloadWidth = preloadWidth;
    }
    
    public void setAdapter(GalleryViewAdapter adapter)
    {
    	this.adapter = adapter;
    }
    
    public int getSelectedItem()
    {
    	return selectedItem;
    }
    
    /**
     * The adapter is notified only when the selection actually changes.
     */
    private void setSelectedItemWithCallback(int selection)
    {
    	if(selection != selectedItem)
    	{
    		setSelectedItem(selection);
    		if(adapter != null)
    			adapter.onViewSelected(this, selectedItem);
    	}
    }
    
    public void setSelectedItem(int selection)
    {
    	if(selection != selectedItem)
    	{
    		selectedItem = selection;
    		// An out-of-range selection is stored but causes no scroll.
    		if(selectedItem >= 0 && selectedItem < itemWidths.size())
	    		smoothScrollToItem(selectedItem);
    	}
    }
    
    public void scrollToItem(int position)
    {
    	if(position >= 0 && position < itemWidths.size())
    	{
    		int width = itemWidths.get(position);
        	int offset = getItemOffset(position);
        	// Scrolls the least needed to show the item. The current scroll is kept if the item is
        	// already visible, otherwise the item's left or right edge is aligned. E.g. offset
        	// 500, width 200, view 400 and scrollX 0 give max(300, 0) = 300. An item wider than
        	// the view is right-aligned.
        	scrollTo(Math.max(offset+width-getWidth(), Math.min(offset, getScrollX())), 0);
    	}
    }
    
    public void smoothScrollToItem(int position)
    {
    	if(position >= 0 && position < itemWidths.size())
    	{
	    	int width = itemWidths.get(position);
	    	int offset = getItemOffset(position);
	    	smoothScrollTo(Math.max(offset+width-getWidth(), Math.min(offset, getScrollX())), 0);
    	}
    }
    
    private int getItemOffset(int position)
    {
    	// -1 for an out-of-range position, else the sum of the preceding widths.
    	int result = -1;
    	if(position >= 0 && position < itemWidths.size())
    	{
	    	result = 0;
	    	for(int i=0; i<itemWidths.size(); i++)
	    	{
	    		if(i == position)
	    			return result;
	    		else
	    			result += itemWidths.get(i);
	    	}
    	}
    	return result;
    }
    
    public void reloadData()
    {
    	if(adapter == null)
    		return;
    	
    	// Remove all nested views from the scroll container
    	removeAllViews();
    	
    	// Add horizontal linear layout to hold all cells
    	layout = new LinearLayout(getContext());
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	addView(layout, layoutParams);
    	
    	// Clear dummy and cell store
    	itemViews.clear();
    	// itemViews and itemWidths stay index-aligned with adapter positions.
    	itemWidths.clear();
    	recycledItemViews.clear();
    	recycledDummyViews.clear();

    	// Iterate through all item views to add a dummy view per item
    	int totalWidth = 0;
    	int count = adapter.getCount(this);
	    for(int i=0; i<count; i++)
	    {
	    	int width = adapter.getViewWidth(this, i);
	    	totalWidth += width;
	    	
	    	// Add a dummy view to fill up space for the item
	    	DummyView view = new DummyView(getContext());
			// Uses the current height. onSizeChanged repeats reloadData once a real size is known.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, getHeight());
			layout.addView(view, i, params);
			
			// Add view and width to the item views list
			itemViews.add(view);
			itemWidths.add(width);
	    }
	    
	    refreshView();
    }
    
    public void refreshView()
    {
    	if(adapter == null)
    		return;
    
    	// Offset the preloaded width from the scroll offset
    	int preloadWidthPixels = (int)(preloadWidth * getWidth());
    	int totalWidth = 0;
    	
	    for(int i=0; i<itemViews.size(); i++)
	    {
	    	View view = itemViews.get(i);
	    	int width = itemWidths.get(i);
	    	
	    	// True when the item overlaps [scrollX - preload, scrollX + width + preload]. E.g.
	    	// scrollX 1000, width 800 and preload 200 cover 800..2000.
	    	if(totalWidth+width > getScrollX() - preloadWidthPixels && totalWidth < getScrollX() + getWidth() + preloadWidthPixels)
	    	{
	    		// Replace this item by an item view
	    		if(view instanceof DummyView)
	    		{
	    			// Remove the dummy from its parent view
	    			layout.removeView(view);
	    			// Add to the dummy store
	    			recycledDummyViews.add((DummyView)view);
	    		
	    			// Request a recycled view or create a new item view from the adapter
	    			View convertView = null;
	    			if(recycledItemViews.size() > 0)
	    			{
	    				// Offered to the adapter for reuse. It leaves the store only if the
	    				// adapter returns it.
	    				convertView = recycledItemViews.get(0);
	    			}
			    	View contentView = adapter.getView(this, i, convertView);
			    	if(contentView == null)
			    	{
			    		Log.e(getClass().toString(), "ERROR: Null item view received");
			    		// Ends this pass, and later positions keep their current view until the
			    		// next refresh.
			    		return;
			    	}
			    	else if(contentView == convertView)
			    	{
			    		// In recycled cell case remove it from the store
			    		recycledItemViews.remove(0);
			    	}
			    	
			    	// Add as a child and set selection listener
			    	contentView.setOnTouchListener(this);
			    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, getHeight());
			    	// Inserted at index i after the dummy was removed, so layout children keep
			    	// adapter order.
			    	layout.addView(contentView, i, params);
			    	
			    	// Replace in the item views list
			    	itemViews.set(i, contentView);
	    		}
	    	}
	    	else
	    	{
	    		// Replace this view by a dummy view
	    		if(!(view instanceof DummyView))
	    		{
	    			// Remove the item view from its parent view
	    			layout.removeView(view);
	    			// Add to the recycled item views store
	    			recycledItemViews.add(view);
	    		
	    			// Request a recycled dummy view or create a new one
	    			DummyView dummyView;
	    			if(recycledDummyViews.size() > 0)
	    			{
	    				dummyView = recycledDummyViews.get(0);
	    				recycledDummyViews.remove(0);
	    			}
	    			else
	    			{
	    				dummyView = new DummyView(getContext());
	    			}
	    			// Get the required width and add as a child
	    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, getHeight());
	    			layout.addView(dummyView, i, params);
	    			
	    			// Replace in the item views list
	    			itemViews.set(i, dummyView);
	    		}
	    	}
	    	
	    	// Offset by cell width
	    	totalWidth += width;
	    }
    }
    
    public void freeCellStore()
    {
    	// Drops recycled item views, so the adapter must create new ones on the next refresh.
    	recycledItemViews = new ArrayList<View>();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
    	// Every scroll step re-evaluates which items hold real views.
    	refreshView();
    	
    	if(adapter != null)
    		adapter.onGalleryViewScrolled(this, getScrollX());
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
    {
    	// Redraw gallery on successful size changes
    	if(w*h > 0 && adapter != null) { final int width = w, height = h; final GalleryView view = this;
    		// Run updates after returning to the event loop
    		post(new Runnable() { public void run() {
    			// Deferred to the event loop so children are not rebuilt inside the size change. A
    			// zero width or height is skipped.
    			Log.i(getClass().toString(), "INFO: Auto-reloading gallery for size " + width + "x" + height);
    			view.reloadData();
    		}});
    	}
    }
    
    /**
     * Invoked when a cell has been selected via a user gesture.
     */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only a finger lift selects. All cells are deselected first, even if the touched view is
		// not found.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Unselect all cells
			for(int i=0; i < itemViews.size(); i++)
				itemViews.get(i).setSelected(false);
		
			// Find out which cell has been touched
			for(int i=0; i < itemViews.size(); i++)
			{
				if(v == itemViews.get(i))
				{
					// Set the cell as selected and notify the adapter
					setSelectedItemWithCallback(i);
					itemViews.get(i).setSelected(true);
					return false;
				}
			}
		}
		
		// Events are passed on to the scroll view
		return true;
	}
 
    /**
     * Empty placeholder that takes up an unloaded item's width.
     */
    private static class DummyView extends View
    {
        public DummyView(Context context)
        {
            super(context);
        }
 
        public DummyView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
 
        public DummyView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }
    }
}
