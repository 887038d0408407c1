/*
 * Waits for the landing fragment's scroll view to report a usable width, records its height as the
 * fragment's image height and then loads products.
 */
package com.ixrerel.blu.android.fragments;

import android.view.ViewTreeObserver;

class FragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LandingFragment fragment;

    FragmentLayoutListener(LandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.scrollView.getWidth() == 0 || fragment.scrollView.getWidth() == -2 || fragment.scrollView.getWidth() == -1) {
            return;
        }

        fragment.imageHeight = fragment.scrollView.getHeight();
        // Removing itself after the first usable pass keeps loadProducts from running again on
        // later layouts.
        fragment.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.loadProducts();
    }
}
