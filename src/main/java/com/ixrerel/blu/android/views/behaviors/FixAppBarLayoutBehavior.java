/*
 * Extends the AppBarLayout behavior so that a fling driven by nested scrolling stops as soon as
 * the app bar reaches its expanded or collapsed edge. The check runs after each pre-scroll and
 * each scroll call.
 */
package com.ixrerel.blu.android.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View view, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, abl, view, dx, dy, consumed, type);
        stopFlingAtEdge(dy, abl, view, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Uses the unconsumed distance, which is what remains after the scrolling child has taken
        // its share.
        stopFlingAtEdge(dyUnconsumed, appBarLayout, target, type);
    }

    // Stops a non-touch (fling) nested scroll once the app bar has reached its top or bottom edge
    private void stopFlingAtEdge(int dy, AppBarLayout abl, View view, int type) {
        // Type 1 is the non-touch scroll type, so finger drags are never stopped here.
        if (type == 1) {
            int curTopAndBottomOffset = getTopAndBottomOffset();
            // Stops only when moving up with offset 0, or moving down with the offset at minus the
            // total range. For example, with range 200, offset -200 and dy 30, the fling is
            // stopped.
            if ((dy >= 0 || curTopAndBottomOffset != 0) && (dy <= 0 || curTopAndBottomOffset != (-abl.getTotalScrollRange()))) {
                return;
            }
            ViewCompat.stopNestedScroll(view, 1);
        }
    }
}
