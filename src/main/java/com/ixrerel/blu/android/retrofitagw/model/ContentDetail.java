/*
 * Turns a detail response, filled by Gson through the SerializedName keys, into the app's Content
 * model, and moves that response across Android Parcels. getData starts the conversion on this
 * object. getContentFromContentDetail builds the about rows, the seasons with their episodes, the
 * chosen media, video tags, view type and badge. It calls itself again for each trailer and
 * similar entry. CDN and subtitle URL parts come from the SessionManager2 config singleton, and
 * labels come from App's localized resources. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order, with the superclass part first.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ImageTypeAgw;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Exclusive;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import managers.SessionManager2;

public class ContentDetail extends BaseResponse {

    /**
     * Only these two exact viewType strings are matched in getContentFromContentDetail. Any other
     * value, or null, leaves the Content view type unset.
     */
    public static final String VIEW_TYPE_COMING_DEFAULT = "Default";
    public static final String VIEW_TYPE_COMING_SOON = "ComingSoon";

    /**
     * The same id becomes the Content id, the media id, the preview id and the parent id of every
     * converted episode.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("contentType")
    private String contentType;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("path")
    private String path;

    @SerializedName("url")
    private String url;

    /**
     * Shown as the year row in the about block and copied onto each converted episode.
     */
    @SerializedName("madeYear")
    private int madeYear;

    @SerializedName("hit")
    private int hit;

    /**
     * Copied as is onto Content. Episodes carry their own end date.
     */
    @SerializedName("endDate")
    private String endDate;

    @SerializedName("channel")
    private String channel;

    @SerializedName("originalTitle")
    private String originalTitle;

    /**
     * Compared against the two view type constants above.
     */
    @SerializedName("viewType")
    private String viewType;

    @SerializedName("ancestors")
    private List<Ancestor> ancestorList;

    @SerializedName("imdbRating")
    private double imdbRating;

    /**
     * Looked up per ImageTypeAgw through getImage. Only the first image of each type is used.
     */
    @SerializedName("images")
    private List<Image> images;

    /**
     * Scanned for subscription and rental entries, which set the SVOD, TVOD and price text flags
     * on Content.
     */
    @SerializedName("vodTypes")
    private List<VodType> vodTypes;

    @SerializedName("free")
    private boolean free;

    /**
     * Divided by 60 in getAbout to give whole minutes. In getContentFromContentDetail it is copied
     * unchanged.
     */
    @SerializedName("duration")
    private int duration;

    @SerializedName("favorite")
    private boolean favorite;

    /**
     * Genre titles are joined with ", " both for the about row and for Content genres.
     */
    @SerializedName("genres")
    private List<Genres> genres;

    @SerializedName("offline")
    private boolean offline;

    @SerializedName("cast")
    private List<Cast> castList;

    @SerializedName("directors")
    private List<Director> directorList;

    @SerializedName("tags")
    private List<String> tagList;

    /**
     * Only the titles are kept, and they are copied into a String array.
     */
    @SerializedName("userNibbles")
    private List<UserNibbles> userNibbles;

    /**
     * Feeds both the season and episode conversion and the merged video tags.
     */
    @SerializedName("seasons")
    private List<Season> seasonList;

    /**
     * Each trailer is another full detail object, converted by the same method.
     */
    @SerializedName("trailers")
    private List<ContentDetail> trailers;

    /**
     * When this list is non-empty, its chosen entry replaces any media taken from currentEpisode
     * or movie.
     */
    @SerializedName("media")
    private List<Media> media;

    @SerializedName("seasonCount")
    private int seasonCount;

    @SerializedName("episodeCount")
    private int episodeCount;

    /**
     * Supplies the media and the current season and episode numbers when present.
     */
    @SerializedName("currentEpisode")
    private Episode currentEpisode;

    @SerializedName("similars")
    private Similars similars;

    /**
     * Typed as Episode. When present it drives the media, the movie video tags and, if offline,
     * the downloadable media.
     */
    @SerializedName("movie")
    private Episode movie;

    /**
     * When set, it becomes the source of the preview Media.
     */
    @SerializedName("trailerUrl")
    private String trailerUrl;

    /**
     * Mapped to an Exclusive value by exact string match in getContentFromContentDetail.
     */
    @SerializedName("exclusive")
    private String exclusive;

    @SerializedName("badge")
    private Badge badge;

    @SerializedName("announcement")
    private String announcement;

    /**
     * Converted with convertToPromo when not null.
     */
    @SerializedName("promotions")
    private AgwPromotion promotions;

    /**
     * Builds the About block: cast entries, then the rows in the order duration (only when
     * positive), year, director, genre. The year, director and genre rows are always added;
     * director and genre keep no value when their lists are null or empty. For example, duration
     * 5430 and no directors give rows for 90 minutes, the year, a director row with no value, and
     * the genre row.
     */
    @NonNull
    private Content.About getAbout(ContentDetail model) {
        Content.About about = new Content.About();
        ArrayList<Content.About.AboutModel> aboutModel = new ArrayList<>();
        ArrayList<Content.About.AboutCast> castOfAbout = new ArrayList<>();
        if (model.getCastList() != null && !model.getCastList().isEmpty()) {
            // Each cast member gets its id, its title as full name, the CDN base, and a portrait
            // image id when one exists.
            for (Cast cast : model.getCastList()) {
                Content.About.AboutCast aboutCast = new Content.About.AboutCast();
                aboutCast.setId(cast.getId());
                aboutCast.setFullname(cast.getTitle());
                aboutCast.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());
                // getImage is called twice, once to test for null and once to read the id. A
                // member with no portrait gets no image.
                if (getImage(cast.getImages(), ImageTypeAgw.PORTRAIT) != null)
                    aboutCast.setImage(getImage(cast.getImages(), ImageTypeAgw.PORTRAIT).getId());

                castOfAbout.add(aboutCast);
            }
        }
        Content.About.AboutModel year = new Content.About.AboutModel();
        year.setName(App.getInstance().getLocalizedResources().getString(R.string.content_detail_tag_year));
        // The year is always added, even when madeYear is 0, in which case the value is "0".
        year.setValue(String.valueOf(model.getMadeYear()));
        Content.About.AboutModel director = new Content.About.AboutModel();
        director.setName(App.getInstance().getLocalizedResources().getString(R.string.content_detail_director));
        if (model.getDirectorList() != null && !model.getDirectorList().isEmpty()) {
            List<Director> directors = model.getDirectorList();
            StringBuilder builder = new StringBuilder();
            // Adds a separator after every name except the last. For example, ["A", "B", "C"]
            // gives "A, B, C".
            for (int i = 0; i < directors.size(); i++) {
                builder.append(directors.get(i).getTitle());
                if (i < directors.size() - 1) {
                    builder.append(", ");
                }
            }
            director.setValue(builder.toString());
        }

        Content.About.AboutModel duration = new Content.About.AboutModel();
        if (model.getDuration() > 0) {
            // Integer division drops seconds. For example, 5430 / 60 = 90, not 90.5.
            int durationMinute = model.getDuration() / 60;
            duration.setName(App.getInstance().getLocalizedResources().getString(R.string.content_detail_duration));
            duration.setValue(durationMinute + " dk.");
            // Added before the other rows, so when present the duration row comes first in the
            // list.
            aboutModel.add(duration);
        }

        Content.About.AboutModel genre = new Content.About.AboutModel();
        genre.setName(App.getInstance().getLocalizedResources().getString(R.string.content_detail_genre));
        if (model.getGenres() != null && !model.getGenres().isEmpty()) {
            List<String> genreList = new ArrayList<>();

            for (Genres gnr : model.getGenres()) {
                genreList.add(gnr.getTitle());
            }

            StringBuilder resultGenre = new StringBuilder();
            // Every genre is prefixed with ", ", and the first two characters are dropped below.
            // For example, ["Drama", "Comedy"] gives ", Drama, Comedy", then "Drama, Comedy". The
            // list is known to be non-empty here, so the string has at least two characters.
            for (String gnr : genreList) {
                resultGenre.append(", ").append(gnr);
            }
            genre.setValue(resultGenre.substring(2, resultGenre.length()));
        }
        // This order fixes the display order of the rows after the optional duration row.
        aboutModel.add(year);
        aboutModel.add(director);
        aboutModel.add(genre);

        about.setModel(aboutModel);
        about.setCast(castOfAbout);

        return about;
    }

    /**
     * Makes one Content per season, each holding its converted episodes. A null season list gives
     * an empty list, and a season with a null episode list gets an empty episode list.
     */
    @NonNull
    private ArrayList<Content> getContentSeasons(ContentDetail model) {
        ArrayList<Content> seasons = new ArrayList<>();
        if (model.getSeasonList() != null) {
            for (Season se : model.getSeasonList()) {
                Content content = new Content();
                content.setId(se.getId());
                content.setTitle(se.getTitle());
                // Each season and episode gets the CDN base separately, read from the config
                // singleton on every call.
                content.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());
                ArrayList<Content> episodes = new ArrayList<>();
                if (se.getEpisodeList() != null)
                    for (Episode ep : se.getEpisodeList()) {
                        Content epModel = new Content();
                        // Every episode built here is marked with air set to true.
                        epModel.setAir(true);
                        epModel.setId(ep.getId());
                        epModel.setContentType(ep.getContentType());
                        epModel.setTitle(ep.getTitle());
                        epModel.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());
                        epModel.setDescription(ep.getDescription());
                        epModel.setDuration(ep.getDuration());
                        // The episode URL fills url, custom URL and play URL alike.
                        epModel.setUrl(ep.getUrl());
                        epModel.setCustomUrl(ep.getUrl());
                        epModel.setPlayUrl(ep.getUrl());
                        epModel.setOffline(ep.isOffline());
                        // Path and made year come from the series detail, not the episode, so all
                        // episodes share them.
                        epModel.setPath(model.getPath());
                        epModel.setMadeYear(model.getMadeYear());
                        if (getImage(ep.getImages(), ImageTypeAgw.PORTRAIT) != null)
                            epModel.setImage(getImage(ep.getImages(), ImageTypeAgw.PORTRAIT).getId());
                        // The parent id links each episode back to the series detail id.
                        epModel.setParentId(model.getId());
                        epModel.setEndDate(ep.getEndDate());
                        epModel.setFree(ep.isFree());
                        epModel.setSeasonNumber(ep.getSeasonNumber());
                        Content.VideoTags videoTags = new Content.VideoTags();
                        // Tags are keyed by type, so if two tags share a type, the later one
                        // replaces the earlier.
                        Map<String, VideoTag> videoTagMap = new HashMap<>();
                        for (VideoTag videoTag : ep.getVideoTags()) {
                            videoTagMap.put(videoTag.getType(), videoTag);
                        }
                        // Only the tag types that getVideoTagFromMap looks up are carried over;
                        // other types are dropped.
                        getVideoTagFromMap(videoTags, videoTagMap);
                        epModel.setVideoTags(videoTags);
                        epModel.setEpisodeNumber(ep.getEpisodeNumber());
                        // Regular playback media uses the non-HEVC selection in getMediaModel.
                        epModel.setMedia(getMediaModel(ep));
                        epModel.setSeriesTitle(model.getTitle());

                        // The HEVC downloadable media is built only for episodes flagged offline.
                        if (ep.isOffline()) {
                            epModel.setDownloadableMedia(getDownloadableMediaModel(ep));
                        }

                        episodes.add(epModel);
                    }
                content.setEpisodes(episodes);
                seasons.add(content);
            }
        }
        return seasons;
    }

    /**
     * Builds the media for download. It takes dash entries that are HEVC and has no break, so the
     * last matching entry wins. For example, [dash HEVC A, dash HEVC B] gives source B. With no
     * match, the source stays unset while id and title are still filled. Subtitles and dubbings
     * are attached the same way as in getMediaModel.
     */
    @NonNull
    private Content.Media getDownloadableMediaModel(Episode ep) {
        Content.Media mediaModel = new Content.Media();
        mediaModel.setId(ep.getId());
        mediaModel.setTitle(ep.getTitle());

        if (ep.getMedia() != null) {
            for (Media concreteMedia : ep.getMedia()) {
                // The null check comes before equals, so entries with no content type are skipped.
                if (concreteMedia.getContentType() != null && concreteMedia.getContentType().equals("dash") && concreteMedia.isHevc()) {
                    mediaModel.setSource(concreteMedia.getUrl());

                    mediaModel.setDRM(concreteMedia.isDrm());
                    mediaModel.setDVR(concreteMedia.isDvr());
                    mediaModel.setHDFileSize(concreteMedia.getHdSize());
                    mediaModel.setSDFileSize(concreteMedia.getSdSize());
                }
            }
        }

        if (ep.getSubtitles() != null && !ep.getSubtitles().isEmpty()) {
            // Each subtitle keeps its id, uses the language as both code and label, and gets a URL
            // built from config.
            ArrayList<Content.Media.Subtitle> subTitleList = new ArrayList<>();
            for (AgwSubTitle concreteAgwSubTitle : ep.getSubtitles()) {
                Content.Media.Subtitle concreteSubtitle = new Content.Media.Subtitle();
                concreteSubtitle.setId(concreteAgwSubTitle.getId());
                concreteSubtitle.setCode(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setLabel(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setName(concreteAgwSubTitle.getName());
                concreteSubtitle.setNativeName(concreteAgwSubTitle.getNativeName());
                // The URL is the subtitle CDN base, then the subtitle id, then the configured
                // extension, joined with no separator.
                concreteSubtitle.setSrc(SessionManager2.getInstance().getConfig().getSubTitleCdnUrl() + concreteAgwSubTitle.getId() + SessionManager2.getInstance().getConfig().getSubTitleExtension());

                subTitleList.add(concreteSubtitle);
            }
            mediaModel.setSubTitles(subTitleList);
        }
        if (ep.getDubbings() != null && !ep.getDubbings().isEmpty()) {
            // Dubbings reuse the Subtitle type but fill only code, name and native name, with no
            // id or URL.
            ArrayList<Content.Media.Subtitle> dubbingList = new ArrayList<>();
            for (AgwSubTitle concreteAgwSubTitle : ep.getDubbings()) {
                Content.Media.Subtitle concreteSubtitle = new Content.Media.Subtitle();
                concreteSubtitle.setCode(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setName(concreteAgwSubTitle.getName());
                concreteSubtitle.setNativeName(concreteAgwSubTitle.getNativeName());
                dubbingList.add(concreteSubtitle);
            }
            mediaModel.setDubbing(dubbingList);
        }
        return mediaModel;
    }

    /**
     * Picks the playback media for an episode or movie. The first dash non-HEVC entry is taken and
     * ends the loop. Until then, each HLS HEVC entry replaces the one before. For example, [hls
     * HEVC H, dash non-HEVC D] gives D; [dash non-HEVC D, hls HEVC H] also gives D; [hls HEVC H1,
     * hls HEVC H2] gives H2.
     */
    @NonNull
    private Content.Media getMediaModel(Episode ep) {
        Content.Media mediaModel = new Content.Media();
        mediaModel.setId(ep.getId());
        mediaModel.setTitle(ep.getTitle());

        if (ep.getMedia() != null) {
            for (Media concreteMedia : ep.getMedia()) {
                // Content type must match "dash" exactly and in that case; other values are
                // skipped.
                if (concreteMedia.getContentType() != null && concreteMedia.getContentType().equals("dash") && !concreteMedia.isHevc()) {
                    mediaModel.setSource(concreteMedia.getUrl());

                    mediaModel.setDRM(concreteMedia.isDrm());
                    mediaModel.setDVR(concreteMedia.isDvr());
                    mediaModel.setHDFileSize(concreteMedia.getHdSize());
                    mediaModel.setSDFileSize(concreteMedia.getSdSize());
                    break;
                }

                // An hls hevc entry is taken, but a later dash non-hevc entry still wins
                if (concreteMedia.getContentType() != null && concreteMedia.getContentType().equals("hls") && concreteMedia.isHevc()) {
                    mediaModel.setSource(concreteMedia.getUrl());

                    mediaModel.setDRM(concreteMedia.isDrm());
                    mediaModel.setDVR(concreteMedia.isDvr());
                    mediaModel.setHDFileSize(concreteMedia.getHdSize());
                    mediaModel.setSDFileSize(concreteMedia.getSdSize());
                }
            }
        }

        // Subtitle handling matches getDownloadableMediaModel: language used as code and label,
        // URL from the config parts.
        if (ep.getSubtitles() != null && !ep.getSubtitles().isEmpty()) {
            ArrayList<Content.Media.Subtitle> subTitleList = new ArrayList<>();
            for (AgwSubTitle concreteAgwSubTitle : ep.getSubtitles()) {
                Content.Media.Subtitle concreteSubtitle = new Content.Media.Subtitle();
                concreteSubtitle.setId(concreteAgwSubTitle.getId());
                concreteSubtitle.setCode(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setLabel(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setName(concreteAgwSubTitle.getName());
                concreteSubtitle.setNativeName(concreteAgwSubTitle.getNativeName());
                concreteSubtitle.setSrc(SessionManager2.getInstance().getConfig().getSubTitleCdnUrl() + concreteAgwSubTitle.getId() + SessionManager2.getInstance().getConfig().getSubTitleExtension());

                subTitleList.add(concreteSubtitle);
            }
            mediaModel.setSubTitles(subTitleList);
        }
        if (ep.getDubbings() != null && !ep.getDubbings().isEmpty()) {
            ArrayList<Content.Media.Subtitle> dubbingList = new ArrayList<>();
            for (AgwSubTitle concreteAgwSubTitle : ep.getDubbings()) {
                Content.Media.Subtitle concreteSubtitle = new Content.Media.Subtitle();
                concreteSubtitle.setCode(concreteAgwSubTitle.getLanguage());
                concreteSubtitle.setName(concreteAgwSubTitle.getName());
                concreteSubtitle.setNativeName(concreteAgwSubTitle.getNativeName());
                dubbingList.add(concreteSubtitle);
            }
            mediaModel.setDubbing(dubbingList);
        }
        return mediaModel;
    }

    /**
     * Chooses from a detail-level media list. The first dash entry, or the first HLS entry with
     * DVR, is taken and ends the loop. HLS entries without DVR are stored but can be replaced by
     * later entries. For example, [hls no-DVR A, dash B] gives B, and [hls no-DVR A, hls no-DVR C]
     * gives C. Other content types are ignored.
     */
    @NonNull
    private Content.Media getMediaModelFromMediaList(List<Media> mediaList) {
        Content.Media mediaModel = new Content.Media();
        boolean isMatchedFullHDContentType = false;

        if (mediaList != null) {
            for (Media concreteMedia : mediaList) {
                if (concreteMedia.getContentType() != null && concreteMedia.getContentType().equals("dash")) {
                    isMatchedFullHDContentType = true;
                } else if (concreteMedia.getContentType() != null && concreteMedia.getContentType().equals("hls")) {
                    if (concreteMedia.isDvr()) {
                        isMatchedFullHDContentType = true;
                    } else {
                        mediaModel.setId(getId());
                        mediaModel.setSource(concreteMedia.getUrl());
                        mediaModel.setDRM(concreteMedia.isDrm());
                        mediaModel.setDVR(concreteMedia.isDvr());
                        mediaModel.setHDFileSize(concreteMedia.getHdSize());
                        mediaModel.setSDFileSize(concreteMedia.getSdSize());
                    }
                }

                // The flag is set only in the same iteration that breaks, so it never carries over
                // into a later entry.
                if (isMatchedFullHDContentType) {
                    mediaModel.setId(getId());
                    mediaModel.setSource(concreteMedia.getUrl());
                    mediaModel.setDRM(concreteMedia.isDrm());
                    mediaModel.setDVR(concreteMedia.isDvr());
                    mediaModel.setHDFileSize(concreteMedia.getHdSize());
                    mediaModel.setSDFileSize(concreteMedia.getSdSize());
                    break;
                }
            }
        }
        return mediaModel;
    }

    /**
     * Fills the given VideoTags from the map under fixed keys. Each found tag becomes a Model
     * whose show value is the tag's start position, plus target and duration. Missing keys leave
     * that slot untouched.
     */
    private void getVideoTagFromMap(Content.VideoTags videoTags, Map<String, VideoTag> map) {
        // The "next" tag fills the next slot.
        VideoTag videoTag = map.get("next");
        if (videoTag != null) {
            Content.VideoTags.Model modelVideoTag = new Content.VideoTags.Model();
            modelVideoTag.setShow(videoTag.getStartPosition());
            modelVideoTag.setTarget(videoTag.getTarget());
            modelVideoTag.setDuration(videoTag.getDuration());
            videoTags.setNext(modelVideoTag);
        }

        // The "intro" tag fills the intro slot.
        videoTag = map.get("intro");
        if (videoTag != null) {
            Content.VideoTags.Model modelVideoTag = new Content.VideoTags.Model();
            modelVideoTag.setShow(videoTag.getStartPosition());
            modelVideoTag.setTarget(videoTag.getTarget());
            modelVideoTag.setDuration(videoTag.getDuration());
            videoTags.setIntro(modelVideoTag);
        }

        videoTag = map.get("skip");
        if (videoTag != null) {
            Content.VideoTags.Model modelVideoTag = new Content.VideoTags.Model();
            modelVideoTag.setShow(videoTag.getStartPosition());
            modelVideoTag.setTarget(videoTag.getTarget());
            modelVideoTag.setDuration(videoTag.getDuration());
            videoTags.setIntro(modelVideoTag);
        }
    }

    /**
     * Merges the tags of every episode in every season into one map, so for each type the last
     * episode carrying it wins. The caller runs this only when the season list is non-empty.
     */
    @NonNull
    private Content.VideoTags getVideoTags(ContentDetail model) {
        Content.VideoTags videoTags = new Content.VideoTags();
        Map<String, VideoTag> map = new HashMap<>();
        for (Season season : model.getSeasonList())
            for (Episode episode : season.getEpisodeList()) {
                for (VideoTag videoTag : episode.getVideoTags()) {
                    map.put(videoTag.getType(), videoTag);
                }
            }
        getVideoTagFromMap(videoTags, map);
        return videoTags;
    }

    /**
     * Returns null when the movie has no tags or none has a type. Tags with a null type are
     * skipped so they never become a map key. The caller must make sure getMovie is not null.
     */
    private Content.VideoTags getVideoTagsFromMovie(ContentDetail model) {
        Content.VideoTags videoTags = new Content.VideoTags();
        Map<String, VideoTag> map = new HashMap<>();

        if (model.getMovie().getVideoTags() != null && !model.getMovie().getVideoTags().isEmpty()) {
            for (VideoTag videoTag : model.getMovie().getVideoTags()) {
                if (videoTag.getType() != null)
                    map.put(videoTag.getType(), videoTag);
            }
        }

        if (!map.isEmpty()) {
            getVideoTagFromMap(videoTags, map);
            return videoTags;
        } else {
            return null;
        }
    }

    /**
     * Builds a Content from model field by field. Several fields are written more than once, and
     * the later write wins. Media comes from currentEpisode, then movie, then the media list.
     * Video tags come from movie, then seasons. Trailers and similars are converted by recursive
     * calls.
     */
    public Content getContentFromContentDetail(ContentDetail model, boolean isTrailer) {
        Content content = new Content();

        content.setAbout(getAbout(model));
        // The channel string becomes the title of a new Channel object only when present.
        if (model.getChannel() != null) {
            Content.Channel channel = new Content.Channel();
            channel.setTitle(model.getChannel());
            content.setChannel(channel);
        }
        if (model.getContentType() != null) {
            content.setContentType(model.getContentType());
        }
        if (model.getDescription() != null) {
            content.setDescription(model.getDescription());
        }
        // Discount price text is always cleared here.
        content.setDiscountPriceText(null);
        content.setDuration(model.getDuration());
        content.setEndDate(model.getEndDate());
        content.setEpisodesCount(model.getEpisodeCount());

        // Only the exact strings "original" and "onlyBrivoLor" map to a special value. Null or
        // anything else maps to NO.
        if (getExclusive() != null && getExclusive().equals("original")) {
            content.setExclusive(Exclusive.YES.toString());
        } else if (this.getExclusive() != null && getExclusive().equals("onlyBrivoLor")) {
            content.setExclusive(Exclusive.ONLYBLUTV.toString());
        } else {
            content.setExclusive(Exclusive.NO.toString());
        }
        content.setAnnouncement(getAnnouncement());

        content.setFree(model.isFree());
        content.setFreeBttn("");
        content.setFreeBttn(null);
        // The CDN base comes from the shared config at conversion time, not from the response.
        content.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());
        content.setFavorite(model.isFavorite());
        content.setPath(model.getPath());

        // Same join as in getAbout. For example, ["Drama"] gives ", Drama", then "Drama".
        if (model.getGenres() != null && !model.getGenres().isEmpty()) {
            List<String> genreList = new ArrayList<>();
            for (Genres gnr : model.getGenres()) {
                genreList.add(gnr.getTitle());
            }
            StringBuilder resultGenre = new StringBuilder();
            for (String gnr : genreList) {
                resultGenre.append(", ").append(gnr);
            }
            content.setGenres(resultGenre.substring(2, resultGenre.length()));
        }

        if (model.getId() != null) {
            content.setId(model.getId());
        }
        // Gallery, landscape and logo images feed three separate Content image fields. A missing
        // type leaves its field unset.
        if (getImage(model.getImages(), ImageTypeAgw.GALLERY) != null)
            content.setImage(getImage(model.getImages(), ImageTypeAgw.GALLERY).getId());
        if (getImage(model.getImages(), ImageTypeAgw.LANDSCAPE) != null)
            content.setImageLandscape(getImage(model.getImages(), ImageTypeAgw.LANDSCAPE).getId());
        if (getImage(model.getImages(), ImageTypeAgw.LOGO) != null)
            content.setImageLogo(getImage(model.getImages(), ImageTypeAgw.LOGO).getId());
        content.setImdbRating(model.getImdbRating());
        content.setMadeYear(model.getMadeYear());
        content.setPath(model.getPath());

        // The current episode also supplies the season and episode numbers the Content opens at.
        if (model.getCurrentEpisode() != null) {
            content.setMedia(getMediaModel(model.getCurrentEpisode()));
            content.setCurrentEpisodeNumber(model.getCurrentEpisode().getEpisodeNumber());
            content.setCurrentSeasonNumber(model.getCurrentEpisode().getSeasonNumber());
        }
        // When both are present, the movie media replaces the current episode media.
        if (model.getMovie() != null)
            content.setMedia(getMediaModel(model.getMovie()));

        // A non-empty media list replaces media from both currentEpisode and movie, even when none
        // of its entries matches and the result has no source.
        if (model.getMedia() != null && !model.getMedia().isEmpty())
            content.setMedia(getMediaModelFromMediaList(model.getMedia()));

        content.setMediaId(model.getId());

        content.setOffline(model.isOffline());
        content.setUrl(model.getUrl());
        content.setCustomUrl(model.getUrl());
        content.setPlayUrl(model.getUrl());
        // The portrait image becomes the poster.
        if (getImage(model.getImages(), ImageTypeAgw.PORTRAIT) != null)
            content.setPosterImage(getImage(model.getImages(), ImageTypeAgw.PORTRAIT).getId());
        if (model.getTrailerUrl() != null) {
            // The preview reuses the detail id and title, with trailerUrl as its source.
            Content.Media preView = new Content.Media();
            preView.setId(model.getId());
            preView.setTitle(model.getTitle());
            preView.setSource(model.getTrailerUrl());
            content.setPreview(preView);
        }
        if (model.getVodTypes() != null && !model.getVodTypes().isEmpty()) {
            // All entries are scanned. If several TVOD entries exist, the last one sets the price
            // text.
            for (VodType vodType : model.getVodTypes()) {
                // "SVOD" and "TVOD" mark the content as watchable by subscription or by rent.
                if ("SVOD".equals(vodType.getType())) {
                    content.setSVOD(true);
                } else if ("TVOD".equals(vodType.getType())) {
                    content.setTVOD(true);
                    // Price and currency are joined with one space. For example, price 9.99 and
                    // currency "USD" give "9.99 USD".
                    content.setPriceText(vodType.getPrice() + " " + vodType.getCurrency());
                }
            }
        }

        // Always set, so Content gets an empty list rather than null when there are no seasons.
        content.setSeasons(getContentSeasons(model));
        content.setSeasonsCount(model.getSeasonCount());
        content.setSelfPath(model.getUrl());
        content.setSubTitle(model.getOriginalTitle());
        if (model.getTitle() != null) {
            content.setTitle(model.getTitle());
        }
        if (model.getUserNibbles() != null && !model.getUserNibbles().isEmpty()) {
            List<String> userNibblesList = new ArrayList<>();
            for (UserNibbles nibbles : model.getUserNibbles()) {
                userNibblesList.add(nibbles.getTitle());
            }
            // toArray with a zero-length array returns a new array of the right size.
            content.setUserNibbles(userNibblesList.toArray(new String[0]));
        }

        if (model.getMovie() != null) {
            // This may set null when the movie has no typed tags.
            Content.VideoTags videoTags = getVideoTagsFromMovie(model);
            content.setVideoTags(videoTags);
        }

        if (model.getMovie() != null && model.getMovie().isOffline()) {
            Content.Media mediaModel = getDownloadableMediaModel(model.getMovie());
            content.setDownloadableMedia(mediaModel);
        }

        if (model.getSeasonList() != null && !model.getSeasonList().isEmpty()) {
            // When seasons exist, their merged tags replace any movie tags set just above.
            Content.VideoTags videoTags = getVideoTags(model);
            content.setVideoTags(videoTags);
        }

        if (VIEW_TYPE_COMING_DEFAULT.equals(model.getViewType())) {
            content.setViewType(ViewType.DEFAULT);
        } else if (VIEW_TYPE_COMING_SOON.equals(model.getViewType())) {
            content.setViewType(ViewType.COMING_SOON);
        }
        if (model.getDescription() != null)
            content.setDescription(model.getDescription());

        if (model.getBadge() != null) {
            // The badge title is stored as the badge text.
            Content.Badge badge = new Content.Badge();
            badge.setType(model.getBadge().getType());
            badge.setText(model.getBadge().getTitle());
            content.setBadge(badge);
        }

        //TRAILER
        if (model.getTrailers() != null && !model.getTrailers().isEmpty()) {
            ArrayList<Content> list = new ArrayList<>();
            for (ContentDetail contentDetail : model.getTrailers()) {
                // Each trailer is converted through this same method with isTrailer true, so
                // trailers get their own seasons, media and tags.
                list.add(model.getContentFromContentDetail(contentDetail, true));
            }
            // Trailers are stored in reverse of the response order. For example, [T1, T2, T3]
            // gives [T3, T2, T1].
            Collections.reverse(list);
            content.setTrailers(list);
        }

        //SIMILARS
        if (model.getSimilars() != null) {
            if (model.getSimilars().getContents() != null && !model.getSimilars().getContents().isEmpty()) {
                ArrayList<Content> similars = new ArrayList<>();
                for (ContentDetail contentDetailSimilar : model.getSimilars().getContents()) {
                    // Similar entries are converted with isTrailer false, and their order is kept.
                    similars.add(model.getContentFromContentDetail(contentDetailSimilar, false));
                }
                content.setSimilars(similars);
            }
        }

        if (getPromotions() != null) {
            content.setPromotions(getPromotions().convertToPromo());
        }

        return content;
    }

    /**
     * A Parcelable pair of a type string and a Content. writeToParcel writes type then model, and
     * the private constructor reads them back in that order.
     */
    public static class Data implements Parcelable {
        private String type;
        private Content model;
        /**
         * Used by Android to rebuild Data objects and arrays from a Parcel.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeParcelable(model, flags);
        }

        private Data(Parcel in) {
            type = in.readString();
            // The Content class loader is passed so the nested Parcelable can be found when
            // reading.
            model = in.readParcelable(Content.class.getClassLoader());
        }

        public Data() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Content getModel() {
            return model;
        }

        public String getType() {
            return type;
        }

        public void setModel(Content model) {
            this.model = model;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Converts this detail with isTrailer false and labels the result with the type "detail".
     */
    public Data getData() {
        Data responseData = new Data();
        responseData.setModel(getContentFromContentDetail(this, false));
        responseData.setType("detail");
        return responseData;
    }

    /**
     * Returns the first image whose type enum is the same constant as type. Returns null when
     * images or type is null or nothing matches. Enum constants are compared by identity.
     */
    public Image getImage(List<Image> images, ImageTypeAgw type) {
        if (images != null && type != null) {
            for (Image image : images) {
                if (type == image.getTypeEnum()) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Writes the superclass part first, then every field in a fixed order that
     * ContentDetail(Parcel) reads back exactly. This order is not the declaration order:
     * trailerUrl and exclusive follow tagList. A field added here must be read at the same
     * position, or every later read is shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.id);
        parcel.writeString(this.contentType);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.path);
        parcel.writeString(this.url);
        parcel.writeInt(this.madeYear);
        parcel.writeInt(this.hit);
        parcel.writeString(this.endDate);
        parcel.writeString(this.channel);
        parcel.writeString(this.originalTitle);
        parcel.writeString(this.viewType);
        parcel.writeTypedList(this.ancestorList);
        parcel.writeDouble(this.imdbRating);
        parcel.writeTypedList(this.images);
        parcel.writeTypedList(this.vodTypes);
        // Booleans are stored as one byte, 1 or 0, since they are written with writeByte here.
        parcel.writeByte((byte) (this.free ? 1 : 0));
        parcel.writeInt(this.duration);
        parcel.writeByte((byte) (this.favorite ? 1 : 0));
        parcel.writeTypedList(this.genres);
        parcel.writeByte((byte) (this.offline ? 1 : 0));
        parcel.writeTypedList(this.castList);
        parcel.writeTypedList(this.directorList);
        // The tags go as a plain string list and come back through createStringArrayList.
        parcel.writeStringList(this.tagList);
        parcel.writeString(this.trailerUrl);
        parcel.writeString(this.exclusive);
        parcel.writeTypedList(this.userNibbles);
        parcel.writeTypedList(this.seasonList);
        // The nested trailers are written through ContentDetail's own writeToParcel, so the same
        // order applies recursively.
        parcel.writeTypedList(this.trailers);
        parcel.writeTypedList(this.media);
        parcel.writeInt(this.seasonCount);
        parcel.writeInt(this.episodeCount);
        // Single nested objects are written with writeParcelable, which also handles null, and are
        // read back with their class loaders.
        parcel.writeParcelable(this.currentEpisode, i);
        parcel.writeParcelable(this.similars, i);
        parcel.writeParcelable(this.movie, i);
        parcel.writeParcelable(this.badge, i);
        parcel.writeString(this.announcement);
        parcel.writeParcelable(this.promotions, i);
    }

    /**
     * A public no-argument constructor, which Gson can use when building the object from JSON.
     */
    public ContentDetail() {
    }

    /**
     * super(in) must run first so that the superclass part is consumed before this class's fields.
     */
    private ContentDetail(Parcel in) {
        super(in);
        this.id = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.madeYear = in.readInt();
        this.hit = in.readInt();
        this.endDate = in.readString();
        this.channel = in.readString();
        this.originalTitle = in.readString();
        this.viewType = in.readString();
        this.ancestorList = in.createTypedArrayList(Ancestor.CREATOR);
        this.imdbRating = in.readDouble();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.vodTypes = in.createTypedArrayList(VodType.CREATOR);
        // Any non-zero byte reads back as true.
        this.free = (in.readByte() != 0);
        this.duration = in.readInt();
        this.favorite = (in.readByte() != 0);
        this.genres = in.createTypedArrayList(Genres.CREATOR);
        this.offline = (in.readByte() != 0);
        this.castList = in.createTypedArrayList(Cast.CREATOR);
        this.directorList = in.createTypedArrayList(Director.CREATOR);
        this.tagList = in.createStringArrayList();
        this.trailerUrl = in.readString();
        this.exclusive = in.readString();
        this.userNibbles = in.createTypedArrayList(UserNibbles.CREATOR);
        this.seasonList = in.createTypedArrayList(Season.CREATOR);
        // Trailers are rebuilt with this class's CREATOR, so each nested detail goes through this
        // same constructor.
        this.trailers = in.createTypedArrayList(ContentDetail.CREATOR);
        this.media = in.createTypedArrayList(Media.CREATOR);
        this.seasonCount = in.readInt();
        this.episodeCount = in.readInt();
        this.currentEpisode = in.readParcelable(Episode.class.getClassLoader());
        this.similars = in.readParcelable(Similars.class.getClassLoader());
        this.movie = in.readParcelable(Episode.class.getClassLoader());
        this.badge = in.readParcelable(Badge.class.getClassLoader());
        this.announcement = in.readString();
        this.promotions = in.readParcelable(AgwPromotion.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android, and by createTypedArrayList for trailers, to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ContentDetail> CREATOR = new Parcelable.Creator<ContentDetail>() {
        @Override
        public ContentDetail createFromParcel(Parcel parcel) {
            return new ContentDetail(parcel);
        }

        @Override
        public ContentDetail[] newArray(int i) {
            return new ContentDetail[i];
        }
    };


    public List<Ancestor> getAncestorList() {
        return ancestorList;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public Badge getBadge() {
        return badge;
    }

    public List<Cast> getCastList() {
        return castList;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public Episode getCurrentEpisode() {
        return currentEpisode;
    }


    public String getDescription() {
        return description;
    }

    public List<Director> getDirectorList() {
        return directorList;
    }

    public int getDuration() {
        return duration;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    /**
     * Read on this instance, not on the model argument, when getContentFromContentDetail maps the
     * exclusive value.
     */
    public String getExclusive() {
        return exclusive;
    }

    public List<Genres> getGenres() {
        return genres;
    }

    public int getHit() {
        return hit;
    }

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public int getMadeYear() {
        return madeYear;
    }

    /**
     * May be null or empty; only a non-empty list affects the converted media.
     */
    public List<Media> getMedia() {
        return media;
    }

    /**
     * Checked for null before each of its three uses in getContentFromContentDetail.
     */
    public Episode getMovie() {
        return movie;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getPath() {
        return path;
    }

    public AgwPromotion getPromotions() {
        return promotions;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    /**
     * May be null; getContentSeasons then returns an empty list and no season video tags are
     * built.
     */
    public List<Season> getSeasonList() {
        return seasonList;
    }

    public Similars getSimilars() {
        return similars;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public String getTitle() {
        return title;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public List<ContentDetail> getTrailers() {
        return trailers;
    }

    public String getUrl() {
        return url;
    }

    public List<UserNibbles> getUserNibbles() {
        return userNibbles;
    }

    public String getViewType() {
        return viewType;
    }

    public List<VodType> getVodTypes() {
        return vodTypes;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Copied to Content as is. Episode offline flags are what trigger downloadable media.
     */
    public boolean isOffline() {
        return offline;
    }
}
