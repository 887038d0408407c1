/*
 * Shows a vertical list of page controls in a recycler view that sits inside a nested scroll view.
 * Each fetch through ApiCalls first shows the loading view. showItems waits 300 ms and then runs a
 * PageListSetup, which fills the list, and a GlobalLayoutHider later hides the loading view. While
 * the fragment is resumed, the nested scroll view's scroll position and height go to an
 * OffsetListener taken from the parent fragment or the host context. On each resume,
 * LoadStateManager flags decide whether to fetch the controls or the rents again.
 */
package com.ixrerel.blu.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.ArrayList;

import app.core.ApiCalls;
import unnamed.HomepageAdapter;
import unnamed.LoadStateManager;
import app.callbacks.OffsetListener;

public class HomePageFragment2 extends BaseScreenFragment {
    RecyclerView recyclerView;
    HomepageAdapter adapter;
    LoadingView loadingView;
    private NestedScrollView nestedScrollView;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    private OffsetListener offsetListener;

    public HomePageFragment2() {
    }

    /**
     * PageListSetup also calls this when it receives null or empty items, so an empty result
     * starts a new fetch.
     */
    final void loadControls() {
        loadingView.setVisibility(View.VISIBLE);
        ApiCalls.fetchTvodPage(new ControlsFetchCallback(this));
    }

    final void loadRents() {
        loadingView.setVisibility(View.VISIBLE);
        ApiCalls.fetchRents(new RentFetchCallback(this));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OffsetListener) {
            offsetListener = ((OffsetListener) parentFragment);
        }

        // This check runs after the parent-fragment check, so if both the parent fragment and the
        // context implement OffsetListener, the context wins.
        if (context instanceof OffsetListener) {
            offsetListener = (OffsetListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_homepage, viewGroup, false);
        recyclerView = inflate.findViewById(R.id.rvHomePage);
        loadingView = inflate.findViewById(R.id.loading_view);
        nestedScrollView = inflate.findViewById(R.id.nested_scroll_view);

        loadControls();

        // The listener is only built here. onResume registers it, and only when offsetListener is
        // non-null, so it never runs without a target.
        onScrollChangedListener = () -> offsetListener.onOffsetChanged(nestedScrollView.getScrollY(), nestedScrollView.getHeight());

        return inflate;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the add in onResume, so a paused fragment stops reporting scroll offsets.
        nestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (offsetListener != null) {
            // Reports the current offset right away, so the listener is in step before the user
            // scrolls.
            offsetListener.onOffsetChanged(nestedScrollView.getScrollY(), nestedScrollView.getHeight());

            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }

        // The controls reload wins: rents are fetched only when controls do not need a reload.
        // reset is called afterwards whichever branch ran.
        if (LoadStateManager.getInstance().needsControlsReload()) {
            loadControls();
        } else if (LoadStateManager.getInstance().needsRentsReload()) {
            loadRents();
        }

        LoadStateManager.getInstance().reset();
    }

    final void showItems(ArrayList<Page.Data.Model.Control> items) {
        // The no-argument Handler posts to the current thread's looper and runs the setup after a
        // 300 ms delay.
        new Handler().postDelayed(new PageListSetup(this, items), 300);
    }
}
