/*
 * Network access contract: a one-shot GET reports the body or a failure through callbacks, and a
 * server-sent-events connection is exposed as a Flow of resources.
 */
package com.sdk.growthbook.Network;

import com.sdk.growthbook.Utils.Resource;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

public interface NetworkDispatcher {
    void consumeGETRequest(String url, Function1<? super String, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    Flow<Resource<String>> consumeSSEConnection(String url);
}
