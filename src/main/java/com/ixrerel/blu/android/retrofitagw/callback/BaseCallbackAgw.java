/*
 * Defines the success and failure callbacks that an asynchronous request delivers its result
 * through.
 */
package com.ixrerel.blu.android.retrofitagw.callback;

import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

public interface BaseCallbackAgw<T> {

    void onSuccess(T t);

    void onFailure(BaseResponseAgw response);
}
