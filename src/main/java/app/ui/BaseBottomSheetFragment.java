/*
 * Caches the host BaseActivity from onAttach until onDetach and builds the action gate from it.
 * isHelperActive needs an attached host, then the host's own gate, then the sheet's form to pass,
 * in that order.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.base.BaseActivity;
import validation.FormValidator;

/**
 * Base of the app's bottom sheets. The sheet is always shown by a BaseActivity, which it reaches
 * through getNavigationHost (to start screens, show web dialogs, log out ...).
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    private BaseActivity host;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            host = (BaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * The activity showing this sheet; null while the sheet is not attached.
     */
    @Nullable
    public BaseActivity getNavigationHost() {
        // This is the fallback when the attach context is not itself a BaseActivity, and the
        // activity found is cached. After onDetach getActivity is null, so null is returned.
        if (host == null && getActivity() instanceof BaseActivity) {
            host = (BaseActivity) getActivity();
        }
        return host;
    }

    @Nullable
    public BaseActivity getHostActivity() {
        return getNavigationHost();
    }

    /**
     * Same gate as the host's isHelperActive, then the sheet's own Validate fields: false when the
     * sheet is detached.
     */
    public boolean isHelperActive() {
        BaseActivity activity = getNavigationHost();
        // The check short-circuits: the sheet's own fields are validated only after the host gate
        // has passed.
        return activity != null && activity.isHelperActive() && FormValidator.validate(this);
    }
}
