/*
 * Stand-in for the kankan.wheel picker library's text adapter (not served by Maven Central).
 * Inflates itemResource for each row (or makes a plain TextView when there is none) and puts
 * getItemText(index) into the TextView with id itemTextResource, or into the row itself when it is
 * a TextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    /** No resource: the row is a plain TextView, or the row itself holds the text. */
    public static final int NO_RESOURCE = 0;

    protected Context context;

    private final int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /** The row for index, reusing cachedView when given; null for an index out of range. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            // Here NO_RESOURCE yields an unstyled TextView; in the library that value yields no
            // view, and a separate text-view value gives a styled TextView.
            view = itemResourceId == NO_RESOURCE
                    ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView text = null;
        if (itemTextResourceId != NO_RESOURCE) {
            View found = view.findViewById(itemTextResourceId);
            if (found instanceof TextView) {
                text = (TextView) found;
            }
        } else if (view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            CharSequence itemText = getItemText(index);
            text.setText(itemText != null ? itemText : "");
        }
        return view;
    }
}
