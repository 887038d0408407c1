/*
 * Holds all account, session, profile, list and history state in memory. The constructor builds it
 * from the catalog's seed, and after that only the handler methods change it. Protected handlers
 * first resolve the caller through auth, or through optAuth where guests may read content. They
 * then resolve the profile through profile or profileById, and turn rule failures into ApiError
 * answers with the app's codes. Access sessions and refresh tokens live in separate maps with
 * different lifetimes, and refreshToken issues a new access token that reuses the same refresh
 * token. Watch-history records are kept per profile in insertion order, and records reads them
 * back newest first, skipping unknown items and hidden containers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import backend.BackendServer.ApiError;
import backend.BackendServer.Json;
import backend.BackendServer.Req;

/**
 * Gateway (AGW) and watch-history state and handlers of the stand-in backend: accounts with passwords,
 * access/refresh tokens with expiry, profiles with PINs, favourites, likes, downloads, rents and the
 * collected watch history. Error answers carry the codes the app's callers check (errors.tokenExpiredError,
 * errors.profileNotFound, errors.invalidPinError, errors.thereIsNoActiveSubscription,
 * ERRORS.DUPLICATEEMAILERROR...). Every call runs under the server's lock.
 */
final class Gateway {

    static final class Account {
        String id, email, password, name, subscription, otp;
        /** A lapsed subscription's state ("suspended": its last renewal was declined) and period; no entitlement. */
        String status, period;
        boolean closedCard;
        /** Payment methods on file (PaymentInfo creditCards / mobilePayments). */
        JsonArray cards = new JsonArray(), phones = new JsonArray();
        int userId;
        boolean parental, emailUnverified, suspended, blocked;
        /** Social platforms ("facebook", "googleidentity", "apple"...) linked to this account. */
        final Set<String> social = new LinkedHashSet<>();
        JsonObject permissions = Json.obj("store", false, "share", false, "call", false, "email", false, "sms", false);
        final Set<String> agreements = new LinkedHashSet<>();
        final Set<String> pendingAgreements = new LinkedHashSet<>();
        final List<Profile> profiles = new ArrayList<>();
        final Map<String, Long> rents = new LinkedHashMap<>();
    }

    static final class Profile {
        String id, name, type, image, pin, resetToken;
        boolean owner, parental;
        final Set<String> favorites = new LinkedHashSet<>();
        final Map<String, String> likes = new LinkedHashMap<>();
    }

    static final class Session {
        String access, refresh, profileId;
        Account account;
        long expires;
    }

    private static final long REFRESH_TTL = 30L * 24 * 3600_000L;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    long accessTtlMillis = 3600_000L;
    private int nextId = 1000;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Set<String> loginCodes = new HashSet<>();
    /** The phone of the carrier payment waiting for its SMS confirmation, and whether it was polled once. */
    private String mobilePayment;
    private boolean mobilePaymentPolled;
    /** "platform/provider token" -> the account that the provider account is linked to. */
    private final Map<String, Account> socialLinks = new HashMap<>();
    /** profile id -> item id -> last collected record, oldest first. */
    private final Map<String, LinkedHashMap<String, JsonObject>> history = new HashMap<>();
    private final Set<String> hiddenContainers = new HashSet<>();
    private final Map<String, String> downloads = new LinkedHashMap<>();
    private final List<String> heartbeats = new ArrayList<>();
    private final List<JsonObject> searchQueries = new ArrayList<>();
    final List<String> mails = new ArrayList<>();

    Gateway(Catalog catalog) {
        this.catalog = catalog;
        for (JsonElement e : catalog.seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = newAccount(Json.str(a, "email"), Json.str(a, "password"), Json.str(a, "name"));
            account.agreements.add("membership-v1");
            account.pendingAgreements.addAll(Json.strings(a, "pendingAgreements"));
            account.emailUnverified = a.has("emailVerified") && !a.get("emailVerified").getAsBoolean();
            account.blocked = "blocked".equals(Json.str(a, "status"));
            if (a.has("operatorToken")) {
                // the token an operator's site hands its user in the operator-login link
                Session operator = newSession(account, null, null);
                sessions.remove(operator.access);
                operator.access = Json.str(a, "operatorToken");
                sessions.put(operator.access, operator);
            }
            for (JsonElement p : a.getAsJsonArray("profiles")) {
                JsonObject po = p.getAsJsonObject();
                Profile profile = addProfile(account, Json.str(po, "name"), Json.str(po, "type"), Json.str(po, "image"));
                profile.owner = po.has("owner") && po.get("owner").getAsBoolean();
                profile.pin = Json.str(po, "pin");
                profile.resetToken = Json.str(po, "resetToken"); // a PIN-reset link mailed before the run
                // watch history the profile starts with: records as the app collects them
                for (JsonElement h : po.has("history") ? po.getAsJsonArray("history") : new JsonArray()) {
                    JsonObject rec = h.getAsJsonObject().deepCopy();
                    rec.addProperty("ProfileId", profile.id);
                    history.computeIfAbsent(profile.id, k -> new LinkedHashMap<>()).put(Json.str(rec, "ItemId"), rec);
                }
            }
            account.status = Json.str(a, "subscriptionStatus");
            account.period = Json.str(a, "subscriptionPeriod");
            account.closedCard = a.has("closedCard") && a.get("closedCard").getAsBoolean();
            if (a.has("creditCards")) account.cards = a.getAsJsonArray("creditCards");
            if (a.has("mobilePayments")) account.phones = a.getAsJsonArray("mobilePayments");
        }
        if (catalog.seed.has("tvLoginCodes")) for (JsonElement c : catalog.seed.getAsJsonArray("tvLoginCodes")) loginCodes.add(c.getAsString());
    }

    // --- State helpers ---------------------------------------------------------------------------

    private static ApiError err(int status, String code, String message) {
        return new ApiError(status, code, message);
    }

    private String token(String prefix) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Account newAccount(String email, String password, String name) {
        Account a = new Account();
        a.id = "acc-" + nextId++;
        a.userId = nextId++;
        a.email = email.toLowerCase(Locale.ROOT);
        a.password = password;
        a.name = name;
        accounts.put(a.email, a);
        return a;
    }

    private Profile addProfile(Account a, String name, String type, String image) {
        Profile p = new Profile();
        p.id = "prf-" + nextId++;
        p.name = name;
        p.type = "kids".equals(type) ? "kids" : "adult";
        p.image = image == null ? "avatar-1" : image;
        a.profiles.add(p);
        return p;
    }

