/*
 * Builds a series detail screen from the content reply. When seasons are present, it stores the
 * series, fills a TreeMap from season number to that season's episodes and picks the default
 * episode. It then loads watch history with true. If no season has episodes, it shows an error
 * sheet with retry, cancel and, when the stored user isOK, offline mode. A failed call shows the
 * same retry and cancel sheet, with offline mode and a connection message only for code 669.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.TreeMap;

import app.core.AppPreferences;
import router.AppRouter;

class SeriesContentCallback implements BaseCallback<Content> {

    final SeriesDetailActivity activity;
    /**
     * The content id is kept so both retry buttons can call loadContent again with the same id.
     */
    final String contentId;

    SeriesContentCallback(SeriesDetailActivity activity, String contentId) {
        this.activity = activity;
        this.contentId = contentId;
    }

    @Override
    public void onSuccess(Content response) {
        if (response.getSeasons() != null && !response.getSeasons().isEmpty()) {
            activity.series = response;
            // A fresh TreeMap is made on every reply, so keys iterate in ascending season number
            // and no list from an earlier load survives.
            activity.seasonMap = new TreeMap<>();
            for (int i = 0; i < activity.series.getSeasons().size(); i++) {
                // A season with no episodes is skipped. Later seasons with episodes still go into
                // the map.
                if (activity.series.getSeasons().get(i).getEpisodes() == null ||
                        activity.series.getSeasons().get(i).getEpisodes().isEmpty())
                    continue;

                // The default episode is the first episode of the first season that has episodes.
                if (activity.seasonMap.isEmpty())
                    activity.episode = activity.series.getSeasons().get(i).getEpisodes().get(0);

                // The key comes from the first episode's season number, not from the season's
                // index. For example, lists whose first episodes report seasons 2 and 1 end up
                // under keys 1 and 2, in that order. If two lists share a number, the later put
                // keeps only the later list.
                activity.seasonMap.put(Integer.valueOf(
                                activity.series.getSeasons().get(i).getEpisodes().get(0).getSeasonNumber()),
                        activity.series.getSeasons().get(i).getEpisodes());
            }

            // A null episode here means no season had episodes. The sheet stands in for the detail
            // content, and return stops before watch history loads.
            if (activity.episode == null) {
                activity.loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
                bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContentDetail));
                bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v ->
                    activity.loadContent(contentId));
                bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                        activity.finish());

                if (AppPreferences.getInstance().getUser().isOK())
                    bottomSheet.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v ->
                            AppRouter.getInstance().openOfflineMode(activity.activity));

                bottomSheet.show(activity.getSupportFragmentManager());

                return;
            }

            // This runs only after seasonMap and episode are set, because the watch history
            // callback looks episodes up in that map and reads the current episode.
            activity.loadWatchHistory(true);
        }
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
        bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContentDetail));
        bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v ->
                activity.loadContent(contentId));
        bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                activity.finish());

        // 669: no network connection, offer offline mode
        if (error.getCode() == 669) {
            // For 669 the connection message replaces the content error text set above, before the
            // sheet is shown.
            bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection));
            bottomSheet.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v ->
                    AppRouter.getInstance().openOfflineMode(activity.activity));
        }

        bottomSheet.show(activity.getSupportFragmentManager());
    }

}
