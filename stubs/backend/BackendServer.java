package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers, which cannot be reached from here: the config host (client info and app
 * config), the AGW gateway (content, accounts, profiles, lists, payments), the LorraVia stats v2/v3 collectors
 * and the LorraVia watch-history collect/delivery/update services, plus the image CDN, web pages and media URLs
 * that the config points at. It runs in-process on a free loopback port and answers real HTTP with the JSON
 * shapes of the app's own model and payload classes, from in-memory state seeded by seed.json beside this file.
 * Payments always decline, ads are never shown and entitlement follows the account's subscription, which is
 * none unless a test sets it with {@link #setSubscription}.
 *
 * <pre>
 *   BackendServer.start();          // 127.0.0.1, free port
 *   System.setProperty("blu.configHostUrl", BackendServer.configUrl());   // what config.ConfigClient reads
 *   BackendServer.stop();
 * </pre>
 * Mounts under url(): config/ (config host), agw/ (gateway; AppConfig.agwServiceUrl), stats/v2/ and stats/v3/,
 * history/collect|delivery|update/, img/ (image CDN), media/ (streams), web/ (web pages).
 */
public final class BackendServer {

    /** Handles one request; the returned object is written as JSON (null gives "{}"), or as is when Raw. */
    interface Handler {
        Object handle(Req req);
    }

    /** An error answer: HTTP status plus the {code, message} body the app's BaseResponseAgw reads. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A non-JSON answer (image, playlist, page). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One parsed request; rest is the part of the path after a prefix route. */
    static final class Req {
        final String method, path, rawBody, rawQuery;
        final Map<String, String> query;
        final Headers headers;
        String rest = "";
        private JsonElement body;

        Req(HttpExchange x) throws IOException {
            method = x.getRequestMethod().toUpperCase(Locale.ROOT);
            path = decode(x.getRequestURI().getRawPath().replaceFirst("^/+", ""));
            rawQuery = x.getRequestURI().getRawQuery();
            query = parseQuery(rawQuery);
            headers = x.getRequestHeaders();
            rawBody = readAll(x.getRequestBody());
        }

        String q(String key) {
            return query.get(key);
        }

        String header(String key) {
            return headers.getFirst(key);
        }

        JsonElement json() {
            try {
                return body != null ? body : (body = JsonParser.parseString(rawBody.isEmpty() ? "{}" : rawBody));
            } catch (RuntimeException e) {
                throw new ApiError(400, "errors.validationError", "The request body is not valid JSON.");
            }
        }

        JsonObject body() {
            return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
        }

        String str(String key) {
            return Json.str(body(), key);
        }

        boolean bool(String key) {
            JsonElement e = body().get(key);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        }

        int num(String key, int def) {
            JsonElement e = body().get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        }
    }

    private static BackendServer running;

    final Gson gson = new Gson();
    final Catalog catalog;
    final Gateway gateway;
    private final Media media;
    private final HttpServer http;
    private final String baseUrl;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private final List<String> requestUrls = new ArrayList<>();
    private final List<String[]> stats = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, JsonElement> configValues = new HashMap<>();
    private final Experiments experiments = new Experiments();
    private JsonObject arkoseVisible = Json.obj("login", false, "register", false, "forgotPassword", false);
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswer;
    private volatile String clientCountry = System.getProperty("backend.country", "TR");

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new Catalog(loadSeed(), baseUrl);
        gateway = new Gateway(catalog);
        media = new Media(catalog);
        routes();
        http.createContext("/", this::serve);
        // a thread an exchange: a player of an earlier screen that stopped reading a stream keeps only its own
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized BackendServer start() {
        return running != null ? running : restart();
    }

    /** A server in the seed's state, on the port of the running one (which it replaces), else on a free port. */
    public static synchronized BackendServer restart() {
        int port = running == null ? 0 : running.http.getAddress().getPort();
        stop();
        try {
            running = new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized BackendServer get() {
        return running;
    }

    /** Base URL of the running server, without a trailing slash. */
    public static String url() {
        BackendServer server = get();
        if (server == null) throw new IllegalStateException("backend stand-in is not running");
        return server.baseUrl;
    }

    /** Base URL of the config host that the app's ConfigClient is given. */
    public static String configUrl() {
        return url() + "/config/";
    }

    /** Test hook: gives the account a subscription ("monthly", "yearly"...), or takes it away with null. */
    public synchronized void setSubscription(String email, String period) {
        gateway.setSubscription(email, period);
    }

    /** Test hook: suspends the account's subscription (a failed payment), or lifts the suspension. */
    public synchronized void setSubscriptionSuspended(String email, boolean suspended) {
        gateway.setSubscriptionSuspended(email, suspended);
    }

    /** Test hook: the country the caller seems to be in, as the host would tell from its address (default "TR", or the setting backend.country). */
    public synchronized void setClientCountry(String country) {
        clientCountry = country;
    }

    /** Test hook: a value of the app config in place of seed.json's (e.g. "intMinimumVersion"), or seed.json's again with null. */
    public synchronized void setAppConfigValue(String key, Object value) {
        if (value == null) configValues.remove(key); else configValues.put(key, gson.toJsonTree(value));
    }

    /** Test hook: the screens on which the gateway asks for the captcha (arkose/visible-check-status); none by default. */
    public synchronized void setArkoseVisible(boolean login, boolean register, boolean forgotPassword) {
        arkoseVisible = Json.obj("login", login, "register", register, "forgotPassword", forgotPassword);
    }

    /** Test hook: lifetime of access tokens issued from now on, in seconds (default 3600). */
    public synchronized void setAccessTokenLifetime(long seconds) {
        gateway.accessTtlMillis = seconds * 1000;
    }

    /** Test hook: a sign-in code as a TV would show it, for confirm-login-code to accept once. */
    public synchronized void addLoginCode(String code) {
        gateway.addLoginCode(code);
    }

    /** Mails the server "sent": "to kind token..." (password reset, PIN reset link, delete-account code). */
    public synchronized List<String> mails() {
        return new ArrayList<>(gateway.mails);
    }

    /** The download states the app reported (set-download-state), by content id, of the downloads the server keeps. */
    public synchronized Map<String, String> downloadStates() {
        return gateway.downloadStates();
    }

    /** "METHOD path" of each request served so far. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** As requestLog, with each query string ("GET /agw/entitlement?id=..."). */
    public synchronized List<String> requestUrls() {
        return new ArrayList<>(requestUrls);
    }

    /** Posts the stats collectors kept: {version ("v2"/"v3"), event name, JSON body, X-Auth-User header or null}. */
    public synchronized List<String[]> statsEvents() {
        return new ArrayList<>(stats);
    }

    /** Clients that converted in the SixPack experiment. */
    public synchronized List<String> conversions(String experiment) {
        return experiments.conversions(experiment);
    }

    // --- The routing table. Keys are "METHOD path"; a key ending in '*' matches every path with that prefix. ---

    private void routes() {
        Gateway g = gateway;
        // Config host
        route("GET config/client-info", this::clientInfo);
        route("GET config/app-config", this::appConfig);
        route("GET config/person", r -> catalog.person(r.q("id")));
        // Gateway: content
        route("GET agw/get-menu", g::menu);
        route("POST agw/v2/get-category", g::category);
        route("GET agw/v2/get-contents", g::contents);
        route("GET agw/v2/get-contents-by-url", g::contentsByUrl);
        route("GET agw/get-landing-page", r -> catalog.landing());
        route("GET agw/v2/get-content", g::content);
        route("GET agw/v2/get-content-by-url", g::contentByUrl);
        route("GET agw/get-live-tv-channel-by-url", g::liveByUrl);
        route("POST agw/v2/get-genre-contents", g::genreContents);
        route("POST agw/v2/search", g::search);
        route("POST agw/set-search-query", g::setSearchQuery);
        route("GET agw/v2/get-epg", g::epg);
        route("GET agw/get-control-page", r -> catalog.popup(r.q("id")));
        route("GET agw/get-ads", g::ads);
        route("GET agw/content-onboarding", g::onboarding);
        route("GET agw/arkose/visible-check-status", r -> arkoseVisible);
        route("GET agw/get-user-ip", g::serverInfo);
        // Gateway: lists, likes, playback
        route("POST agw/v3/get-favorites", g::favorites);
        route("GET agw/v2/add-favorite", g::addFavorite);
        route("GET agw/v2/remove-favorite", g::removeFavorite);
        route("GET agw/v2/get-likes", g::likes);
        route("POST agw/v2/send-like-interaction", g::like);
        route("POST agw/v2/update-like-interaction", g::like);
        route("POST agw/v2/delete-like-interaction", g::deleteLike);
        route("GET agw/v2/get-rents", g::rents);
        route("GET agw/v2/get-rent-container", g::rentContainer);
        route("POST agw/set-download-state", g::downloadState);
        route("GET agw/play-heartbeat", g::heartbeat);
        route("GET agw/entitlement", g::entitlement);
        // Gateway: accounts
        route("POST agw/register", g::register);
        route("POST agw/v2/login", g::login);
        route("POST agw/social-login", g::socialLogin);
        route("POST agw/social-match", g::socialMatch);
        route("POST agw/social-revoke", g::socialRevoke);
        route("POST agw/log-out", g::logout);
        route("GET agw/check-token", g::currentUser);
        route("GET agw/get-user", g::currentUser);
        route("GET agw/get-user-info", g::userInfo);
        route("POST agw/refresh-token", g::refreshToken);
        route("POST agw/v2/forgot-password", g::forgotPassword);
        route("POST agw/change-name", g::changeName);
        route("POST agw/change-email", g::changeEmail);
        route("POST agw/change-password", g::changePassword);
        route("POST agw/verify-password", g::verifyPassword);
        route("POST agw/update-communication-permissions", g::communicationPermissions);
        route("POST agw/update-parental-control", g::parentalControl);
        route("POST agw/agreement-approve", g::approveAgreement);
        route("POST agw/generate-otp", g::generateOtp);
        route("POST agw/anonymize-user", g::anonymize);
        route("GET agw/confirm-login-code", g::confirmLoginCode);
        // Gateway: profiles
        route("GET agw/get-profiles", g::profiles);
        route("GET agw/profiles/avatars", r -> Json.obj("profileAvatars", catalog.seed.get("avatars")));
        route("POST agw/profiles/create", g::createProfile);
        route("POST agw/profiles/update", g::updateProfile);
        route("GET agw/profiles/delete", g::deleteProfile);
        route("POST agw/profiles/set-pin", g::setPin);
        route("POST agw/profiles/verify-pin", g::verifyPin);
        route("GET agw/profiles/reset-pin", g::resetPin);
        route("GET agw/profiles/verify-reset-pin-token", g::verifyResetPinToken);
        // Gateway: payments (always unpaid / declined)
        route("POST agw/get-products", r -> catalog.products());
        route("GET agw/get-payment-info", g::paymentInfo);
        route("GET agw/get-card-bin-info", g::cardBinInfo);
        route("POST agw/checkout", g::declinePayment);
        route("POST agw/change-product", g::declinePayment);
        route("POST agw/update-payment", g::declinePayment);
        route("GET agw/try-again", g::tryAgain);
        route("POST config/create-services", g::createMobilePayment);
        route("GET config/get-create-services", g::mobilePaymentState);
        // LorraVia collectors
        route("POST stats/v2/*", r -> collectStats("v2", r));
        route("POST stats/v3/*", r -> collectStats("v3", r));
        route("POST history/collect/*", g::historyCollect);
        route("GET history/delivery/*", g::historyDelivery);
        route("POST history/delivery/*", g::historyDelivery);
        route("POST history/update/*", g::historyUpdate);
        // What the config's URLs point at
        route("GET img/*", this::image);
        route("GET media/*", this::media);
        route("GET web/*", this::webPage);
        // SixPack A/B experiments (com.brivolor.sixpack)
        route("GET sixpack/participate", experiments::participate);
        route("GET sixpack/convert", experiments::convert);
        // The emergency screen's static fallback list (seed.json "emergency")
        route("GET static/data/fallback.json", r -> JsonParser.parseString(catalog.seed.get("emergency").toString().replace("{url}", baseUrl)));
    }

    private void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    private Handler find(Req req) {
        Handler exact = routes.get(req.method + " " + req.path);
        if (exact != null) return exact;
        String best = null;
        for (String key : routes.keySet()) {
            if (!key.endsWith("*")) continue;
            String prefix = key.substring(0, key.length() - 1);
            if ((req.method + " " + req.path).startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) return null;
        req.rest = (req.method + " " + req.path).substring(best.length());
        return routes.get(best + "*");
    }

    private void serve(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /** Waits (2 s at most) until no request is being answered and none was for 200 ms, as before a new test. */
    public void awaitQuiet() {
        long end = System.currentTimeMillis() + 2000;
        while ((busy.get() > 0 || System.currentTimeMillis() - lastAnswer < 200) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req req = new Req(exchange);
            Object result;
            synchronized (this) {
                requestLog.add(req.method + " /" + req.path);
                requestUrls.add(req.method + " /" + req.path + (exchange.getRequestURI().getQuery() == null ? "" : "?" + exchange.getRequestURI().getQuery()));
                Handler handler = find(req);
                if (handler == null) throw new ApiError(404, "errors.notFound", "No such endpoint: " + req.method + " /" + req.path);
                try {
                    result = handler.handle(req);
                } catch (ApiError e) {
                    throw e;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    throw new ApiError(500, "errors.internalServerError", String.valueOf(e));
                }
            }
            if (result instanceof Raw) {
                status = ((Raw) result).status;
                type = ((Raw) result).type;
                out = ((Raw) result).bytes;
            } else {
                out = (result == null ? "{}" : result instanceof JsonElement ? result.toString() : gson.toJson(result))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            // Config-host codes are numbers (retrofit BaseResponse), gateway codes strings (BaseResponseAgw);
            // the history services answer {error: {statusCode, error, message}} (lorravia.userhistory Response).
            out = Json.obj("code", e.code.matches("\\d+") ? (Object) Integer.valueOf(e.code) : e.code, "message", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().startsWith("/history/")) {
                out = Json.obj("error", Json.obj("statusCode", status, "error", e.code, "message", e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                query.put(key, value);
            }
        }
        return query;
    }

    /** seed.json from the class path (backend/seed.json), else from -Dbackend.seed, else stubs/backend/ under the working directory. */
    private static JsonObject loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            File file = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
            if (!file.isFile()) throw new IOException("seed.json not found (class path backend/seed.json or " + file.getAbsolutePath() + ")");
            in = new FileInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // --- Config host ------------------------------------------------------------------------------------

    /**
     * retrofit.model.ClientInfo for the caller's country (seed.json "regions": country to its regions, the first
     * the default). A region the app asks for is kept when the country has it; a country without one answers 670.
     */
    private Object clientInfo(Req req) {
        JsonObject countries = catalog.seed.getAsJsonObject("regions");
        if (!countries.has(clientCountry)) {
            // The country comes from clientCountry, which is the backend.country setting or
            // whatever setClientCountry last set, and never from the request's address; a country
            // missing from seed.json "regions" gets the 670 answer.
            throw new ApiError(403, "670", "The service is not available in your region.");
        }
        JsonArray regions = countries.getAsJsonArray(clientCountry);
        String asked = req.q("region");
        String region = asked != null && regions.contains(new JsonPrimitive(asked)) ? asked : regions.get(0).getAsString();
        return Json.obj("status", "ok", "code", 0, "version", 1, "ip", "127.0.0.1", "platform", req.q("platform") == null ? "android" : req.q("platform"),
                "country", clientCountry, "country3", new Locale("", clientCountry).getISO3Country(), "region", region, "lang", "mena".equals(region) ? "ar" : "tr", "env", "local",
                "agent", Json.obj("platform", "android", "browser", "app", "version", "3.38.5"));
    }

    /** retrofit.model.AppConfig from seed.json, its URLs pointed at this server. Regions of no country answer 670. */
    private Object appConfig(Req req) {
        String region = req.q("region");
        if (region != null && catalog.seed.getAsJsonObject("regions").entrySet().stream()
                .noneMatch(country -> country.getValue().getAsJsonArray().contains(new JsonPrimitive(region)))) {
            throw new ApiError(403, "670", "The service is not available in your region.");
        }
        JsonObject c = JsonParser.parseString(catalog.seed.get("appConfig").toString().replace("{url}", baseUrl)).getAsJsonObject();
        c.add("landingItems", catalog.landing().get("landingItems"));
        synchronized (this) {
            configValues.forEach(c::add);
        }
        // Settings -Dbackend.config.KEY=VALUE (e.g. on ./start) set a value of the config; KEY may name a nested one
        // (appClosedSettings.isAppClosed), VALUE is JSON or else text.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("backend.config.")) setPath(c, key.substring("backend.config.".length()).split("\\."), System.getProperty(key));
        }
        return c;
    }

    private static void setPath(JsonObject o, String[] keys, String value) {
        for (int i = 0; i < keys.length - 1; i++) {
            if (!o.has(keys[i]) || !o.get(keys[i]).isJsonObject()) o.add(keys[i], new JsonObject());
            o = o.getAsJsonObject(keys[i]);
        }
        JsonElement v;
        try {
            v = JsonParser.parseString(value);
        } catch (RuntimeException e) {
            v = new JsonPrimitive(value);
        }
        o.add(keys[keys.length - 1], v);
    }

    // --- Stats collectors, images, media, web pages -----------------------------------------------------

    private Object collectStats(String version, Req req) {
        // Stats posts are only recorded for statsEvents and never processed; json() runs first so
        // that a malformed body gets the 400 answer instead of being stored.
        req.json();
        stats.add(new String[]{version, req.rest, req.rawBody, req.header("X-Auth-User")});
        return null;
    }

    /** Image CDN: /img/100/{w}x{h}/{id} gives a PNG of that size in a colour taken from the id. */
    private Object image(Req req) {
        String[] parts = req.rest.split("/");
        if (parts.length < 3) throw new ApiError(404, "errors.notFound", "No such image");
        String[] size = parts[1].split("x");
        int w = clamp(size.length > 0 ? parse(size[0]) : 0, 16, 1280);
        int h = size.length > 1 && parse(size[1]) > 0 ? clamp(parse(size[1]), 16, 1280) : Math.max(16, w * 9 / 16);
        String key = w + "x" + h + "/" + parts[2];
        byte[] png = images.get(key);
        if (png == null) {
            // No stored artwork exists: every id gives a generated image in two bands, cached in
            // images per size and id. For example, /img/100/320x/abc has no height, so it is 320 *
            // 9 / 16 = 180, and the colour depends only on "abc".
            int hash = parts[2].hashCode() * 0x9E3779B1; // spread, so that ids differing in one letter get far hues
            Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.55f + ((hash >> 8) & 0x3f) / 255f);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                int rgb = (y < h * 4 / 5 ? color : color.darker()).getRGB();
                for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", buf);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = buf.toByteArray();
            images.put(key, png);
        }
        return new Raw(200, "image/png", png);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Stream URLs: made-up DASH and HLS streams (Media). */
    private Object media(Req req) {
        return media.serve(req.rest);
    }

    /** Web pages the config links to (contracts, support, account pages): a plain placeholder page. */
    private Object webPage(Req req) {
        // Every web path gets the same placeholder page, which shows the path with '<' escaped; no
        // real contract or support text is served.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + req.rest + "</title></head>"
                + "<body><h1>Local page</h1><p>/" + req.rest.replace("<", "&lt;") + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Small JSON helpers shared by the handlers. */
    static final class Json {
        private Json() {
        }

        /** An object from key, value pairs; values may be JsonElements, strings, numbers, booleans or null. */
        static JsonObject obj(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
            return o;
        }

        static void put(JsonObject o, String key, Object v) {
            if (v == null) return;
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else o.addProperty(key, v.toString());
        }

        static JsonArray arr(Iterable<?> items) {
            JsonArray a = new JsonArray();
            for (Object item : items) {
                if (item instanceof JsonElement) a.add((JsonElement) item);
                else if (item != null) a.add(item.toString());
            }
            return a;
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o == null ? null : o.get(key);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        static List<String> strings(JsonObject o, String key) {
            List<String> list = new ArrayList<>();
            JsonElement e = o == null ? null : o.get(key);
            if (e != null && e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
            return Collections.unmodifiableList(list);
        }
    }
}
