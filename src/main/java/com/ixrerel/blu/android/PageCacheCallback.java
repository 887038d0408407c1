/*
 * Passes a page loaded during start-up to the landing page registry, but only when the page has at
 * least one control. Failure does nothing. Nothing in this callback moves start-up on, either on
 * success or on failure.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import unnamed.LandingPageRegistry;

class PageCacheCallback implements BaseCallback<Page> {

    final InitActivity activity;

    PageCacheCallback(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Page response) {
        if (response.getData().getModel().getControls() != null && !response.getData().getModel().getControls().isEmpty()) {
            LandingPageRegistry.getInstance().processPage(response);
        }
    }

    @Override
    public void onFailure(BaseResponse error) {

    }
}
