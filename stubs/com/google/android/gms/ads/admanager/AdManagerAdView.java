/*
 * Stand-in for Google Ad Manager's banner view (com.google.android.gms.ads.admanager), which Maven
 * Central does not serve. There is no ad service here: the view keeps its ad unit, sizes and last
 * request, loads nothing and stays empty ("no ad").
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];
    private AdManagerAdRequest lastRequest;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
    }

    /** No ad is ever served, so the view keeps no children. */
    public void loadAd(AdManagerAdRequest request) {
        this.lastRequest = request;
        // Ad Manager would fetch and render a banner here; this stub only clears the view.
        removeAllViews();
    }
}
