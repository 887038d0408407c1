/*
 * Holds one catalogue item, such as a movie, episode, series or movie container, live channel,
 * clip, genre, page or sport event, as returned by AgwApi.getContentDetail and passed between
 * Android components through Parcelable. Nested types hold its media, seasons, channel, cast,
 * video markers and badge. contentLauncher switches on the content type. It either opens a detail
 * screen, shows a list or web pop-up, or fetches fresh detail (and watch history for containers)
 * before handing one item to PlaybackLauncher, with getInitialWatchTime choosing the resume point.
 * The offline fields and their date helpers track a downloaded copy's license window, renewals and
 * progress. The Parcel constructor and writeToParcel must read and write fields in the same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.model.PageView;
import lorravia.statsv3.model.Play;
import lorravia.statsv3.model.ViewDetail;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserHistory;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.CategoryGenresActivity;
import com.ixrerel.blu.android.ContentListActivity;
import com.ixrerel.blu.android.MovieDetailActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SeriesDetailActivity;
import com.ixrerel.blu.android.VideoViewActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.models.stats.WidgetAnalysis;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.api.AgwApi;

import app.base.BaseActivity;

import app.playback.PlaybackLauncher;

import app.ui.PopUpDialogFragment;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.AnalyticsTracker;
import router.AppRouter;
import managers.SessionManager2;

import com.google.gson.annotations.SerializedName;

/**
 * Equality and hash code depend only on Id, so lists and sets treat two items with the same Id as
 * one even when every other field differs.
 */
public class Content implements Parcelable {

    public static final String TYPE_VOD = "vod";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_PACKAGE_OFFLINE = "OFFLINE";
    /**
     * getVodType returns only this value or TYPE_PACKAGE_TVOD.
     */
    public static final String TYPE_PACKAGE_SVOD = "SVOD";
    public static final String TYPE_PACKAGE_TVOD = "TVOD";
    public static final String TYPE_PACKAGE_ALL = "ALL";

    /**
     * contentLauncher switches on ContentType against these values; any other text, including one
     * differing only in letter case, falls to the default branch and shows a missing-content
     * message.
     */
    public static final String CONTENT_TYPE_MOVIE = "Movie";
    public static final String CONTENT_TYPE_LIVE = "Live";
    public static final String CONTENT_TYPE_CLIP = "Clip";
    public static final String CONTENT_TYPE_GENRE = "Genre";
    public static final String CONTENT_TYPE_EPISODE = "Episode";
    public static final String CONTENT_TYPE_MOVIE_CONTAINER = "MovieContainer";
    public static final String CONTENT_TYPE_SERIES_CONTAINER = "SerieContainer";
    public static final String CONTENT_TYPE_SPORT_EVENT = "SportEvent";
    public static final String CONTENT_TYPE_PREROLL = "Preroll";
    /**
     * Shares its text with SUB_TYPE_PAGE, but this one is compared against ContentType while the
     * sub type constant is compared against SubType.
     */
    public static final String CONTENT_TYPE_PAGE = "Page";

    /**
     * A Page whose SubType equals this opens as a native content list instead of a web pop-up.
     */
    public static final String SUB_TYPE_CONTENT_CONTAINER = "ContentContainer";
    public static final String SUB_TYPE_PAGE = "Page";
    /**
     * Intent extra key under which the launching Props travel to detail and list screens.
     */
    public static final String EXTRA_PROPS = "props";

    public static final String BADGE_NEW = "new";
    public static final String BADGE_LAST = "last";
    public static final String BADGE_TVOD_STARTED = "tvod_started";
    public static final String BADGE_TVOD_PURCHASED = "tvod_purchased";
    public static final String CONTENT_INTERACTION_LIKE = "like";
    public static final String CONTENT_INTERACTION_DISLIKE = "dislike";
    /**
     * Format for the remaining-hours label: localized prefix, hour count, localized unit; filled
     * by getOfflineContentLicenseExpireTime.
     */
    private static final String LAST_HOURS_FORMAT = "%s %d %s";

    private String PlayUrl;
    private String Description;
    private String MediaId;
    private boolean Free;
    private String SelfPath;
    private String Title;
    private String Color;

    private String Name;
    private String Url;
    private String ImageLogo;
    private String CDN;
    private boolean Air;
    private boolean Offline;

    private boolean SVOD;
    private boolean TVOD;

    private String PriceText;
    private String DiscountPriceText;
    private ProductDuration ProductDurations;

    /**
     * Parceled as received, but getVodType never reads it; the package type is computed from SVOD,
     * TVOD and the session user.
     */
    private String VodType;
    /**
     * Availability end as ISO-8601 text with milliseconds and offset; isContentEndDateExpired and
     * the offline checks parse it.
     */
    private String EndDate;

    private String AirDate;
    private String AirDesc;

    private String Image;
    private String AlternateImage;
    private String ImageLandscape;
    /**
     * Playback position; together with Duration it drives getPercentage and getInitialWatchTime.
     */
    private int CurrentTime;
    private int Duration;
    private String SubTitle;
    private String Genres;
    private String Id;

    private String CustomUrl;
    private String ContentType;
    private String SubType;
    private String PosterImage;
    private String[] UserNibbles;
    private String Promo;

    private Badge Badge;
    private Content.Season Season;
    /**
     * Each season is itself a Content whose Episodes list its items; the play paths index seasons
     * by the first episode's SeasonNumber.
     */
    private ArrayList<Content> Seasons;
    private Content.Media Media;
    private Content.Media DownloadableMedia;
    private ArrayList<Content> Similars;

    private int EpisodeNumber;
    private int SeasonNumber;
    private int SeasonsCount;
    private int EpisodesCount;
    private ArrayList<Content> Episodes;

    private double ImdbRating;
    private int MadeYear;
    private Content.About About;
    private Content.Media Preview;
    private Content Serie;
    /**
     * Cached progress value; getPercentage overwrites it whenever both CurrentTime and Duration
     * are nonzero.
     */
    private int Percentage;
    private boolean Visibility;
    private boolean Favorite;
    private String FreeDesc;
    private String FreeBttn;
    /**
     * The next marker's show value is taken as the intro length by getInitialWatchTime.
     */
    private VideoTags VideoTags;
    private String Announcement;
    private Channel Channel;
    private String Variation;

    private ArrayList<Content> Trailers;
    private String Exclusive;

    private Promotion Promotions;
    private int Remove;
    private String ParentId;
    private ArrayList<BlackoutDate> BlackoutDates;

    //_custom_
    private HashMap<String, String> hashMapAboutModel;
    private String seriesTitle;
    /**
     * When set, a SeriesContainer launched with history plays its first trailer instead of
     * resuming an episode; writeToParcel does not write it.
     */
    private boolean isPromoTrailer;
    /**
     * Plain holders set by callers; they are not written to a parcel, so a restored copy has 0 in
     * both.
     */
    private int currentSeasonNumber;
    private int currentEpisodeNumber;
    /**
     * Url of the enclosing series; getContainerUrl falls back to this item's own Url when it is
     * empty.
     */
    private String containerUrl;
    private String containerImage;

    /**
     * Download bookkeeping for the offline copy; the two license dates below are stored as UTC
     * text produced by their setters.
     */
    private long offlineStorageSize;
    private long offlineRemainingDownloadBytes;
    private long offlineDownloadedDate;
    private String offlineLicenseKey;
    private String offlineLicenseEndDate;
    private String offlineLicensePlayEndDate;
    /**
     * Counts license renewals; isLicenseCanRenew allows another renewal while it is below 3.
     */
    private int offlineLicenseRenewCount;
    private String offlineDownloadingTaskStateId;
    private float offlineDownloadPercentage;
    private int offlineDownloadedFormatWidth;
    private int offlineDownloadedFormatHeight;
    /**
     * Stream keys of the downloaded tracks; held in memory only, as writeToParcel does not write
     * them.
     */
    private List<StreamKey> offlineTrackKeys;

    /**
     * Catalogue path text that getContentLocalType searches for its two markers.
     */
    private String path;
    private ViewType ViewType;

    /**
     * Empty constructor; every field starts at its Java default.
     */
    public Content() {
    }

