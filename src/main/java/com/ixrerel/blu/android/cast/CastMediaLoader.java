/*
 * Sends one piece of content to the current Cast receiver. The constructor captures the cast
 * context, session and remote client once. Chained setters then fill in the content details.
 * loadMedia assembles the load request from the media info, subtitle tracks, metadata images and a
 * custom-data JSON, then sends it. The load status goes first to the caller's optional listener,
 * then decides the snackbar text, and on success opens the expanded controller. If no session
 * existed at construction, loadMedia does nothing.
 */
package com.ixrerel.blu.android.cast;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppPreferences;
import app.core.ContentCache;
import unnamed.LanguageNames;
import app.core.LocaleHelper;

public class CastMediaLoader {

    private AppCompatActivity activity;
    private CastContext castContext;
    /**
     * Taken once in initCast and never refreshed; it stays null when no session was active, which
     * turns loadMedia into a no-op.
     */
    private CastSession castSession;
    private RemoteMediaClient remoteMediaClient;

    private String containerId;
    private String videoId;
    private String videoTitle;
    private String coverId;
    private String imageId;
    private String imageBaseUrl;
    private String tracksJson;
    private String contentUrl;
    private String contentType;
    private String offerType;
    private String videoSeries;
    private String title;
    private String subtitle;
    private int season;
    private int episode;

    /**
     * Chooses the buffered or live stream type, the size of the main image and the "on-demand" or
     * "live" value in the custom data.
     */
    private boolean onDemand;
    /**
     * Playback start in seconds; buildLoadRequest multiplies it by 1000 because the load request
     * takes milliseconds.
     */
    private long position;

    public CastMediaLoader(AppCompatActivity activity) {
        this.activity = activity;

        initCast();
    }

    /**
     * A RuntimeException whose cause chain contains a DynamiteModule.LoadingException is
     * swallowed, leaving the cast fields and imageBaseUrl null; any other RuntimeException is
     * rethrown.
     */
    private void initCast() {
        try {
            castContext = CastContext.getSharedInstance(activity);
            castSession = castContext.getSessionManager().getCurrentCastSession();
            if (castSession != null) {
                remoteMediaClient = castSession.getRemoteMediaClient();
            }

            imageBaseUrl = AppPreferences.getInstance().getAppConfig().getServiceImageUrl();
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            while(cause != null) {
                if(cause instanceof DynamiteModule.LoadingException) {
                    return;
                }
                cause = cause.getCause();
            }
            throw e;
        }
    }

    private MediaInfo buildMediaInfo() {
        // contentUrl must be set before loading, since resolveMimeType calls contains on it.
        MediaInfo.Builder builder = new MediaInfo.Builder(contentUrl);

        // Tracks are attached only when the tracks JSON yields at least one entry.
        if(!buildTracks().isEmpty()) {
            builder.setMediaTracks(buildTracks());
        }

        builder.setMetadata(buildMetadata())
               .setCustomData(buildCustomData())
               .setStreamType(onDemand ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE)
               .setContentType(resolveMimeType(contentUrl));

        return builder.build();
    }

    /**
     * Matches a substring anywhere in the URL, and ".mpd" is tested first, so a URL containing
     * both markers is treated as DASH; any other URL gets null.
     */
    private String resolveMimeType(String url) {
        if(url.contains(".mpd")) {
            return "application/dash+xml";
        } else if(url.contains(".m3u8")) {
            return "application/x-mpegURL";
        } else {
            return null;
        }
    }

    private MediaLoadRequestData buildLoadRequest() {
        return new MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(true)
                .setCurrentTime(position * 1000)
                .build();
    }

