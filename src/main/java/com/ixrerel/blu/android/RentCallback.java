/*
 * Handles the rental reply during start-up. The rented items go into the cache's secondary content
 * store, and the first control named RentList gets them as its content list. Success and failure
 * both decrement the shared counter and open home when it reaches zero, so a failed rent request
 * still lets start-up finish.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.model.Rent;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.ContentCache;

class RentCallback implements BaseCallback<Rent> {

    final InitActivity activity;
    /**
     * This has the same one-element counter shape as the category callback. Passing one array to
     * both makes home wait for both replies.
     */
    final int[] counter;

    RentCallback(InitActivity activity, int[] counter) {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public void onSuccess(Rent response) {
        ContentCache.getInstance().setSecondaryContentById(response.getRents());

        for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
            if ("RentList".equals(control.getIxName())) {
                control.setContents(ContentCache.getInstance().getSecondaryContentAsList());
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
