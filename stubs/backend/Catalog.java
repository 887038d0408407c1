/*
 * Indexes the seed JSON once, in the constructor: genres by id, every content item plus each
 * series episode by id, and every page widget by id. Each item gets a derived path, and each
 * episode gets its series id, season number and episode number. The gateway handlers look contents
 * up through item, byPath, titles and widgetContents. They then render them with agwContent,
 * detail, control, epg or historyContent. detail builds on agwContent, episode and people, and
 * calls itself for trailers and similars. Live schedules are generated on each request from a
 * channel's repeating programme list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import backend.BackendServer.ApiError;
import backend.BackendServer.Json;

/**
 * Read-only content of the stand-in backend (seed.json): films, a series, live channels, genres, pages, menu,
 * landing, pop-ups, products. Builds the gateway's JSON shapes (AgwContent, ContentDetail, AgwControl, Epg) and
 * the watch-history Content shape from it. Image ids resolve against the server's /img CDN, stream URLs
 * against its /media path.
 */
final class Catalog {

    final JsonObject seed;
    private final String base;
    /** Every playable or listable item by id: containers, episodes (with "series"/"season" set), live channels. */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> genres = new LinkedHashMap<>();
    final Map<String, JsonObject> widgets = new LinkedHashMap<>();

    Catalog(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        for (JsonElement g : seed.getAsJsonArray("genres")) genres.put(Json.str(g.getAsJsonObject(), "id"), g.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            String slug = Json.str(c, "slug") != null ? Json.str(c, "slug") : slugOf(Json.str(c, "title"));
            String genre = genreSlug(c);
            switch (type(c)) {
                case "SerieContainer": c.addProperty("path", "/diziler/" + genre + "/" + slug); break;
                case "Live": c.addProperty("path", "/canli-yayin/" + slug); break;
                case "Page": c.addProperty("path", Json.str(c, "url")); break;
                default: c.addProperty("path", "/filmler/" + genre + "/" + slug); break;
            }
            items.put(id(c), c);
            if (c.has("seasons")) {
                int s = 0;
                for (JsonElement se : c.getAsJsonArray("seasons")) {
                    s++;
                    int n = 0;
                    for (JsonElement ep : se.getAsJsonObject().getAsJsonArray("episodes")) {
                        JsonObject episode = ep.getAsJsonObject();
                        episode.addProperty("type", "Episode");
                        episode.addProperty("series", id(c));
                        episode.addProperty("seasonNumber", s);
                        episode.addProperty("episodeNumber", ++n);
                        episode.addProperty("path", Json.str(c, "path") + "/sezon-" + s + "/bolum-" + n);
                        items.put(id(episode), episode);
                    }
                }
            }
        }
        for (JsonElement p : seed.getAsJsonArray("pages")) {
            for (JsonElement w : p.getAsJsonObject().getAsJsonArray("widgets")) widgets.put(Json.str(w.getAsJsonObject(), "id"), w.getAsJsonObject());
        }
    }

    static String id(JsonObject c) {
        return Json.str(c, "id");
    }

    static String type(JsonObject c) {
        return Json.str(c, "type");
    }

