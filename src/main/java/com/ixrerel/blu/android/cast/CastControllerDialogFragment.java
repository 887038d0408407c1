/*
 * Builds the controller dialog shown for a connected Cast route and recolors its content area with
 * the app background each time it is shown.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import com.ixrerel.blu.android.R;

public class CastControllerDialogFragment extends MediaRouteControllerDialogFragment {

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context,
                                                               Bundle savedInstanceState) {
        MediaRouteControllerDialog dialog = new MediaRouteControllerDialog(context);
        // The lookup runs in the show listener, once the dialog's views exist; if the view is
        // missing, the exception is caught and printed, and the dialog keeps its default
        // background.
        dialog.setOnShowListener(dialogInterface -> {
            try {
                View parent = dialog.findViewById(R.id.mr_dialog_area);
                parent.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return dialog;
    }
}
