/*
 * Checks and starts video playback for a catalogue item or a live channel, either by loading it
 * into an active cast session or by opening the in-app player screen. A caller builds an instance
 * through create, may attach a PlaybackListener, and then calls play. play shows the progress view
 * and runs local checks: suspended subscription, device rooting and certification, and media
 * source. When entitlement is enabled in config, it also checks blackout windows and makes a
 * server call. Success leads to launchPlayback or the listener, while server failures go to
 * handleError, which picks a bottom sheet, poster dialog or sign-up flow by error code. Most
 * dialog buttons then restore the progress and action views and report the error to the listener
 * with a POSITIVE, NEGATIVE or NEUTRAL action.
 */
package app.playback;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.core.ContentCache;
import app.core.LocaleHelper;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.model.BlackoutDate;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.RootDetector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.base.BaseActivity;

import app.api.AgwApi;
import app.offline.CastMediaLoader;
import app.offline2.OfflineDatabase;
import app.ui.AuthFlow;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.widget.PosterDialog;

import managers.AnalyticsTracker;
import router.AppRouter;
import managers.SessionManager2;

/**
 * Holds everything one play request needs. The constructor sets the fields once, and play,
 * launchPlayback and the error handlers read them, so a retry through onRetryClicked replays
 * exactly the same request.
 */
public class PlaybackLauncher {

    /**
     * Host screen that supplies the fragment manager for every sheet, starts the player, payment
     * and profile screens, and decides whether it handles a suspended subscription.
     */
    private BaseActivity activity;

    /**
     * Catalogue item to play. It can be null only when epg is set with a source, because
     * hasValidMediaSource rejects the request otherwise.
     */
    private Content content;
    /**
     * Live channel entry. When it is non-null, it takes priority over content for the server id,
     * the blackout check, the player extras and the alert labels.
     */
    private Epg epg;
    /**
     * Chooses the live branch in launchPlayback and the live or VOD alert label. It is separate
     * from whether epg is set, so a plain content item can also be played as live.
     */
    private boolean isLive;
    /**
     * Resume position given to the cast loader as the start position in every branch, but only the
     * two VOD player intents carry it as contentCurrentTime.
     */
    private int currentTime;
    /**
     * Optional spinner. play shows it at the start, and hideProgress or a blackout hides it.
     */
    private View progressView;
    /**
     * Optional trigger view that play makes non-clickable while a request is in flight, so
     * repeated taps cannot start parallel requests. hideProgress makes it clickable again.
     */
    private View actionView;
    /**
     * Extra passed unchanged to every player intent under the key props.
     */
    private Props props;
    /**
     * Given to the register flow that opens when the server reports a missing authorization header
     * and no PlaybackListener is set.
     */
    private AuthFlow.ResultListener authListener;

    /**
     * Optional callback from setListener. When present, it replaces launching the player on
     * success and receives the outcome of the error dialogs through notifyListener.
     */
    private PlaybackListener listener;

    /**
     * Private so that instances come only from create. It stores the arguments without validating
     * them.
     */
    private PlaybackLauncher(
            BaseActivity activity,
            Content content,
            Epg epg,
            boolean isLive,
            int currentTime,
            View progressView,
            View actionView,
            Props props,
            AuthFlow.ResultListener authListener
    ) {
        this.activity = activity;
        this.content = content;
        this.epg = epg;
        this.isLive = isLive;
        this.currentTime = currentTime;
        this.progressView = progressView;
        this.actionView = actionView;
        this.props = props;
        this.authListener = authListener;
    }

    /**
     * Runs the checks in a fixed order, and a failed earlier check stops the later ones from
     * showing their dialogs. For example, on a rooted device with no media source, only the root
     * sheet appears.
     */
    public void play() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        if (actionView != null) actionView.setClickable(false);
        // Java binds && tighter than ||, so this reads as (suspended and handled by the activity)
        // or an insecure device or no media source. A suspension the activity does not handle
        // falls through to the other checks, and each of those shows its own sheet before
        // returning false.
        if (SessionManager2.getInstance().getUser().subscriptionStatusIs(SStatusType.SUSPENDED) &&
                activity.handleSuspendedSubscription() || !checkDeviceSecurity() || !hasValidMediaSource()
        )
        {
            // Each rejection above restores the views here. The OK buttons of those sheets call
            // hideProgress again, which only repeats the same two view updates.
            hideProgress();
            return;
        }

        // With entitlement disabled in config, the blackout windows and the server call are
        // skipped and playback proceeds at once.
        if (!SessionManager2.getInstance().getConfig().isEntitlement()) {
            // A listener takes over from launchPlayback. On this route nothing here hides the
            // progress view, which is left to the caller.
            if (listener == null) {
                launchPlayback();
            } else {
                listener.onSuccess();
            }
            return;
        }

