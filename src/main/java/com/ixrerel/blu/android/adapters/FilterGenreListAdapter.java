/*
 * Keeps the selection apart from the items, in a SparseBooleanArray keyed by position. getView
 * sets every view it returns from that state. setChecked and toggle change the state and call
 * notifyDataSetChanged so the visible rows are redrawn.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Genre buttons of the filter screen. Each item is a check box (the given layout) showing the genre
 * name; the check states are kept here by position, toggled with toggle(position) from the grid's
 * item click and read back through getmCheckStates().
 */
public class FilterGenreListAdapter extends ArrayAdapter<String> {
	private final int resource;
	private final LayoutInflater inflater;
	/**
	 * Positions never set read as false; because the keys are positions, they no longer line up
	 * with the genres if the list is reordered.
	 */
	private SparseBooleanArray mCheckStates;

	public FilterGenreListAdapter(Context context, int resource, ArrayList<String> genres) {
		super(context, resource, genres);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.mCheckStates = new SparseBooleanArray(genres.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, which is why its text and check state are set again on every
		// call.
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		if (view instanceof TextView) {
			((TextView) view).setText(getItem(position));
		}
		if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			// The grid's item click toggles the state, so the button itself takes no touch.
			button.setClickable(false);
			button.setFocusable(false);
			// Positions not yet toggled show as unchecked.
			button.setChecked(mCheckStates.get(position, false));
		}
		return view;
	}

	public boolean isChecked(int position) {
		return mCheckStates.get(position, false);
	}

	public void setChecked(int position, boolean isChecked) {
		mCheckStates.put(position, isChecked);
		notifyDataSetChanged();
	}

	public void toggle(int position) {
		setChecked(position, !isChecked(position));
	}

	/**
	 * Returns the live array rather than a copy; changes made through it do not call
	 * notifyDataSetChanged.
	 */
	public SparseBooleanArray getmCheckStates() {
		return mCheckStates;
	}
}
