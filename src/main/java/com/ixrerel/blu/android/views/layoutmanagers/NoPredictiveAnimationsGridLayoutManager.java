/*
 * Grid layout manager that turns off predictive item animations. On adapter changes, RecyclerView
 * then lays out only the final state and skips the pre-layout pass.
 */
package com.ixrerel.blu.android.views.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class NoPredictiveAnimationsGridLayoutManager extends GridLayoutManager {
    public NoPredictiveAnimationsGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoPredictiveAnimationsGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
