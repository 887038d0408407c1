/*
 * Gives the media route chooser the app's CastSelectorDialog style and lets a touch outside the
 * dialog cancel it.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.ixrerel.blu.android.R;

public class CastChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = new MediaRouteChooserDialog(context, R.style.CastSelectorDialog);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