    /**
     * The image URL is imageBaseUrl followed by "/100/WIDTHxHEIGHT/id", so on-demand content with
     * imageId "abc" gets base + "/100/360x240/abc", while live content gets a 240x240 square; a
     * non-empty coverId adds a second 480x720 image after it.
     */
    private MediaMetadata buildMetadata() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);

        if(onDemand) {
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", 360, 240, imageId)), 360, 240));
        } else {
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", 240, 240, imageId)), 240, 240));
        }

        if(!TextUtils.isEmpty(coverId)) {
            metadata.addImage(new WebImage(Uri.parse(imageBaseUrl + String.format("/100/%sx%s/%s", 480, 720, coverId)), 480, 720));
        }

        return metadata;
    }

    /**
     * Gson parses into a LinkedHashMap, so the track ids follow the JSON key order:
     * {"en":"a","de":"b"} gives track 0 for en with content id "a" and track 1 for de with "b".
     * Each key is used as the language code and is also passed to LanguageNames for the display
     * name. An absent or empty map gives an empty list.
     */
    private ArrayList<MediaTrack> buildTracks() {
        ArrayList<MediaTrack> mediaTracks = new ArrayList<>();

        Gson gson = new Gson();
        LinkedHashMap<String, String> tracks = gson.fromJson(tracksJson, LinkedHashMap.class);

        int index = 0;

        if(tracks != null && !tracks.isEmpty()) {
            for(Map.Entry<String, String> track : tracks.entrySet()) {
                String key = track.getKey();
                String value = track.getValue();
                String languageNode = LanguageNames.getLanguageLabel(key);
                mediaTracks.add(new MediaTrack.Builder(index++, MediaTrack.TYPE_TEXT)
                        .setName(languageNode)
                        .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                        .setLanguage(key)
                        .setContentId(value)
                        .build());
            }
        }

        return mediaTracks;
    }

    /**
     * contentType must be non-null here, because it is compared with "Episode". A JSONException is
     * printed, and the object returned holds only the keys added before the failure.
     */
    private JSONObject buildCustomData() {
        JSONObject jsonObj = new JSONObject();
        try {
            // sub_property_id takes the tablet or phone string resource depending on App.isTablet.
            jsonObj.put("platform", AppPreferences.getInstance().getPlatform())
                    .put("licenseUrl", "https://drm.example/?id=&custom=1")
                    .put("video_id", videoId)
                    .put("sub_property_id", App.getInstance().isTablet() ? App.getInstance().getString(R.string.mux_tablet_sub_id) : App.getInstance().getString(R.string.mux_phone_sub_id))
                    .put("video_title", videoTitle)
                    .put("video_content_type", contentType)
                    .put("viewer_user_id", AppPreferences.getInstance().getUser().getUserID())
                    .put("video_stream_type", onDemand ? "on-demand" : "live")
                    .put("container_id", containerId)
                    .put("authorizationToken", AppPreferences.getInstance().getAccessToken2())
                    .put("acceptLanguage", LocaleHelper.getInstance().getLocaleTag());

            // Only "Episode" content carries the series, season and episode keys.
            if(contentType.equals("Episode")) {
                jsonObj.put("video_series", videoSeries)
                .put("season", season)
                .put("episode", episode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Each setter stores one value and returns this for chaining; nothing is read until loadMedia
     * builds the request.
     */
    public CastMediaLoader setContainerId(String containerId) {
        this.containerId = containerId;
        return this;
    }

    public CastMediaLoader setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public CastMediaLoader setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public CastMediaLoader setCoverId(String coverId) {
        this.coverId = coverId;
        return this;
    }

    public CastMediaLoader setImageId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    public CastMediaLoader setTracksJson(String tracksJson) {
        this.tracksJson = tracksJson;
        return this;
    }

    public CastMediaLoader setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public CastMediaLoader setOfferType(String offerType) {
        this.offerType = offerType;
        return this;
    }

    /**
     * Fills the contentType field that buildCustomData reads; call it before loadMedia.
     */
    public CastMediaLoader setContentType2(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public CastMediaLoader setVideoSeries(String videoSeries) {
        this.videoSeries = videoSeries;
        return this;
    }

    public CastMediaLoader setTitle(String title) {
        this.title = title;
        return this;
    }

    public CastMediaLoader setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CastMediaLoader setOnDemand(boolean onDemand) {
        this.onDemand = onDemand;
        return this;
    }

    /**
     * Expects seconds, not milliseconds.
     */
    public CastMediaLoader setPosition(long position) {
        this.position = position;
        return this;
    }

    /**
     * Season and episode are sent only when the content type is "Episode".
     */
    public CastMediaLoader setSeason(int season) {
        this.season = season;
        return this;
    }

    public CastMediaLoader setEpisode(int episode) {
        this.episode = episode;
        return this;
    }

    /**
     * Reflects only the session found at construction.
     */
    public boolean isConnected() {
        return castSession != null;
    }

    /**
     * Requires both a session and a remote client; listener may be null.
     */
    public void loadMedia(PendingResult.StatusListener listener) {
        if(isConnected() && remoteMediaClient != null) {
            remoteMediaClient.load(buildLoadRequest()).addStatusListener(status -> {
                if(listener != null) {
                    listener.onComplete(status);
                }

                String message;

                switch(status.getStatusCode()) {
                    case CastStatusCodes.SUCCESS:
                        // Only a "TVOD" offer marks the content cache as loaded after a successful
                        // load.
                        if("TVOD".equals(offerType)) {
                            ContentCache.getInstance().markLoaded();
                        }
                        // Uses request code 7529, the same code CustomMiniController uses to open
                        // this activity.
                        activity.startActivityForResult(new Intent(activity, CustomExpandedControllerActivity.class), 7529);
                        message = "";
                        break;
                    case CastStatusCodes.NETWORK_ERROR:
                        message = App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection);
                        break;
                    case CastStatusCodes.TIMEOUT:
                        message = App.getInstance().getLocalizedResources().getString(R.string.chromeCastTimeOut);
                        break;
                    case 2016:
                        message = App.getInstance().getLocalizedResources().getString(R.string.chromeCastCheckDevice);
                        break;
                    default:
                        message = App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected);
                        break;
                }

                // The snackbar is anchored on the activity's root content view.
                Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
            });
        }
    }
}
