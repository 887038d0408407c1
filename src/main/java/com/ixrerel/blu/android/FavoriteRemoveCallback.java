/*
 * Handles the server's answer after a series is removed from favorites, as the counterpart of the
 * add callback.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.google.android.material.snackbar.Snackbar;

import managers.AnalyticsTracker;
import app.core.ContentCache;

class FavoriteRemoveCallback implements BaseCallback<BaseResponse> {

    final SeriesDetailActivity activity;

    FavoriteRemoveCallback(SeriesDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * On success it switches the button back to the add label, clears isFavorite, drops the series
     * id from the cache's content-by-id map, marks a rating request and sends a favorite-remove
     * analytics event. On failure only a snackbar with the server message appears, and nothing on
     * the screen changes.
     */
    @Override
    public void onSuccess(BaseResponse response) {
        ContentCache.getInstance().markRatingRequested();
        activity.addListButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_add_fav));
        activity.isFavorite = false;
        ContentCache.getInstance().getContentById().remove(activity.series.getId());
        AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_favorite), App.getInstance().getString(R.string.action_favorite_remove), activity.series.getTitle(), 0);
    }

    @Override
    public void onFailure(BaseResponse error) {
        Snackbar.make(activity.findViewById(android.R.id.content), error.getMessage(), Snackbar.LENGTH_SHORT).show();
    }

}
