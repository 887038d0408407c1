/*
 * Linear layout manager that reports no support for predictive item animations. RecyclerView then
 * skips the pre-layout pass and animates item changes without predicting where off-screen items
 * come from or go.
 */
package com.ixrerel.blu.android.views.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NoPredictiveAnimationsLinearLayoutManager extends LinearLayoutManager {
    public NoPredictiveAnimationsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NoPredictiveAnimationsLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
