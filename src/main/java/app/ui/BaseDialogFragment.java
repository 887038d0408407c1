/*
 * Holds the attach context and, when it is one, the BaseActivity host from onAttach until
 * onDetach, with getActivity and getContext as fallbacks. showDialog adds the dialog itself to a
 * given manager, tagged with its class's simple name.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;

/**
 * Base of the app's full dialogs (onboarding screens). Like BaseBottomSheetFragment, it is shown by
 * a BaseActivity and reaches it through getNavigationHost.
 */
public class BaseDialogFragment extends DialogFragment {
    private BaseActivity host;
    private Context hostContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept whether or not it is a BaseActivity, so getHostContext works for any
        // host.
        hostContext = context;
        if (context instanceof BaseActivity) {
            host = (BaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        hostContext = null;
    }

    @Nullable
    public BaseActivity getNavigationHost() {
        if (host == null && getActivity() instanceof BaseActivity) {
            host = (BaseActivity) getActivity();
        }
        return host;
    }

    /**
     * The context the dialog was attached to; null before attach.
     */
    @Nullable
    public Context getHostContext() {
        return hostContext != null ? hostContext : getContext();
    }

    /**
     * Shows the dialog once: an instance that is already added is not added again. The commit
     * allows state loss, so it may run after the host saved its state.
     */
    public void showDialog(FragmentManager manager) {
        // A destroyed manager refuses new transactions, so the call returns quietly instead.
        if (isAdded() || manager == null || manager.isDestroyed()) {
            return;
        }
        // Every instance of one subclass gets the same tag, its simple class name.
        manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
