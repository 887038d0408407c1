/*
 * Shows the user's offline downloads. When the current user has no offline contents an empty view
 * is shown; otherwise a horizontal list of containers is filled from
 * OfflineDatabase.getAllContents, and selecting one fills a vertical list with that container's
 * items and, for episodes, a series title and storage summary. refreshContent runs on every resume
 * and onStart sets the detail button for offline mode. The container adapter's selected position
 * is shared state: it decides what the detail button opens and what the delete-all sheet removes.
 * Deleting needs a network connection.
 */
package com.ixrerel.blu.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.MovieDetailActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SeriesDetailActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.adapter.OfflineStoryAdapter;
import app.ui.adapter.SeriesEpisodeAdapter;

import app.offline2.OfflineDatabase;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.BaseFragment;

import router.AppRouter;

public class MyDownloadedFragment extends BaseFragment {

    /**
     * Set only when the host context implements FragmentNavigator, and cleared in onDetach, so it
     * can be null.
     */
    private FragmentNavigator navigator;

    /* Offline Mode Info fields */
    private FrameLayout offlineModeInfo;

    /* Empty View fields */
    private LinearLayout emptyView;

    /* Contents Area fields */
    private RelativeLayout contentsArea;

    /* Container RecyclerView fields */
    private DynamicSpacingRecyclerView containerRecycler;
    /**
     * Built once by setupContainerList on the first non-empty refresh and reused afterwards; its
     * selected position drives showContentDetails, the detail button and deleteSelectedContent.
     */
    private OfflineStoryAdapter containerAdapter;

    /* Series Info Area fields */
    private RelativeLayout seriesInfoArea;
    private TextView seriesTitle;
    private TextView storageDetail;
    private TextView deleteAllEpisodesButton;

    /* Content RecyclerView fields */
    private DynamicSpacingRecyclerView contentRecycler;
    /**
     * Replaced with a new adapter each time a container is shown; deleteSelectedContent passes its
     * contents on for deletion.
     */
    private SeriesEpisodeAdapter contentAdapter;

    /* Detail Button fields */
    private TextView detailButton;


    public static MyDownloadedFragment newInstance() {
        MyDownloadedFragment fragment = new MyDownloadedFragment();
        return fragment;
    }


    @Override
    protected String getScreenName() {
        return "";
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigator) {
            navigator = (FragmentNavigator)context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my_downloaded, container, false);

        offlineModeInfo = rootView.findViewById(R.id.fl_downloaded_offline_mode_info);
        emptyView = rootView.findViewById(R.id.ll_downloaded_empty_view);
        contentsArea = rootView.findViewById(R.id.rl_downloaded_contents_area);
        containerRecycler = rootView.findViewById(R.id.rv_downloaded_container);
        seriesInfoArea = rootView.findViewById(R.id.rl_downloaded_series_info_area);
        seriesTitle = rootView.findViewById(R.id.tv_downloaded_series_title);
        storageDetail = rootView.findViewById(R.id.tv_downloaded_series_storage_detail);
        deleteAllEpisodesButton = rootView.findViewById(R.id.tv_downloaded_series_delete_all_episodes);
        contentRecycler = rootView.findViewById(R.id.rv_downloaded_content);
        detailButton = rootView.findViewById(R.id.tv_downloaded_detail);