        // Content blackout is checked before the epg one. isBlackedOut shows its own sheet, so
        // only the spinner needs hiding here.
        if (content != null && isBlackedOut(activity, content.getBlackoutDates(), content.getTitle())) {
            if (progressView != null) progressView.setVisibility(View.GONE);
            return;
        }

        // Reached only when content is null or not blacked out, so at most one blackout sheet
        // appears per play.
        if (epg != null && isBlackedOut(activity, epg.getBlackoutDates(), epg.getTitle())) {
            if (progressView != null) progressView.setVisibility(View.GONE);
            return;
        }

        // The signed-in user's id goes out as the second argument, or null when there is no user.
        String pin = (SessionManager2.getInstance().getUser() != null) ? SessionManager2.getInstance().getUser().getId() : null;

        // The epg id wins when both are set. When epg is null, content must be non-null here,
        // because hasValidMediaSource passes only with a content media source or an epg source.
        String id = (epg != null) ? epg.getId() : content.getMedia().getId();

        // Asynchronous server check, so play returns at once. The spinner stays visible until the
        // callback leads to launchPlayback, the listener or handleError.
        AgwApi.updatePin(id, pin, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Same success routing as the no-entitlement path above, now reached after the
                // server accepted the request.
                if (listener == null) {
                    launchPlayback();
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                // Every server failure, including loss of connectivity, goes through the
                // error-code switch in handleError.
                handleError(error);
            }
        });
    }

    /**
     * Hands playback either to a cast session, by filling a CastMediaLoader and calling load, or
     * to the local PlayerActivity through an intent. The intent extras depend on live or VOD and
     * on episode or not. hideProgress runs at the end on both routes.
     */
    private void launchPlayback() {
        // The loader is created from the activity on each launch, and hasSession alone decides
        // cast versus local playback.
        CastMediaLoader mediaLoader = new CastMediaLoader(activity);
        if (mediaLoader.hasSession()) {
            // Defaults used unless a branch below overrides them: empty subtitle, image and
            // poster, and type Episode, which only the episode branch keeps.
            String seasonEpisode = "";
            String contentType = "Episode";
            String imagePath = "";
            String posterPath = "";
            String contentId;
            String contentParentId;
            String containerUrl;
            String videoTitle;
            // Live items always get type Live. The epg supplies id, title, image and stream URL
            // when present, and otherwise the content item and its media do.
            if (isLive) {
                if (epg != null) {
                    contentId = epg.getId();
                    contentParentId = epg.getId();
                    containerUrl = epg.getContainerUrl();
                    videoTitle = epg.getTitle();
                    imagePath = epg.getImageId();
                    mediaLoader.setContentUrl(epg.getSource());
                    contentType = "Live";
                } else {
                    contentId = content.getMedia().getId();
                    contentParentId = content.getId();
                    containerUrl = content.getContainerUrl();
                    videoTitle = content.getTitle();
                    imagePath = content.getImage();
                    mediaLoader.setContentUrl(content.getMedia().getSource());
                    contentType = "Live";
                }
            } else {
                // Episodes keep type Episode and use the series title plus a season and episode
                // subtitle. Every other content type is treated as Movie, with its own title and
                // poster image.
                if (content.getContentType().equals("Episode")) {
                    contentId = content.getMedia().getId();
                    contentParentId = content.getParentId();
                    containerUrl = content.getContainerUrl();
                    videoTitle = content.getSeriesTitle();
                    // Uses the English locale so the numbers stay ASCII digits. For season 2,
                    // episode 5 the subtitle is the season abbreviation followed by 2, a bar, then
                    // the episode abbreviation followed by 5.
                    seasonEpisode = String.format(Locale.ENGLISH, "%s%d | %s%d",
                            App.getInstance().getLocalizedContext().getString(R.string.shorteningSeason),
                            content.getSeasonNumber(),
                            App.getInstance().getLocalizedContext().getString(R.string.shorteningEpisode),
                            content.getEpisodeNumber());

                    imagePath = content.getImage();
                    mediaLoader
                            .setSeason(content.getSeasonNumber())
                            .setEpisode(content.getEpisodeNumber())
                            .setSeriesTitle(content.getUrl());

                } else {
                    contentId = content.getMedia().getId();
                    contentParentId = content.getId();
                    containerUrl = content.getContainerUrl();
                    videoTitle = content.getTitle();
                    imagePath = content.getImage();
                    posterPath = content.getPosterImage();
                    contentType = "Movie";
                }
                // Stream URL and subtitle track map are set for both VOD kinds, while the live
                // branches set no tracks.
                mediaLoader.setContentUrl(content.getMedia().getSource());
                mediaLoader.setTracksJson(content.getMediaSubtitlesMapString());
            }
            // These setters run for every cast branch and copy the locals collected above onto the
            // loader.
            mediaLoader.setImagePath(imagePath);
            mediaLoader.setContainerId(contentParentId);
            mediaLoader.setVideoTitle(containerUrl);
            mediaLoader.setTitle(videoTitle);
            mediaLoader.setSubtitle(seasonEpisode);
            mediaLoader.setVideoId(contentId);
            // On-demand is the inverse of isLive, and currentTime becomes the start position in
            // every branch.
            mediaLoader.setOnDemand(!isLive);
            mediaLoader.setStartPosition(currentTime);
            mediaLoader.setContentType(contentType);
            mediaLoader.setPosterPath(posterPath);
            // Purchase type falls back to SVOD when only an epg was given, because content is null
            // then.
            mediaLoader.setPurchaseType(content == null ? "SVOD" : content.getVodType());
            mediaLoader.load(null);
        } else {
            // VOD needs content non-null here, which holds because a VOD request without an epg
            // passes hasValidMediaSource only through the content check.
            if (!isLive) {
                // Looks up a stored offline copy by content id. In this method it only decides
                // whether the extra downloaded-play analytics event is sent.
                final com.ixrerel.blu.android.retrofit.model.Content content1 = OfflineDatabase.getInstance().getContentById(content.getId());
                final boolean isDownloaded = content1 != null && content1.isOfflineContentUsable();
                // TextUtils.isEmpty treats null as empty, so a missing genre becomes an empty
                // string in both the extra and the genre event.
                String genre = TextUtils.isEmpty(content.getGenres()) == false ? content.getGenres() : "";
                // Channel title falls back to an empty string when the item has no channel.
                String channel = content.getChannel() != null ? content.getChannel().getTitle() : "";
                if (content.getContentType().equals("Episode")) {
                    // Episode intent. Its title joins the series title, the season abbreviation
                    // with its number and the episode abbreviation with its number, separated by
                    // bars and formatted in the app's language locale.
                    Intent playerActivity = new Intent(activity, PlayerActivity.class);
                    playerActivity
                            .putExtra("contentMediaUrl", content.getVodMediaUrl())
                            .putExtra("contentMediaCastUrl", content.getMedia().getSource())
                            .putExtra("contentMediaDownloadableUrl", content.getDownloadMediaUrl())
                            .putExtra("contentMediaSubtitle", content.getMediaSubtitlesMapString())
                            .putExtra("contentId", content.getMedia().getId())
                            .putExtra("contentParentId", content.getParentId())
                            .putExtra("contentUrl", content.getUrl())
                            .putExtra("contentPlayUrl", content.getPlayUrl())
                            .putExtra("contentTitle", String.format(
                                    new Locale(LocaleHelper.getInstance().getLanguageCode()),
                                    "%s | %s%d | %s%d",
                                    content.getSeriesTitle(),
                                    App.getInstance().getLocalizedContext().getString(R.string.shorteningSeason),
                                    content.getSeasonNumber(),
                                    App.getInstance().getLocalizedContext().getString(R.string.shorteningEpisode),
                                    content.getEpisodeNumber()
                                    )
                            )
                            .putExtra("contentCurrentTime", currentTime)
                            .putExtra("contentGalleryImage", content.getImage())
                            .putExtra("contentPosterImage", content.getPosterImage())
                            .putExtra("contentContainerUrl", content.getContainerUrl())
                            .putExtra("contentVodType", content.getVodType())
                            .putExtra("seriesTitle", content.getSeriesTitle())
                            .putExtra("contentPreroll", content.getPromotions())
                            .putExtra("contentChannel", channel)
                            .putExtra("genreString", genre)
                            .putExtra("episodeNumber", String.valueOf(content.getEpisodeNumber()))
                            .putExtra("seasonNumber", String.valueOf(content.getSeasonNumber()))
                            .putExtra("isVod", true)
                            .putExtra("isEpisode", true)
                            .putExtra("contentDuration", content.getDuration())
                            .putExtra("contentYear", content.getMadeYear())
                            .putExtra("contentLocalType", content.getContentLocalType())
                            .putParcelableArrayListExtra("recommendationContents", content.getSimilars())
                            .putExtra("videoTags", content.getVideoTags())
                            .putExtra("props", props)
                            .putExtra("drmScheme", content.getMedia().isDRM() ? "widevine" : null)
                            .putExtra("drmMultiSession", false)
                    ;
                    // Episode analytics use a label such as Series S2E4, built from the series
                    // title and numbers. The downloaded event is sent first, and only when a
                    // usable offline copy exists.
                    if (isDownloaded) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_downloaded),
                                content.getSeriesTitle() + " S" + content.getSeasonNumber() + "E" + content.getEpisodeNumber(),
                                null, null
                        );
                    }
                    // The play, genre and data-saving events are sent on every local episode
                    // start. The second field is the session id, or enable/disable depending on
                    // the saving setting.
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_VOD),
                            AnalyticsTracker.getInstance().getSessionId(),
                            content.getSeriesTitle() + " S" + content.getSeasonNumber() + "E" + content.getEpisodeNumber(),
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_VOD_type),
                            AnalyticsTracker.getInstance().getSessionId(),
                            genre,
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_saving_total_VOD),
                            SessionManager2.getInstance().isSavingEnabled() ?
                                    App.getInstance().getString(R.string.enable) :
                                    App.getInstance().getString(R.string.disable),
                            content.getSeriesTitle() + " S" + content.getSeasonNumber() + "E" + content.getEpisodeNumber(),
                            null
                    );
                    // Started for a result with the same request code as the other VOD branch and
                    // the live epg branch, so the host activity can react when the player closes.
                    activity.startActivityForResult(playerActivity, 7529);
                } else {
                    // Non-episode VOD intent: the same extras as the episode one without series,
                    // season, episode, duration and isEpisode, using the item's own id as parent
                    // and its plain title.
                    Intent playerActivity = new Intent(activity, PlayerActivity.class);
                    playerActivity
                            .putExtra("contentMediaUrl", content.getVodMediaUrl())
                            .putExtra("contentMediaCastUrl", content.getMedia().getSource())
                            .putExtra("contentMediaDownloadableUrl", content.getDownloadMediaUrl())
                            .putExtra("contentMediaSubtitle", content.getMediaSubtitlesMapString())
                            .putExtra("contentId", content.getMedia().getId())
                            .putExtra("contentParentId", content.getId())
                            .putExtra("contentUrl", content.getUrl())
                            .putExtra("contentPlayUrl", content.getPlayUrl())
                            .putExtra("contentTitle", content.getTitle())
                            .putExtra("contentCurrentTime", currentTime)
                            .putExtra("contentGalleryImage", content.getImage())
                            .putExtra("contentPosterImage", content.getPosterImage())
                            .putExtra("contentPreroll", content.getPromotions())
                            .putExtra("contentContainerUrl", content.getContainerUrl())
                            .putExtra("contentVodType", content.getVodType())
                            .putExtra("genreString", genre)
                            .putExtra("isVod", true)
                            .putExtra("contentYear", content.getMadeYear())
                            .putExtra("contentLocalType", content.getContentLocalType())
                            .putExtra("contentChannel", channel)
                            .putParcelableArrayListExtra("recommendationContents", content.getSimilars())
                            .putExtra("videoTags", content.getVideoTags())
                            .putExtra("props", props)
                            .putExtra("drmScheme", content.getMedia().isDRM() ? "widevine" : null)
                            .putExtra("drmMultiSession", false)
                    ;
                    // Same analytics sequence as for episodes, labelled with the plain title
                    // instead of the SxEy label.
                    if (isDownloaded) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_downloaded),
                                content.getTitle(),
                                null, null
                        );
                    }
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_VOD),
                            AnalyticsTracker.getInstance().getSessionId(),
                            content.getTitle(),
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_VOD_type),
                            AnalyticsTracker.getInstance().getSessionId(),
                            genre,
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_saving_total_VOD),
                            SessionManager2.getInstance().isSavingEnabled() ?
                                    App.getInstance().getString(R.string.enable) :
                                    App.getInstance().getString(R.string.disable),
                            content.getTitle(),
                            null
                    );
                    activity.startActivityForResult(playerActivity, 7529);
                }
            } else {
                // Live with an epg: the media URL and cast URL are both the epg source, the url
                // fields are empty, and liveProgramName is the current programme or an empty
                // string.
                if (epg != null) {
                    Intent playerActivity = new Intent(activity, PlayerActivity.class);
                    playerActivity
                            .putExtra("contentMediaUrl", epg.getSource())
                            .putExtra("contentMediaCastUrl", epg.getSource())
                            .putExtra("contentId", epg.getId())
                            .putExtra("contentParentId", epg.getId())
                            .putExtra("contentUrl", "")
                            .putExtra("contentPlayUrl", "")
                            .putExtra("contentTitle", epg.getTitle())
                            .putExtra("contentContainerUrl", epg.getContainerUrl())
                            .putExtra("contentGalleryImage", epg.getImageId())
                            .putExtra("liveProgramName", epg.getNow() == null ? "" : epg.getNow().getName())
                            .putExtra("isVod", false)
                            .putExtra("isDvr", epg.isDvr())
                            .putExtra("props", props)
                            .putExtra("drmScheme", epg.isDrm() ? "widevine" : null)
                            .putExtra("drmMultiSession", false)
                    ;
                    // The analytics content name is the channel title, or the title followed by a
                    // space and the current programme name when one is airing.
                    AnalyticsTracker.getInstance().setContentName(
                            epg.getNow() == null ?
                                    epg.getTitle() :
                                    epg.getTitle() + " " + epg.getNow().getName()
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_LiveTV),
                            epg.getTitle(),
                            epg.getNow() == null ? "" : epg.getNow().getName(),
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_saving_total_LiveTV),
                            SessionManager2.getInstance().isSavingEnabled() ?
                                    App.getInstance().getString(R.string.enable) :
                                    App.getInstance().getString(R.string.disable),
                            epg.getTitle(),
                            null
                    );
                    // Uses the same request code as the VOD branches.
                    activity.startActivityForResult(playerActivity, 7529);
                } else {
                    // Live without an epg: the content's media source feeds both URLs, and the DVR
                    // and DRM flags come from its media.
                    final Intent playerActivity = new Intent(activity, PlayerActivity.class);
                    playerActivity
                            .putExtra("contentMediaUrl", content.getMedia().getSource())
                            .putExtra("contentMediaCastUrl", content.getMedia().getSource())
                            .putExtra("contentId", content.getMedia().getId())
                            .putExtra("contentParentId", content.getId())
                            .putExtra("contentUrl", content.getUrl())
                            .putExtra("contentPlayUrl", content.getPlayUrl())
                            .putExtra("contentTitle", content.getTitle())
                            .putExtra("contentGalleryImage", content.getImage())
                            .putExtra("contentPosterImage", content.getPosterImage())
                            .putExtra("contentContainerUrl", content.getContainerUrl())
                            .putExtra("genreString", content.getGenres())
                            .putExtra("isVod", false)
                            .putExtra("isDvr", content.getMedia().isDVR())
                            .putExtra("props", props)
                            .putExtra("drmScheme", content.getMedia().isDRM() ? "widevine" : null)
                            .putExtra("drmMultiSession", false)
                    ;
                    // Live analytics for a plain content item send an empty programme field,
                    // because no schedule is known.
                    AnalyticsTracker.getInstance().setContentName(content.getTitle());
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_LiveTV),
                            content.getTitle(), "",
                            null
                    );
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_saving_total_LiveTV),
                            SessionManager2.getInstance().isSavingEnabled() ?
                                    App.getInstance().getString(R.string.enable) :
                                    App.getInstance().getString(R.string.disable),
                            content.getTitle(),
                            null
                    );
                    // Started without a result, unlike the other three player branches, so the
                    // activity gets no result callback for this case.
                    activity.startActivity(playerActivity);
                }
            }
        }
        // Runs after both the cast load and the local launch, restoring the views once playback
        // has been handed off.
        hideProgress();
    }

    /**
     * Returns true and shows a blackout sheet for the first window that contains the current time.
     * A null list means no blackout. An entry whose begin or end does not parse as yyyy-MM-dd
     * HH:mm is logged and skipped, so the later entries are still checked.
     */
    private boolean isBlackedOut(BaseActivity activity, ArrayList<BlackoutDate> blackoutDateList, String name) {
        Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00")).getTime();
        if (blackoutDateList != null) {
            for (BlackoutDate e : blackoutDateList) {
                // No zone is set on this formatter, so begin and end are read in the device's
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date start = sdf.parse(e.getBegin());
                    Date end = sdf.parse(e.getEnd());
                    // Only the hour and minute of each bound are shown, so a window from 20:00 to
                    // 22:00 appears as 20:00-22:00 whatever its days are.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                    // positive only when now lies strictly between start and end
                    if (start.compareTo(now) * now.compareTo(end) > 0) {
                        // Reached, for example, with start 20:00, end 22:00 and now 21:00, where
                        // -1 times -1 gives 1. At exactly 22:00 the product is -1 times 0, which
                        // is 0, so the entry is skipped. The name and time range fill the
                        // localized blackout message.
                        new CustomBottomSheetDialogFragment()
                                .setMessage(App.getInstance().getLocalizedContext().getString(R.string.errorBlackout, name, sdf1.format(start) + "-" + sdf1.format(end)))
                                .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onBlackoutDismissed(v))
                                .showSheet(activity.getSupportFragmentManager())
                        ;
                        // Stops at the first matching window, so only one sheet is shown.
                        return true;
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Dismiss handler for the blackout sheet. It leaves the views alone because play already hid
     * the spinner before returning.
     */
    private static void onBlackoutDismissed(View v) {
        /** Do nothing */
    }

    /**
     * Accepts a content item that has a media source and a non-empty VOD media URL, or an epg with
     * a non-empty source. Because && binds tighter than ||, the content check needs both of its
     * parts. Otherwise it shows an error sheet, logs an alert and returns false.
     */
    private boolean hasValidMediaSource() {
        boolean isValid =
                (content != null && content.hasMediaSource()) &&
                !TextUtils.isEmpty(content.getVodMediaUrl()) ||
                (epg != null && !TextUtils.isEmpty(epg.getSource()))
        ;
        if (isValid) {
            return true;
        } else {
            // Code 25092 is appended on a new line after the localized message, the same number
            // that appears in the alert label below.
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedContext().getString(R.string.errorCantGetMediaSource) + "\nHata Kodu : 25092")
                    .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onMediaSourceErrorOk(v))
                    .showSheet(activity.getSupportFragmentManager())
            ;
            // The alert is logged only when a content item with a title exists, so an epg-only
            // failure shows the sheet but sends no event.
            if (content != null) {
                if (content.getTitle() != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_alert),
                            App.getInstance().getString(R.string.collection_cant_get_child_25092),
                            content.getTitle(),
                            null
                    );
                }
            }
            return false;
        }
    }

    /**
     * OK on the media-source sheet restores the views a second time, after play already did so on
     * the false return.
     */
    private void onMediaSourceErrorOk(View v) {
        hideProgress();
    }

    /**
     * Undoes the two view changes made at the start of play, skipping whichever view is null.
     */
    private void hideProgress() {
        if (progressView != null) progressView.setVisibility(View.GONE);
        if (actionView != null) actionView.setClickable(true);
    }

    /**
     * The root and certification checks run only when config enables device root control, and
     * otherwise every device passes. An unofficial build is reported before rooting is tested, so
     * at most one of the two sheets appears.
     */
    private boolean checkDeviceSecurity() {
        if (!SessionManager2.getInstance().getConfig().isDeviceRootControl()) {
            return true;
        }
        if (!RootDetector.isOfficialBuild()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedContext().getString(R.string.errorFailedDueToNotCertified))
                    .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onCertificationDialogOk(v))
                    .showSheet(activity.getSupportFragmentManager())
            ;
            // Each failure also logs an alert whose label is the session id, turned into a string
            // by concatenating an empty string.
            AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_alert),
                    App.getInstance().getString(R.string.failed_due_to_not_certified),
                    AnalyticsTracker.getInstance().getSessionId() + "",
                    null
            );
            return false;
        }
        if (RootDetector.isRooted()) {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedContext().getString(R.string.errorFailedDueToRoot))
                    .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onRootDialogOk(v))
                    .showSheet(activity.getSupportFragmentManager())
            ;
            AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_alert),
                    App.getInstance().getString(R.string.failed_due_to_root),
                    AnalyticsTracker.getInstance().getSessionId() + "",
                    null
            );
            return false;
        }
        return true;
    }

    /**
     * Button handler shared in form with the root sheet below. It only restores the progress and
     * action views.
     */
    private void onCertificationDialogOk(View v) {
        hideProgress();
    }

    private void onRootDialogOk(View v) {
        hideProgress();
    }

    /**
     * Maps the server error code to a reaction. Apart from no connection and the missing auth
     * header, each case logs an alert. The alert is labelled live when an epg is set or isLive is
     * true, and VOD otherwise, carrying the epg title plus the current programme name when one is
     * airing.
     */
    private void handleError(BaseResponseAgw error) {
        switch (error.getCode()) {
            // No connection: the sheet shows the server message and offers retry, cancel and
            // offline mode. No analytics alert is logged for this code.
            case "ERROR.NO_CONNECTION":
                new CustomBottomSheetDialogFragment()
                        .setMessage(error.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonRetry), v -> onRetryClicked(error, v))
                        .setNegativeButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonCancel), v -> onCancelClicked(error, v))
                        .setNeutralButton(App.getInstance().getLocalizedContext().getString(R.string.offlineMode), v -> onOfflineModeClicked(error, v))
                        .showSheet(activity.getSupportFragmentManager())
                ;
                break;
            // No active subscription: a user waiting on an order gets a fixed pre-order sheet
            // pointing to the account page instead of the server message.
            case "errors.thereIsNoActiveSubscription":
                String message = error.getMessage();
                if (SessionManager2.getInstance().getUser().isWaitingOrder()) {
                    message = App.getInstance().getLocalizedContext().getString(R.string.errorPreOrderHeading) + System.lineSeparator() +
                            App.getInstance().getLocalizedContext().getString(R.string.errorPreOrderContent);
                    new CustomBottomSheetDialogFragment()
                            .setMessage(message)
                            .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonGoToMyAccount), v -> onPaymentClicked(error, v))
                            .setNegativeButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonCancel), v -> onPaymentCancelClicked(error, v))
                            .showSheet(activity.getSupportFragmentManager())
                    ;
                } else {
                    // For other users something is shown only when config has forward web info: a
                    // listener receives NEUTRAL, or else the poster dialog opens. Without forward
                    // info, no dialog appears.
                    if (SessionManager2.getInstance().getConfig().getForwardWebInfo() != null) {
                        if (listener != null) {
                            notifyListener(error, "NEUTRAL");
                        } else {
                            showPosterDialog(error);
                        }
                    }
                }
                // This alert is logged for every no-subscription response, whichever dialog was or
                // was not chosen above.
                if (epg != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_alert_live),
                            error.getCode(), (epg.getNow() == null ? epg.getTitle() : epg.getTitle() + " " + epg.getNow().getName()),
                            null
                    );
                } else {
                    if (isLive) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_live),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_vod),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    }
                }
                break;
            // No transaction: a single-button sheet whose OK also marks content as requested in
            // the shared cache.
            case "errors.thereIsNoTransaction":
                new CustomBottomSheetDialogFragment()
                        .setMessage(error.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onTransactionConfirmed(error, v))
                        .showSheet(activity.getSupportFragmentManager())
                ;
                if (epg != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_alert_live),
                            error.getCode(), (epg.getNow() == null ? epg.getTitle() : epg.getTitle() + " " + epg.getNow().getName()),
                            null
                    );
                } else {
                    if (isLive) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_live),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_vod),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    }
                }
                break;
            // Parental permission required: the edit button leads to the profile chooser, and
            // cancel only restores the views.
            case "errors.parentalPermissionsRequired":
                new CustomBottomSheetDialogFragment()
                        .setTitle(App.getInstance().getLocalizedContext().getString(R.string.parental_control_popup_title))
                        .setMessage(App.getInstance().getLocalizedContext().getString(R.string.parental_control_popup_message))
                        .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonEdit), v -> onParentalEditClicked(error, v))
                        .setNegativeButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonIptal), v -> onParentalCancelClicked(error, v))
                        .showSheet(activity.getSupportFragmentManager())
                ;
                if (epg != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_alert_live),
                            error.getCode(), (epg.getNow() == null ? epg.getTitle() : epg.getTitle() + " " + epg.getNow().getName()),
                            null
                    );
                } else {
                    if (isLive) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_live),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_vod),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    }
                }
                break;
            // Missing auth header: a listener receives the error with a null action and handles
            // sign-in itself. Otherwise the views are restored and the register flow opens with
            // authListener. No alert is logged here.
            case "errors.authorizationHeaderIsRequired":
                if (listener != null) {
                    listener.onResult(error, null);
                } else {
                    hideProgress();
                    AuthFlow.newInstance()
                            .withMode(AuthFlow.LoginMode.REGISTER)
                            .setListener(authListener)
                            .showSafely(activity.getSupportFragmentManager())
                    ;
                }
                break;

            // Any other code shows the server message with one OK button and logs an alert.
            default:
                new CustomBottomSheetDialogFragment()
                        .setMessage(error.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v -> onDefaultOkClicked(error, v))
                        .showSheet(activity.getSupportFragmentManager())
                ;
                if (epg != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                            App.getInstance().getString(R.string.action_play_alert_live),
                            error.getCode(), (epg.getNow() == null ? epg.getTitle() : epg.getTitle() + " " + epg.getNow().getName()),
                            null
                    );
                } else {
                    if (isLive) {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_live),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                                App.getInstance().getString(R.string.action_play_alert_vod),
                                error.getCode(),
                                content.getTitle(),
                                null
                        );
                    }
                }
                break;
        }
    }

    /**
     * Retry restores the views and then calls play again, which marks them busy once more and
     * sends a new request. The listener hears POSITIVE only after that new request has started.
     */
    private void onRetryClicked(BaseResponseAgw error, View v) {
        hideProgress();
        play();
        notifyListener(error, "POSITIVE");
    }

    private void onCancelClicked(BaseResponseAgw error, View v) {
        hideProgress();
        notifyListener(error, "NEGATIVE");
    }

    /**
     * Offline mode opens the offline section through the router and reports NEUTRAL.
     */
    private void onOfflineModeClicked(BaseResponseAgw error, View v) {
        AppRouter.getInstance().openOfflineMode(activity);
        notifyListener(error, "NEUTRAL");
    }

    /**
     * The payment screen opens when no user is signed in or the current profile owns the account.
     * Other profiles get an explanatory sheet, and the listener hears NEGATIVE only after that
     * sheet is dismissed.
     */
    private void onPaymentClicked(BaseResponseAgw error, View v) {
        hideProgress();
        if (SessionManager2.getInstance().getUser() == null ||
            SessionManager2.getInstance().getProfile().isAccountOwner()) {
            Intent paymentInfoActivity = new Intent(activity, PaymentInfoActivity.class);
            activity.startActivity(paymentInfoActivity);
            notifyListener(error, "POSITIVE");
        } else {
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedContext().getString(R.string.only_account_owner_do_payment))
                    .setPositiveButton(App.getInstance().getLocalizedContext().getString(R.string.dialogButtonOK), v2 -> onAccountOwnerDismissed(error, v2))
                    .showSheet(activity.getSupportFragmentManager())
            ;
        }
    }

    private void onAccountOwnerDismissed(BaseResponseAgw error, View v) {
        notifyListener(error, "NEGATIVE");
    }

    /**
     * Single point for listener reports. The actions used are POSITIVE, NEGATIVE and NEUTRAL, and
     * nothing happens when no listener is set.
     */
    private void notifyListener(BaseResponseAgw error, String action) {
        if (listener != null) {
            listener.onResult(error, action);
        }
    }

    private void onPaymentCancelClicked(BaseResponseAgw error, View v) {
        hideProgress();
        notifyListener(error, "NEGATIVE");
    }

    /**
     * Marks content as requested in the shared cache before reporting POSITIVE.
     */
    private void onTransactionConfirmed(BaseResponseAgw error, View v) {
        hideProgress();
        ContentCache.getInstance().markContentRequested();
        notifyListener(error, "POSITIVE");
    }

    /**
     * Opens the profile chooser, then finishAffinity closes this activity and those below it in
     * the task, so navigation restarts from the chooser. The listener is notified afterwards.
     */
    private void onParentalEditClicked(BaseResponseAgw error, View v) {
        hideProgress();
        Intent activityWho = new Intent(activity, WhoWatchActivity.class);
        activity.startActivity(activityWho);
        activity.finishAffinity();
        notifyListener(error, "POSITIVE");
    }

    private void onParentalCancelClicked(BaseResponseAgw error, View v) {
        hideProgress();
        notifyListener(error, "NEGATIVE");
    }

    private void onDefaultOkClicked(BaseResponseAgw error, View v) {
        hideProgress();
        notifyListener(error, "POSITIVE");
    }

    /**
     * The poster layout must contain close_poster_button, because its click listener is attached
     * through findViewById before the dialog is shown.
     */
    private void showPosterDialog(BaseResponseAgw error) {
        final PosterDialog posterDialog = new PosterDialog(activity);
        posterDialog
                .findViewById(R.id.close_poster_button)
                .setOnClickListener(v -> onPosterCloseClicked(posterDialog, error, v))
        ;
        posterDialog.show();
    }

    /**
     * Closing the poster restores the views, dismisses the dialog and reports NEGATIVE.
     */
    private void onPosterCloseClicked(PosterDialog posterDialog, BaseResponseAgw error, View v) {
        hideProgress();
        posterDialog.dismiss();
        notifyListener(error, "NEGATIVE");
    }

    /**
     * Factory for the private constructor. The returned instance can be chained with setListener
     * before play.
     */
    public static PlaybackLauncher create(
            BaseActivity activity,
            Content content,
            Epg epg,
            boolean isLive,
            int currentTime,
            View progressView,
            View actionView,
            Props props,
            AuthFlow.ResultListener authListener
    ) {
        return new PlaybackLauncher(activity, content, epg, isLive, currentTime, progressView, actionView, props, authListener);
    }

    /**
     * The field is read when play decides how to proceed and again in the server callback, so set
     * it before calling play. Returns this for chaining.
     */
    public PlaybackLauncher setListener(PlaybackListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Lets a caller take over the outcome. onSuccess replaces opening the player, and onResult
     * receives a server error with the user's choice, or null for the missing-auth-header case.
     */
    public interface PlaybackListener {
        void onSuccess();

        void onResult(BaseResponseAgw error, String action);
    }

}
