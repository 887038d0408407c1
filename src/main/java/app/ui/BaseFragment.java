/*
 * Gives screen fragments a typed handle on their hosting BaseActivity, the screen size read from
 * the App singleton at creation, and the context captured at attach. On every resume it logs
 * memory use and reports the subclass's getScreenName() twice: once as a PageView carrying the App
 * content id, and once through AnalyticsTracker. When its hidden state changes while it is added,
 * it passes the change to visible child fragments. It then reports a screen view if shown, or
 * calls the host's updateStatsTrigger if hidden.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lorravia.statsv3.model.PageView;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.utils.MemoryUtils;

import app.base.BaseActivity;

import managers.AnalyticsTracker;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Set by the cast in onAttach(Activity), so a host that is not a BaseActivity fails there with
     * a ClassCastException; null before attach.
     */
    private BaseActivity host;
    /**
     * Read once in onCreate from App, so they hold the size App reported when this fragment was
     * created.
     */
    private int screenWidth, screenHeight;
    private Context attachedContext;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.host = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = App.getInstance().getScreenWidth();
        screenHeight = App.getInstance().getScreenHeight();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only execute if fragment is attached
        if (isAdded()) {
            // Iterate through child fragments to notify them
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment.isVisible()) { // Check if the child is visible
                    fragment.onHiddenChanged(hidden);
                }
            }

            // Runs after the children have been notified; host is dereferenced on the hidden
            // branch, so it relies on onAttach(Activity) having set it.
            if (!hidden) {
                // Log screen view when the fragment becomes visible
                AnalyticsTracker.getInstance().sendScreenView(getScreenName());
            } else {
                // Notify host activity when fragment is hidden
                host.updateStatsTrigger();
            }
        } else {
            // Fragment isn't attached yet
            Log.w("BaseFragment", "Fragment not attached yet, skipping onHiddenChanged actions.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MemoryUtils.logMemoryUsage();
        new PageView.PageViewBuilder()
                .setScreenName(getScreenName())
                .setPushCampaign(App.getInstance().getContentId())
                .build().sendPageView();
        AnalyticsTracker.getInstance().sendScreenView(getScreenName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * getHostActivity, getBaseActivity and getHostContext all return the same host field.
     */
    public BaseActivity getHostActivity() {
        return host;
    }

    public BaseActivity getBaseActivity() {
        return host;
    }

    /**
     * The hosting BaseActivity, as a context for adapters and layout managers; null before attach.
     */
    public BaseActivity getHostContext() {
        return host;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Subclasses supply the name used by both reports in onResume and by the screen view sent on
     * unhide.
     */
    protected abstract String getScreenName();

    public int getScreenWidth() {
        return screenWidth;
    }

    @Nullable
    @Override
    public Context getContext() {
        // Returns the context stored by onAttach(Context) instead of the Fragment's own lookup;
        // null until that has run.
        return attachedContext;
    }
}
