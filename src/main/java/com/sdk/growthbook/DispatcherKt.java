package com.sdk.growthbook;

import t7.b1_2;
import t7.g0_2;

public final class DispatcherKt {
    private static final g0_2 ApplicationDispatcher = b1_2.a();

    /**
     * Every caller gets the same dispatcher; it is created once, when this class is first loaded.
     */
    public static final g0_2 getApplicationDispatcher() {
        return ApplicationDispatcher;
    }
}
