/*
 * Handles the server's answer after a series is added to favorites from the detail screen.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.google.android.material.snackbar.Snackbar;

import managers.AnalyticsTracker;
import app.core.ContentCache;

class FavoriteAddCallback implements BaseCallback<BaseResponse> {

    final SeriesDetailActivity activity;

    FavoriteAddCallback(SeriesDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * On success it switches the button to the remove label, sets isFavorite, and stores the
     * series in the cache's content-by-id map under its id. It also marks a rating request and
     * sends a favorite-add analytics event. On failure only a short snackbar with the server
     * message appears, and the button and flag keep their old state.
     */
    @Override
    public void onSuccess(BaseResponse response) {
        ContentCache.getInstance().markRatingRequested();
        activity.addListButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_remove_fav));
        activity.isFavorite = true;
        ContentCache.getInstance().getContentById().put(activity.series.getId(), activity.series);
        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_favorite), App.getInstance().getString(R.string.action_favorite_add), activity.series.getTitle(), 0);
    }

    @Override
    public void onFailure(BaseResponse error) {
        Snackbar.make(activity.findViewById(android.R.id.content), error.getMessage(), Snackbar.LENGTH_SHORT).show();
    }

}
