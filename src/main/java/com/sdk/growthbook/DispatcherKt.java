/*
 * Holds one shared coroutine dispatcher, the Kotlin default pool for CPU-bound work, created once
 * at class load and returned by the getter.
 */
package com.sdk.growthbook;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherKt {
    private static final CoroutineDispatcher ApplicationDispatcher = Dispatchers.getDefault();

    public static final CoroutineDispatcher getApplicationDispatcher() {
        return ApplicationDispatcher;
    }
}
