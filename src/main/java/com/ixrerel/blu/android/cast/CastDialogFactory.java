/*
 * Hands the media router this package's chooser and controller dialog fragments, so route
 * selection and the connected-device controls both use the app's styling.
 */
package com.ixrerel.blu.android.cast;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory {

    @NonNull
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CastChooserDialogFragment();
    }

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CastControllerDialogFragment();
    }
}
