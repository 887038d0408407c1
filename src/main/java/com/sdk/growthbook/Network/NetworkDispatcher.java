package com.sdk.growthbook.Network;

import com.sdk.growthbook.Utils.Resource;

import k7.l_2;

import kotlinx.coroutines.flow.e_2;

import z6.i0_2;

/**
 * Network calls used by the SDK. One-off requests report through callbacks, and streaming
 * connections return a flow.
 */
public interface NetworkDispatcher {
    /**
     * Either onSuccess or onError receives the outcome. Nothing is returned to the caller.
     */
    void consumeGETRequest(String url, l_2<? super String, i0_2> onSuccess, l_2<? super Throwable, i0_2> onError);

    e_2<Resource<String>> consumeSSEConnection(String url);
}
