/*
 * Stand-in for the Discretix DRM engine factory (com.discretix.drmdlc.api.DxDrmDlc), which Maven
 * Central does not serve. The native DRM engine is not available on this host, so getting it
 * throws; the app catches that and reports the engine as missing.
 */
package com.discretix.drmdlc.api;

import android.content.Context;

public final class DxDrmDlc {
    private DxDrmDlc() {
    }

    public static IDxDrmDlc getDxDrmDlc(Context context) {
        throw new IllegalStateException("Discretix DRM engine is not available");
    }

    public static IDxDrmDlc getDxDrmDlc(Context context, DxLogConfig logConfig) {
        return getDxDrmDlc(context);
    }
}
