/*
 * Sends one video to a Cast receiver. The constructor attaches to the Cast session that is current
 * at that moment, fluent setters collect the titles, URLs, subtitle map, start point and analytics
 * fields, and load() turns them into a load request. The build methods read the fields only when
 * load() runs, so every setter must be called before it. The request carries metadata images,
 * subtitle tracks, a stream type, a content type taken from the URL, and custom data with licence
 * and auth details for the receiver. When the load finishes, the status goes to the caller's
 * listener; success then opens the expanded controller screen, and every status shows a snackbar.
 */
package app.offline;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.cast.CustomExpandedControllerActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.core.ContentCache;
import app.core.LocaleHelper;
import app.download.LanguageHelper;
import app.features.AppFeature;
import app.features.FeatureAvailability;
import managers.SessionManager2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CastMediaLoader {
    private CastContext castContext;
    private SessionManager sessionManager;
    private RemoteMediaClient remoteMediaClient;
    private SessionListener sessionListener;
    private AppCompatActivity activity;
    /**
     * Read once in initCast. hasSession() and load() depend on it, and the listener below does not
     * replace it when a later session starts.
     */
    private CastSession castSession;
    private String imageBaseUrl;
    private String videoId;
    private String title;
    private String subtitle;
    private String imagePath;
    private String posterPath;
    private String contentUrl;
    private String subtitleTracksJson;
    /**
     * Start offset in seconds; buildLoadRequest multiplies it by 1000 to get the millisecond
     * current time.
     */
    private long startPosition;
    private boolean onDemand;
    private String videoTitle;
    private String contentType;
    private String seriesTitle;
    private int season;
    private int episode;
    private String containerId;
    private String purchaseType;


    public CastMediaLoader(AppCompatActivity activity) {
        this.activity = activity;
        initCast();
    }


    /**
     * Builds the receiver's custom data: platform, licence proxy URL and headers, analytics
     * fields, the user's id and access token, and the locale tag. If a JSONException is thrown,
     * the object is returned holding only the keys put before it.
     */
    private JSONObject buildCustomData() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Gson turns the map from App.buildHeaders into JSON text, which is re-parsed so the
            // headers nest as an object rather than a string. The sub-property id depends on
            // isTablet, and the stream type string follows onDemand, as the stream type in
            // buildMediaInfo does.
            jsonObject.put("platform", SessionManager2.getInstance().getPlatform())
            .put("licenseUrl", SessionManager2.getInstance().getConfig().getWdvnProxyUrl())
            .put("licenseHeaders", new JSONObject(new Gson().toJson(App.getInstance().buildHeaders(videoId))))
            .put("video_id", videoId)
            .put("sub_property_id", App.getInstance().isTablet() ? App.getInstance().getString(R.string.mux_tablet_sub_id) : App.getInstance().getString(R.string.mux_phone_sub_id))
            .put("video_title", videoTitle)
            .put("video_content_type", contentType)
            .put("viewer_user_id", SessionManager2.getInstance().getUser().getUserID())
            .put("video_stream_type", onDemand ? "on-demand" : "live")
            .put("container_id", containerId)
            .put("authorizationToken", SessionManager2.getInstance().getAccessToken())
            .put("acceptLanguage", LocaleHelper.getInstance().getLocaleTag());

            // Only "Episode" content adds the series title, season and episode; other content
            // types send none of these keys.
            if (contentType.equals("Episode")) {
                jsonObject.put("video_series", seriesTitle)
                .put("season", season)
                .put("episode",episode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Assembles the media description around contentUrl. Tracks are attached only when the
     * subtitle map yields at least one entry, and the content type comes from the URL's extension.
     */
    private MediaInfo buildMediaInfo() {
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(contentUrl);

        if (!buildTracks().isEmpty()) {
            mediaInfoBuilder.setMediaTracks(buildTracks());
        }
        mediaInfoBuilder.setMetadata(buildMetadata())
                        .setCustomData(buildCustomData())
                        .setStreamType(onDemand ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(contentTypeFor(contentUrl));
        return mediaInfoBuilder.build();
    }


    /**
     * Autoplay is on, and the start offset is converted to milliseconds: startPosition 90 gives a
     * current time of 90000.
     */
    private MediaLoadRequestData buildLoadRequest() {
        return new MediaLoadRequestData.Builder()
            .setMediaInfo(buildMediaInfo())
            .setAutoplay(Boolean.TRUE)
            .setCurrentTime(startPosition * 1000)
            .build();
    }


    /**
     * Metadata always has the title, the subtitle and one thumbnail. A poster is added as a second
     * image only when posterPath is non-empty. Each image URL is imageBaseUrl +
     * "/100/<width>x<height>/<path>".
     */
    private MediaMetadata buildMetadata() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, this.title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, this.subtitle);

        Integer chromeCastThumbHeight = 240;
        Integer chromeCastThumbWidth = 360;
        // On-demand thumbnails ask for 360x240, e.g. "/100/360x240/" + imagePath; live ones ask
        // for a 240x240 square.
        if (onDemand) {
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", chromeCastThumbWidth, chromeCastThumbHeight, imagePath)), chromeCastThumbWidth, chromeCastThumbHeight));
        } else {
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", chromeCastThumbHeight, chromeCastThumbHeight, imagePath)), chromeCastThumbHeight, chromeCastThumbHeight));
        }
        // The poster is requested at 480x720, width before height, by reassigning the same two
        // variables.
        if (!TextUtils.isEmpty(posterPath)) {
            chromeCastThumbHeight = 720;
            chromeCastThumbWidth = 480;
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", chromeCastThumbWidth, chromeCastThumbHeight, posterPath)), chromeCastThumbWidth, chromeCastThumbHeight));
        }
        return metadata;
    }


    /**
     * Picks the MIME type by substring, checking .mpd before .m3u8. A URL with neither gives null,
     * so no content type is set.
     */
    private String contentTypeFor(String url) {
        if (url.contains(".mpd")) {
            return "application/dash+xml";
        }
        if (url.contains(".m3u8")) {
            return "application/x-mpegURL";
        }
        return null;
    }


    /**
     * Turns the subtitle JSON object into text tracks. Each key is a track language and its value
     * the content id, taken in the JSON's own order because Gson fills a LinkedHashMap. For
     * {"en":"a.vtt","fr":"b.vtt"} this yields track 0 for en and track 1 for fr. A null JSON
     * string or an empty object gives an empty list.
     */
    private ArrayList<MediaTrack> buildTracks() {
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        Map<String, String> map = new Gson().fromJson(subtitleTracksJson, LinkedHashMap.class);

        if (map != null && !map.isEmpty()) {
            int trackId = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String lang = entry.getKey();
                String trackName = entry.getValue();
                // The shown name comes from LanguageHelper.getLanguageName for the key, while
                // setLanguage keeps the raw key.
                String languageCode =  LanguageHelper.getLanguageName(lang);
                tracks.add(new MediaTrack.Builder(trackId, MediaTrack.TYPE_TEXT)
                .setName(languageCode)
                .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                .setLanguage(lang)
                .setContentId(trackName)
                .build());
                // Ids rise by one per entry, so they are unique within one request.
                trackId++;
            }
        }
        return tracks;
    }


    private void initCast() {
        // Without Google services every Cast field stays null, so hasSession() is false and load()
        // sends nothing.
        if (!FeatureAvailability.getInstance().isAvailable(activity, AppFeature.GOOGLE_SERVICES)) {
            return;
        }
        try {
            castContext = CastContext.getSharedInstance(activity);
            sessionManager = castContext.getSessionManager();
            castSession = sessionManager.getCurrentCastSession();

            // The remote client and the session listener are set up only if a session already
            // exists at this point.
            if (castSession != null) {
                remoteMediaClient = castSession.getRemoteMediaClient();
                sessionListener = new SessionListener();
                sessionManager.addSessionManagerListener(sessionListener);
            }
            // The image base URL is read only after the Cast calls succeed; an early return leaves
            // it null.
            imageBaseUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl();
        } catch (RuntimeException exception) {
            // Walks the whole cause chain. A DynamiteModule.LoadingException anywhere in it is
            // handled like missing Cast support, leaving the fields unset, while any other failure
            // is rethrown unchanged.
            Object cause = exception.getCause();
            while (cause != null) {
                if (cause instanceof DynamiteModule.LoadingException) {
                    return;
                }
                cause = ((Throwable) cause).getCause();
            }
            throw exception;
        }
    }


    /**
     * Reacts to two session events only. While a session is ending it stops remote playback, and
     * once the session has ended the listener unregisters itself; the other callbacks do nothing.
     */
    private class SessionListener implements SessionManagerListener<Session> {

        @Override
        public void onSessionEnded(@NonNull Session session, int i) {
            sessionManager.removeSessionManagerListener(this);
        }

        @Override
        public void onSessionEnding(@NonNull Session session) {
            if (remoteMediaClient != null) {
                remoteMediaClient.stop();
            }
        }

        @Override
        public void onSessionResumed(@NonNull Session session, boolean b) {
        }

        @Override
        public void onSessionResumeFailed(@NonNull Session session, int i) {
        }

        @Override
        public void onSessionResuming(@NonNull Session session, @NonNull String s) {
        }

        @Override
        public void onSessionStarted(@NonNull Session session, @NonNull String s) {
        }

        @Override
        public void onSessionStartFailed(@NonNull Session session, int i) {
        }

        @Override
        public void onSessionStarting(@NonNull Session session) {
        }

        @Override
        public void onSessionSuspended(@NonNull Session session, int i) {
        }
    }



/**
 * True only if a Cast session existed when this loader was constructed.
 */
public boolean hasSession() {
    return castSession != null;
}



/**
 * The caller's listener hears the status before any UI work. Status 0 opens the expanded
 * controller with request code 7529, first marking history as requested when purchaseType is
 * "TVOD". Codes 7, 15 and 2016 map to their own messages, and any other code to the generic error.
 */
private void onLoadResult(PendingResult.StatusListener statusListener, Status status) {
    if (statusListener != null) {
        statusListener.onComplete(status);
    }
    int messageId = 0;
    switch (status.getStatusCode()) {
        case 0:
            // equals is called on the literal, so a null purchaseType just skips the history mark.
            if ("TVOD".equals(purchaseType)) {
                ContentCache.getInstance().markHistoryRequested();
            }
            activity.startActivityForResult(new Intent(activity, CustomExpandedControllerActivity.class), 7529);
        break;
        case 7:
            messageId = R.string.errorCheckConnection;
        break;
        case 15:
            messageId = R.string.chromeCastTimeOut;
        break;
        case 2016:
            messageId = R.string.chromeCastCheckDevice;
        break;
        default:
            messageId = R.string.errorUnexpected;
        break;
    }
    // A snackbar is shown for every status, with duration -1 (Snackbar.LENGTH_SHORT). On success
    // messageId stays 0 and the text is empty; otherwise the message comes from the app's
    // localized resources.
    Snackbar.make(activity.findViewById(android.R.id.content), messageId != 0 ? App.getInstance().getLocalizedResources().getString(messageId) : "", -1).show();
}



/**
 * Sends the request built from the current field values. With no session or no remote client
 * nothing is sent and statusListener is never called.
 */
public void load(PendingResult.StatusListener statusListener) {
    if (hasSession() && remoteMediaClient != null) {
        remoteMediaClient.load(buildLoadRequest()).addStatusListener(status -> onLoadResult(statusListener, status));
    }
}


/**
 * Each setter stores one field and returns this for chaining; none has any effect until load().
 * The video id also feeds the licence headers and the video_id key.
 */
public CastMediaLoader setVideoId(String videoId) {
    this.videoId = videoId;
    return this;
}




public CastMediaLoader setSeriesTitle(String seriesTitle) {
    this.seriesTitle = seriesTitle;
    return this;
}




public CastMediaLoader setEpisode(int episode) {
    this.episode = episode;
    return this;
}


public CastMediaLoader setVideoTitle(String videoTitle) {
    this.videoTitle = videoTitle;
    return this;
}




/**
 * "Episode" makes buildCustomData add the season, episode and series title.
 */
public CastMediaLoader setContentType(String contentType) {
    this.contentType = contentType;
    return this;
}




public CastMediaLoader setSeason(int season) {
    this.season = season;
    return this;
}




/**
 * Only "TVOD" changes behaviour, marking history after a successful load.
 */
public CastMediaLoader setPurchaseType(String purchaseType) {
    this.purchaseType = purchaseType;
    return this;
}




public CastMediaLoader setContainerId(String containerId) {
    this.containerId = containerId;
    return this;
}




public CastMediaLoader setTitle(String title) {
    this.title = title;
    return this;
}


public CastMediaLoader setOnDemand(boolean onDemand) {
    this.onDemand = onDemand;
    return this;
}


/**
 * Seconds from the start of the content.
 */
public CastMediaLoader setStartPosition(long startPosition) {
    this.startPosition = startPosition;
    return this;
}


public CastMediaLoader setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
}


/**
 * Expects a JSON object mapping each language code to a subtitle content id.
 */
public CastMediaLoader setTracksJson(String subtitleTracksJson) {
    this.subtitleTracksJson = subtitleTracksJson;
    return this;
}


public CastMediaLoader setImagePath(String imagePath) {
    this.imagePath = imagePath;
    return this;
}


public CastMediaLoader setPosterPath(String posterPath) {
    this.posterPath = posterPath;
    return this;
}


/**
 * An .mpd or .m3u8 extension in this URL selects the MIME type; with neither, none is set.
 */
public CastMediaLoader setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
    return this;
}
}
