/*
 * Supplies the Cast route chooser as a dialog built with the CastSelectorDialog style that closes
 * when the user touches outside it, returned through the media-router fragment hook.
 */
package app.offline;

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
