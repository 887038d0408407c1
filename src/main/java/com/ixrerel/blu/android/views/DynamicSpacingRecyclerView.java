/*
 * A RecyclerView with helper methods that each add a SpacesItemDecoration sized from the screen.
 * Most helpers read a fraction from a string resource and multiply it by the shorter screen side
 * to get the spacing in pixels. Each call adds another decoration, so calling a helper twice
 * stacks the spacing. Every helper casts the layout manager to LinearLayoutManager, so one must be
 * set before the call.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

public class DynamicSpacingRecyclerView extends RecyclerView {

    /**
     * Used only by playerChannelItemDecorationEnable to read its layout direction.
     */
    private Context context;

    public DynamicSpacingRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void contentGridItemDecorationEnable() {
        Configuration configuration = App.getInstance().getLocalizedResources().getConfiguration();
        float padding;
        float spacing;

        // The resource is a float fraction. Landscape multiplies it by the screen height and
        // portrait by the width, so the shorter side is used; 0.02 with a 1080 px width gives 21
        // px. When width equals height, neither branch runs and the raw fraction is truncated to
        // 0.
        padding = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding));
        if (App.getInstance().getScreenWidth() > App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenHeight() * padding);
        }

        if (App.getInstance().getScreenWidth() < App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenWidth() * padding);
        }

        spacing = padding;
        addItemDecoration(new SpacesItemDecoration(
                (int) spacing,
                ((LinearLayoutManager) getLayoutManager()).getOrientation(),
                configuration.getLayoutDirection(),
                true
        ));
    }

    public void contentItemDecorationEnable() {

	    Configuration configuration = App.getInstance().getLocalizedResources().getConfiguration();
	    float padding;
	    float spacing;

        // Same spacing as the grid variant, but built with the three-argument constructor.
        padding = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding));
        if (App.getInstance().getScreenWidth() > App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenHeight() * padding);
        }

        if (App.getInstance().getScreenWidth() < App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenWidth() * padding);
        }

        spacing = padding;
        addItemDecoration(new SpacesItemDecoration(
                (int) spacing,
                ((LinearLayoutManager) getLayoutManager()).getOrientation(),
                configuration.getLayoutDirection()
        ));
    }

    public void playerChannelItemDecorationEnable() {

        // The layout direction comes from the view's own context, not from the localized resources
        // that the other helpers use.
        Configuration configuration = context.getResources().getConfiguration();
        float padding = 0;
        float spacing = 0;

        // Half of contentPadding; 0.02 becomes 0.01, so 1080 px wide gives 10 px.
        padding = Float.parseFloat(App.getInstance().getLocalizedResources().getString(R.string.contentPadding)) / 2f;
        if (App.getInstance().getScreenWidth() > App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenHeight() * padding);
        }

        if (App.getInstance().getScreenWidth() < App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenWidth() * padding);
        }

        spacing = padding;
        addItemDecoration(new SpacesItemDecoration(
                (int) spacing,
                ((LinearLayoutManager) getLayoutManager()).getOrientation(),
                configuration.getLayoutDirection()
        ));
    }

    public void seasonItemDecorationEnable() {

	    Configuration configuration = App.getInstance().getLocalizedResources().getConfiguration();
	    float padding;
	    float spacing;

        // Reads a different fraction, and reads it from App's own resources rather than the
        // localized ones.
        padding = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPadding));
        if (App.getInstance().getScreenWidth() > App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenHeight() * padding);
        }

        if (App.getInstance().getScreenWidth() < App.getInstance().getScreenHeight()) {
            padding = (int)(App.getInstance().getScreenWidth() * padding);
        }

        spacing = padding;
        addItemDecoration(new SpacesItemDecoration(
                (int) spacing,
                ((LinearLayoutManager) getLayoutManager()).getOrientation(),
                configuration.getLayoutDirection()
        ));
    }

    public void setCustomItemDecoration(int padding) {
        Configuration configuration = App.getInstance().getLocalizedResources().getConfiguration();
        // The padding is used as given, with no scaling by screen size.
        addItemDecoration(new SpacesItemDecoration(
                padding,
                ((LinearLayoutManager) getLayoutManager()).getOrientation(),
                configuration.getLayoutDirection()
        ));
    }

    public DynamicSpacingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DynamicSpacingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
