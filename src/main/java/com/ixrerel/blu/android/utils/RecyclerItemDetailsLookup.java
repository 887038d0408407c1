/*
 * Tells the RecyclerView selection library which item lies under a touch, answering only for
 * onboarding view holders.
 */
package com.ixrerel.blu.android.utils;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ContentOnboardingAdapter;

public class RecyclerItemDetailsLookup extends ItemDetailsLookup<Long> {

    private RecyclerView recyclerView;

    public RecyclerItemDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public ItemDetails<Long> getItemDetails(@NonNull MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Returning null for empty space or for any other holder type means that touch selects
        // nothing. The holder supplies its own details, including the Long selection key.
        if (view != null && recyclerView.getChildViewHolder(view) instanceof ContentOnboardingAdapter.OnboardingViewHolder) {
            return ((ContentOnboardingAdapter.OnboardingViewHolder) recyclerView.getChildViewHolder(view)).getItemDetails();
        }
        return null;
    }
}