    /**
     * Builds a stub carrying only an Id, which is enough for equals and hashCode.
     */
    public Content(String id) {
        this.Id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. Booleans travel as a byte
     * where nonzero means true, and the nested Seasons, Similars, Episodes and Trailers lists are
     * rebuilt through Content.CREATOR.
     */
    private Content(Parcel in) {
        PlayUrl = in.readString();
        Description = in.readString();
        MediaId = in.readString();
        SelfPath = in.readString();
        Free = in.readByte() != 0;

        ImageLogo = in.readString();
        Title = in.readString();
        Color = in.readString();

        Name = in.readString();
        Url = in.readString();
        CDN = in.readString();
        Air = in.readByte() != 0;
        Offline = in.readByte() != 0;

        SVOD = in.readByte() != 0;
        TVOD = in.readByte() != 0;

        PriceText = in.readString();
        DiscountPriceText = in.readString();
        ProductDurations = in.readParcelable(ProductDuration.class.getClassLoader());
        VodType = in.readString();
        EndDate = in.readString();

        AirDate = in.readString();
        AirDesc = in.readString();

        Image = in.readString();
        AlternateImage = in.readString();
        ImageLandscape = in.readString();
        CurrentTime = in.readInt();
        Duration = in.readInt();
        SubTitle = in.readString();
        Genres = in.readString();
        Remove = in.readInt();
        Id = in.readString();
        CustomUrl = in.readString();
        ContentType = in.readString();
        SubType = in.readString();
        PosterImage = in.readString();

        UserNibbles = in.createStringArray();
        Promo = in.readString();
        ParentId = in.readString();
        Badge = in.readParcelable(Badge.class.getClassLoader());
        Season = in.readParcelable(Season.class.getClassLoader());
        Seasons = in.createTypedArrayList(Content.CREATOR);
        Media = in.readParcelable(Media.class.getClassLoader());
        DownloadableMedia = in.readParcelable(Media.class.getClassLoader());

        Similars = in.createTypedArrayList(Content.CREATOR);
        EpisodeNumber = in.readInt();
        SeasonNumber = in.readInt();
        SeasonsCount = in.readInt();
        EpisodesCount = in.readInt();
        Episodes = in.createTypedArrayList(Content.CREATOR);

        ImdbRating = in.readDouble();
        MadeYear = in.readInt();
        About = in.readParcelable(About.class.getClassLoader());
        Preview = in.readParcelable(Media.class.getClassLoader());
        Serie = in.readParcelable(Content.class.getClassLoader());
        Percentage = in.readInt();
        Visibility = in.readByte() != 0;
        Favorite = in.readByte() != 0;

        FreeDesc = in.readString();
        FreeBttn = in.readString();
        VideoTags = in.readParcelable(Content.VideoTags.class.getClassLoader());
        Announcement = in.readString();
        Channel = in.readParcelable(Channel.class.getClassLoader());
        Variation = in.readString();
        Trailers = in.createTypedArrayList(Content.CREATOR);

        // The about map travels as a Serializable, so this cast relies on writeToParcel having
        // written a HashMap or null.
        hashMapAboutModel = (HashMap<String, String>) in.readSerializable();

        seriesTitle = in.readString();

        containerUrl = in.readString();
        containerImage = in.readString();

        offlineStorageSize = in.readLong();
        offlineRemainingDownloadBytes = in.readLong();
        offlineDownloadedDate = in.readLong();
        offlineLicenseKey = in.readString();
        offlineLicenseEndDate = in.readString();
        offlineLicensePlayEndDate = in.readString();
        offlineLicenseRenewCount = in.readInt();
        offlineDownloadingTaskStateId = in.readString();
        offlineDownloadPercentage = in.readFloat();

        offlineDownloadedFormatWidth = in.readInt();
        offlineDownloadedFormatHeight = in.readInt();

        path = in.readString();
    }

    /**
     * Returns where playback should start: the argument's CurrentTime, or 0 to play from the
     * start. The intro length comes from this object's VideoTags next show, while position and
     * duration come from the argument, so callers invoke it on the freshly fetched item and pass
     * the history item. It resumes only when position plus intro is before the end and more than
     * 60 units remain. Example: position 100, duration 1000, intro 30 gives 130 < 1000 and 900 >
     * 60, so 100; position 950 leaves 50, so 0.
     */
    public int getInitialWatchTime(Content content) {

        int seekPosition = 0;

        // A null argument yields 0.
        if (content != null) {
            int currentSeekPosition = content.getCurrentTime();
            int currentContentDuration = content.getDuration();

            int introDuration = 0;

            // Missing tags or a missing next marker leave the intro length at 0.
            if (getVideoTags() != null && getVideoTags().getNext() != null)
                introDuration = getVideoTags().getNext().getShow();

            if (!(currentSeekPosition + introDuration < currentContentDuration && (currentContentDuration - currentSeekPosition) > 60)) {
                //intro oynayacak
            } else {
                seekPosition = currentSeekPosition;
            }
        }

        return seekPosition;
    }

    /**
     * Sends a play event built from this item and the widget Props; without Props nothing is sent.
     * The play session id is read from LorraViaStats at call time, so the clip path sets a new
     * random session id first. The channel title is sent as empty text when no channel is
     * attached.
     */
    private void sendPlayLog(Props props) {
        if (props != null) {
            new Play.PlayBuilder().
                    setItemId(getId()).
                    setVodType(getVodType()).
                    setPlaySessionId(LorraViaStats.getInstance().getPlayerSessionId()).
                    setTitle(getTitle()).
                    setWidgetId(props.getIxName()).
                    setWidgetTitle(props.getTitle()).
                    setWidgetSubType(props.getSource()).
                    setWidgetType(props.getType()).
                    setWidgetUrl(props.getUrl()).
                    setTestVariation(props.getVariation()).
                    setChannel(getChannel() != null ? getChannel().getTitle() : "").
                    build().sendPlay();
        }
    }

    /**
     * Reports that a detail screen is being opened from a widget. It sends a ViewDetail event that
     * also carries App's push campaign content id, and tracks an analytics event whose label joins
     * widget URL and type and whose value joins widget name and this item's Url. Does nothing when
     * Props is null.
     */
    private void sendWidgetAnalysis(Props props) {
        if (props != null) {
            WidgetAnalysis wa = new WidgetAnalysis();
            wa.setItemId(getId());
            wa.setTitle(getTitle());
            wa.setWidgetId(props.getIxName());
            wa.setWidgetSubType(props.getSource());
            wa.setWidgetTitle(props.getTitle());
            wa.setWidgetType(props.getType());
            wa.setWidgetUrl(props.getUrl());
            wa.setTestVariation(props.getVariation());

            // Defaults to empty text when no channel is attached.
            String channel = "";
            if (getChannel() != null) {
                channel = getChannel().getTitle();
            }

            new ViewDetail.ViewDetailBuilder()
                    .setItemId(getId())
                    .setVodType(getVodType())
                    .setTitle(getTitle())
                    .setWidgetId(props.getIxName())
                    .setWidgetSubType(props.getSource())
                    .setWidgetTitle(props.getTitle())
                    .setWidgetType(props.getType())
                    .setWidgetUrl(props.getUrl())
                    .setTestVariation(props.getVariation())
                    .setPushCampaign(App.getInstance().getContentId())
                    .setChannel(channel).build().sendViewDetail();


            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_widget_detail),
                    String.format("%s | %s", props.getUrl(), props.getType()),
                    String.format("%s | %s", props.getIxName(), getUrl()), null);

        }
    }

    /**
     * Opens or plays this item according to its ContentType. isPlayWithHistory chooses direct
     * playback, after fetching fresh detail and, for containers, watch history, over opening a
     * detail screen. isFinishable closes the calling activity after a detail screen starts, and
     * isUrlPopUp forces a Page into the native list. progress is shown while requests run and
     * hidden on failure, so it must be non-null on every history path; sender is made clickable
     * again where an episode cannot be found. props goes to analytics and the next screen.
     */
    public void contentLauncher(BaseActivity activity, boolean isUrlPopUp, boolean isFinishable, boolean isPlayWithHistory, View progress, View sender, Props props) {
        // Without a network no branch runs; a bottom sheet offers retry, which calls this method
        // again with the same arguments, and cancel.
        if (!App.getInstance().isNetworkConnected()) {
            Content self = this;
            CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
                        self.contentLauncher(activity,isUrlPopUp,isFinishable,isPlayWithHistory,progress,sender,props);
                    })
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> {
                    });
            // Offline mode is offered only to a user whose session reports OK.
            if (SessionManager2.getInstance().getUser().isOK())
                dialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> {
                    AppRouter.getInstance().openOfflineMode(activity);
                });

            dialog.showSheet(activity.getSupportFragmentManager());
            return;
        }
        // An item without Id cannot be fetched or opened, except a Genre, which is opened by title
        // and Url instead.
        if (TextUtils.isEmpty(getId()) && !getContentType().equals(CONTENT_TYPE_GENRE)) {
            Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorWrongContent), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Tags crash reports with a readable title. For an episode it is the series title, then
        // the localized season prefix with the season number, then the episode prefix with the
        // episode number, joined by ' | '; for other types it is the plain title. Locale.ENGLISH
        // keeps the digits in Western form.
        FirebaseCrashlytics.getInstance().setCustomKey("Title", getContentType().equals(CONTENT_TYPE_EPISODE)
                ? String.format(Locale.ENGLISH, "%s | %s%d | %s%d",
                getSeriesTitle(),
                App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), getSeasonNumber(),
                App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), getEpisodeNumber())
                : getTitle());

        // ContentType must be set before this method runs, as both the checks above and this
        // switch dereference it.
        switch (getContentType()) {

            // Movie: the detail fetch and the detail screen both use ParentId, not Id.
            case CONTENT_TYPE_MOVIE:
                if (isPlayWithHistory) {

                    progress.setVisibility(View.VISIBLE);

                    // The fetched item becomes the played object, with its type forced to Movie
                    // whatever the detail reply carried.
                    AgwApi.getContentDetail(getParentId(), new BaseCallbackAgw<Content>() {
                        @Override
                        public void onSuccess(Content content) {
                            content.setContentType(CONTENT_TYPE_MOVIE);
                            // Resume point: intro length from the fetched item, position and
                            // duration from this stored item.
                            content.setCurrentTime(content.getInitialWatchTime(Content.this));
                            PlaybackLauncher.create(activity, content, null, false, content.getCurrentTime(), progress, sender, props, null).play();
                        }

                        @Override
                        public void onFailure(BaseResponseAgw error) {
                            progress.setVisibility(View.GONE);
                            Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    // The detail branch records widget analytics first, then opens the movie
                    // screen.
                    sendWidgetAnalysis(props);

                    Intent detailIntent = new Intent(activity, MovieDetailActivity.class);
                    detailIntent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, getParentId());
                    detailIntent.putExtra(EXTRA_PROPS, props);
                    activity.startActivity(detailIntent);

                    // Finishing after startActivity leaves the new screen on top.
                    if (isFinishable)
                        activity.finish();
                }


                break;
            // MovieContainer: the item's own Id names the container, and history is fetched before
            // detail so the resume point can come from the last watched entry.
            case CONTENT_TYPE_MOVIE_CONTAINER:

                if (isPlayWithHistory) {

                    progress.setVisibility(View.VISIBLE);
                    // History is looked up by the session user's id, the active profile's id and
                    // this container's Id.
                    UserHistory.getUserHistoryByParentId(
                            SessionManager2.getInstance().getUser().getUserID(),
                            SessionManager2.getInstance().getProfile().getId(),
                            getId(),
                            new Callback() {
                                @Override
                                public void onSuccess(String response) {

                                    // Gson parses the raw history reply; getActionItem supplies
                                    // the entry to resume, if any.
                                    Histories histories = new Gson().fromJson(response, Histories.class);


                                    // Detail is fetched only after history arrives, so both are
                                    // available when playback starts.
                                    AgwApi.getContentDetail(getId(), new BaseCallbackAgw<Content>() {
                                        @Override
                                        public void onSuccess(Content content) {
                                            Content actionItem = histories.getActionItem();
                                            content.setContentType(CONTENT_TYPE_MOVIE);
                                            // Without an action item the position returned in the
                                            // detail reply is kept.
                                            if (actionItem != null)
                                                content.setCurrentTime(content.getInitialWatchTime(actionItem));
                                            PlaybackLauncher.create(activity, content, null, false, content.getCurrentTime(), progress, sender, props, null).play();
                                        }

                                        @Override
                                        public void onFailure(BaseResponseAgw error) {
                                            progress.setVisibility(View.GONE);
                                            Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                                // A history error stops here with a missing-content message; no
                                // detail fetch is made.
                                @Override
                                public void onError(Response response) {

                                    progress.setVisibility(View.GONE);
                                    Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                    );

                } else {

                    sendWidgetAnalysis(props);
                    Intent detailIntent = new Intent(activity, MovieDetailActivity.class);
                    detailIntent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, getId());
                    detailIntent.putExtra(EXTRA_PROPS, props);
                    // Containers open the detail screen with request code 409, so the caller can
                    // react in onActivityResult; the other detail paths use startActivity.
                    activity.startActivityForResult(detailIntent, 409);

                    if (isFinishable)
                        activity.finish();
                }
                break;


            // Episode: ParentId names the series. The series history request runs alongside the
            // detail request and fills App's shared content list on its own.
            case Content.CONTENT_TYPE_EPISODE:

                if (isPlayWithHistory) {

                    progress.setVisibility(View.VISIBLE);

                    // Fired and not awaited; its callback may finish before or after the detail
                    // reply below.
                    getSeriesAllRemainingData(getParentId());

                    AgwApi.getContentDetail(getParentId(), new BaseCallbackAgw<Content>() {
                        @Override
                        public void onSuccess(Content content) {

                            // Maps season number to that season's episodes, sorted by key. The key
                            // is the first episode's SeasonNumber, seasons with a null or empty
                            // list are left out, and a later season with the same number replaces
                            // an earlier one.
                            NavigableMap<Integer, ArrayList<Content>> episodeMap = new TreeMap<>();

                            for (int i = 0; i < content.getSeasons().size(); i++) {
                                if (content.getSeasons().get(i).getEpisodes() != null
                                        && !content.getSeasons().get(i).getEpisodes().isEmpty())
                                    episodeMap.put(content.getSeasons().get(i).getEpisodes().get(0).getSeasonNumber(), content.getSeasons().get(i).getEpisodes());
                            }

                            // App.filterAirContent receives the map before any lookup, so the
                            // search below sees only what it leaves.
                            App.getInstance().filterAirContent(episodeMap);

                            // Looks up this episode's own season and episode numbers; if several
                            // entries share the episode number, the last one wins because the loop
                            // does not stop early.
                            ArrayList<Content> episodeArray = episodeMap.get(getSeasonNumber());
                            Content remainingEpisode[] = new Content[1];

                            if (episodeArray != null)
                                for (int i = 0; i < episodeArray.size(); i++) {
                                    if (episodeArray.get(i).getEpisodeNumber() == getEpisodeNumber())
                                        remainingEpisode[0] = episodeArray.get(i);
                                }

                            // No match, because the season was left out or the episode number is
                            // absent: hide progress, re-enable the tapped view and report missing
                            // content.
                            if (remainingEpisode[0] == null) {
                                progress.setVisibility(View.GONE);

                                if (sender != null)
                                    sender.setClickable(true);

                                Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                                return;
                            }

                            // Series-level data is copied onto the chosen episode: title, about
                            // map, similars, container Url, channel and genres; its resume point
                            // comes from this item's stored position.
                            remainingEpisode[0].setSeriesTitle(content.getTitle());
                            remainingEpisode[0].setContentType(CONTENT_TYPE_EPISODE);
                            remainingEpisode[0].setHashMapAboutModel(content.getHashMapAboutModel());
                            remainingEpisode[0].setSimilars(content.getSimilars());
                            remainingEpisode[0].setCurrentTime(remainingEpisode[0].getInitialWatchTime(Content.this));
                            remainingEpisode[0].setContainerUrl(content.getUrl());
                            remainingEpisode[0].setChannel(content.getChannel());
                            remainingEpisode[0].setGenres(content.getGenres());

                            // The chosen episode, not the series, is handed to the player.
                            PlaybackLauncher.create(activity, remainingEpisode[0], null, false, remainingEpisode[0].getCurrentTime(), progress, sender, props, null).play();

                        }

                        @Override
                        public void onFailure(BaseResponseAgw error) {
                            progress.setVisibility(View.GONE);
                            Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    // The detail branch opens the series screen for the parent series, not for the
                    // episode.
                    sendWidgetAnalysis(props);

                    Intent intent = new Intent(activity, SeriesDetailActivity.class);
                    intent.putExtra(SeriesDetailActivity.EXTRA_ID, getParentId());
                    intent.putExtra(EXTRA_PROPS, props);
                    activity.startActivity(intent);

                    if (isFinishable)
                        activity.finish();
                }
                break;
            // SeriesContainer: resume from the user's history for the container's own Id, unless
            // the item is flagged as a promo trailer.
            case Content.CONTENT_TYPE_SERIES_CONTAINER:

                if (isPlayWithHistory && !isPromoTrailer) {

                    progress.setVisibility(View.VISIBLE);

                    UserHistory.getUserHistoryByParentId(
                            SessionManager2.getInstance().getUser().getUserID(),
                            SessionManager2.getInstance().getProfile().getId(),
                            getId(),
                            new Callback() {
                                @Override
                                public void onSuccess(String response) {

                                    Histories histories = new Gson().fromJson(response, Histories.class);
                                    // The parsed history list is stored on App before the detail
                                    // fetch starts.
                                    App.getInstance().setContentList(histories.getHistoryItems());

                        AgwApi.getContentDetail(getId(), new BaseCallbackAgw<Content>() {
                            @Override
                            public void onSuccess(Content content) {

                                // Built by the same rule as on the Episode path: keyed by each
                                // non-empty season's first SeasonNumber.
                                NavigableMap<Integer, ArrayList<Content>> episodeMap = new TreeMap<>();

                                for (int i = 0; i < content.getSeasons().size(); i++) {
                                    if (content.getSeasons().get(i).getEpisodes() != null
                                            && !content.getSeasons().get(i).getEpisodes().isEmpty())
                                        episodeMap.put(content.getSeasons().get(i).getEpisodes().get(0).getSeasonNumber(), content.getSeasons().get(i).getEpisodes());
                                }

                                App.getInstance().filterAirContent(episodeMap);
                                Content actionItem = histories.getActionItem();
                                // Without a watch history, start from the first available season
                                Integer keyToBeFound = actionItem == null ? episodeMap.ceilingKey(0) : Integer.valueOf(actionItem.getSeasonNumber());
                                // ceilingKey(0) gives the smallest season number of 0 or more, or
                                // null when the filtered map is empty; a history season absent
                                // from the map also gives null here. Example: keys 1, 2 and 3 with
                                // no history choose season 1.
                                ArrayList<Content> episodeArray = keyToBeFound == null ? null : episodeMap.get(keyToBeFound);
                                Content remainingEpisode[] = new Content[1];

                                if (episodeArray != null) {

                                    // The target episode is the history's episode number, or the
                                    // first listed episode of that season. Example: history says
                                    // season 2 episode 4, so the loop picks the season-2 entry
                                    // numbered 4, or nothing if none carries that number.
                                    int episodeNumber = actionItem == null ? episodeArray.get(0).getEpisodeNumber() : actionItem.getEpisodeNumber();
                                    for (int i = 0; i < episodeArray.size(); i++) {
                                        if (episodeArray.get(i).getEpisodeNumber() == episodeNumber)
                                            remainingEpisode[0] = episodeArray.get(i);
                                    }
                                }
                                // Also reached when the map is empty or the chosen season key is
                                // missing.
                                if (remainingEpisode[0] == null) {
                                    progress.setVisibility(View.GONE);

                                    if (sender != null)
                                        sender.setClickable(true);

                                    Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                remainingEpisode[0].setSeriesTitle(content.getTitle());
                                remainingEpisode[0].setContentType(CONTENT_TYPE_EPISODE);
                                remainingEpisode[0].setHashMapAboutModel(content.getHashMapAboutModel());
                                remainingEpisode[0].setSimilars(content.getSimilars());
                                remainingEpisode[0].setContainerUrl(content.getUrl());
                                remainingEpisode[0].setGenres(content.getGenres());
                                // Without history the episode keeps the position returned in the
                                // detail reply.
                                if (actionItem != null)
                                    remainingEpisode[0].setCurrentTime(remainingEpisode[0].getInitialWatchTime(actionItem));

                                PlaybackLauncher.create(activity, remainingEpisode[0], null, false, remainingEpisode[0].getCurrentTime(), progress, sender, props, null).play();

                            }

                            @Override
                            public void onFailure(BaseResponseAgw error) {
                                progress.setVisibility(View.GONE);
                                Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                            }
                        });
                                }

                                @Override
                                public void onError(Response response) {
                                    // On a history error, the shared list is reset and missing
                                    // content is reported; no playback is attempted from here.
                                    App.getInstance().setContentList(null);
                                    progress.setVisibility(View.GONE);

                                    if (sender != null)
                                        sender.setClickable(true);

                                    Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                                }

                            }
                    );

                } else if(isPlayWithHistory && isPromoTrailer && getTrailers() != null && !getTrailers().isEmpty()) {
                    // Plays the first trailer by launching it with history off and with null
                    // progress and sender, so it takes its own type's non-history branch.
                    getTrailers().get(0).contentLauncher(activity, false, false, false, null, null, props);
                }else{

                    // Reached as well by a promo trailer item whose trailer list is null or empty;
                    // opens the series screen by this Id with request code 409.
                    sendWidgetAnalysis(props);

                    Intent intent = new Intent(activity, SeriesDetailActivity.class);
                    intent.putExtra(SeriesDetailActivity.EXTRA_ID, getId());
                    intent.putExtra(EXTRA_PROPS, props);
                    activity.startActivityForResult(intent, 409);

                    if (isFinishable)
                        activity.finish();
                }
                break;
            // SportEvent: MediaId, not Id, names the event in both the detail fetch and the detail
            // screen.
            case Content.CONTENT_TYPE_SPORT_EVENT:
                if (isPlayWithHistory) {
                    progress.setVisibility(View.VISIBLE);
                    AgwApi.getContentDetail(getMediaId(), new BaseCallbackAgw<Content>() {
                        @Override
                        public void onSuccess(Content content) {
                            content.setContentType(CONTENT_TYPE_SPORT_EVENT);
                            // Resume point uses the fetched item's markers and this item's stored
                            // position.
                            content.setCurrentTime(content.getInitialWatchTime(Content.this));
                            PlaybackLauncher.create(activity, content, null, false, content.getCurrentTime(), progress, sender, props, null).play();
                        }

                        @Override
                        public void onFailure(BaseResponseAgw error) {
                            progress.setVisibility(View.GONE);
                            Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {

                    sendWidgetAnalysis(props);

                    Intent detailIntent = new Intent(activity, MovieDetailActivity.class);
                    detailIntent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, getMediaId());
                    detailIntent.putExtra(EXTRA_PROPS, props);
                    activity.startActivity(detailIntent);

                    if (isFinishable)
                        activity.finish();
                }

                break;
            case Content.CONTENT_TYPE_LIVE:
                // Live plays this object directly without a fetch, with the live flag set and
                // start position 0; no history applies.
                PlaybackLauncher.create(activity, this, null, true, 0, progress, sender, props, null).play();
                break;

            case Content.CONTENT_TYPE_CLIP:


                // Clip: the media source must be a non-empty web URL, and it opens in a plain
                // video view under the extra key url.
                if (hasMediaSource()) {
                    Intent intent = new Intent(activity, VideoViewActivity.class);
                    intent.putExtra("url", getMedia().getSource());
                    activity.startActivity(intent);
                    // A new random player session id is set before the play log is sent, so the
                    // log carries the new id.
                    LorraViaStats.getInstance().setRandomPlayerSessionId();
                    sendPlayLog(props);

                    // Trailer playback is tracked with this item's title.
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_play_Trailer), getTitle(), null, null);


                } else {


                    // Without a valid source, an OK-only sheet shows the localized error with a
                    // fixed line ending in 25092 appended, and an alert event is tracked with this
                    // item's title.
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCantGetMediaSource) + "\nHata Kodu : 25092")
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {
                            })
                            .showSheet(activity.getSupportFragmentManager());

                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert),
                            App.getInstance().getString(R.string.collection_cant_get_child_25092),
                            Title,
                            null);

                }
                break;
            // Genre: the list screen receives the title under extra.id and the Url under
            // extra.type; it never finishes the caller, whatever isFinishable says.
            case Content.CONTENT_TYPE_GENRE:
                Intent intent = new Intent(activity, CategoryGenresActivity.class);

                intent.putExtra("extra.id", getTitle());
                intent.putExtra("extra.type", getUrl());
                activity.startActivity(intent);
                break;

            case CONTENT_TYPE_PAGE:
                // A Page with sub type ContentContainer, or any Page when isUrlPopUp is set, opens
                // as a native list; type_request 1 is passed as is, and a page view named by the
                // title is sent after the screen starts.
                if (SUB_TYPE_CONTENT_CONTAINER.equals(getSubType()) || isUrlPopUp) {
                    Intent pageIntent = new Intent(activity, ContentListActivity.class);
                    pageIntent.putExtra("content_id", getId());
                    pageIntent.putExtra("content_title", getTitle());
                    pageIntent.putExtra("type_request", 1);
                    pageIntent.putExtra(EXTRA_PROPS, props);
                    activity.startActivity(pageIntent);
                    if (isFinishable)
                        activity.finish();

                    PageView pageView = new PageView.PageViewBuilder()
                            .setScreenName(getTitle())
                            .build();
                    pageView.sendPageView();
                } else {

                    // Otherwise the page opens as a web pop-up whose URL is built by one of three
                    // cases; each adds elementhide, the platform and an r value from
                    // Math.random(), so no two launches produce the same URL text.
                    String mUrl;

                    if (getCustomUrl() != null && getCustomUrl().length() > 0) {
                        // A custom URL matching Patterns.WEB_URL is used as given; the access
                        // token and refresh token are appended only when its host equals the
                        // configured base URL's host.
                        if (Patterns.WEB_URL.matcher(getCustomUrl()).matches()) {
                            // a valid url
                            if (isSameHost(getCustomUrl(), SessionManager2.getInstance().getConfig().getBrivolorUrl())) {
                                mUrl = getCustomUrl() + "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform() + "&token=" + SessionManager2.getInstance().getAccessToken() + "&r=" + Math.random();
                                if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                                    mUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                            } else {
                                // Other hosts get only elementhide, platform and r; no tokens are
                                // added.
                                mUrl = getCustomUrl() + "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform() + "&r=" + Math.random();
                            }
                        } else {
                            // not a valid url
                            mUrl = SessionManager2.getInstance().getConfig().getBrivolorUrl() + getCustomUrl() + "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform() + "&token=" + SessionManager2.getInstance().getAccessToken() + "&r=" + Math.random();
                            // A custom value that is not a full URL is treated as a path under the
                            // configured base URL; the refresh token is appended only when the
                            // session holds a non-empty one, as in the other token-bearing cases.
                            if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                                mUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                        }
                    } else {
                        // custom url empty
                        mUrl = SessionManager2.getInstance().getConfig().getBrivolorUrl() + getUrl() + "?elementhide=true&platform=" + SessionManager2.getInstance().getPlatform() + "&token=" + SessionManager2.getInstance().getAccessToken() + "&r=" + Math.random();
                        if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
                            mUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                    }

                    // The pop-up can be cancelled, listens to keys and is shown under the
                    // fragment's default tag.
                    PopUpDialogFragment popUp = new PopUpDialogFragment(activity, mUrl, null, null, PopUpDialogFragment.TYPE_WEB);
                    popUp.setPopUpCancelable(true);
                    popUp.setKeyListenerEnabled(true);
                    popUp.show(activity.getSupportFragmentManager(), PopUpDialogFragment.DEFAULT_TAG);
                }
                break;
            // Any other type reports missing content.
            default:
                Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Compares the hosts of two URLs without regard to letter case. Empty input, or a URL with no
     * parsable host such as a relative path, gives false. Scheme, port and path are not compared.
     */
    private static boolean isSameHost(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl))
            return false;
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(baseUrl).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Fetches the session user's and profile's watch history for the given parent id and stores
     * the parsed entries in App's shared content list, or sets that list to null on error. Nothing
     * is returned; the result is read from App later.
     */
    private void getSeriesAllRemainingData(String id) {
        UserHistory.getUserHistoryByParentId(
                SessionManager2.getInstance().getUser().getUserID(),
                SessionManager2.getInstance().getProfile().getId(),
                id,
                new Callback() {
                    @Override
                    public void onSuccess(String response) {

                        Histories histories = new Gson().fromJson(response, Histories.class);
                        App.getInstance().setContentList(histories.getHistoryItems());

                    }

                    @Override
                    public void onError(Response response) {
                        App.getInstance().setContentList(null);

                    }
                }
        );
    }

    public int getCurrentSeasonNumber() {
        return currentSeasonNumber;
    }

    public void setCurrentSeasonNumber(int currentSeasonNumber) {
        this.currentSeasonNumber = currentSeasonNumber;
    }

    public int getCurrentEpisodeNumber() {
        return currentEpisodeNumber;
    }

    public void setCurrentEpisodeNumber(int currentEpisodeNumber) {
        this.currentEpisodeNumber = currentEpisodeNumber;
    }

    public boolean isPromoTrailer() {
        return isPromoTrailer;
    }

    public void setPromoTrailer(boolean promoTrailer) {
        isPromoTrailer = promoTrailer;
    }

    public int getRemove() {
        return Remove;
    }

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public ArrayList<BlackoutDate> getBlackoutDates() {
        return BlackoutDates;
    }

    /**
     * An empty or null container Url falls back to this item's own Url, so an item with no
     * container reports its own address.
     */
    public String getContainerUrl() {
        if (TextUtils.isEmpty(containerUrl))
            return getUrl();
        return containerUrl;
    }

    public void setContainerUrl(String containerUrl) {
        this.containerUrl = containerUrl;
    }

    /**
     * Returns the first of two markers found in path, testing 'yerli' before 'yabanci', so a path
     * containing both returns 'yerli'. The search is a case-sensitive substring test, and a null,
     * empty or unmatched path returns empty text.
     */
    public String getContentLocalType() {
        if (!TextUtils.isEmpty(getPath())) {
            if (getPath().contains("yerli"))
                return "yerli";
            else if (getPath().contains("yabanci"))
                return "yabanci";
        }
        return "";
    }

    public String getContainerImage() {
        return containerImage;
    }

    public void setContainerImage(String containerImage) {
        this.containerImage = containerImage;
    }

    /**
     * Computes CurrentTime as a percentage of Duration, truncated, and caches it; when either is 0
     * the last cached or parcelled value is returned. Example: 300 of 1200 gives 25; 1199 of 1200
     * gives 99. A position past the duration gives more than 100.
     */
    public int getPercentage() {
        if (CurrentTime != 0 && Duration != 0)
            Percentage = (int) (((float) CurrentTime / (float) Duration) * 100);
        return Percentage;
    }

    public String getPromo() {
        return Promo;
    }

    /**
     * Joins dubbing track names with ', ' for display. For the region 'mena' the native name is
     * used, otherwise the plain name. The loop stops at the first empty name, so later entries are
     * dropped: names A, B, empty, C give 'A, B'. Returns null without media or dubbing entries,
     * and empty text when the first name is empty.
     */
    public String getDubbingOptions() {

        String location = SessionManager2.getInstance().getClientInfo().getRegion();

        if (getMedia() != null && getMedia().getDubbing() != null && !getMedia().getDubbing().isEmpty()) {
            StringBuilder option = new StringBuilder();
            for (int i = 0; i < getMedia().getDubbing().size(); i++) {
                String name = "mena".equals(location) ? getMedia().getDubbing().get(i).getNativeName() : getMedia().getDubbing().get(i).getName();
                if (TextUtils.isEmpty(name))
                    break;
                if (option.toString().length() > 0) {
                    option.append(", ");
                    option.append(name);
                } else {
                    option.append(name);
                }
            }

            return option.toString();
        }

        return null;
    }

    /**
     * Picks the package type from the session user. A user whose session is not OK gets SVOD; an
     * allowed user gets SVOD when the SVOD flag is set, else TVOD when TVOD is set; a user who is
     * not allowed gets TVOD whenever TVOD is set. All other cases fall back to SVOD. Example: with
     * both flags true, an allowed user gets SVOD and a user who is not allowed gets TVOD.
     */
    public String getVodType() {

        if (!SessionManager2.getInstance().getUser().isOK())
            return TYPE_PACKAGE_SVOD;

        if (SessionManager2.getInstance().getUser().isAllowed()) {
            if (SVOD) {
                return TYPE_PACKAGE_SVOD;
            } else if (TVOD) {
                return TYPE_PACKAGE_TVOD;
            }
        } else {
            if (TVOD) {
                return TYPE_PACKAGE_TVOD;
            }
        }
        return TYPE_PACKAGE_SVOD;
    }

    /**
     * Never returns null: a missing value is replaced by a new default ProductDuration on each
     * call, so changes made to that default are not kept.
     */
    public ProductDuration getProductDurations() {
        return ProductDurations == null ? new ProductDuration("1m", "2d") : ProductDurations;
    }

    /**
     * Allowed users see the discount price when one is set; everyone else sees the regular price.
     */
    public String getPriceText() {
        if (SessionManager2.getInstance().getUser().isAllowed() && !TextUtils.isEmpty(getDiscountPriceText()))
            return DiscountPriceText;
        return PriceText;
    }

    public void setPriceText(String priceText) {
        PriceText = priceText;
    }

    public String getDiscountPriceText() {
        return DiscountPriceText;
    }

    public void setDiscountPriceText(String discountPriceText) {
        DiscountPriceText = discountPriceText;
    }

    public boolean isSVOD() {
        return SVOD;
    }

    public void setSVOD(boolean SVOD) {
        this.SVOD = SVOD;
    }

    public boolean isTVOD() {
        return TVOD;
    }

    public void setTVOD(boolean TVOD) {
        this.TVOD = TVOD;
    }

    /**
     * True only when a media object exists and its source is non-empty and matches
     * Patterns.WEB_URL; the clip launcher and getVodMediaUrl both depend on this check.
     */
    public boolean hasMediaSource() {
        return getMedia() != null
                && !TextUtils.isEmpty(getMedia().getSource())
                && Patterns.WEB_URL.matcher(getMedia().getSource()).matches();
    }

    /**
     * Same check for the downloadable media, used by getDownloadMediaUrl.
     */
    public boolean hasDownloadableMediaSource() {
        return getDownloadableMedia() != null
                && !TextUtils.isEmpty(getDownloadableMedia().getSource())
                && Patterns.WEB_URL.matcher(getDownloadableMedia().getSource()).matches();
    }

    public ArrayList<Content> getTrailers() {
        return Trailers;
    }

    public void setTrailers(ArrayList<Content> trailers) {
        Trailers = trailers;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getMediaId() {
        return MediaId;
    }

    public void setMediaId(String mediaId) {
        MediaId = mediaId;
    }

    public boolean isFree() {
        return Free;
    }

    public void setFree(boolean free) {
        Free = free;
    }

    public String getSelfPath() {
        return SelfPath;
    }

    public void setSelfPath(String selfPath) {
        SelfPath = selfPath;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getColor() {
        return Color;
    }

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getImageLogo() {
        return ImageLogo;
    }

    public void setImageLogo(String imageLogo) {
        ImageLogo = imageLogo;
    }

    public String getCDN() {
        return CDN;
    }

    public void setCDN(String CDN) {
        this.CDN = CDN;
    }

    public boolean isAir() {
        return Air;
    }

    public void setAir(boolean air) {
        Air = air;
    }

    public boolean isOffline() {
        return Offline;
    }

    public void setOffline(boolean offline) {
        Offline = offline;
    }

    /**
     * Builds the streaming URL from the media Id, not from the source. ExoPlayer's
     * Util.inferContentType reads the source's format: a DASH result gives a .mpd path with vtt
     * subtitles, and any other result gives .m3u8 with m3u8 subtitles. The host comes from the
     * blu.mediaHostUrl system property or a built-in default. Example: Id abc with a DASH source
     * gives /vod/abc.mpd with subtitles=vtt and hevc=false. Returns empty text without a valid
     * media source.
     */
    public String getVodMediaUrl() {

        if (!hasMediaSource())
            return "";

        int type = Util.inferContentType(getMedia().getSource()); // C_TYPE_DASH : 0 , C_TYPE_HLS : 2
        return String.format(System.getProperty("blu.mediaHostUrl", "https://media.vodplatform.example") + "/vod/%s?bandwidth=-1&height=-1&width=-1&subtitles=%s&hevc=%b",
                getMedia().getId() + (type == 0 ? ".mpd" : ".m3u8"),
                type == 0 ? "vtt" : "m3u8",
                false);
    }

    /**
     * Same construction for the downloadable media, with hevc set to true; empty text when the
     * downloadable source is not a valid web URL.
     */
    public String getDownloadMediaUrl() {

        if (!hasDownloadableMediaSource())
            return "";

        int type = Util.inferContentType(getDownloadableMedia().getSource()); // C_TYPE_DASH : 0 , C_TYPE_HLS : 2
        return String.format(System.getProperty("blu.mediaHostUrl", "https://media.vodplatform.example") + "/vod/%s?bandwidth=-1&height=-1&width=-1&subtitles=%s&hevc=%b",
                getDownloadableMedia().getId() + (type == 0 ? ".mpd" : ".m3u8"),
                type == 0 ? "vtt" : "m3u8",
                true);
    }

    /**
     * Comma-joined subtitle names that stop at the first empty name; null without media or
     * subtitles, and empty text when the first name is empty.
     */
    public String getSubtitleOptions() {
        if (getMedia() == null || getMedia().getSubtitles() == null || getMedia().getSubtitles().isEmpty()) return null;
        StringBuilder option = new StringBuilder();
            for (int i = 0; i < getMedia().getSubtitles().size(); i++) {
                String name = getMedia().getSubtitles().get(i).getName();
                if (TextUtils.isEmpty(name))
                    break;
                if (option.toString().length() > 0) {
                    option.append(", ");
                    option.append(name);
                } else {
                    option.append(name);
                }
            }
            return option.toString();
    }

    /**
     * Serializes subtitle code to source as a JSON object in list order; a repeated code keeps its
     * first position but takes the last source. Without media or subtitles the result is an empty
     * JSON object.
     */
    public String getMediaSubtitlesMapString() {
        LinkedHashMap<String, String> optionsMap = new LinkedHashMap<>();
        if (getMedia() != null && getMedia().getSubtitles() != null) {
            for (int i = 0; i < getMedia().getSubtitles().size(); i++) {
                optionsMap.put(getMedia().getSubtitles().get(i).getCode(), getMedia().getSubtitles().get(i).getSrc());
            }
        }
        return new Gson().toJson(optionsMap);
    }

    /**
     * Builds a label in the app's language from the season and episode numbers and the localized
     * words. Example: season 2 and episode 5 give '2. ' with the season word, then '5. ' with the
     * episode word; season 2 alone gives '2. ' with the season word; a season of 0 or less returns
     * the plain Title.
     */
    public String getTrailerTitle() {
        if (SeasonNumber > 0 && EpisodeNumber > 0)
            return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                    "%d. %s %d. %s",
                    getSeasonNumber(),
                    App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_season),
                    getEpisodeNumber(),
                    App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_episode));

        else if (SeasonNumber > 0)
            return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                    "%d. %s",
                    SeasonNumber,
                    App.getInstance().getLocalizedResources().getString(R.string.content_detail_series_season));

        else
            return Title;
    }

    public String getExclusive() {
        return Exclusive;
    }

    public void setExclusive(String exclusive) {
        Exclusive = exclusive;
    }

    public String getAirDate() {
        return AirDate;
    }

    public String getAirDesc() {
        return AirDesc;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getAlternateImage() {
        return AlternateImage;
    }

    public void setAlternateImage(String alternateImage) {
        AlternateImage = alternateImage;
    }

    public String getImageLandscape() {
        return ImageLandscape;
    }

    public void setImageLandscape(String imageLandscape) {
        ImageLandscape = imageLandscape;
    }

    public int getCurrentTime() {
        return CurrentTime;
    }

    public void setCurrentTime(int currentTime) {
        CurrentTime = currentTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        this.Duration = duration;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public String getVariation() {
        return Variation;
    }

    public String getGenres() {
        return Genres;
    }

    public void setGenres(String genres) {
        Genres = genres;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCustomUrl() {
        return CustomUrl;
    }

    public void setCustomUrl(String customUrl) {
        CustomUrl = customUrl;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getSubType() {
        return SubType;
    }

    public void setSubType(String subType) {
        SubType = subType;
    }

    public String getPosterImage() {
        return PosterImage;
    }

    public void setPosterImage(String posterImage) {
        PosterImage = posterImage;
    }

    public String[] getUserNibbles() {
        return UserNibbles;
    }

    public void setUserNibbles(String[] userNibbles) {
        UserNibbles = userNibbles;
    }

    public Badge getBadge() {
        return Badge;
    }

    public void setBadge(Badge badge) {
        Badge = badge;
    }

    public Season getSeason() {
        return Season;
    }

    public ArrayList<Content> getSeasons() {
        return Seasons;
    }

    public void setSeasons(ArrayList<Content> seasons) {
        Seasons = seasons;
    }

    public Media getMedia() {
        return Media;
    }

    public void setMedia(Media media) {
        Media = media;
    }

    public Media getDownloadableMedia() {
        return DownloadableMedia;
    }

    public void setDownloadableMedia(Media downloadableMedia) {
        DownloadableMedia = downloadableMedia;
    }

    public ArrayList<Content> getSimilars() {
        return Similars;
    }

    public void setSimilars(ArrayList<Content> similars) {
        Similars = similars;
    }

    public int getEpisodeNumber() {
        return EpisodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        EpisodeNumber = episodeNumber;
    }

    public int getSeasonNumber() {
        return SeasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        SeasonNumber = seasonNumber;
    }

    public int getSeasonsCount() {
        return SeasonsCount;
    }

    public void setSeasonsCount(int seasonsCount) {
        SeasonsCount = seasonsCount;
    }

    public int getEpisodesCount() {
        return EpisodesCount;
    }

    public void setEpisodesCount(int episodesCount) {
        EpisodesCount = episodesCount;
    }

    public ArrayList<Content> getEpisodes() {
        return Episodes;
    }

    public void setEpisodes(ArrayList<Content> episodes) {
        Episodes = episodes;
    }

    public double getImdbRating() {
        return ImdbRating;
    }

    public void setImdbRating(double imdbRating) {
        ImdbRating = imdbRating;
    }

    public int getMadeYear() {
        return MadeYear;
    }

    public void setMadeYear(int madeYear) {
        MadeYear = madeYear;
    }

    public Content.About getAbout() {
        return About;
    }

    public void setAbout(Content.About about) {
        About = about;
    }

    public Content.Media getPreview() {
        return Preview;
    }

    public void setPreview(Content.Media preview) {
        Preview = preview;
    }

    public Content getSerie() {
        return Serie;
    }

    public boolean isVisible() {
        return Visibility;
    }

    public void setFavorite(boolean favorite) {
        Favorite = favorite;
    }

    public boolean isFavorite() {
        return Favorite;
    }

    /**
     * True when EndDate lies before now. The text must match the ISO pattern with milliseconds and
     * offset. A null EndDate means no end and gives false, while text that fails to parse gives
     * true, so a malformed date makes the item expired.
     */
    public boolean isContentEndDateExpired() {


        boolean expired = false;
        try {
            SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
            // The offset written in the text decides the instant parsed; the UTC zone is the
            // formatter's fallback.
            endDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date endDate = null;
            if (getEndDate() != null)
                endDate = endDateFormat.parse(getEndDate());

            if (endDate != null)
                expired = endDate.before(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            expired = true;
        }
        return expired;
    }

    public String getFreeDesc() {
        return FreeDesc;
    }

    public String getFreeBttn() {
        return FreeBttn;
    }

    public void setFreeBttn(String freeBttn) {
        FreeBttn = freeBttn;
    }

    public VideoTags getVideoTags() {
        return VideoTags;
    }

    public void setVideoTags(VideoTags videoTags) {
        VideoTags = videoTags;
    }

    public String getAnnouncement() {
        return Announcement;
    }

    public void setAnnouncement(String announcement) {
        Announcement = announcement;
    }

    public Channel getChannel() {
        return Channel;
    }

    public void setChannel(Channel channel) {
        Channel = channel;
    }

    public Promotion getPromotions() {
        return Promotions;
    }

    public void setPromotions(Promotion promotions) {
        Promotions = promotions;
    }

    public HashMap<String, String> getHashMapAboutModel() {

        return hashMapAboutModel;
    }

    public void setHashMapAboutModel(HashMap<String, String> hashMapAboutModel) {
        this.hashMapAboutModel = hashMapAboutModel;
    }

    /**
     * The nested Serie's title takes precedence over the stored seriesTitle; a Serie without a
     * title yields empty text rather than the stored value.
     */
    public String getSeriesTitle() {
        if (getSerie() != null)
            return getSerie().getTitle() != null ? getSerie().getTitle() : "";
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public long getOfflineStorageSize() {
        return offlineStorageSize;
    }

    public void setOfflineStorageSize(long offlineStorageSize) {
        this.offlineStorageSize = offlineStorageSize;
    }

    public long getOfflineRemainingDownloadBytes() {
        return offlineRemainingDownloadBytes;
    }

    public void setOfflineRemainingDownloadBytes(long offlineRemainingDownloadBytes) {
        this.offlineRemainingDownloadBytes = offlineRemainingDownloadBytes;
    }

    public long getOfflineDownloadedDate() {
        return offlineDownloadedDate;
    }

    public void setOfflineDownloadedDate(long offlineDownloadedDate) {
        this.offlineDownloadedDate = offlineDownloadedDate;
    }

    public String getOfflineLicenseKey() {
        return offlineLicenseKey;
    }

    public void setOfflineLicenseKey(String offlineLicenseKey) {
        this.offlineLicenseKey = offlineLicenseKey;
    }

    public String getOfflineLicenseEndDate() {
        return offlineLicenseEndDate;
    }

    /**
     * Takes a rental length in seconds and stores now plus that length as UTC text; the
     * multiplication by 1000L is done in long. In UTC the XXX pattern prints Z, so the text fits
     * the pattern with a literal Z that the expiry checks parse. Example: 3600 stores a time one
     * hour ahead.
     */
    public void setOfflineLicenseEndDate(long rentDuration) {
        long licenseTime = Calendar.getInstance().getTimeInMillis() + rentDuration * 1000L;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.offlineLicenseEndDate = dateFormat.format(new Date(licenseTime));
    }

    public String getOfflineLicensePlayEndDate() {
        return offlineLicensePlayEndDate;
    }

    /**
     * Same conversion for the play duration; isOfflineContentLicenseExpired checks this date
     * alongside the license end date.
     */
    public void setOfflineLicensePlayEndDate(long playDuration) {
        long licenseTime = Calendar.getInstance().getTimeInMillis() + playDuration * 1000L;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.offlineLicensePlayEndDate = dateFormat.format(new Date(licenseTime));
    }

    public int getOfflineLicenseRenewCount() {
        return offlineLicenseRenewCount;
    }

    /**
     * Called once per renewal; isLicenseCanRenew refuses further renewals once the count reaches
     * 3.
     */
    public void increaseRenewCount() {
        offlineLicenseRenewCount += 1;
    }

    public String getOfflineDownloadingTaskStateId() {
        return offlineDownloadingTaskStateId;
    }

    public void setOfflineDownloadingTaskStateId(String offlineDownloadingTaskStateId) {
        this.offlineDownloadingTaskStateId = offlineDownloadingTaskStateId;
    }

    public float getOfflineDownloadPercentage() {
        return offlineDownloadPercentage;
    }

    public void setOfflineDownloadPercentage(float offlineDownloadPercentage) {
        this.offlineDownloadPercentage = offlineDownloadPercentage;
    }

    public List<StreamKey> getOfflineTrackKeys() {
        return offlineTrackKeys;
    }

    public void setOfflineTrackKeys(List<StreamKey> offlineTrackKeys) {
        this.offlineTrackKeys = offlineTrackKeys;
    }

    public void setContentDownloadedWidthHeight(int width, int height) {
        this.offlineDownloadedFormatWidth = width;
        this.offlineDownloadedFormatHeight = height;
    }

    /**
     * Returns the stored width and height in a new pair on each call; both are 0 until set.
     */
    public Pair<Integer, Integer> getContentDownloadedWidthHeight() {
        return new Pair<>(this.offlineDownloadedFormatWidth, this.offlineDownloadedFormatHeight);
    }

    /**
     * Usable only when no date has passed and the download reached exactly 100 percent; 99.9
     * counts as not usable.
     */
    public boolean isOfflineContentUsable() {
        return !isOfflineContentLicenseExpired() && getOfflineDownloadPercentage() == 100f;
    }

    /**
     * Renewal requires an unexpired content EndDate and fewer than 3 renewals so far, so counts 0,
     * 1 and 2 may renew.
     */
    public boolean isLicenseCanRenew() {

        return !isContentEndDateExpired() && getOfflineLicenseRenewCount() < 3;
    }


    /**
     * Expired when the content EndDate has passed, or when either the license end or the play end
     * text lies before now. Missing or unparsable license text throws inside the try and is
     * treated as expired, so a copy whose two date setters never ran counts as expired.
     */
    public boolean isOfflineContentLicenseExpired() {

        if (isContentEndDateExpired())
            return true;

        boolean expired = false;
        try {
            SimpleDateFormat offlineDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
            offlineDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date offlineLicenseEndDateObj = offlineDateFormat.parse(getOfflineLicenseEndDate());
            Date offlineDownloadStartDateObj = offlineDateFormat.parse(getOfflineLicensePlayEndDate());

            expired = offlineLicenseEndDateObj.before(new Date()) || offlineDownloadStartDateObj.before(new Date());

        } catch (Exception e) {
            e.printStackTrace();
            expired = true;
        }
        return expired;
    }

    /**
     * Returns a countdown label for the earliest of the content EndDate (when present), the
     * license end and the play end, or null when more than 48 hours remain. Hours are truncated
     * and then incremented: 5 h 30 min left gives 6; 47 h 59 min gives 48 and a label; 48 h 30 min
     * gives 49 and null. If parsing fails the remaining time stays 0, which gives a 1-hour label;
     * a date just past gives 0 or less.
     */
    public String getOfflineContentLicenseExpireTime() {
        long timeRemain = 0;
        try {

            SimpleDateFormat offlineDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
            offlineDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            ArrayList<Date> dateArray = new ArrayList<>();
            Date offlineLicenseEndDateObj = offlineDateFormat.parse(getOfflineLicenseEndDate());
            Date offlineDownloadStartDateObj = offlineDateFormat.parse(getOfflineLicensePlayEndDate());
            if (getEndDate() != null) {
                // EndDate is parsed with its own ISO pattern, unlike the two license texts.
                SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
                Date endDateObj = endDateFormat.parse(getEndDate());
                dateArray.add(endDateObj);
            }
            dateArray.add(offlineLicenseEndDateObj);
            dateArray.add(offlineDownloadStartDateObj);

            // Ascending sort puts the earliest deadline first; null entries compare as equal.
            Collections.sort(dateArray, (o1, o2) -> {
                if (o1 == null || o2 == null)
                    return 0;
                return o1.compareTo(o2);
            });
            Date firstDate = dateArray.get(0);
            Date currentDate = new Date();
            timeRemain = firstDate.getTime() - currentDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long hoursRemain = TimeUnit.MILLISECONDS.toHours(timeRemain) + 1;
        if (hoursRemain <= 48) {
            return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()),
                    LAST_HOURS_FORMAT,
                    App.getInstance().getLocalizedResources().getString(R.string.offlineLast),
                    hoursRemain,
                    App.getInstance().getLocalizedResources().getString(R.string.offlineHour));
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; change both together. Only the
     * fields written here survive a parcel round trip: BlackoutDates, Promotions, Exclusive,
     * isPromoTrailer, the current season and episode numbers, offlineTrackKeys and ViewType come
     * back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(PlayUrl);
        dest.writeString(Description);
        dest.writeString(MediaId);
        dest.writeString(SelfPath);
        dest.writeByte((byte) (Free ? 1 : 0));
        dest.writeString(ImageLogo);
        dest.writeString(Title);

        dest.writeString(Color);
        dest.writeString(Name);
        dest.writeString(Url);
        dest.writeString(CDN);
        dest.writeByte((byte) (Air ? 1 : 0));
        dest.writeByte((byte) (Offline ? 1 : 0));

        dest.writeByte((byte) (SVOD ? 1 : 0));
        dest.writeByte((byte) (TVOD ? 1 : 0));

        dest.writeString(PriceText);
        dest.writeString(DiscountPriceText);
        // writeParcelable records the class name with each nested object, so the reader supplies
        // each class's loader.
        dest.writeParcelable(ProductDurations, flags);

        dest.writeString(VodType);
        dest.writeString(EndDate);

        dest.writeString(AirDate);
        dest.writeString(AirDesc);

        dest.writeString(Image);
        dest.writeString(AlternateImage);
        dest.writeString(ImageLandscape);
        dest.writeInt(CurrentTime);
        dest.writeInt(Duration);
        dest.writeString(SubTitle);
        dest.writeString(Genres);
        dest.writeInt(Remove);
        dest.writeString(Id);
        dest.writeString(CustomUrl);
        dest.writeString(ContentType);
        dest.writeString(SubType);
        dest.writeString(PosterImage);

        dest.writeStringArray(UserNibbles);
        dest.writeString(Promo);
        dest.writeString(ParentId);
        dest.writeParcelable(Badge, flags);
        dest.writeParcelable(Season, flags);
        dest.writeTypedList(Seasons);
        dest.writeParcelable(Media, flags);
        dest.writeParcelable(DownloadableMedia, flags);

        dest.writeTypedList(Similars);
        dest.writeInt(EpisodeNumber);
        dest.writeInt(SeasonNumber);
        dest.writeInt(SeasonsCount);
        dest.writeInt(EpisodesCount);
        dest.writeTypedList(Episodes);

        dest.writeDouble(ImdbRating);
        dest.writeInt(MadeYear);
        dest.writeParcelable(About, flags);
        dest.writeParcelable(Preview, flags);
        // Serie is itself a Content and is written recursively through this same method.
        dest.writeParcelable(Serie, flags);
        dest.writeInt(Percentage);
        dest.writeByte((byte) (Visibility ? 1 : 0));
        dest.writeByte((byte) (Favorite ? 1 : 0));

        dest.writeString(FreeDesc);
        dest.writeString(FreeBttn);
        dest.writeParcelable(VideoTags, flags);
        dest.writeString(Announcement);
        dest.writeParcelable(Channel, flags);
        dest.writeString(Variation);
        dest.writeTypedList(Trailers);

        // Written as a Serializable to match the cast in the reader.
        dest.writeSerializable(hashMapAboutModel);
        dest.writeString(seriesTitle);

        dest.writeString(containerUrl);
        dest.writeString(containerImage);

        dest.writeLong(offlineStorageSize);
        dest.writeLong(offlineRemainingDownloadBytes);
        dest.writeLong(offlineDownloadedDate);
        dest.writeString(offlineLicenseKey);
        dest.writeString(offlineLicenseEndDate);
        dest.writeString(offlineLicensePlayEndDate);
        dest.writeInt(offlineLicenseRenewCount);
        dest.writeString(offlineDownloadingTaskStateId);
        dest.writeFloat(offlineDownloadPercentage);

        dest.writeInt(offlineDownloadedFormatWidth);
        dest.writeInt(offlineDownloadedFormatHeight);

        dest.writeString(path);
    }


    /**
     * Two items are equal when the other is a Content with the same Id; title, type and all other
     * fields are ignored. The other object's Id must be non-null, because its equals is the one
     * called.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Content && ((Content) o).getId().equals(this.Id);
    }

    /**
     * Hashes the Id alone, consistent with equals; Id must be non-null.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public ViewType getViewType() {
        return ViewType;
    }

    public void setViewType(ViewType viewType) {
        ViewType = viewType;
    }

    /**
     * Rebuilds Content from a parcel; also used for the nested Seasons, Similars, Episodes and
     * Trailers lists.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * A season's catalogue reference. It has no public constructor; the Parcel constructor reads
     * the seven strings in the same order writeToParcel writes them.
     */
    public static class Season implements Parcelable {
        private String Id;
        private String ContentType;
        private String Title;
        private String Path;
        private String IxName;
        private String SelfPath;
        private String Url;

        private Season(Parcel in) {
            Id = in.readString();
            ContentType = in.readString();
            Title = in.readString();
            Path = in.readString();
            IxName = in.readString();
            SelfPath = in.readString();
            Url = in.readString();
        }

        public static final Creator<Season> CREATOR = new Creator<Season>() {
            @Override
            public Season createFromParcel(Parcel in) {
                return new Season(in);
            }

            @Override
            public Season[] newArray(int size) {
                return new Season[size];
            }
        };

        public String getId() {
            return Id;
        }

        public String getContentType() {
            return ContentType;
        }

        public String getTitle() {
            return Title;
        }

        public String getPath() {
            return Path;
        }

        public String getIxName() {
            return IxName;
        }

        public String getSelfPath() {
            return SelfPath;
        }

        public String getUrl() {
            return Url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(Id);
            dest.writeString(ContentType);
            dest.writeString(Title);
            dest.writeString(Path);
            dest.writeString(IxName);
            dest.writeString(SelfPath);
            dest.writeString(Url);
        }
    }

    /**
     * Two markers named intro and next, each a Model of three integers; getInitialWatchTime reads
     * only next's show value.
     */
    public static class VideoTags implements Parcelable {

        private Model intro;
        private Model next;

        public VideoTags() {
        }

        private VideoTags(Parcel in) {
            intro = in.readParcelable(Model.class.getClassLoader());
            next = in.readParcelable(Model.class.getClassLoader());
        }

        public static final Creator<VideoTags> CREATOR = new Creator<VideoTags>() {
            @Override
            public VideoTags createFromParcel(Parcel in) {
                return new VideoTags(in);
            }

            @Override
            public VideoTags[] newArray(int size) {
                return new VideoTags[size];
            }
        };

        public Model getIntro() {
            return intro;
        }

        public Model getNext() {
            return next;
        }

        public void setIntro(Model intro) {
            this.intro = intro;
        }

        public void setNext(Model next) {
            this.next = next;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(intro, flags);
            dest.writeParcelable(next, flags);
        }

        /**
         * Three integer positions for one marker. The parcel order is show, duration, target,
         * which differs from the declaration order; the reader and writer must keep it.
         */
        public static class Model implements Parcelable {
            private int duration, show, target;

            public Model() {
            }

            private Model(Parcel in) {
                show = in.readInt();
                duration = in.readInt();
                target = in.readInt();
            }

            public static final Creator<Model> CREATOR = new Creator<Model>() {
                @Override
                public Model createFromParcel(Parcel in) {
                    return new Model(in);
                }

                @Override
                public Model[] newArray(int size) {
                    return new Model[size];
                }
            };

            public int getDuration() {
                return duration;
            }

            public int getShow() {
                return show;
            }

            public int getTarget() {
                return target;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public void setTarget(int target) {
                this.target = target;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(show);
                dest.writeInt(duration);
                dest.writeInt(target);
            }
        }
    }

    /**
     * Channel title and image; the title is sent with play and detail analytics, and the whole
     * channel is copied onto episodes launched from the Episode path.
     */
    public static class Channel implements Parcelable {

        private String title;
        private String image;

        public Channel() {
        }

        private Channel(Parcel in) {
            title = in.readString();
            image = in.readString();
        }

        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel in) {
                return new Channel(in);
            }

            @Override
            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(title);
            dest.writeString(image);

        }
    }


    /**
     * Cast entries and name/value model entries, each list parceled through its element type's
     * CREATOR.
     */
    public static class About implements Parcelable {
        private ArrayList<AboutCast> Cast;
        private ArrayList<AboutModel> Model;

        public About() {
        }

        public About(Parcel in) {
            Cast = in.createTypedArrayList(AboutCast.CREATOR);
            Model = in.createTypedArrayList(AboutModel.CREATOR);
        }

        public static final Creator<About> CREATOR = new Creator<About>() {
            @Override
            public About createFromParcel(Parcel in) {
                return new About(in);
            }

            @Override
            public About[] newArray(int size) {
                return new About[size];
            }
        };

        public void setCast(ArrayList<AboutCast> cast) {
            Cast = cast;
        }

        public void setModel(ArrayList<AboutModel> model) {
            Model = model;
        }

        public ArrayList<AboutCast> getCast() {
            return Cast;
        }

        public ArrayList<AboutModel> getModel() {
            return Model;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeTypedList(Cast);
            dest.writeTypedList(Model);
        }

        /**
         * One cast entry; its six strings are parceled in declaration order.
         */
        public static class AboutCast implements Parcelable {

            private String Id;
            private String Name;
            private String Url;
            private String Fullname;
            private String CDN;
            private String Image;

            public AboutCast() {
            }

            private AboutCast(Parcel in) {
                Id = in.readString();
                Name = in.readString();
                Url = in.readString();
                Fullname = in.readString();
                CDN = in.readString();
                Image = in.readString();
            }

            public static final Creator<AboutCast> CREATOR = new Creator<AboutCast>() {
                @Override
                public AboutCast createFromParcel(Parcel in) {
                    return new AboutCast(in);
                }

                @Override
                public AboutCast[] newArray(int size) {
                    return new AboutCast[size];
                }
            };

            public String getId() {
                return Id;
            }

            public String getName() {
                return Name;
            }

            public String getUrl() {
                return Url;
            }

            public String getFullname() {
                return Fullname;
            }

            public String getCDN() {
                return CDN;
            }

            public String getImage() {
                return Image;
            }

            public void setFullname(String fullname) {
                Fullname = fullname;
            }

            public void setCDN(String CDN) {
                this.CDN = CDN;
            }

            public void setImage(String image) {
                Image = image;
            }

            public void setId(String id) {
                Id = id;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(Id);
                dest.writeString(Name);
                dest.writeString(Url);
                dest.writeString(Fullname);
                dest.writeString(CDN);
                dest.writeString(Image);
            }
        }

        /**
         * A name and value pair, parceled in that order.
         */
        public static class AboutModel implements Parcelable {

            private String Name;
            private String Value;

            public AboutModel() {
            }

            private AboutModel(Parcel in) {
                Name = in.readString();
                Value = in.readString();
            }

            public static final Creator<AboutModel> CREATOR = new Creator<AboutModel>() {
                @Override
                public AboutModel createFromParcel(Parcel in) {
                    return new AboutModel(in);
                }

                @Override
                public AboutModel[] newArray(int size) {
                    return new AboutModel[size];
                }
            };

            public String getName() {
                return Name;
            }

            public String getValue() {
                return Value;
            }

            public void setName(String name) {
                Name = name;
            }

            public void setValue(String value) {
                Value = value;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(Name);
                dest.writeString(Value);
            }
        }

    }

    /**
     * Playable media. Source is the URL validated by hasMediaSource, Id builds the generated
     * streaming URLs, and Dubbing and SubTitles both hold Subtitle entries.
     */
    public static class Media implements Parcelable {

        private String Source;
        private String Media;
        private String Poster;
        private String Id;
        private String ContentType;
        private String Title;
        private boolean DRM;
        private boolean DVR;
        private ArrayList<Subtitle> Dubbing;
        private ArrayList<Subtitle> SubTitles;
        private long HDFileSize;
        private long SDFileSize;

        private Media(Parcel in) {
            Source = in.readString();
            Media = in.readString();
            Poster = in.readString();
            Id = in.readString();
            ContentType = in.readString();
            Title = in.readString();

            DRM = in.readByte() != 0;
            DVR = in.readByte() != 0;

            Dubbing = in.createTypedArrayList(Subtitle.CREATOR);
            SubTitles = in.createTypedArrayList(Subtitle.CREATOR);

            HDFileSize = in.readLong();
            SDFileSize = in.readLong();
        }

        public Media() {
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        public void setSource(String source) {
            Source = source;
        }

        public void setMedia(String media) {
            Media = media;
        }

        public void setPoster(String poster) {
            Poster = poster;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setContentType(String contentType) {
            ContentType = contentType;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setDRM(boolean DRM) {
            this.DRM = DRM;
        }

        public void setDVR(boolean DVR) {
            this.DVR = DVR;
        }

        public void setSubTitles(ArrayList<Subtitle> subTitles) {
            SubTitles = subTitles;
        }

        public void setDubbing(ArrayList<Subtitle> dubbing) {
            Dubbing = dubbing;
        }

        public void setHDFileSize(long HDFileSize) {
            this.HDFileSize = HDFileSize;
        }

        public void setSDFileSize(long SDFileSize) {
            this.SDFileSize = SDFileSize;
        }

        public String getSource() {
            return Source;
        }

        public String getMedia() {
            return Media;
        }

        public String getPoster() {
            return Poster;
        }

        public String getId() {
            return Id;
        }

        public String getContentType() {
            return ContentType;
        }

        public String getTitle() {
            return Title;
        }

        public boolean isDRM() {
            return DRM;
        }

        public boolean isDVR() {
            return DVR;
        }

        public ArrayList<Subtitle> getSubtitles() {
            return SubTitles;
        }

        public ArrayList<Subtitle> getDubbing() {
            return Dubbing;
        }

        public long getHDFileSize() {
            return HDFileSize;
        }

        public long getSDFileSize() {
            return SDFileSize;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(Source);
            dest.writeString(Media);
            dest.writeString(Poster);
            dest.writeString(Id);
            dest.writeString(ContentType);
            dest.writeString(Title);

            dest.writeByte((byte) (DRM ? 1 : 0));
            dest.writeByte((byte) (DVR ? 1 : 0));

            dest.writeTypedList(Dubbing);
            dest.writeTypedList(SubTitles);

            dest.writeLong(HDFileSize);
            dest.writeLong(SDFileSize);
        }

        /**
         * A subtitle or dubbing track. name and nativeName are the two display names
         * getDubbingOptions picks between by region, while code and src feed
         * getMediaSubtitlesMapString.
         */
        public static class Subtitle implements Parcelable {

            private String id;
            private String label;
            private String src;
            private String code;
            private String name;
            /**
             * Gson reads the JSON key native into nativeName, since native is a reserved Java word
             * and cannot be a field name.
             */
            @SerializedName("native")
            private String nativeName;

            public Subtitle() {
            }

            private Subtitle(Parcel in) {
                id = in.readString();
                label = in.readString();
                src = in.readString();
                code = in.readString();
                name = in.readString();
                nativeName = in.readString();
            }

            public static final Creator<Subtitle> CREATOR = new Creator<Subtitle>() {
                @Override
                public Subtitle createFromParcel(Parcel in) {
                    return new Subtitle(in);
                }

                @Override
                public Subtitle[] newArray(int size) {
                    return new Subtitle[size];
                }
            };

            public void setId(String id) {
                this.id = id;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setSrc(String src) {
                this.src = src;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            public String getSrc() {
                return src;
            }

            public String getCode() {
                return code;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setNativeName(String nativeName) {
                this.nativeName = nativeName;
            }

            public String getNativeName() {
                return nativeName;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(label);
                dest.writeString(src);
                dest.writeString(code);
                dest.writeString(name);
                dest.writeString(nativeName);
            }

        }
    }

    /**
     * Badge text and type, parceled in that order.
     */
    public static class Badge implements Parcelable {

        private String text;
        private String type;

        public Badge() {
        }

        private Badge(Parcel in) {
            text = in.readString();
            type = in.readString();
        }

        public static final Creator<Badge> CREATOR = new Creator<Badge>() {
            @Override
            public Badge createFromParcel(Parcel in) {
                return new Badge(in);
            }

            @Override
            public Badge[] newArray(int size) {
                return new Badge[size];
            }
        };

        public void setText(String text) {
            this.text = text;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(type);
        }
    }
}
