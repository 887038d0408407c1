/*
 * Handles the category reply that arrives during app start. The returned models become the cache's
 * content-by-id store, and the first control named FavoriteCollectionMobile gets that store as its
 * content list. Success and failure both decrement the shared counter, so home opens once every
 * request sharing the counter has answered, whatever the outcome.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Category;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.ContentCache;

class CategoryCallback implements BaseCallback<Category.Data> {

    final InitActivity activity;
    /**
     * A one-element array lets several callbacks decrement the same count. It must start at the
     * number of pending requests, or home opens at the wrong time.
     */
    final int[] counter;

    CategoryCallback(InitActivity activity, int[] counter) {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public void onSuccess(Category.Data response) {
        ContentCache.getInstance().setContentById(response.getModels());

        for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
            if ("FavoriteCollectionMobile".equals(control.getIxName())) {
                control.setContents(ContentCache.getInstance().getContentByIdAsList());
                break;
            }
        }

        if (--counter[0] == 0)
            activity.navigateHome();
    }

    @Override
    public void onFailure(BaseResponse error) {
        if (--counter[0] == 0)
            activity.navigateHome();
    }

}