    void setSubscription(String email, String period) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        a.subscription = period;
    }

    /** A subscription whose payment failed: it stays on the account, suspended, and gives no entitlement. */
    void setSubscriptionSuspended(String email, boolean suspended) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        a.suspended = suspended;
    }

    void addLoginCode(String code) {
        loginCodes.add(code);
    }

    /** A new access token; a new refresh token too unless one is given. */
    private Session newSession(Account a, String profileId, String refresh) {
        Session s = new Session();
        s.access = token("at-");
        s.refresh = refresh != null ? refresh : token("rt-");
        s.account = a;
        s.profileId = profileId;
        s.expires = System.currentTimeMillis() + accessTtlMillis;
        sessions.put(s.access, s);
        if (refresh == null) {
            Session r = new Session();
            r.account = a;
            r.refresh = s.refresh;
            r.expires = System.currentTimeMillis() + REFRESH_TTL;
            refreshTokens.put(s.refresh, r);
        }
        return s;
    }

    /** The caller's session; 401 with the app's codes when the token is missing, unknown or expired. */
    private Session auth(Req r) {
        String t = r.header("AuthorizationToken");
        if (t != null && t.startsWith("Bearer ")) t = t.substring(7);
        if (t == null || t.isEmpty()) throw err(401, "errors.authorizationHeaderIsRequired", "Please sign in first.");
        Session s = sessions.get(t);
        if (s == null || s.expires < System.currentTimeMillis() || !accounts.containsValue(s.account)) {
            throw err(401, "errors.tokenExpiredError", "Your session has expired. Please sign in again.");
        }
        return s;
    }

    /** The session when the caller sent a valid token, else null (content endpoints serve guests too). */
    private Session optAuth(Req r) {
        try {
            return r.header("AuthorizationToken") == null ? null : auth(r);
        } catch (ApiError e) {
            return null;
        }
    }

    private static Profile profileById(Account a, String id) {
        for (Profile p : a.profiles) if (p.id.equals(id)) return p;
        throw err(404, "errors.profileNotFound", "The profile could not be found.");
    }

    /** The profile named by id (query or body profileId), else the session's; 404 when there is none. */
    private Profile profile(Session s, String id) {
        String pid = id != null && !id.isEmpty() ? id : s.profileId;
        if (pid == null) throw err(404, "errors.profileNotFound", "No profile is selected.");
        return profileById(s.account, pid);
    }

    /** Favourites of the caller's profile for the favourite flags of content answers; empty for guests. */
    private Set<String> favorites(Session s, String profileId) {
        try {
            return s == null ? Collections.emptySet() : profile(s, profileId).favorites;
        } catch (ApiError e) {
            return Collections.emptySet();
        }
    }

    /** Signed calls carry key and expires (the date of get-user-ip); they stay valid for ten minutes. */
    private static void signed(Req r) {
        long issued;
        try {
            issued = Long.parseLong(r.q("expires"));
        } catch (Exception e) {
            issued = 0;
        }
        if (r.q("key") == null || r.q("key").isEmpty() || Math.abs(System.currentTimeMillis() / 1000 - issued) > 600) {
            throw err(403, "errors.invalidSignature", "The request signature is missing or has expired.");
        }
    }

    private static String email(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "errors.validationError", "Please enter a valid e-mail address.");
        return email.toLowerCase(Locale.ROOT);
    }

    private static void checkPassword(Account a, String password) {
        if (password == null || !password.equals(a.password)) throw err(401, "errors.invalidPassword", "The password is incorrect.");
    }

    private static String newPassword(String password) {
        if (password == null || password.length() < 6) throw err(400, "errors.validationError", "The password must be at least 6 characters.");
        return password;
    }

    private static String pin(String pin) {
        if (pin == null || !pin.matches("\\d{4}")) throw err(400, "errors.invalidPinError", "The PIN must be 4 digits.");
        return pin;
    }

    private boolean rented(Account a, String id) {
        return id != null && a.rents.getOrDefault(id, 0L) > System.currentTimeMillis();
    }

    /** Free titles, an active subscription or a running rent (of the title or its series). */
    private boolean entitled(Account a, JsonObject c) {
        return catalog.free(c) || a.subscription != null && !a.suspended || rented(a, Catalog.id(c)) || rented(a, Json.str(c, "series"));
    }

    private static JsonObject ok(String message) {
        return Json.obj("code", "ok", "message", message);
    }

    private List<JsonObject> items(Iterable<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) if (catalog.items.containsKey(id)) list.add(catalog.items.get(id));
        return list;
    }

    // --- JSON of accounts ------------------------------------------------------------------------

    private static JsonObject profileJson(Account a, Profile p) {
        boolean kids = "kids".equals(p.type);
        return Json.obj("_id", p.id, "name", p.name, "type", p.type, "image", p.image, "has_pin", p.pin != null, "is_account_owner", p.owner,
                "parent_control", Json.obj("status", p.parental || kids, "maturity", kids ? 7 : 18), "membership_id", a.id);
    }

    /** retrofitagw.model.User of a session. */
    private static JsonObject userJson(Session s) {
        Account a = s.account;
        JsonArray profiles = new JsonArray();
        for (Profile p : a.profiles) profiles.add(profileJson(a, p));
        JsonArray agreements = new JsonArray();
        for (String code : a.agreements) agreements.add(Json.obj("code", code, "approved", true, "force_approved", false));
        for (String code : a.pendingAgreements) agreements.add(Json.obj("code", code, "approved", false, "force_approved", false));
        boolean sub = a.subscription != null;
        String status = status(a);
        boolean paid = !"none".equals(status);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject u = Json.obj("accessToken", s.access, "refreshToken", s.refresh, "id", a.id, "userId", a.userId, "email", a.email,
                "name", a.name, "surname", "", "ip", "127.0.0.1", "adsVisible", false, "allowed", true, "closedCard", a.closedCard, "newRegister", false,
                "agreements", agreements, "communicationPermissions", a.permissions, "parentalControl", Json.obj("status", a.parental, "maturity", 18),
                "socialProviders", Json.obj("facebook", a.social.contains("facebook"), "google", a.social.contains("google"),
                        "googleidentity", a.social.contains("googleidentity"), "apple", a.social.contains("apple")),
                "membershipType", sub ? "contact" : "lead", "paymentType", paid ? "creditCard" : "none", "subscriptionStatus", status,
                "subscriptionPeriod", sub ? a.subscription : a.period, "subscriptionId", paid ? "sub-" + a.id : null,
                "subscriptionEndDate", paid ? f.format(new Date(System.currentTimeMillis() + (sub ? 30L : -3L) * 24 * 3600_000L)) : null,
                "subscriptionSuspendDate", sub || !paid ? null : f.format(new Date(System.currentTimeMillis() - 3L * 24 * 3600_000L)),
                "waitingEmailApproval", a.emailUnverified, "waitingOrder", false, "profiles", profiles);
        if (s.profileId != null) u.add("profile", profileJson(a, profileById(a, s.profileId)));
        return u;
    }

    // --- Content ---------------------------------------------------------------------------------

    Object menu(Req r) {
        if (r.q("id") != null && !"menu-main".equals(r.q("id"))) throw err(404, "errors.menuNotFound", "The menu could not be found.");
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog.seed.getAsJsonArray("menu")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            for (Object[] kv : new Object[][]{{"viewType", "Default"}, {"targetPackage", "SVOD"}, {"sort", false}, {"personalHeadline", false}}) {
                Json.put(m, (String) kv[0], kv[1]);
            }
            out.add(m);
        }
        return out;
    }

    /** v2/get-category: the widgets of a page (by id, else path); the user's own widgets filled from their state. */
    Object category(Req r) {
        Session s = optAuth(r);
        JsonObject page = null;
        for (String key : new String[]{"id", "path"}) {
            for (JsonElement e : catalog.seed.getAsJsonArray("pages")) {
                if (page == null && Json.str(e.getAsJsonObject(), key).equals(r.str(key))) page = e.getAsJsonObject();
            }
        }
        if (page == null) throw err(404, "errors.pageNotFound", "The page could not be found.");
        List<String> types = Json.strings(r.body(), "contentTypes");
        Profile profile = s == null || (r.str("profileId") == null && s.profileId == null) ? null : profile(s, r.str("profileId"));
        JsonArray out = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("widgets")) {
            JsonObject w = e.getAsJsonObject();
            String type = Json.str(w, "type");
            List<JsonObject> contents = new ArrayList<>();
            if (type.equals("WidgetFavorites") || type.equals("WidgetRemainings") || type.equals("WidgetRents")) {
                if (profile == null) continue;
                contents = type.equals("WidgetFavorites") ? items(profile.favorites)
                        : type.equals("WidgetRents") ? items(s.account.rents.keySet()) : historyContainers(profile.id);
            } else {
                for (JsonObject c : catalog.widgetContents(w)) {
                    String t = Catalog.type(c);
                    if (types.isEmpty() || t == null || !t.endsWith("Container") || types.contains(t)) contents.add(c);
                }
            }
            out.add(catalog.control(w, contents, profile == null ? Collections.emptySet() : profile.favorites));
        }
        return out;
    }

    /** v2/get-contents?id: one widget (or a genre) as a control. */
    Object contents(Req r) {
        Set<String> favorites = favorites(optAuth(r), r.q("profileId"));
        JsonObject w = catalog.widgets.get(r.q("id"));
        if (w != null) return catalog.control(w, catalog.widgetContents(w), favorites);
        if (catalog.genres.containsKey(r.q("id"))) return genreControl(catalog.genres.get(r.q("id")), favorites);
        throw err(404, "errors.contentNotFound", "The list could not be found.");
    }

    /** v2/get-contents-by-url: a widget by its list url, or a genre by its slug. */
    Object contentsByUrl(Req r) {
        Set<String> favorites = favorites(optAuth(r), r.q("profileId"));
        String url = r.q("url") == null ? "" : r.q("url").replaceAll("/+$", "");
        for (JsonObject w : catalog.widgets.values()) if (url.equals(Json.str(w, "url"))) return catalog.control(w, catalog.widgetContents(w), favorites);
        for (JsonObject g : catalog.genres.values()) if (url.endsWith("/" + Json.str(g, "slug"))) return genreControl(g, favorites);
        throw err(404, "errors.contentNotFound", "The list could not be found.");
    }

    private JsonObject genreControl(JsonObject genre, Set<String> favorites) {
        JsonObject w = Json.obj("id", Json.str(genre, "id"), "type", "WidgetDynamicContents", "title", Json.str(genre, "title"),
                "url", "/" + Json.str(genre, "slug"));
        return catalog.control(w, byGenre(genre, Collections.emptyList()), favorites);
    }

    private List<JsonObject> byGenre(JsonObject genre, List<String> types) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : catalog.titles()) {
            if ("Live".equals(Catalog.type(c)) || (!types.isEmpty() && !types.contains(Catalog.type(c)))) continue;
            if (genre == null || Json.strings(c, "genres").contains(Json.str(genre, "id"))) list.add(c);
        }
        return list;
    }

    private Object detail(Req r, JsonObject c, String type) {
        if (c == null || (type != null && !type.equals(Catalog.type(c)))) throw err(404, "errors.contentNotFound", "The content could not be found.");
        return catalog.detail(c, favorites(optAuth(r), r.q("profileId")).contains(Catalog.id(c)), type == null);
    }

    Object content(Req r) {
        return detail(r, catalog.item(r.q("id")), null);
    }

    Object contentByUrl(Req r) {
        return detail(r, catalog.byPath(r.q("url")), null);
    }

    Object liveByUrl(Req r) {
        return detail(r, catalog.byPath(r.q("url")), "Live");
    }

    /** v2/get-genre-contents: a genre's titles (by id, slug or title), filtered by type, ordered and paged. */
    Object genreContents(Req r) {
        String g = r.str("genre");
        JsonObject genre = null;
        for (JsonObject x : catalog.genres.values()) {
            if (g != null && (g.equals(Json.str(x, "id")) || g.equalsIgnoreCase(Json.str(x, "slug")) || g.equalsIgnoreCase(Json.str(x, "title")))) genre = x;
        }
        if (g != null && !g.isEmpty() && genre == null) throw err(404, "errors.contentNotFound", "The genre could not be found.");
        List<String> types = new ArrayList<>(Json.strings(r.body(), "contentTypes"));
        types.removeIf(t -> t == null || t.isEmpty() || "null".equals(t));
        List<JsonObject> list = byGenre(genre, types);
        // the tabs' paths end in /yerli (domestic titles, seed "domestic") or /yabanci (the others)
        String path = r.str("path") == null ? "" : r.str("path");
        if (path.endsWith("/yerli") || path.endsWith("/yabanci")) list.removeIf(c -> c.has("domestic") == path.endsWith("/yabanci"));
        String order = r.str("order") == null ? "" : r.str("order").toLowerCase(Locale.ROOT);
        if (order.matches(".*(title|az|alpha).*")) list.sort(Comparator.comparing(c -> Json.str(c, "title")));
        else if (order.matches(".*(imdb|rating).*")) list.sort(Comparator.comparingDouble(c -> c.has("rating") ? -c.get("rating").getAsDouble() : 0));
        else if (order.matches(".*year.*")) list.sort(Comparator.comparingInt(c -> c.has("year") ? -c.get("year").getAsInt() : 0));
        else if (order.matches(".*(startdate|new|date).*")) Collections.reverse(list); // last added: later seed entries are newer
        Set<String> favorites = favorites(optAuth(r), r.str("profileId"));
        JsonArray page = new JsonArray();
        int skip = Math.max(0, r.num("skip", 0)), take = r.num("take", 20) <= 0 ? 20 : r.num("take", 20);
        for (int i = skip; i < list.size() && i < skip + take; i++) page.add(catalog.agwContent(list.get(i), favorites.contains(Catalog.id(list.get(i)))));
        String title = genre == null ? "All" : Json.str(genre, "title");
        return Json.obj("contents", page, "totalCount", list.size(), "stats", Catalog.stats(title, genre == null ? "all" : Json.str(genre, "id"),
                genre == null ? "/" : "/" + Json.str(genre, "slug"), "WidgetGenre"));
    }

    /** v2/search over titles, descriptions, genres and people; keywords are recent queries, then seed ones. */
    Object search(Req r) {
        String query = r.str("query") == null ? "" : r.str("query").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : catalog.titles()) {
            StringBuilder text = new StringBuilder(Json.str(c, "title") + " " + Json.str(c, "description"));
            for (String id : Json.strings(c, "genres")) text.append(' ').append(Json.str(catalog.genres.get(id), "title"));
            for (String key : new String[]{"cast", "directors"}) text.append(' ').append(String.join(" ", Json.strings(c, key)));
            if (!query.isEmpty() && text.toString().toLowerCase(Locale.ROOT).contains(query)) hits.add(c);
        }
        Set<String> favorites = favorites(optAuth(r), r.str("profileId"));
        JsonArray contents = new JsonArray();
        int skip = Math.max(0, r.num("skip", 0)), take = Math.max(1, r.num("take", 300));
        for (int i = skip; i < hits.size() && i < skip + take; i++) contents.add(catalog.agwContent(hits.get(i), favorites.contains(Catalog.id(hits.get(i)))));
        Set<String> keywords = new LinkedHashSet<>();
        for (int i = searchQueries.size() - 1; i >= 0; i--) keywords.add(Json.str(searchQueries.get(i), "query"));
        for (JsonElement k : catalog.seed.getAsJsonArray("keywords")) keywords.add(k.getAsString());
        keywords.remove(null);
        return Json.obj("searchResult", Json.obj("totalCount", hits.size(), "contents", contents), "keywords", Json.arr(keywords),
                "searchedQuery", r.str("query"), "stats", Catalog.stats("Search", "search", "/arama", "WidgetSearch"));
    }

    Object setSearchQuery(Req r) {
        searchQueries.add(r.body());
        return ok("Saved.");
    }

    /** v2/get-epg: every channel's programmes from startDate's day to the end of endDate's day (at most a week). */
    Object epg(Req r) {
        Date from = Catalog.day(r.q("startDate"), 0), to = Catalog.day(r.q("endDate"), 1);
        if (to.getTime() - from.getTime() > 7L * 24 * 3600_000L) to = new Date(from.getTime() + 7L * 24 * 3600_000L);
        if (!to.after(from)) throw err(400, "errors.validationError", "endDate must not be before startDate.");
        JsonArray out = new JsonArray();
        for (JsonObject c : catalog.titles()) if ("Live".equals(Catalog.type(c))) out.add(catalog.epg(c, from, to));
        return Json.obj("contents", out);
    }

    /** get-ads: no ads are served here, so every slot answers "nothing visible". */
    Object ads(Req r) {
        return Json.obj("size", "", "adUnit", "", "allVisible", false,
                "config", Json.obj("distinction", 0, "shortTime", 0, "longTime", 0, "movieTime", 0, "liveTime", 0));
    }

    Object onboarding(Req r) {
        Session s = optAuth(r);
        Profile p = s == null || s.profileId == null ? null : profile(s, null);
        JsonArray out = new JsonArray();
        for (JsonObject c : catalog.titles()) if (!"Live".equals(Catalog.type(c))) out.add(contentAgw(c, p));
        return out;
    }

    /** retrofitagw.model.ContentAgw, with the profile's like (its interaction id is the content id). */
    private JsonObject contentAgw(JsonObject c, Profile p) {
        JsonObject o = catalog.agwContent(c, false);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"id", "contentType", "title", "madeYear", "imdbRating", "images", "vodTypes", "userNibbles"}) {
            if (o.has(k)) out.add(k, o.get(k));
        }
        String id = Catalog.id(c);
        if (p != null && p.likes.containsKey(id)) out.add("likeInteraction", Json.obj("id", id, "action", p.likes.get(id), "profileId", p.id));
        return out;
    }

    /** get-user-ip (retrofit.model.ServerInfo); date is what signed calls send back as expires. */
    Object serverInfo(Req r) {
        return Json.obj("ip", "127.0.0.1", "region_code", "blu", "recommendation_id", "rec-local", "stats_id", "stats-local",
                "segment_code", "default", "date", String.valueOf(System.currentTimeMillis() / 1000));
    }

    // --- Lists, likes, rents, downloads, playback ------------------------------------------------

    /** v3/get-favorites (AgwContentResponse), newest first, pages from 1. */
    Object favorites(Req r) {
        Profile p = profile(auth(r), r.str("profileId"));
        List<JsonObject> list = items(p.favorites);
        Collections.reverse(list);
        int limit = r.num("limit", 20) <= 0 ? 20 : r.num("limit", 20), page = Math.max(1, r.num("page", 1));
        JsonArray contents = new JsonArray();
        for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) contents.add(catalog.agwContent(list.get(i), true));
        return Json.obj("contents", contents, "totalCount", list.size(), "count", contents.size(), "currentPage", page,
                "totalPage", (list.size() + limit - 1) / limit, "stats", Catalog.stats("My list", "favorites", "/izleme-listem", "WidgetFavorites"));
    }

    Object addFavorite(Req r) {
        Profile p = profile(auth(r), r.q("profileId"));
        String id = Catalog.id(catalog.item(r.q("id")));
        p.favorites.remove(id);
        p.favorites.add(id);
        return null;
    }

    Object removeFavorite(Req r) {
        if (!profile(auth(r), r.q("profileId")).favorites.remove(r.q("id"))) throw err(404, "errors.contentNotFound", "The content is not in the list.");
        return null;
    }

    Object likes(Req r) {
        Profile p = profile(auth(r), r.q("profileId"));
        JsonArray out = new JsonArray();
        for (JsonObject c : items(p.likes.keySet())) out.add(contentAgw(c, p));
        return out;
    }

    /** send (new) or update (existing) like; the answer is the LikeInteraction. */
    Object like(Req r) {
        Profile p = profile(auth(r), r.str("profileId"));
        boolean update = r.path.endsWith("update-like-interaction");
        String id = Catalog.id(catalog.item(update && r.str("interactionId") != null ? r.str("interactionId") : r.str("id")));
        String action = r.str("action");
        if (action == null || action.isEmpty()) throw err(400, "errors.validationError", "action is required.");
        if (update && !p.likes.containsKey(id)) throw err(404, "errors.interactionNotFound", "There is no like to change.");
        p.likes.put(id, action);
        return Json.obj("id", id, "action", action, "profileId", p.id);
    }

    Object deleteLike(Req r) {
        if (profile(auth(r), r.str("profileId")).likes.remove(r.str("interactionId")) == null) {
            throw err(404, "errors.interactionNotFound", "There is no like to delete.");
        }
        return null;
    }

    /** v2/get-rents (Rent): running rents; they only come from a checkout, which never succeeds here. */
    Object rents(Req r) {
        Session s = auth(r);
        profile(s, r.q("profileId"));
        JsonArray out = new JsonArray();
        for (JsonObject c : items(s.account.rents.keySet())) if (rented(s.account, Catalog.id(c))) out.add(catalog.agwContent(c, false));
        return Json.obj("contents", out);
    }

    Object rentContainer(Req r) {
        Session s = auth(r);
        profile(s, r.q("profileId"));
        JsonObject container = catalog.item(r.q("id"));
        JsonArray out = new JsonArray();
        if (rented(s.account, Catalog.id(container))) out.add(catalog.agwContent(container, false));
        return out;
    }

    /** set-download-state: starting a download needs the same entitlement as playing; removals always pass. */
    Object downloadState(Req r) {
        Session s = auth(r);
        JsonObject c = catalog.item(r.str("id") != null ? r.str("id") : r.str("contentId"));
        String state = r.str("state") == null ? "" : r.str("state");
        boolean removal = state.toLowerCase(Locale.ROOT).matches(".*(delet|remov|cancel).*");
        if (!removal && !entitled(s.account, c)) {
            throw err(403, "errors.thereIsNoActiveSubscription", "An active subscription is needed to download this title.");
        }
        String key = s.account.id + "|" + r.str("deviceId") + "|" + Catalog.id(c);
        if (state.isEmpty()) return null; // a state the app has no name for (removing...) changes nothing
        if (removal) downloads.remove(key);
        else downloads.put(key, state);
        return null;
    }

    /** The kept downloads' last reported states by content id (removals drop them). */
    Map<String, String> downloadStates() {
        Map<String, String> out = new LinkedHashMap<>();
        downloads.forEach((key, state) -> out.put(key.substring(key.lastIndexOf('|') + 1), state));
        return out;
    }

    Object heartbeat(Req r) {
        heartbeats.add(auth(r).account.email + " " + r.q("state"));
        return null;
    }

    /** entitlement?id&profileId: kids profiles get kids titles only; then free, subscription or rent. */
    Object entitlement(Req r) {
        Session s = auth(r);
        // the app names the signed-in user here (PlaybackLauncher sends the user's id): the session's profile plays
        String asked = s.account.id.equals(r.q("profileId")) ? null : r.q("profileId");
        Profile p = s.profileId == null && asked == null ? null : profile(s, asked);
        JsonObject c = catalog.item(r.q("id"));
        JsonObject title = c.has("series") ? catalog.item(Json.str(c, "series")) : c;
        if (p != null && "kids".equals(p.type) && !"Live".equals(Catalog.type(c)) && !Json.strings(title, "genres").contains("g-kids")) {
            throw err(403, "errors.parentalPermissionsRequired", "This title is not available on a kids profile.");
        }
        if (!entitled(s.account, c)) throw err(403, "errors.thereIsNoActiveSubscription", "An active subscription is needed to watch this title.");
        return null;
    }

    // --- Accounts --------------------------------------------------------------------------------

    Object register(Req r) {
        signed(r);
        String name = r.str("name") == null ? "" : r.str("name").trim();
        if (name.isEmpty()) throw err(400, "errors.validationError", "Please enter your name.");
        String email = email(r.str("email"));
        newPassword(r.str("password"));
        if (accounts.containsKey(email)) throw err(409, "ERRORS.DUPLICATEEMAILERROR", "An account with this e-mail address already exists.");
        Account a = newAccount(email, r.str("password"), name);
        a.emailUnverified = true;
        if (r.str("agreement") != null) a.agreements.add(r.str("agreement"));
        boolean allowed = r.bool("communicationPermissions");
        a.permissions = Json.obj("store", allowed, "share", allowed, "call", allowed, "email", allowed, "sms", allowed);
        addProfile(a, name.split("\\s+")[0], "adult", "avatar-1").owner = true;
        return ok("Your account has been created.");
    }

    /** v2/login: the account's tokens without a selected profile (the app then switches to the owner's). */
    Object login(Req r) {
        signed(r);
        Account a = accounts.get(String.valueOf(r.str("username")).toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(r.str("password"))) throw err(401, "errors.invalidCredentials", "The e-mail address or password is incorrect.");
        if (a.blocked) throw err(403, "errors.userStatusIsNotValid", "This account has been suspended. Please visit the website to continue.");
        return userJson(newSession(a, null, null));
    }

    /**
     * The provider account of a social sign-in: the provider cannot be asked here, so its token (code) stands for the
     * provider account it was issued for; an empty token is refused.
     */
    private static String socialKey(Req r) {
        if (r.str("code") == null || r.str("code").isEmpty() || r.str("platform") == null) {
            throw err(401, "errors.socialTokenInvalid", "The sign-in with this provider could not be verified.");
        }
        return r.str("platform") + "/" + r.str("code");
    }

    /**
     * Social sign-in: a linked provider account signs its account in; else a registered e-mail answers as the app's
     * "match" case; else a new account is made (newRegister) with an owner profile and linked.
     */
    Object socialLogin(Req r) {
        signed(r);
        String key = socialKey(r);
        Account a = socialLinks.get(key);
        boolean created = a == null;
        if (created) {
            String email = email(r.str("email"));
            if (accounts.containsKey(email)) {
                throw err(409, "ERRORS.DUPLICATEEMAILERROR", "An account with this e-mail address already exists. Sign in to link it.");
            }
            String name = ((r.str("firstName") == null ? "" : r.str("firstName")) + " " + (r.str("lastName") == null ? "" : r.str("lastName"))).trim();
            a = newAccount(email, token("pw-"), name.isEmpty() ? email.split("@")[0] : name);
            if (r.str("agreement") != null) a.agreements.add(r.str("agreement"));
            addProfile(a, a.name.split("\\s+")[0], "adult", "avatar-1").owner = true;
            a.social.add(r.str("platform"));
            socialLinks.put(key, a);
        }
        JsonObject user = userJson(newSession(a, null, null));
        user.addProperty("newRegister", created);
        return user;
    }

    /** social-match: links the provider account to the signed-in account. */
    Object socialMatch(Req r) {
        signed(r);
        Account a = auth(r).account;
        String key = socialKey(r);
        if (socialLinks.containsKey(key) && socialLinks.get(key) != a) {
            throw err(409, "errors.socialAccountAlreadyLinked", "This social account is already linked to another account.");
        }
        socialLinks.put(key, a);
        a.social.add(r.str("platform"));
        return null;
    }

    /** social-revoke: unlinks the signed-in account's provider accounts of that platform; none linked answers 404. */
    Object socialRevoke(Req r) {
        Account a = auth(r).account;
        if (!a.social.remove(String.valueOf(r.str("platform")))) {
            throw err(404, "errors.socialAccountNotFound", "This social account could not be verified.");
        }
        socialLinks.entrySet().removeIf(e -> e.getValue() == a && e.getKey().startsWith(r.str("platform") + "/"));
        return null;
    }

    Object logout(Req r) {
        Session s = sessions.remove(String.valueOf(r.str("accessToken")));
        if (refreshTokens.remove(String.valueOf(r.str("refreshToken"))) == null && s == null) {
            throw err(401, "errors.tokenExpiredError", "The session has already ended.");
        }
        return null;
    }

    Object currentUser(Req r) {
        return userJson(auth(r));
    }

    /** "active" (a test set a subscription; "suspended" once a test marks its payment failed), the lapsed state the account was seeded with, or "none". */
    private static String status(Account a) {
        return a.subscription != null ? (a.suspended ? "suspended" : "active") : a.status != null ? a.status : "none";
    }

    /** get-user-info (retrofitagw.model.AccountInfo): the labels and actions PaymentInfoActivity shows. */
    Object userInfo(Req r) {
        Account a = auth(r).account;
        String status = status(a);
        String period = a.subscription != null ? a.subscription : a.period;
        JsonObject card = a.cards.size() > 0 ? a.cards.get(0).getAsJsonObject() : null;
        List<JsonObject> labels = new ArrayList<>(List.of(
                Json.obj("name", "Membership", "text", status.equals("none") ? "No active subscription" : status.equals("active")
                        ? "Active (" + period + ")" : "Suspended: the last payment was declined", "type", "AccountStatus"),
                Json.obj("name", "Payment method", "text", card == null ? "None" : "Credit card " + Json.str(card, "number"), "type", "PaymentType")));
        for (JsonElement p : catalog.seed.getAsJsonObject("products").getAsJsonArray("svodList")) {
            if (Json.str(p.getAsJsonObject(), "durationType").equals(period)) {
                labels.add(Json.obj("name", "Price", "text", Json.str(p.getAsJsonObject(), "price") + " TRY / " + period, "type", "ServicePrice"));
            }
        }
        List<JsonObject> actions = status.equals("none") ? List.of(Json.obj("name", "create", "text", "Choose a plan", "type", "primary"))
                : List.of(Json.obj("name", "update", "text", "Update payment", "type", "primary"),
                Json.obj("name", "cancel", "text", "Cancel subscription", "type", "default"));
        return Json.obj("description", status.equals("none") ? "You have no active subscription." : "Renews monthly until cancelled.",
                "labels", Json.arr(labels), "actions", Json.arr(actions));
    }

    /** refresh-token: a new access token for the refresh token, with the given profile or none. */
    Object refreshToken(Req r) {
        Session refresh = refreshTokens.get(String.valueOf(r.str("refreshToken")));
        if (refresh == null || refresh.expires < System.currentTimeMillis() || !accounts.containsValue(refresh.account)) {
            throw err(401, "errors.tokenExpiredError", "Your session has expired. Please sign in again.");
        }
        String profileId = r.bool("excludeProfileId") || r.str("profileId") == null ? null : profileById(refresh.account, r.str("profileId")).id;
        return userJson(newSession(refresh.account, profileId, refresh.refresh));
    }

    Object forgotPassword(Req r) {
        signed(r);
        String email = email(r.str("email"));
        if (!accounts.containsKey(email)) throw err(404, "errors.userNotFound", "No account is registered with this e-mail address.");
        if (!r.bool("healthCheck")) mails.add(email + " password-reset " + token("pw-"));
        return ok("A password reset link has been sent to your e-mail address.");
    }

    Object changeName(Req r) {
        Session s = auth(r);
        String name = r.str("fullname") == null ? "" : r.str("fullname").trim();
        if (name.isEmpty()) throw err(400, "errors.validationError", "Please enter your name.");
        s.account.name = name;
        return userJson(s);
    }

    Object changeEmail(Req r) {
        Account a = auth(r).account;
        checkPassword(a, r.str("password"));
        String email = email(r.str("email"));
        if (accounts.containsKey(email) && accounts.get(email) != a) throw err(409, "ERRORS.DUPLICATEEMAILERROR", "An account with this e-mail address already exists.");
        accounts.remove(a.email);
        a.email = email;
        a.emailUnverified = true;
        accounts.put(email, a);
        return ok("Your e-mail address has been changed.");
    }

    Object changePassword(Req r) {
        signed(r);
        Account a = auth(r).account;
        checkPassword(a, r.str("oldPassword"));
        a.password = newPassword(r.str("password"));
        return ok("Your password has been changed.");
    }

    Object verifyPassword(Req r) {
        signed(r);
        checkPassword(auth(r).account, r.str("password"));
        return null;
    }

    Object communicationPermissions(Req r) {
        Account a = auth(r).account;
        a.permissions = new JsonObject();
        for (String k : new String[]{"store", "share", "call", "email", "sms"}) a.permissions.addProperty(k, r.bool(k));
        return ok("Your communication permissions have been saved.");
    }

    Object parentalControl(Req r) {
        auth(r).account.parental = r.bool("status");
        return null;
    }

    Object approveAgreement(Req r) {
        Account a = auth(r).account;
        if (r.str("agreementCode") == null || r.str("agreementCode").isEmpty()) throw err(400, "errors.validationError", "agreementCode is required.");
        a.agreements.add(r.str("agreementCode"));
        a.pendingAgreements.remove(r.str("agreementCode"));
        return null;
    }

    /** generate-otp: mails a 6-digit code that anonymize-user needs. */
    Object generateOtp(Req r) {
        Account a = auth(r).account;
        if (!a.email.equalsIgnoreCase(String.valueOf(r.str("email")))) throw err(400, "errors.validationError", "The e-mail address does not match.");
        a.otp = String.format("%06d", random.nextInt(1_000_000));
        mails.add(a.email + " delete-account-code " + a.otp);
        return null;
    }

    Object anonymize(Req r) {
        Account a = auth(r).account;
        if (a.otp == null || !a.otp.equals(r.str("code")) || !a.email.equalsIgnoreCase(String.valueOf(r.str("email")))) {
            throw err(400, "errors.invalidOtp", "The code is incorrect.");
        }
        accounts.remove(a.email);
        sessions.values().removeIf(s -> s.account == a);
        refreshTokens.values().removeIf(s -> s.account == a);
        for (Profile p : a.profiles) history.remove(p.id);
        return null;
    }

    Object confirmLoginCode(Req r) {
        auth(r);
        if (!loginCodes.remove(String.valueOf(r.q("code")))) throw err(404, "errors.invalidCode", "The code is not valid or has expired.");
        return null;
    }

    // --- Profiles --------------------------------------------------------------------------------

    Object profiles(Req r) {
        Account a = auth(r).account;
        JsonArray out = new JsonArray();
        for (Profile p : a.profiles) out.add(profileJson(a, p));
        return Json.obj("profiles", out);
    }

    Object createProfile(Req r) {
        Account a = auth(r).account;
        String name = r.str("name") == null ? "" : r.str("name").trim();
        if (name.isEmpty()) throw err(400, "errors.validationError", "Please enter a profile name.");
        if (a.profiles.size() >= 5) throw err(400, "errors.profileLimitExceeded", "An account can have at most 5 profiles.");
        String pin = r.str("pin") == null || r.str("pin").isEmpty() ? null : pin(r.str("pin"));
        addProfile(a, name, r.str("type"), r.str("image")).pin = pin;
        return null;
    }

    Object updateProfile(Req r) {
        Profile p = profileById(auth(r).account, r.q("profileId"));
        String pin = r.str("pin") == null || r.str("pin").isEmpty() ? null : pin(r.str("pin"));
        if (r.str("name") != null && !r.str("name").trim().isEmpty()) p.name = r.str("name").trim();
        if (r.str("type") != null && !p.owner) p.type = "kids".equals(r.str("type")) ? "kids" : "adult";
        if (r.str("image") != null) p.image = r.str("image");
        if (pin != null) p.pin = pin;
        JsonElement pc = r.body().get("parentControl");
        if (pc != null && pc.isJsonObject() && pc.getAsJsonObject().has("status")) p.parental = pc.getAsJsonObject().get("status").getAsBoolean();
        return null;
    }

    Object deleteProfile(Req r) {
        Account a = auth(r).account;
        Profile p = profileById(a, r.q("profileId"));
        if (p.owner) throw err(400, "errors.ownerProfileCannotBeDeleted", "The account owner's profile cannot be deleted.");
        a.profiles.remove(p);
        history.remove(p.id);
        for (Session other : sessions.values()) if (p.id.equals(other.profileId)) other.profileId = null;
        return null;
    }

    Object setPin(Req r) {
        profileById(auth(r).account, r.q("profileId")).pin = pin(r.str("pin"));
        return null;
    }

    Object verifyPin(Req r) {
        Profile p = profileById(auth(r).account, r.q("profileId"));
        if (p.pin != null && !p.pin.equals(r.str("pin"))) throw err(400, "errors.invalidPinError", "The PIN is incorrect.");
        return null;
    }

    /** profiles/reset-pin: mails a one-time link token (see BackendServer.mails()). */
    Object resetPin(Req r) {
        Session s = auth(r);
        Profile p = profileById(s.account, r.q("profileId"));
        p.resetToken = token("pin-");
        mails.add(s.account.email + " pin-reset " + p.id + " " + p.resetToken);
        return null;
    }

    /** profiles/verify-reset-pin-token: a valid link token removes the profile's PIN. */
    Object verifyResetPinToken(Req r) {
        Profile p = profileById(auth(r).account, r.q("profileId"));
        if (p.resetToken == null || !p.resetToken.equals(r.q("verifyToken"))) throw err(400, "errors.invalidToken", "The link is not valid or has already been used.");
        p.resetToken = null;
        p.pin = null;
        return null;
    }

    // --- Payments: nothing is ever charged -------------------------------------------------------

    Object paymentInfo(Req r) {
        Account a = auth(r).account;
        return Json.obj("creditCards", a.cards, "mobilePayments", a.phones, "merchants", new JsonArray());
    }

    Object cardBinInfo(Req r) {
        signed(r);
        auth(r);
        if (r.q("bin") == null || !r.q("bin").replaceAll("\\s", "").matches("\\d{6,}")) throw err(400, "errors.validationError", "The card number is not valid.");
        return Json.obj("cardName", "Card", "countryName", "Unknown", "cardType", "creditCard", "binType", "credit", "installments", Json.arr(List.of(1)));
    }

    /** checkout, change-product, update-payment. There are no coupons, so a coupon checkout finds none. */
    Object declinePayment(Req r) {
        signed(r);
        auth(r);
        JsonObject info = r.body().getAsJsonObject("paymentInfo");
        if ("COUPON".equals(Json.str(info, "paymentType"))) throw err(404, "errors.couponNotFound", "The coupon code is not valid.");
        throw err(402, "errors.paymentDeclined", "The payment was declined. No charge was made.");
    }

    /** create-services (config host): a carrier payment starts and waits for the user's SMS confirmation. */
    Object createMobilePayment(Req r) {
        String phone = r.str("mobilePhone") == null ? "" : r.str("mobilePhone").replaceAll("\\D", "");
        if (phone.length() < 10) throw err(400, "400", "Please enter a valid phone number.");
        mobilePayment = phone;
        mobilePaymentPolled = false;
        return Json.obj("status", "ok", "action", "pending", "counter", 60, "message", "A confirmation SMS has been sent to " + phone + ".");
    }

    /** get-create-services: the waiting payment stays pending for one poll, then the carrier declines it. */
    Object mobilePaymentState(Req r) {
        if (mobilePayment == null) return Json.obj("status", "ok", "action", "fail", "message", "No mobile payment is waiting for confirmation.");
        if (!mobilePaymentPolled) {
            mobilePaymentPolled = true;
            return Json.obj("status", "ok", "action", "pending", "counter", 60);
        }
        mobilePayment = null;
        return Json.obj("status", "ok", "action", "fail", "message", "The carrier declined the payment. No charge was made.");
    }

    Object tryAgain(Req r) {
        auth(r);
        return Json.obj("status", "failed", "code", 402, "message", "The payment was declined. No charge was made.");
    }

    // --- Watch history (LorraVia collect / delivery / update) ------------------------------------

    /** Collect: one Movie/Episode record, or a bulk array of {_id, updateddate, payload, profileId}. */
    Object historyCollect(Req r) {
        List<JsonObject> records = new ArrayList<>();
        if (r.json().isJsonArray()) {
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject payload = e.getAsJsonObject().getAsJsonObject("payload");
                if (payload != null && !payload.has("ProfileId")) Json.put(payload, "ProfileId", e.getAsJsonObject().get("profileId"));
                if (payload != null) records.add(payload);
            }
        } else {
            records.add(r.body());
        }
        for (JsonObject rec : records) {
            if (Json.str(rec, "ProfileId") == null) Json.put(rec, "ProfileId", lastProfile(Json.str(rec, "UserId")));
            String itemId = Json.str(rec, "ItemId");
            if (Json.str(rec, "ProfileId") == null || itemId == null) throw err(400, "errors.validationError", "ProfileId and ItemId are required.");
            LinkedHashMap<String, JsonObject> items = history.computeIfAbsent(Json.str(rec, "ProfileId"), k -> new LinkedHashMap<>());
            items.remove(itemId);
            items.put(itemId, rec.deepCopy());
        }
        return null;
    }

    /** A record without ProfileId (the player sends none) counts for the profile of the user's newest session. */
    private String lastProfile(String userId) {
        Session newest = null;
        for (Session s : sessions.values()) {
            if (String.valueOf(s.account.userId).equals(userId) && s.profileId != null && (newest == null || s.expires > newest.expires)) newest = s;
        }
        return newest == null ? null : newest.profileId;
    }

    /** The profile's records, newest first, of known items whose containers are not hidden. */
    private List<JsonObject> records(String userId, String profileId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rec : history.getOrDefault(profileId, new LinkedHashMap<>()).values()) {
            String container = Json.str(rec, "ContainerId");
            if (!catalog.items.containsKey(Json.str(rec, "ItemId")) || hiddenContainers.contains(container + "|" + userId)
                    || hiddenContainers.contains(container + "|" + profileId)) continue;
            list.add(0, rec);
        }
        return list;
    }

    private String containerOf(JsonObject rec) {
        JsonObject c = catalog.items.get(Json.str(rec, "ItemId"));
        return c.has("series") ? Json.str(c, "series") : Catalog.id(c);
    }

    /** Latest record per container, most recent first. */
    private List<JsonObject> latestPerContainer(List<JsonObject> records) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject rec : records) latest.putIfAbsent(containerOf(rec), rec);
        return new ArrayList<>(latest.values());
    }

    /** Containers the profile watched, most recent first (the "continue watching" widget). */
    private List<JsonObject> historyContainers(String profileId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rec : latestPerContainer(records(profileId, profileId))) list.add(catalog.items.get(containerOf(rec)));
        return list;
    }

    private JsonObject historyItem(JsonObject rec) {
        return catalog.historyContent(catalog.items.get(Json.str(rec, "ItemId")), rec);
    }

    /** Delivery: {user}/{profile}/widget, .../contents/{id} ("last" = latest), .../containers/{parentId}, POST {user}/{profile}. */
    Object historyDelivery(Req r) {
        String[] p = r.rest.split("/");
        if (p.length < 2) throw err(404, "errors.notFound", "No such history resource.");
        List<JsonObject> records = records(p[0], p[1]);
        JsonArray list = new JsonArray();
        if (p.length == 3 && "widget".equals(p[2])) {
            List<String> types = Json.strings(r.body(), "types");
            List<JsonObject> latest = latestPerContainer(records);
            latest.removeIf(rec -> !types.isEmpty() && !types.contains(Catalog.type(catalog.items.get(containerOf(rec)))));
            int skip = Math.max(0, r.num("skip", 0)), limit = r.num("limit", 12) <= 0 ? 12 : r.num("limit", 12);
            JsonObject select = r.body().getAsJsonObject("select");
            for (int i = skip; i < latest.size() && i < skip + limit; i++) {
                JsonObject item = historyItem(latest.get(i));
                // select: a field asked with 0 (Title, Image, ImageLandscape, CDN) is left out
                if (select != null) for (String key : select.keySet()) if (select.get(key).getAsInt() == 0) item.remove(key);
                list.add(item);
            }
            return Json.obj("History", list);
        }
        if (p.length == 4 && "contents".equals(p[2])) {
            for (JsonObject rec : records) if ("last".equals(p[3]) || p[3].equals(Json.str(rec, "ItemId"))) return Json.obj("History", historyItem(rec));
            return new JsonObject();
        }
        if (p.length == 4 && "containers".equals(p[2])) {
            for (JsonObject rec : records) if (p[3].equals(containerOf(rec))) list.add(historyItem(rec));
            return Json.obj("History", list, "Last", list.size() == 0 ? null : list.get(0));
        }
        if (p.length == 2 && "POST".equals(r.method)) {
            JsonObject where = r.body().getAsJsonObject("where");
            List<String> parents = Json.strings(where == null ? null : where.getAsJsonObject("ParentId"), "$in");
            for (JsonObject rec : latestPerContainer(records)) if (parents.isEmpty() || parents.contains(containerOf(rec))) list.add(historyItem(rec));
            return Json.obj("History", list);
        }
        throw err(404, "errors.notFound", "No such history resource.");
    }

    /** Update: visibility {UserId, ContainerId, Visibility} hides or shows a container in delivery. */
    Object historyUpdate(Req r) {
        if (!"visibility".equals(r.rest)) throw err(404, "errors.notFound", "No such history resource.");
        String key = Json.str(r.body(), "ContainerId") + "|" + Json.str(r.body(), "UserId");
        if (r.bool("Visibility")) hiddenContainers.remove(key);
        else hiddenContainers.add(key);
        return null;
    }
}
