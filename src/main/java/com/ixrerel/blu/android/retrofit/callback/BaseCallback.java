/*
 * Generic result callback with two outcomes: onSuccess receives the typed result, and onFailure
 * receives a BaseResponse describing the error.
 */
package com.ixrerel.blu.android.retrofit.callback;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

/**
 * Interface to create basic callbacks
 */

public interface BaseCallback<T> {

    void onSuccess(T result);

    void onFailure(BaseResponse errorResponse);
}