        // A single tap on the delete-all button opens the confirmation sheet.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getHostActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showDeleteAllDialog();
                return true;
            }

            // Double taps are consumed so they do not open the dialog
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        // Returns whatever the detector reports, so events it consumes are not handled further.
        deleteAllEpisodesButton.setOnTouchListener((v, event) -> {
            boolean state = gestureDetector.onTouchEvent(event);
            if (state)
                return state;
            else
                return state;
        });

        containerRecycler.setNestedScrollingEnabled(false);
        // Horizontal and not reversed, so the first container sits at the start edge.
        containerRecycler.setLayoutManager(
                new NoPredictiveAnimationsLinearLayoutManager(
                        getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        containerRecycler.seasonItemDecorationEnable();
        containerRecycler.setNestedScrollingEnabled(false);

        contentRecycler.setLayoutManager(
                new NoPredictiveAnimationsLinearLayoutManager(
                        getHostActivity(), LinearLayoutManager.VERTICAL, false));
        // Item spacing is derived from the margin8 dimension through pxToDp and then dpToPx.
        contentRecycler.setCustomItemDecoration(
                App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8)));

        return rootView;
    }


    @Override
    public void onDetach() {

        super.onDetach();
        navigator = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads from OfflineDatabase on every resume, so contents changed while the screen was
        // hidden appear on return.
        refreshContent();
    }


    @Override
    public void onStart() {

        super.onStart();
        // Runs before onResume on each start, so the offline banner or detail button is set before
        // the lists are refreshed.
        updateDetailButton();
    }


    private void refreshContent() {
        // Emptiness is judged by the current user's contents, while the list itself is filled from
        // getAllContents.
        if (OfflineDatabase.getInstance().getContentsForCurrentUser().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentsArea.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentsArea.setVisibility(View.VISIBLE);
            // The first non-empty refresh builds the adapter; later refreshes swap its items and
            // try to keep the current selection.
            if (containerAdapter == null) {
                setupContainerList(OfflineDatabase.getInstance().getAllContents());
            } else {
                containerAdapter.setItems(OfflineDatabase.getInstance().getAllContents());
                // Fall back to the first item when the selected one no longer exists
                if (containerAdapter.getItems().size() < containerAdapter.getSelectedPosition() + 1) {
                    containerAdapter.setSelectedPosition(0);
                    showContentDetails(containerAdapter.getItems().get(0));
                } else {
                    showContentDetails(containerAdapter.getItems().get(containerAdapter.getSelectedPosition()));
                }
                // Notified after the selection is settled, so the list redraws with the right item
                // highlighted.
                containerAdapter.notifyDataSetChanged();
            }
        }
    }


    private void updateDetailButton() {
        // In offline mode the info banner replaces the detail button entirely.
        if (AppRouter.getInstance().isOfflineMode()) {
            offlineModeInfo.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.GONE);
        } else {
            offlineModeInfo.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            // The selected position is read when the button is clicked, not when the listener is
            // set, so it follows later selection changes.
            detailButton.setOnClickListener((View v) -> {
                openContentDetail(containerAdapter.getItems().get(containerAdapter.getSelectedPosition()));
            });
        }
    }


    private void updateStorageDetail(ArrayList<Content> contents) {
        // Sums the stored size of every item. Example: two episodes of 100 MB and 250 MB give "2
        // <episode label> | " followed by formatBytes of 350 MB.
        long totalStorage = 0l;
        for (int i = 0; i < contents.size(); i++) {
            totalStorage += contents.get(i).getOfflineStorageSize();
        }
        // Formats with the app's language code rather than the device locale, so the number
        // follows the chosen app language.
        String detail = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                "%d %s | %s", contents.size(),
                App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_episode),
                App.getInstance().formatBytes(totalStorage));
        storageDetail.setText(detail);
    }


    private void showDeleteAllDialog() {
        CustomBottomSheetDialogFragment customBottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        // Cancelable sheet; only the positive button acts, and the negative button's handler does
        // nothing.
        customBottomSheetDialogFragment.setCancelableFlag(true)
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.myDownloadPermissionDeleteAll))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.myDownloadDelete)
                        , (View v) -> {
                            deleteSelectedContent();
                        })
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel)
                        , (View v) -> {

                        })
                .showSheet(getHostActivity().getSupportFragmentManager());
    }


    private void showNetworkError() {
        Snackbar.make(getHostActivity().findViewById(android.R.id.content)
                , App.getInstance().getLocalizedResources().getString(R.string.myDownloadErrorNetworkNeed)
                , Snackbar.LENGTH_LONG).show();
    }


    private void deleteSelectedContent() {
        // Without a network connection only a snackbar is shown and nothing is queued or removed.
        if (!App.getInstance().isNetworkConnected()) {
            showNetworkError();
            return;
        }
        // The selected container's items go to queueDownloads and then the container is removed
        // from the horizontal list.
        if (contentAdapter.getContents() != null) {
            App.getInstance().getPlatformConfig().queueDownloads(contentAdapter.getContents());
            containerAdapter.removeItem(containerAdapter.getSelectedPosition());
        }
    }


    private void showContentDetails(Content content) {
        // The content type decides the grouping. "Episode" collects siblings by parent id,
        // "MovieContainer" collects by its own id, and any other type only shows an error snackbar
        // and leaves both lists unchanged.
        switch (content.getContentType()) {
            case "Episode":
                // Fetched once and used for both the episode list and the storage summary.
                ArrayList<Content> contents = OfflineDatabase.getInstance().getContentsByContainerId(content.getParentId());
                setupContentList(contents);
                seriesInfoArea.setVisibility(View.VISIBLE);
                seriesTitle.setText(content.getSeriesTitle());
                updateStorageDetail(contents);
                detailButton.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineButtonAllEpisodes));
                break;
            case "MovieContainer":
                setupContentList(OfflineDatabase.getInstance().getContentsByContainerId(content.getId()));
                seriesInfoArea.setVisibility(View.GONE);
                detailButton.setText(App.getInstance().getLocalizedResources().getString(R.string.offlineButtonMovieDetail));
                break;
            default:
                Snackbar.make(getHostActivity().findViewById(android.R.id.content)
                        , App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent)
                        , Snackbar.LENGTH_SHORT).show();
                break;
        }
    }


    private void openContentDetail(Content content) {
        // Network is checked before the type, so offline taps get the network snackbar for every
        // content type.
        if (App.getInstance().isNetworkConnected()) {
            switch (content.getContentType()) {
                case "Episode":
                    Intent seriesDetailIntent = new Intent(getHostActivity(), SeriesDetailActivity.class);
                    // Episodes open the series screen using the parent id; movie containers open
                    // the movie screen using their own id.
                    seriesDetailIntent.putExtra(SeriesDetailActivity.EXTRA_ID, content.getParentId());
                    getHostActivity().startActivity(seriesDetailIntent);
                    break;
                case "MovieContainer":
                    Intent movieDetailIntent = new Intent(getHostActivity(), MovieDetailActivity.class);
                    movieDetailIntent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, content.getId());
                    getHostActivity().startActivity(movieDetailIntent);
                    break;
                default:
                    Snackbar.make(getHostActivity().findViewById(android.R.id.content)
                            , App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent)
                            , Snackbar.LENGTH_SHORT).show();
                    break;
            }
        } else {
            showNetworkError();
        }
    }


    private void setupContainerList(ArrayList<Content> containers) {
        // Clearing the pool before swapping adapters stops cached views from the old adapter from
        // being reused by the new one.
        containerRecycler.getRecycledViewPool().clear();
        // Starts with selection 0. It is called only from refreshContent's non-empty branch,
        // because getItems().get(...) below needs at least one container.
        containerAdapter = new OfflineStoryAdapter(getHostActivity(), containers, 0
                , emptyView, contentsArea);
        containerAdapter.setClickListener(this::onContainerItemSelected);
        containerRecycler.setAdapter(containerAdapter);
        showContentDetails(containerAdapter.getItems().get(containerAdapter.getSelectedPosition()));
    }


    private void setupContentList(ArrayList<Content> contents) {
        contentRecycler.getRecycledViewPool().clear();
        // The episode adapter receives the container adapter along with the item list.
        contentAdapter = new SeriesEpisodeAdapter(getHostActivity(), contents, containerAdapter);
        // The click handler uses the list captured here, not any later data.
        contentAdapter.setClickListener((int position) -> {
            onContentItemSelected(contents, position);
        });
        contentRecycler.setAdapter(contentAdapter);
    }


    private void onContainerItemSelected(int position) {
        showContentDetails(containerAdapter.getItems().get(position));
    }


    private void onContentItemSelected(ArrayList contentList, int position) {
        // Recomputes the storage summary from the database for the parent of the list's first
        // item, whichever position was clicked.
        updateStorageDetail(OfflineDatabase.getInstance().getContentsByContainerId(((Content)contentList.get(0)).getParentId()));
    }

}
