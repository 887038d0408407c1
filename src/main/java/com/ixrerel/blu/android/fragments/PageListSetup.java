/*
 * Runnable that HomePageFragment2.showItems posts to fill the list. With items present, it builds
 * a vertical layout manager and a HomepageAdapter and attaches them to the recycler view. It then
 * registers a GlobalLayoutHider to hide the loading view after layout. With null or empty items,
 * it asks the fragment to fetch the controls again.
 */
package com.ixrerel.blu.android.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;

import java.util.ArrayList;

import unnamed.HomepageAdapter;

class PageListSetup implements Runnable {
    final ArrayList items;
    final HomePageFragment2 fragment;

    PageListSetup(HomePageFragment2 homePageFragment2, ArrayList list) {
        fragment = homePageFragment2;
        items = list;
    }

    @Override
    public void run() {
        if (items != null && !items.isEmpty()) {
            NoPredictiveAnimationsLinearLayoutManager linearLayoutManager = new NoPredictiveAnimationsLinearLayoutManager(
                    fragment.getHostActivity(),
                    LinearLayoutManager.VERTICAL,
                    false
            );
            fragment.adapter = new HomepageAdapter(
                    fragment.getHostActivity(),
                    items,
                    fragment.loadingView
            );
            fragment.adapter.setAutoScroll(true);
            fragment.adapter.setAllowPreview(false);
            // Nested scrolling is turned off so the outer nested scroll view handles scrolling.
            fragment.recyclerView.setNestedScrollingEnabled(false);
            fragment.recyclerView.setLayoutManager(linearLayoutManager);
            fragment.recyclerView.setAdapter(fragment.adapter);
            fragment.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GlobalLayoutHider(this)
            );
            return;
        }
        // Reached only for null or empty items.
        fragment.loadControls();
    }
}
