/*
 * Reshapes the Cast library's mini controller after the base fragment has inflated it. The artwork
 * icon takes a wrap-content width and keeps its bounds, and the progress bar becomes a thin strip
 * along the bottom edge. Tapping the controller opens CustomExpandedControllerActivity.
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

public class CustomMiniControllerFragment extends MiniControllerFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ImageView icon = view.findViewById(R.id.icon_view);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        RelativeLayout controller = view.findViewById(R.id.container_current);

        // These casts assume the icon and the progress bar sit directly inside a RelativeLayout;
        // otherwise they throw ClassCastException. The icon's params are changed in place without
        // a setLayoutParams call.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setAdjustViewBounds(true);

        layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // The height is 3 dp converted to pixels by App, and the bar is re-anchored from the
        // parent's top edge to its bottom edge.
        layoutParams.height = App.getInstance().dpToPx(3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBar.setLayoutParams(layoutParams);

        controller.setOnClickListener(this::openExpandedController);
        return view;
    }

    private void openExpandedController(View v) {
        // Launched for a result from the hosting activity with request code 7529, so the fragment
        // must still be attached when the click arrives.
        getActivity().startActivityForResult(new Intent(getActivity(), CustomExpandedControllerActivity.class), 7529);
    }
}
