/*
 * Lists live TV channels in a grid built from EPG data fetched through AgwApi, under a toolbar
 * whose back arrow is set by the newInstance argument. The fetch starts in onCreateView; success
 * caches the list in ContentCache and attaches a LiveChannelAdapter, while failure offers a retry
 * or cancel sheet. Tapping a channel opens EPGActivity with a shifted position and hides the
 * loading view a second later.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrerel.blu.android.EPGActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.core.ContentCache;

import app.ui.adapters.LiveChannelAdapter;

import java.util.ArrayList;

public class LiveTvFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_BACK_BUTTON_VISIBILITY = "extraShowBackButton";
    private MaterialToolbar toolbar;
    private LoadingView loadingView;
    private GridView channelGrid;
    private LiveChannelAdapter channelAdapter;
    private boolean showBackButton;

    public static LiveTvFragment newInstance(boolean showBackButton) {
        LiveTvFragment fragment = new LiveTvFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_BACK_BUTTON_VISIBILITY, showBackButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        // Reports the live TV screen name only while this fragment is not hidden.
        return !isHidden() ? App.getInstance().getString(R.string.ga_screen_name_live_tv) : "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With the key missing, the field's own value is the default, which is false for a new
            // instance.
            showBackButton = getArguments().getBoolean(EXTRA_BACK_BUTTON_VISIBILITY, showBackButton);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channel, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        loadingView = view.findViewById(R.id.loading_view);
        channelGrid = view.findViewById(R.id.gv_live_channel_list);

        // Set padding for toolbar to account for status bar height
        toolbar.setPaddingRelative(toolbar.getPaddingStart(), App.getInstance().getStatusBarHeight(), toolbar.getPaddingEnd(), toolbar.getPaddingBottom());

        // Set number of columns based on screen orientation
        channelGrid.setNumColumns(getScreenWidth() < getScreenHeight() ? 1 : 2);

        channelGrid.setOnItemClickListener((parent, view1, position, id) -> onChannelClick(parent, view1, position, id));

        // Load channels data
        loadChannels();

        // Set up toolbar
        getHostActivity().setSupportActionBar(toolbar);
        // setSupportActionBar must run first, so the following calls configure this toolbar's
        // action bar.
        getHostActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Shows the up arrow only when the caller asked for a back button.
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
        getHostActivity().getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_live_tv));

        return view;
    }

    private void loadChannels() {
        loadingView.setVisibility(View.VISIBLE);

        // Fetch EPG data from API
        AgwApi.getEpg(new BaseCallbackAgw<ArrayList<Epg>>() {
            @Override
            public void onSuccess(ArrayList<Epg> epgList) {
                // The spinner is hidden before the grid is filled; the list is cached in
                // ContentCache and a new adapter is attached each time this succeeds.
                loadingView.setVisibility(View.GONE);
                ContentCache.getInstance().setEpgList(epgList);
                channelAdapter = new LiveChannelAdapter(getHostActivity(), epgList, loadingView);
                channelGrid.setAdapter(channelAdapter);
                channelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                loadingView.setVisibility(View.GONE);
                new ErrorDialog()
                        .setMessage(baseResponseAgw.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retry)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::cancel)
                        .showSheet(getHostActivity().getSupportFragmentManager());
            }

            // Retry repeats the whole fetch, showing the spinner again.
            private void retry(View view) {
                loadChannels();
            }

            private void cancel(View view) {
                // Pops this fragment by its tag only while it is still added to its manager.
                if (isAdded()) {
                    getHostActivity().popFragmentByTag(getParentFragmentManager(), getTag());
                }
            }
        });
    }

    private void onChannelClick(AdapterView<?> parent, View clickedView, int position, long id) {
        loadingView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getHostActivity(), EPGActivity.class);
        // The grid position is lowered by one before being passed, so the cell at position 1 sends
        // 0.
        intent.putExtra(EPGActivity.EXTRA_POSITION, position - 1);
        getHostActivity().startActivity(intent);
        // Hides the spinner shown on tap after 1000 ms on the calling thread's looper, regardless
        // of whether EPGActivity has appeared.
        new Handler().postDelayed(this::hideLoading, 1000);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
