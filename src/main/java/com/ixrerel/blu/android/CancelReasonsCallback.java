/*
 * Receives the cancellation reasons, stores them on CancelAccountActivity, binds them to the
 * expandable list through a CancelReasonsAdapter and wires up the list and cancel-button
 * listeners. The adapter kept in activity.selection tracks the selected group and child, with -1
 * meaning none; collapsing a group resets both, and ExpandGroupListener handles expansion. The
 * cancel button asks for confirmation, and from there submitCancellation, only when a group is
 * selected and it either has no children or has a selected child; otherwise it shows a warning. On
 * failure the user can retry through loadCancelReasons or leave through finish.
 */
package com.ixrerel.blu.android;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.CancelReasons;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.ui.adapter.CancelReasonsAdapter;

class CancelReasonsCallback implements BaseCallback<CancelReasons> {

    final CancelAccountActivity activity;

    CancelReasonsCallback(CancelAccountActivity cancelAccountActivity) {
        activity = cancelAccountActivity;
    }

    @Override
    public void onSuccess(CancelReasons cancelReasons) {
        activity.loadingView.setVisibility(View.GONE);
        // reasons and the adapter are built from the same list, so the adapter's group and child
        // indexes point straight into activity.reasons, which CancelAccountCallback relies on.
        activity.reasons = cancelReasons.getReasons();
        activity.selection = new CancelReasonsAdapter(activity.instance, cancelReasons.getReasons());
        activity.reasonList.setAdapter(activity.selection);
        activity.selection.notifyDataSetChanged();
        activity.reasonList.setOnChildClickListener((ExpandableListView parent, View v, int groupPosition, int childPosition, long id) -> {
            ((RadioButton) v.findViewById(R.id.cb_cancel_account_reason)).setChecked(true);
            return false;
        });
        activity.reasonList.setOnGroupExpandListener(new ExpandGroupListener(this));
        // Resetting both indexes to -1 means a collapsed group no longer counts as a selection, so
        // the cancel button then shows the reason warning.
        activity.reasonList.setOnGroupCollapseListener((int groupPosition) -> {
            activity.selection.setSelectedGroup(-1);
            activity.selection.setSelectedChild(-1);
        });
        // When a row that holds focus is recycled, its focus is cleared, and for an EditText the
        // keyboard is hidden, so it does not stay open for a row that has scrolled away.
        activity.reasonList.setRecyclerListener((View view) -> {
            if (view.hasFocus()) {
                view.clearFocus();

                if (view instanceof EditText) {
                    App.getInstance().hideKeyboard(view);
                }
            }
        });
        activity.cancelButton.setOnClickListener((View v) -> {
            // With an empty reason list a click shows no dialog and only reaches the log call
            // below.
            if (!cancelReasons.getReasons().isEmpty()) {
                // Example: group 1 with three children and child -1 leads to the warning, while a
                // group with no children is accepted with child still -1.
                if (activity.selection.getSelectedGroup() != -1 && (cancelReasons.getReasons().get(activity.selection.getSelectedGroup()).getChild().size() == 0 || activity.selection.getSelectedChild() != -1)) {
                    CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
                    bottomSheetDialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.permissionCancelAccount));
                    bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancelAccount), (View view) -> activity.submitCancellation());
                    bottomSheetDialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (View view) -> {
                    });
                    bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
                } else {
                    CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
                    bottomSheetDialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.cancelAccountReasonWarning));
                    bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), (View view) -> {
                    });
                    bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
                }
            }
            // Logs the selected group index as the tag and the child index as the message on every
            // click, including the empty-list case.
            Log.e(activity.selection.getSelectedGroup() + "", activity.selection.getSelectedChild() + "");
        });
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.setMessage(errorResponse.getMessage());
        // Retry fetches the reasons again, and the same callback type handles the new reply.
        bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), (View view) -> activity.loadCancelReasons());
        bottomSheetDialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (View view) -> activity.finish());
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
    }

}
