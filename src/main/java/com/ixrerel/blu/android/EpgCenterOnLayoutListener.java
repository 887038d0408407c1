/*
 * Centers one row of the activity's list once layout has given the list a height, then unregisters
 * itself so it runs only on the first layout pass after it is added.
 */
package com.ixrerel.blu.android;

import android.view.ViewTreeObserver;

import java.util.ArrayList;

class EpgCenterOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final EPGActivity activity;

  final ArrayList items;
  final int position;

  EpgCenterOnLayoutListener(EPGActivity activity, ArrayList items, int pos) {
    this.activity = activity;

    this.items = items;
    position = pos;
  }

  @Override
  public void onGlobalLayout() {
    int listHeight = activity.listView.getHeight();
    // Row height is estimated as the list height split evenly across items, so with a 1000px list
    // and 5 items the offset is 500 - 100 = 400. Position 0 is sent to the last item instead.
    int itemHeight = listHeight / items.size();

    if (position == 0) {
      activity.listView.scrollToPositionWithOffset(items.size() - 1, (listHeight / 2) - (itemHeight / 2));
    } else {
      activity.listView.scrollToPositionWithOffset(position, (listHeight / 2) - (itemHeight / 2));
    }

    activity.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
