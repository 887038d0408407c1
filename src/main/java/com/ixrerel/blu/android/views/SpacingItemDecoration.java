/*
 * Gives RecyclerView items a fixed pixel gap, chosen by orientation and side codes.
 */
package com.ixrerel.blu.android.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private int side;
    private int spacing;
    private boolean splitHorizontal;

    public SpacingItemDecoration(int spaceSize, int orientation, int side) {
        this(spaceSize, orientation, side, false);
    }

    public SpacingItemDecoration(int spaceSize, int orientation, int side, boolean splitHorizontal) {
        this.spacing = spaceSize;
        this.orientation = orientation;
        this.side = side;
        this.splitHorizontal = splitHorizontal;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Orientation 0: every item except the adapter's last gets the gap on its left for side 1,
        // or on its right for side 0. Other side values add nothing.
        if (this.orientation == 0) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                if (this.side == 1) {
                    outRect.left = this.spacing;
                } else if (this.side == 0) {
                    outRect.right = this.spacing;
                }
            }
        } else if (this.orientation == 1) {
            // Orientation 1: every item gets the gap below it. With splitHorizontal, half the gap
            // also goes on each side, for example 15 gives 7 left and 7 right by integer division.
            outRect.bottom = this.spacing;
            if (this.splitHorizontal) {
                outRect.right = this.spacing / 2;
                outRect.left = this.spacing / 2;
            }
        }
    }
}
