/*
 * A Cast route menu action provider whose constructor installs CastDialogFactory, so the route
 * dialogs it opens come from that factory.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteActionProvider;

import app.offline.CastDialogFactory;

public class CustomMediaRouteActionProvider extends MediaRouteActionProvider {

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
        setDialogFactory(new CastDialogFactory());
    }
}
