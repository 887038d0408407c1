/*
 * On each group expansion in the activity's reasonList, collapses the group it last recorded as
 * expanded, if different, then records the new position.
 */
package com.ixrerel.blu.android;

import android.widget.ExpandableListView;

/**
 * An expand group listener which will collapse previous selected group.
 */
class ExpandGroupListener implements ExpandableListView.OnGroupExpandListener {

    final CancelReasonsCallback owner;

    int selectedGroup;

    ExpandGroupListener(CancelReasonsCallback owner) {

        this.owner = owner;

        selectedGroup = -1;

    }

    @Override
    public void onGroupExpand(int groupPosition) {

        if (groupPosition != selectedGroup)

            owner.activity.reasonList.collapseGroup(selectedGroup);

        selectedGroup = groupPosition;

    }
}
