/*
 * Stand-in for the kankan.wheel picker view (not served by Maven Central). Not a spinning wheel: a
 * vertical strip showing the current item with up to visibleItems/2 neighbours on each side.
 * Tapping a row tells the clicking listeners; moving to another item tells the changing listeners,
 * and a move made with animation is also reported to the scrolling listeners as a finished scroll.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private AbstractWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private int foregroundResource;
    private final int[] shadowColors = new int[3];

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        this.visibleItems = Math.max(1, count);
        rebuildRows();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** Kept only: the stand-in draws no selection overlay. */
    public void setWheelForeground(int resource) {
        this.foregroundResource = resource;
    }

    /** Kept only: the stand-in draws no shadows. */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors[0] = start;
        shadowColors[1] = middle;
        shadowColors[2] = end;
    }

    /** A new adapter keeps the current index when it is still in range, else goes to 0. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.viewAdapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (currentItem >= count) {
            currentItem = 0;
        }
        rebuildRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indexes are ignored. With animated, the move is reported to the scrolling
     * listeners (started, then finished after the change).
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        // The changing notice and both scrolling notices are all sent before this call returns,
        // with no motion; the library's wheel instead scrolls over time.
        if (animated) {
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
        int old = currentItem;
        currentItem = index;
        rebuildRows();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
        if (animated) {
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuildRows() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int half = visibleItems / 2;
        // Rows are built anew from the adapter on each change, with no recycling of old rows as
        // the library does.
        for (int index = currentItem - half; index <= currentItem + half; index++) {
            if (index < 0 || index >= count) {
                continue;
            }
            View row = viewAdapter.getItem(index, null, this);
            if (row == null) {
                continue;
            }
            final int itemIndex = index;
            row.setActivated(index == currentItem);
            row.setOnClickListener(v -> {
                for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                    listener.onItemClicked(this, itemIndex);
                }
            });
            addView(row);
        }
    }
}
