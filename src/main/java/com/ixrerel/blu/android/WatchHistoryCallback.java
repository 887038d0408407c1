/*
 * Sets the watch-now button and progress bar of a series detail screen from the user's watch
 * history. onSuccess parses the JSON into Histories and stores the history items on the activity
 * and in App. When there is an action item, it moves the current episode to the matching one in
 * seasonMap and copies its saved time and duration. It then shows a watch or continue label with
 * remaining time, and sizes the progress bar to the watched fraction. Without an action item, or
 * on error, the label names the current episode and the bar is hidden. Each path ends by calling
 * setupListeners or by opening the current episode's season tab, depending on autoPlay.
 */
package com.ixrerel.blu.android;

import android.view.View;
import android.widget.RelativeLayout;

import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.LocaleHelper;

class WatchHistoryCallback implements Callback {

    final SeriesDetailActivity activity;
    /**
     * When true, both paths end with setupListeners. When false, they select the season tab and
     * hide the loading view instead.
     */
    final boolean autoPlay;

    WatchHistoryCallback(SeriesDetailActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onError(Response error) {

        // No history was parsed, so App receives whatever activity.episodes already held.
        App.getInstance().setContents(activity.episodes);
        activity.watchNowProgress.setVisibility(View.GONE);
        int season = activity.episode.getSeasonNumber();
        int episode = activity.episode.getEpisodeNumber();
        // The format places the season number, its label, the episode number and its label. For
        // example, season 2, episode 5 gives "2.<season word> 5.<episode word>".
        activity.watchNowButton.setText(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                "%d.%s %d.%s", season,
                App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_season), episode,
                App.getInstance().getLocalizedResources().getString(R.string.content_detail_serie_episode)));

        if (autoPlay)
            activity.setupListeners();
        else {
            // indexOf finds the tab whose list equals this season's episode list from seasonMap.
            // If no view holder is bound at that position, no click happens.
            int position = activity.seasonLists.indexOf(activity.seasonMap.get(activity.episode.getSeasonNumber()));
            if (activity.seasonRecycler.findViewHolderForAdapterPosition(position) != null)
                activity.seasonRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String response) {

        Gson gson = new Gson();
        // Gson fills Histories from the JSON by field names, and malformed JSON throws from this
        // call.
        Histories histories = gson.fromJson(response, Histories.class);

        activity.episodes = histories.getHistoryItems();

        App.getInstance().setContents(activity.episodes);
        if (histories.getActionItem() != null) {
            // Season numbers key seasonMap, so the history's season number selects the episode
            // list. An unknown season gives null, and the current episode stays as it was.
            ArrayList<Content> episodeArray = activity.seasonMap.get(histories.getActionItem().getSeasonNumber());
            if (episodeArray != null) {
                for (int i = 0; i < episodeArray.size(); i++) {
                    // Episodes are matched by episode number within the season. The first match
                    // becomes the current episode and takes the history's time and duration.
                    if (episodeArray.get(i).getEpisodeNumber() == histories.getActionItem().getEpisodeNumber()) {
                        activity.episode = episodeArray.get(i);
                        activity.episode.setCurrentTime(histories.getActionItem().getCurrentTime());
                        activity.episode.setDuration(histories.getActionItem().getDuration());
                        break;
                    }
                }
            }
            float currentTime = activity.episode.getCurrentTime();
            float duration = activity.episode.getDuration();

            // This is the fraction already watched, for example 1500 of 3000 gives 0.5. It scales
            // the progress bar width below.
            float position = currentTime / duration;
            // These are the seconds left, truncated to int. For example, 3000 − 1500 gives 1500.
            int posLeft = (int) (duration - currentTime);

            String abbreviation = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s%d %s%d",
                    App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason),
                    activity.episode.getSeasonNumber(), App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode),
                    activity.episode.getEpisodeNumber());
            // A current time of exactly zero means nothing was watched, so the label offers watch
            // instead of continue.
            if (currentTime == 0)
                activity.watchNowButton.setText(String.format("%s - %s",
                        App.getInstance().getLocalizedResources().getString(R.string.content_detail_watch),
                        abbreviation));
            else {
                // This builds " - H <hour> M <minute>" from the remaining seconds. For example,
                // 4500 s gives 1 hour and 75 − 60 = 15 minutes.
                String time = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), " - %d %s %d %s",
                        TimeUnit.SECONDS.toHours(posLeft), App.getInstance().getLocalizedResources().getString(R.string.shorteningHour),
                        TimeUnit.SECONDS.toMinutes(posLeft) - TimeUnit.SECONDS.toHours(posLeft) * 60,
                        App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute));

                // A zero-hour part is stripped, so " - 0 h 25 m" becomes " - 25 m" (with h and m
                // standing for the hour and minute labels). The season and episode abbreviation is
                // then put in front.
                time = abbreviation + time.replace(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s ",
                        0, App.getInstance().getLocalizedResources().getString(R.string.shorteningHour)), "");
                // A zero-minute part is dropped only when at least a minute is left. For example,
                // 3630 s gives 60 minutes, so " - 1 h 0 m" becomes " - 1 h". Under a minute, 30 s
                // leaves " - 0 m", so the label is never empty.
                if (TimeUnit.SECONDS.toMinutes(posLeft) > 0)
                    time = time.replace(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), " %d %s",
                            0, App.getInstance().getLocalizedResources().getString(R.string.shorteningMinute)), "");

                activity.watchNowButton.setText(String.format("%s - %s",
                        App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
                        time));
            }

            activity.watchNowProgress.setVisibility(View.VISIBLE);
            // The bar width is the maximum width less the converted margin, scaled by the watched
            // fraction. With 532 px max and a 32 px margin, 0.5 gives 250 px.
            int margin16 = App.getInstance().pxToDp(R.dimen.margin16);
            int width = (int) ((activity.getProgressMaxWidth() - App.getInstance().dpToPx(margin16)) * position);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.watchNowProgress.getLayoutParams();

            layoutParams.width = width;
        } else {
            activity.watchNowProgress.setVisibility(View.GONE);
            int season = activity.episode.getSeasonNumber();
            int episode = activity.episode.getEpisodeNumber();
            // The label names the current episode with the short season and episode labels. For
            // example, season 2, episode 5 gives "<watch> - <S>2 <E>5".
            activity.watchNowButton.setText(String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                    "%s - %s%d %s%d", App.getInstance().getLocalizedResources().getString(R.string.content_detail_watch),
                    App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason),
                    season, App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode),
                    episode));
        }

        // This runs after activity.episode may have moved to the history episode, so the tab
        // opened belongs to that episode's season.
        if (autoPlay)
            activity.setupListeners();
        else {
            int position = activity.seasonLists.indexOf(activity.seasonMap.get(activity.episode.getSeasonNumber()));
            if (activity.seasonRecycler.findViewHolderForAdapterPosition(position) != null)
                activity.seasonRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
            activity.loadingView.setVisibility(View.GONE);
        }
    }

}
