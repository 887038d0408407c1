/*
 * Adds a fixed gap around RecyclerView items. In horizontal lists every item except the last gets
 * the gap on its trailing side: left for RTL, right for LTR, and nothing for any other direction
 * value. In vertical lists each item gets a bottom gap, and grid mode adds half the gap on both
 * sides so that neighbouring items together are one full gap apart.
 */
package com.ixrerel.blu.android.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int orientation;
    private int layoutDirection;
    private boolean gridDecoration;

    /**
     * The third argument is stored as the layout direction.
     */
    public SpacesItemDecoration(int space, int orientation, int textDirection) {
        this (space, orientation, textDirection, false);
    }

    public SpacesItemDecoration(int space, int orientation, int layoutDirection, boolean gridDecoration) {
        this.space = space;
        this.orientation = orientation;
        this.layoutDirection = layoutDirection;
        this.gridDecoration = gridDecoration;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        if (orientation == RecyclerView.HORIZONTAL) {
            // No space after the last item
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL){
                    outRect.left = space;
                } else if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    outRect.right = space;
                }
            }
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = space;

            if (gridDecoration) {
                outRect.right = space /2;
                outRect.left = space /2;
            }
        }
    }
}
