/*
 * Decides whether a screen may run an action that needs the server: each isActive call checks the
 * screen's lifecycle, then its form fields, then the network, and stops at the first check that
 * fails.
 */
package app.helper;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import app.base.BaseActivity;
import validation.FormValidator;

/**
 * Gate for a screen's action buttons (send, save, pay ...): an action that talks to the server may
 * run only while the screen is alive and the device is online.
 */
public class ActivityHelper {
    private final BaseActivity activity;

    public ActivityHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * False when the screen is finishing or destroyed, when a field of its form fails its Validate
     * rule (the message shows under the field), or when there is no network; in the last case the
     * connection error sheet is shown.
     */
    public boolean isActive() {
        // The lifecycle is checked first, so a finishing or destroyed screen never has its fields
        // validated and never gets an error sheet.
        if (activity.isFinishing() || activity.isDestroyed() || !FormValidator.validate(activity)) {
            return false;
        }
        if (!App.getInstance().isNetworkConnected()) {
            // The sheet goes on the screen's own fragment manager, and its OK button has no action
            // of its own.
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> { })
                    .showSheet(activity.getSupportFragmentManager());
            return false;
        }
        return true;
    }
}
