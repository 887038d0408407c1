/*
 * Handles the server's reply to adding one content item to favorites from a
 * ContentInfoBottomSheet. On success it switches the sheet's label and icon to the remove state
 * and records the item in the shared ContentCache id map, which the sheet checks on its next
 * click. On failure it shows a short Snackbar on the activity's root content view.
 */
package com.ixrerel.blu.android.fragments;

import android.text.TextUtils;

import com.ixrerel.blu.android.BaseActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.google.android.material.snackbar.Snackbar;

import managers.AnalyticsTracker;
import app.core.ContentCache;

class AddFavoriteCallback implements BaseCallback<BaseResponse> {

    final ContentInfoBottomSheet owner;
    final Content content;
    final BaseActivity activity;

    AddFavoriteCallback(ContentInfoBottomSheet owner, Content content, BaseActivity activity) {
        this.owner = owner;
        this.content = content;
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        owner.addToFavoritesText.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_remove_fav));
        owner.toggleFavoriteIcon.setImageResource(R.drawable.ic_minus);
        // Raising this flag makes HomePageFragment.refreshSections reload section 4, the user
        // history widget, unless a flag checked earlier there is also set.
        ContentCache.getInstance().markRatingRequested();
        ContentCache.getInstance().getContentById().put(content.getId(), content);
        AnalyticsTracker.getInstance().sendEvent(3,
                App.getInstance().getString(R.string.action_favorite),
                App.getInstance().getString(R.string.action_favorite_add_shortcut),
                content.getTitle(),
                0);
    }

    @Override
    public void onFailure(BaseResponse response) {
        // TextUtils.isEmpty treats a null and an empty message alike, so both fall back to the
        // generic unexpected-error string.
        Snackbar.make(activity.findViewById(android.R.id.content), !TextUtils.isEmpty(response.getMessage())
                ? response.getMessage()
                : App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected), Snackbar.LENGTH_SHORT).show();
    }
}
