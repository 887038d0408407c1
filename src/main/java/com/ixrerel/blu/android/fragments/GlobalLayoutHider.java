/*
 * Once the list has finished its first layout pass, removes itself from the recycler view's tree
 * observer and hides the fragment's loading view, so it runs only once.
 */
package com.ixrerel.blu.android.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

class GlobalLayoutHider implements ViewTreeObserver.OnGlobalLayoutListener {
    final PageListSetup owner;

    GlobalLayoutHider(PageListSetup pageListSetup) {
        owner = pageListSetup;
    }

    @Override
    public void onGlobalLayout() {
        owner.fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.fragment.loadingView.setVisibility(View.GONE);
    }
}