    private static String slugOf(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private String genreSlug(JsonObject c) {
        List<String> ids = Json.strings(c, "genres");
        return ids.isEmpty() ? "genel" : Json.str(genres.get(ids.get(0)), "slug");
    }

    JsonObject item(String id) {
        JsonObject c = id == null ? null : items.get(id);
        if (c == null) throw new ApiError(404, "errors.contentNotFound", "The content could not be found.");
        return c;
    }

    /** The item whose path (or a path under it, e.g. a watch page) is url, also under /int; null when none. */
    JsonObject byPath(String url) {
        if (url == null) return null;
        String path = url.replaceFirst("^https?://[^/]+", "").replaceAll("/+$", "");
        if (!path.startsWith("/")) path = "/" + path;
        path = path.replaceFirst("^/int/", "/");
        for (JsonObject c : items.values()) if (path.equals(Json.str(c, "path"))) return c;
        for (JsonObject c : items.values()) if (path.startsWith(Json.str(c, "path") + "/")) return c;
        return null;
    }

    /** Containers and channels in seed order (episodes, clips and pages left out). */
    List<JsonObject> titles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : items.values()) if (!type(c).matches("Episode|Clip|Page")) list.add(c);
        return list;
    }

    boolean free(JsonObject c) {
        JsonElement f = c.get("free");
        return f != null && f.getAsBoolean();
    }

    // --- Shared parts -----------------------------------------------------------------------------------

    private JsonArray images(String id, String title) {
        JsonArray a = new JsonArray();
        for (String type : new String[]{"portrait", "landscape", "gallery", "logo"}) {
            a.add(Json.obj("id", id + "-" + type, "type", type, "contentType", "Image", "name", title));
        }
        return a;
    }

    /** A title's streams; seed "drm": true marks them Widevine-protected. */
    private JsonArray media(String id, boolean live) {
        JsonArray a = new JsonArray();
        boolean drm = items.containsKey(id) && items.get(id).has("drm");
        if (!live) a.add(Json.obj("id", id, "contentType", "dash", "drm", drm, "hevc", false, "dvr", false,
                "url", base + "/media/" + id + ".mpd", "sdSize", 400_000_000L, "hdSize", 1_200_000_000L));
        // the download copy of a downloadable title (or of an episode of one)
        JsonObject c = items.get(id);
        if (!live && c != null && (c.has("downloadable") || c.has("series") && items.get(Json.str(c, "series")).has("downloadable"))) {
            a.add(Json.obj("id", id, "contentType", "dash", "drm", drm, "hevc", true, "dvr", false,
                    "url", base + "/media/" + id + ".mpd", "sdSize", 400_000_000L, "hdSize", 1_200_000_000L));
        }
        a.add(Json.obj("id", id, "contentType", "hls", "drm", drm, "hevc", false, "dvr", false, "url", base + "/media/" + id + ".m3u8"));
        return a;
    }

    private JsonArray vodTypes(JsonObject c) {
        JsonArray a = new JsonArray();
        if (c.has("tvod")) a.add(Json.obj("type", "TVOD", "price", 29.9, "currency", "TRY", "productCode", "TVOD_48H", "region", "blu", "paymentType", "creditCard"));
        else a.add(Json.obj("type", "SVOD", "region", "blu"));
        return a;
    }

    private JsonArray genreList(JsonObject c) {
        JsonArray a = new JsonArray();
        for (String g : Json.strings(c, "genres")) {
            JsonObject genre = genres.get(g);
            if (genre != null) a.add(Json.obj("id", g, "title", Json.str(genre, "title"), "slug", Json.str(genre, "slug"), "images", new JsonArray()));
        }
        return a;
    }

    private JsonArray people(JsonObject c, String key) {
        JsonArray a = new JsonArray();
        for (String name : Json.strings(c, key)) {
            String id = "person-" + slugOf(name);
            a.add(Json.obj("id", id, "title", name, "contentType", "Person", "url", "/kisi/" + slugOf(name), "images", images(id, name)));
        }
        return a;
    }

    static JsonObject stats(String title, String name, String url, String widgetType) {
        return Json.obj("title", title, "name", name, "url", url, "widgetType", widgetType, "sourceType", "cms");
    }

    // --- Gateway shapes ---------------------------------------------------------------------------------

    /** AgwContent (list entries); genres listed as contents become contentType "Genre". */
    JsonObject agwContent(JsonObject c, boolean favorite) {
        if (c.has("slug") && genres.containsKey(id(c))) {
            return Json.obj("id", id(c), "contentType", "Genre", "title", Json.str(c, "title"), "path", "/" + Json.str(c, "slug"),
                    "url", "/" + Json.str(c, "slug"), "images", images(id(c), Json.str(c, "title")));
        }
        boolean live = "Live".equals(type(c));
        JsonObject o = Json.obj("id", id(c), "contentType", type(c), "title", Json.str(c, "title"), "description", Json.str(c, "description"),
                "path", Json.str(c, "path"), "url", Json.str(c, "path"), "exclusive", Json.str(c, "exclusive"),
                "madeYear", c.has("year") ? c.get("year") : null, "imdbRating", c.has("rating") ? c.get("rating") : null,
                "images", images(id(c), Json.str(c, "title")), "vodTypes", vodTypes(c), "genres", genreList(c), "userNibbles", new JsonArray(),
                "favorite", favorite, "isPromoTrailer", false, "viewType", "Default", "pageSubType", Json.str(c, "subType"));
        if ("Clip".equals(type(c))) o.add("media", media(id(c), true));
        if (live) {
            o.add("media", media(id(c), true));
            o.addProperty("channel", Json.str(c, "title"));
        }
        return o;
    }

    /** retrofitagw.model.Episode: an episode, or a film's own playable item ("movie"). */
    private JsonObject episode(JsonObject e, JsonObject container) {
        return Json.obj("id", id(e), "contentType", "Episode".equals(type(e)) ? "Episode" : "Movie", "title", Json.str(e, "title"),
                "description", Json.str(e, "description"), "path", Json.str(container, "path"), "url", Json.str(e, "path"),
                "madeYear", container.get("year"), "imdbRating", container.get("rating"),
                "episodeNumber", e.get("episodeNumber"), "seasonNumber", e.get("seasonNumber"), "viewType", "Default",
                "images", images(id(e), Json.str(e, "title")), "vodTypes", vodTypes(container), "free", free(e), "duration", e.get("duration"),
                "media", media(id(e), false), "videoTags", e.has("videoTags") ? e.get("videoTags") : new JsonArray(), "subtitles", e.has("subtitles") ? e.get("subtitles") : new JsonArray(), "dubbings", new JsonArray(),
                "currentPosition", 0, "offline", container.has("downloadable"));
    }

    /** ContentDetail for a container, episode or live channel. */
    JsonObject detail(JsonObject c, boolean favorite, boolean withSimilars) {
        JsonObject container = "Episode".equals(type(c)) ? item(Json.str(c, "series")) : c;
        JsonObject o = agwContent(c, favorite);
        o.remove("isPromoTrailer");
        Json.put(o, "free", free(c));
        Json.put(o, "duration", c.get("duration"));
        Json.put(o, "originalTitle", Json.str(c, "title"));
        Json.put(o, "hit", 0);
        Json.put(o, "offline", false);
        Json.put(o, "cast", people(container, "cast"));
        Json.put(o, "directors", people(container, "directors"));
        Json.put(o, "tags", container.get("tags"));
        Json.put(o, "ancestors", new JsonArray());
        JsonArray trailers = new JsonArray();
        for (String t : Json.strings(c, "trailers")) trailers.add(detail(item(t), false, false));
        Json.put(o, "trailers", trailers);
        if ("Episode".equals(type(c))) {
            o.add("ancestors", Json.arr(List.of(Json.obj("id", id(container), "contentType", type(container), "title", Json.str(container, "title"),
                    "url", Json.str(container, "path"), "selfPath", Json.str(container, "path")))));
            o.add("currentEpisode", episode(c, container));
        } else if ("MovieContainer".equals(type(c))) {
            o.add("movie", episode(c, c));
        }
        if (c.has("seasons")) {
            JsonArray seasons = new JsonArray();
            int episodes = 0;
            for (JsonElement se : c.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement ep : season.getAsJsonArray("episodes")) list.add(episode(ep.getAsJsonObject(), c));
                episodes += list.size();
                seasons.add(Json.obj("id", id(season), "title", Json.str(season, "title"), "episodes", list));
            }
            o.add("seasons", seasons);
            o.addProperty("seasonCount", seasons.size());
            o.addProperty("episodeCount", episodes);
            JsonObject first = c.getAsJsonArray("seasons").get(0).getAsJsonObject().getAsJsonArray("episodes").get(0).getAsJsonObject();
            o.add("currentEpisode", episode(first, c));
        }
        if (withSimilars) {
            JsonArray similars = new JsonArray();
            for (JsonObject other : titles()) {
                if (other != c && !"Live".equals(type(other)) && !java.util.Collections.disjoint(Json.strings(other, "genres"), Json.strings(c, "genres"))) {
                    similars.add(detail(other, false, false));
                }
            }
            o.add("similars", Json.obj("contents", similars, "totalCount", similars.size()));
        }
        return o;
    }

    /** AgwControl of one widget; favorites and history widgets get their contents from the caller. */
    JsonObject control(JsonObject w, List<JsonObject> contents, Set<String> favorites) {
        JsonArray list = new JsonArray();
        for (JsonObject c : contents) list.add(agwContent(c, favorites.contains(id(c))));
        String viewType = Json.str(w, "viewType");
        return Json.obj("title", Json.str(w, "title"), "type", Json.str(w, "type"), "contents", list,
                "stats", stats(Json.str(w, "title"), Json.str(w, "id"), Json.str(w, "url"), Json.str(w, "type")),
                "metaData", Json.obj("viewType", viewType == null ? "Default" : viewType));
    }

    /** The seed contents of a widget (containers, channels or genres). */
    List<JsonObject> widgetContents(JsonObject w) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : Json.strings(w, "contents")) {
            if (items.containsKey(id)) list.add(items.get(id));
            else if (genres.containsKey(id)) list.add(genres.get(id));
        }
        return list;
    }

    // --- Live TV ----------------------------------------------------------------------------------------

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Epg of one channel: its programme list repeated day after day (UTC) from day start to day end. */
    JsonObject epg(JsonObject ch, Date from, Date to) {
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm:ssZ");
        JsonArray programs = new JsonArray();
        JsonObject now = null;
        long nowMs = System.currentTimeMillis();
        JsonArray schedule = ch.getAsJsonArray("programs");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTime(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long t = day.getTimeInMillis();
        for (int i = 0; t < to.getTime(); i++) {
            JsonObject p = schedule.get(i % schedule.size()).getAsJsonObject();
            int seconds = p.get("minutes").getAsInt() * 60;
            JsonObject program = Json.obj("name", Json.str(p, "name"), "startTime", f.format(new Date(t)), "endTime", f.format(new Date(t + seconds * 1000L)),
                    "duration", seconds, "shortDescription", Json.str(p, "name") + " on " + Json.str(ch, "title"),
                    "longDescription", Json.str(p, "name") + " on " + Json.str(ch, "title") + ".");
            programs.add(program);
            if (nowMs >= t && nowMs < t + seconds * 1000L) now = program;
            t += seconds * 1000L;
        }
        return Json.obj("channelId", id(ch), "id", id(ch), "contentType", "Live", "title", Json.str(ch, "title"), "description", Json.str(ch, "description"),
                "url", Json.str(ch, "path"), "path", Json.str(ch, "path"), "free", free(ch), "images", images(id(ch), Json.str(ch, "title")),
                "programs", programs, "media", media(id(ch), true), "now", now, "blackout_dates", new JsonArray());
    }

    /** Start of the day named by yyyy-MM-dd (UTC); today when unreadable. */
    static Date day(String text, int plusDays) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            c.setTime(format("yyyy-MM-dd").parse(text));
        } catch (Exception e) {
            c.setTime(new Date());
        }
        c.add(Calendar.DATE, plusDays);
        return c.getTime();
    }

    // --- Other seed answers -----------------------------------------------------------------------------

    JsonObject landing() {
        return seed.getAsJsonObject("landing");
    }

    /** AgwPopUpResponse of a pop-up page; an unknown id has no items. */
    JsonObject popup(String id) {
        JsonObject p = id == null ? null : seed.getAsJsonObject("popups").getAsJsonObject(id);
        return p != null ? p : Json.obj("paymentRedirectPopUpItems", new JsonArray(), "mobilePopUpItems", new JsonArray());
    }

    /** Products: seed plans with the fields every ProductModel carries. */
    JsonObject products() {
        JsonObject out = new JsonObject();
        for (String list : new String[]{"svodList", "tvodList"}) {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonObject("products").getAsJsonArray(list)) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                Json.put(p, "country", "TUR");
                Json.put(p, "region", "blu");
                Json.put(p, "currency", "TRY");
                Json.put(p, "currencySymbol", "TL");
                Json.put(p, "localPrice", p.get("price"));
                Json.put(p, "localCurrency", "TRY");
                Json.put(p, "localSymbol", "TL");
                Json.put(p, "paymentType", "creditCard");
                a.add(p);
            }
            out.add(list, a);
        }
        return out;
    }

    /** Contents of a cast member (person id as in the detail's cast list), in the app's Content shape. */
    JsonObject person(String personId) {
        JsonArray list = new JsonArray();
        String name = null;
        for (JsonObject c : titles()) {
            for (String n : concat(Json.strings(c, "cast"), Json.strings(c, "directors"))) {
                if (("person-" + slugOf(n)).equals(personId)) {
                    name = n;
                    list.add(historyContent(c, null));
                    break;
                }
            }
        }
        if (name == null) throw new ApiError(404, "errors.contentNotFound", "The person could not be found.");
        JsonObject props = Json.obj("Title", name, "IxName", personId, "Url", "/kisi/" + slugOf(name), "Type", "Person");
        return Json.obj("model", Json.obj("Id", personId, "Title", name, "contents", Json.obj("list", list)), "props", props);
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** The app's own Content shape (capitalised keys), used by watch-history delivery. record may be null. */
    JsonObject historyContent(JsonObject c, JsonObject record) {
        JsonObject container = "Episode".equals(type(c)) ? item(Json.str(c, "series")) : c;
        JsonObject o = Json.obj("Id", id(c), "ContentType", type(c), "Title", Json.str(c, "title"), "Description", Json.str(c, "description"),
                "ParentId", id(container), "Url", Json.str(c, "path"), "path", Json.str(c, "path"), "CDN", base + "/img",
                "Image", id(c) + "-portrait", "ImageLandscape", id(c) + "-landscape", "AlternateImage", id(c) + "-gallery",
                "Duration", c.has("duration") ? c.get("duration") : null, "MadeYear", container.get("year"),
                "EpisodeNumber", c.get("episodeNumber"), "SeasonNumber", c.get("seasonNumber"), "Visibility", true, "Free", free(c));
        if ("Episode".equals(type(c))) o.add("Serie", Json.obj("Id", id(container), "Title", Json.str(container, "title"), "ContentType", type(container)));
        if (record != null) {
            Json.put(o, "CurrentTime", record.get("CurrentTime"));
            if (record.has("Duration") && record.get("Duration").getAsInt() > 0) o.add("Duration", record.get("Duration"));
            int duration = o.has("Duration") ? o.get("Duration").getAsInt() : 0;
            if (duration > 0 && record.has("CurrentTime")) o.addProperty("Percentage", Math.min(100, record.get("CurrentTime").getAsInt() * 100 / duration));
        }
        return o;
    }
}
