/*
 * Fetches JSON from the config host on OkHttp threads and hands typed results or BaseResponse
 * failures to a BaseCallback on the main looper. URLs come from baseUrl(), plus the session's
 * region (and, for a person, the id and platform). get() then issues the request, errorOf() turns
 * error bodies into BaseResponse, and resultType() finds the element type for person contents. The
 * client, the Gson instance and the main-thread handler are static and shared by every request.
 */
package config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import managers.SessionManager2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the config host, the first server the app talks to: the client info (region, country,
 * platform of the caller, GET client-info?region= with the region stored before), then the app config for that region (GET
 * app-config?region=), and a person's contents (GET person?id=&region=&platform=). The client info
 * and the app config are stored in the session before the callback runs, so the callback and
 * everything after it read them from there.
 * <p>
 * The host's base URL is a setting: the system property {@value #BASE_URL_PROPERTY}, read in
 * {@link #baseUrl()} only (e.g. "https://config.example/", the trailing slash optional). Without
 * it every request fails like a connection error.
 * <p>
 * Callbacks run on the main thread. A connection failure reports code 669
 * ({@link BaseResponse#USER_WITHOUT_NETWORK}), which the screens answer with the offline-mode
 * choice; an error answer reports the server's message and code (e.g. 670, region not available),
 * or the HTTP status when the body has no numeric code.
 */
public final class ConfigClient {
    /**
     * The name of the system property that holds the host URL, not the URL itself.
     */
    public static final String BASE_URL_PROPERTY = "blu.configHostUrl";

    /**
     * Each path is added as one segment after the base URL's own path.
     */
    private static final String PATH_CLIENT_INFO = "client-info";
    private static final String PATH_APP_CONFIG = "app-config";
    private static final String PATH_PERSON = "person";

    /**
     * One client for every request, so connections are pooled. A connect or read that takes longer
     * than 20 seconds fails as an IOException and is reported with code 669.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * A single Gson instance is shared by all threads.
     */
    private static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every callback runs on the main thread, whichever OkHttp thread
     * finished the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConfigClient() {
    }

    /**
     * Base URL of the config host, from the setting; null when it is not set or not a URL.
     */
    public static HttpUrl baseUrl() {
        // The "" default makes a missing property and an empty one take the same path.
        String value = System.getProperty(BASE_URL_PROPERTY, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // HttpUrl.parse returns null for anything that is not an http or https URL, and callers
        // treat that the same as an unset host.
        return HttpUrl.parse(value.endsWith("/") ? value : value + "/");
    }

    /**
     * The URL of path with the stored region, if any; null when the host is not set.
     */
    private static HttpUrl withRegion(String path) {
        HttpUrl base = baseUrl();
        if (base == null) {
            return null;
        }
        HttpUrl.Builder builder = base.newBuilder().addPathSegment(path);
        // An empty or null region adds no parameter, so the request is just ".../client-info" with
        // no query.
        addIfSet(builder, "region", SessionManager2.getInstance().getClientInfo().getRegion());
        return builder.build();
    }

    /**
     * The region chosen in LanguageChoiceDialog is asked for again; the host keeps it where it serves it.
     */
    public static void fetchClientInfo(final BaseCallback<ClientInfo> callback) {
        get(withRegion(PATH_CLIENT_INFO), ClientInfo.class, new BaseCallback<ClientInfo>() {
            @Override
            public void onSuccess(ClientInfo clientInfo) {
                SessionManager2.getInstance().setClientInfo(clientInfo);
                callback.onSuccess(clientInfo);
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
                // On failure the session keeps whatever client info it held before.
                callback.onFailure(errorResponse);
            }
        });
    }

    /**
     * Asks for the config of the region the client info named.
     */
    public static void fetchAppConfig(final BaseCallback<AppConfig> callback) {
        get(withRegion(PATH_APP_CONFIG), AppConfig.class, new BaseCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig appConfig) {
                SessionManager2.getInstance().setAppConfig(appConfig);
                callback.onSuccess(appConfig);
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
                // On failure the session keeps the previous app config.
                callback.onFailure(errorResponse);
            }
        });
    }

    /**
     * The answer is read as the type the callback is declared with, e.g.
     * {@code new BaseCallback<Person.Data>() {...}}.
     */
    public static <T> void getPersonContents(String personId, BaseCallback<T> callback) {
        // With no host the URL stays null, and get() reports the unset-host failure. If the
        // callback's type argument can't be read, for example from a lambda, Gson parses into
        // Object, which gives maps, lists, strings and doubles.
        HttpUrl base = baseUrl();
        HttpUrl url = null;
        if (base != null) {
            HttpUrl.Builder builder = base.newBuilder().addPathSegment(PATH_PERSON);
            addIfSet(builder, "id", personId);
            addIfSet(builder, "region", SessionManager2.getInstance().getClientInfo().getRegion());
            addIfSet(builder, "platform", SessionManager2.getInstance().getPlatform());
            url = builder.build();
        }
        get(url, resultType(callback, Object.class), callback);
    }

    /**
     * Skips both null and empty values; addQueryParameter encodes the value.
     */
    private static void addIfSet(HttpUrl.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.addQueryParameter(name, value);
        }
    }

    private static <T> void get(HttpUrl url, final Type type, final BaseCallback<T> callback) {
        // Even this failure, raised before any request, is posted to the handler. Callers
        // therefore always get their result after their own call has returned.
        if (url == null) {
            deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK,
                    "The config host is not set (" + BASE_URL_PROPERTY + ")."));
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once. Each outcome below ends in exactly one post to the main thread,
        // either success or failure.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection refusals, name lookups and the 20-second timeouts.
                deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // The body is read and closed before the status is checked, which frees the
                // connection and leaves the error body for errorOf.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, e.getMessage()));
                    return;
                }
                // For example, a 404 with body {"message":"Region not available","code":670}
                // becomes BaseResponse(670, "Region not available").
                if (!response.isSuccessful()) {
                    deliverFailure(callback, errorOf(response.code(), response.message(), body));
                    return;
                }
                final T result;
                try {
                    // An empty body makes Gson return null, which leads to the "Empty answer"
                    // branch rather than an exception.
                    result = gson.fromJson(body, type);
                } catch (JsonSyntaxException e) {
                    // The code is the HTTP status, for example 200, because the request itself
                    // succeeded.
                    deliverFailure(callback, new BaseResponse(response.code(), "Unreadable answer from the config host."));
                    return;
                }
                if (result == null) {
                    deliverFailure(callback, new BaseResponse(response.code(), "Empty answer from the config host."));
                    return;
                }
                // result is final so that the lambda can capture it.
                mainHandler.post(() -> callback.onSuccess(result));
            }
        });
    }

    /**
     * The body's "message", and its "code" when that is a number; otherwise the HTTP status.
     */
    public static BaseResponse errorOf(int httpStatus, String httpMessage, String body) {
        // These start as the HTTP status and reason, and the body's fields only overwrite them.
        int code = httpStatus;
        String message = httpMessage;
        try {
            // A body that is not JSON throws JsonSyntaxException, a RuntimeException caught below.
            // A body that parses but is not an object leaves both values as they were.
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("message") && object.get("message").isJsonPrimitive()) {
                    message = object.get("message").getAsString();
                }
                if (object.has("code") && object.get("code").isJsonPrimitive()
                        && object.get("code").getAsJsonPrimitive().isNumber()) {
                    // {"code":670} gives 670. {"code":"670"} is a string primitive, fails
                    // isNumber, and keeps the HTTP status.
                    code = object.get("code").getAsInt();
                }
            }
        } catch (RuntimeException ignored) {
            // Not JSON: the HTTP status and reason stand.
        }
        return new BaseResponse(code, message);
    }

    /** Hands the failure to the callback on the main thread. */
    public static void deliverFailure(final BaseCallback<?> callback, final BaseResponse error) {
        // The failure is posted even when the caller is already on the main thread, so onFailure
        // never runs inside the caller's own stack.
        mainHandler.post(() -> callback.onFailure(error));
    }

    /**
     * The T of an anonymous or named BaseCallback implementation; fallback when it cannot be read.
     */
    public static Type resultType(BaseCallback<?> callback, Type fallback) {
        // Walks from the callback's class up through its superclasses, checking the interfaces
        // each class declares directly. An anonymous new BaseCallback<Person.Data>() {...} yields
        // Person.Data at the first step.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == BaseCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        // Lambdas and raw implementations carry no type argument and end up here.
        return fallback;
    }
}
