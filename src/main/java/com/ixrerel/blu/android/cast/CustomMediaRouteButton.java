/*
 * A route button inflated from layouts through the two-argument constructor, which installs
 * CastDialogFactory so tapping the button opens that factory's dialogs.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

import app.offline.CastDialogFactory;

public class CustomMediaRouteButton extends MediaRouteButton {

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDialogFactory();
    }

    private void setupDialogFactory() {
        setDialogFactory(new CastDialogFactory());
    }
}
