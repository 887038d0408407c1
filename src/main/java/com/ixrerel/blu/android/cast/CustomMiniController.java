/*
 * Adjusts the inflated Cast mini controller. The icon takes a wrap-content width and scales its
 * image to fit. The progress bar becomes a 3 dp strip pinned to the bottom. Tapping the
 * current-item area opens CustomExpandedControllerActivity with request code 7529, the same code
 * CastMediaLoader uses.
 */
package com.ixrerel.blu.android.cast;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

public class CustomMiniController extends MiniControllerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        // These ids come from the parent fragment's layout; the casts below assume each view sits
        // in a RelativeLayout.
        ImageView icon = v.findViewById(R.id.icon_view);
        ProgressBar progress = v.findViewById(R.id.progressBar);
        RelativeLayout container = v.findViewById(R.id.container_current);

        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        iconLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setAdjustViewBounds(true);

        RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
        progressLayoutParams.height = App.getInstance().dpToPx(3);
        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Dropping the top rule leaves the bottom rule alone to place the bar.
        progressLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The icon's params are changed in place, but the progress params are reapplied here.
        progress.setLayoutParams(progressLayoutParams);

        container.setOnClickListener((view) -> {
            getActivity().startActivityForResult(new Intent(getActivity(), CustomExpandedControllerActivity.class), 7529);
        });

        return v;
    }
}
