package com.brivolor.exoplayer;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

/**
 * Answer of the status check the player makes for a signed-in user without VIP: the message the
 * server gives with it (the notice for such users) is shown as a toast over the player. A failed
 * check only goes to the log, so playback is never interrupted by it.
 */
class ToastHelper implements BaseCallback<BaseResponse> {

    private final PlayerActivity activity;

    ToastHelper(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        if (response != null && !TextUtils.isEmpty(response.getMessage()) && !activity.isFinishing()) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        Log.w("ToastHelper", "status check failed: " + (errorResponse == null ? null : errorResponse.getMessage()));
    }
}
