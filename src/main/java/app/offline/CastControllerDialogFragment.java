/*
 * Supplies the Cast controller dialog and recolors its dialog area with the app background color.
 * The recoloring runs from a show listener, so it happens each time the dialog is shown. Any
 * exception from the lookup or the color change, including a missing view, is printed, and the
 * dialog keeps its default look.
 */
package app.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import com.ixrerel.blu.android.R;

public class CastControllerDialogFragment extends MediaRouteControllerDialogFragment {

    private static void applyDialogBackground(MediaRouteControllerDialog dialog, Context context, DialogInterface dialogInterface) {
        try {
            View dialogArea = dialog.findViewById(R.id.mr_dialog_area);
            dialogArea.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        MediaRouteControllerDialog dialog = new MediaRouteControllerDialog(context);
        dialog.setOnShowListener(d -> applyDialogBackground(dialog, context, d));

        return dialog;
    }
}
