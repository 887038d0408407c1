/*
 * Sends every request through one shared OkHttp client. Each public method picks a path and builds
 * a parameter map with params, and get or post turns it into a URL on ConfigClient's base URL plus
 * the platform. send then adds the stored bearer token, enqueues the call and decodes the body
 * with Gson into the callback's declared type. Failures go through ConfigClient.deliverFailure,
 * and successes are posted to the main thread through mainHandler. The home and TVOD calls read
 * page ids from the stored app config, so fetchAppConfig must have stored one first.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.CancelReasons;
import com.ixrerel.blu.android.retrofit.model.CreateServices;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import config.ConfigClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests of the older app generation to its API host, the "video-service" host that also answers
 * client-info and app-config (config.ConfigClient): the app config, the home and TVOD pages, the
 * user's account, rents, favourites and recommendations, the cancel reasons and cancellation, and
 * the mobile-payment create-services step. The host's base URL is the same setting ConfigClient
 * reads ({@link ConfigClient#BASE_URL_PROPERTY}); the signed-in user of AppPreferences is sent as
 * a bearer token, with the platform as a query parameter.
 * <p>
 * Each answer is read as the type its callback is declared with (BaseCallback&lt;T&gt;), and the
 * callback runs on the main thread. A connection failure reports code 669
 * ({@link BaseResponse#USER_WITHOUT_NETWORK}); an error answer reports the body's message and
 * numeric code, or the HTTP status.
 */
public final class ApiCalls {
    private static final String PATH_PAGE = "get-page";
    private static final String PATH_ACCOUNT_INFO = "get-user-info";
    private static final String PATH_RENTS = "get-rents";
    private static final String PATH_FAVORITES = "get-favorites";
    private static final String PATH_RECOMMENDATIONS = "get-recommendations";
    private static final String PATH_ADD_FAVORITE = "add-favorite";
    private static final String PATH_REMOVE_FAVORITE = "remove-favorite";
    private static final String PATH_CANCEL_REASONS = "get-cancel-reasons";
    private static final String PATH_CANCEL_ACCOUNT = "cancel-account";
    private static final String PATH_CREATE_SERVICES = "create-services";
    private static final String PATH_GET_CREATE_SERVICES = "get-create-services";
    private static final String PATH_CHECK_STATUS = "check-status";

    /**
     * Content type of the POST bodies, which are the parameter map serialized as a JSON object.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves all calls, so they share its connection pool; a connect or read that
     * stalls past 20 seconds fails through onFailure.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();
    /**
     * Posts success callbacks to the main thread, since OkHttp runs enqueue callbacks on its own
     * threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiCalls() {
    }

    // ________ CONFIG ________

    /**
     * The app config of the client's region, kept in AppPreferences (and in the session, by
     * ConfigClient) before the callback runs.
     */
    public static void fetchAppConfig(final BaseCallback<AppConfig> callback) {
        // Delegates the request to ConfigClient and stores the answer before passing it on. As a
        // result, fetchHomePage and fetchTvodPage called from inside the callback already see the
        // new config; failures pass through unchanged.
        ConfigClient.fetchAppConfig(new BaseCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig appConfig) {
                AppPreferences.getInstance().setAppConfig(appConfig);
                callback.onSuccess(appConfig);
            }

            @Override
            public void onFailure(BaseResponse errorResponse) {
                callback.onFailure(errorResponse);
            }
        });
    }

    // ________ PAGES AND LISTS ________

    /** The home page, the page the app config names as the home page. */
    public static <T> void fetchHomePage(BaseCallback<T> callback) {
        get(PATH_PAGE, params("id", AppPreferences.getInstance().getAppConfig().getAnasayfaId()), callback);
    }

    /** The TVOD (rent) page, the page the app config names for it. */
    public static <T> void fetchTvodPage(BaseCallback<T> callback) {
        get(PATH_PAGE, params("id", AppPreferences.getInstance().getAppConfig().getTvodPageId()), callback);
    }

    /**
     * The user is identified only by the bearer token; no query parameters are sent besides the
     * platform.
     */
    public static <T> void fetchAccountInfo(BaseCallback<T> callback) {
        get(PATH_ACCOUNT_INFO, params(), callback);
    }

    /** The user's rented contents. */
    public static <T> void fetchRents(BaseCallback<T> callback) {
        get(PATH_RENTS, params(), callback);
    }

    /** The user's favourites, over all categories. */
    public static <T> void fetchAllCategories(BaseCallback<T> callback) {
        get(PATH_FAVORITES, params(), callback);
    }

    /** The categories recommended to the user. */
    public static <T> void fetchCategories(BaseCallback<T> callback) {
        get(PATH_RECOMMENDATIONS, params(), callback);
    }

    /**
     * Adds the content to the user's favourites with a GET carrying id=contentId; the answer is
     * read as a plain BaseResponse.
     */
    public static void postAdd(String contentId, BaseCallback<BaseResponse> callback) {
        get(PATH_ADD_FAVORITE, params("id", contentId), callback);
    }

    public static void removeItem(String contentId, BaseCallback<BaseResponse> callback) {
        get(PATH_REMOVE_FAVORITE, params("id", contentId), callback);
    }

    /** The status answer of the signed-in user (whether the paywall applies). */
    public static <T> void requestBaseResponseAlt(BaseCallback<T> callback) {
        get(PATH_CHECK_STATUS, params(), callback);
    }

    // ________ CANCELLATION ________

    public static void getCancelReasons(BaseCallback<CancelReasons> callback) {
        get(PATH_CANCEL_REASONS, params(), callback);
    }

    /** Cancels the subscription with the chosen reason id and the text the user gave for it. */
    public static void cancelAccount(String reasonId, String reasonText, BaseCallback<BaseResponse> callback) {
        // A POST: the reason id and text travel in the JSON body, not the query, and a null
        // reasonText is left out of the body.
        post(PATH_CANCEL_ACCOUNT, params("reasonId", reasonId, "reasonText", reasonText), callback);
    }

    // ________ PAYMENT ________

    /**
     * Starts a payment (card or mobile payment) for a product or a content; the answer's counter
     * paces the confirmation step. Values left null are not sent.
     */
    public static void createServicesWithCard(String cardOwner, String cardNumber, String cvv, String month,
                                              String year, String paymentType, boolean isAgreementApproved,
                                              String productCode, boolean isSaveCard, String contentId,
                                              String campaignCode, String couponCode, String mobilePhone,
                                              String installment, BaseCallback<CreateServices> callback) {
        // Booleans are sent as the strings "true" or "false". params drops every null value, so a
        // card payment with mobilePhone null, for example, sends no mobilePhone key at all.
        post(PATH_CREATE_SERVICES, params("cardOwner", cardOwner, "cardNumber", cardNumber, "cvv", cvv,
                "month", month, "year", year, "paymentType", paymentType,
                "agreementApproved", String.valueOf(isAgreementApproved), "productCode", productCode,
                "saveCard", String.valueOf(isSaveCard), "contentId", contentId, "campaignCode", campaignCode,
                "couponCode", couponCode, "mobilePhone", mobilePhone, "installment", installment), callback);
    }

    /** The state of the pending payment started by createServicesWithCard. */
    public static void fetchCreateServices(BaseCallback<CreateServices> callback) {
        get(PATH_GET_CREATE_SERVICES, params(), callback);
    }

    // ________ HTTP ________

    private static Map<String, String> params(String... keysAndValues) {
        // Keeps insertion order, so query parameters and JSON keys come out in the order the
        // caller gave them.
        Map<String, String> map = new LinkedHashMap<>();
        // Reads the arguments as key/value pairs; a trailing key without a value is ignored, e.g.
        // params("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // A pair whose value is null is dropped entirely, so params("id", null) gives an empty
            // map.
            if (keysAndValues[i + 1] != null) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    private static HttpUrl url(String path, Map<String, String> query) {
        // Null when the base URL setting is absent; send turns that into a failure instead of
        // making a request.
        HttpUrl base = ConfigClient.baseUrl();
        if (base == null) {
            return null;
        }
        HttpUrl.Builder builder = base.newBuilder().addPathSegments(path);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // The platform is added after the call's own parameters and only when it is non-empty, so
        // it is the last query parameter of every GET and POST.
        String platform = AppPreferences.getInstance().getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            builder.addQueryParameter("platform", platform);
        }
        return builder.build();
    }

    private static <T> void get(String path, Map<String, String> query, BaseCallback<T> callback) {
        send(url(path, query), null, callback);
    }

    private static <T> void post(String path, Map<String, String> body, BaseCallback<T> callback) {
        // POSTs put no parameters in the query except the platform; the parameters travel as the
        // JSON body.
        send(url(path, new LinkedHashMap<String, String>()), RequestBody.create(JSON, gson.toJson(body)), callback);
    }

    private static <T> void send(HttpUrl url, RequestBody body, final BaseCallback<T> callback) {
        if (url == null) {
            // A missing base URL is reported with the same code as a network failure, so callers
            // handle both cases the same way.
            ConfigClient.deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK,
                    "The API host is not set (" + ConfigClient.BASE_URL_PROPERTY + ")."));
            return;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (body != null) {
            request.post(body);
        }
        // Uses the stored user's token, else the session's; a request without any token is sent
        // with no Authorization header.
        String token = AppPreferences.getInstance().getAccessToken2();
        if (!TextUtils.isEmpty(token)) {
            request.header("Authorization", "Bearer " + token);
        }
        // The type Gson decodes the body into, taken from the callback's declared BaseCallback<T>,
        // with BaseResponse also handed to ConfigClient.resultType.
        final Type type = ConfigClient.resultType(callback, BaseResponse.class);
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts, refused connections and cancelled calls all arrive here and are
                // reported as the no-network code with the exception's message.
                ConfigClient.deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // try-with-resources closes the body, which releases the connection. Reading the
                // body fully first lets error answers pass their text to errorOf.
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    ConfigClient.deliverFailure(callback, new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, e.getMessage()));
                    return;
                }
                // A status outside 200–299 is reported through errorOf, built from the status, its
                // reason phrase and the body text.
                if (!response.isSuccessful()) {
                    ConfigClient.deliverFailure(callback, ConfigClient.errorOf(response.code(), response.message(), text));
                    return;
                }
                T result;
                try {
                    // An empty successful body is decoded as "{}", so the callback gets an object
                    // with default fields instead of null; an empty 200 to postAdd, for example,
                    // yields a BaseResponse with no fields set.
                    result = gson.fromJson(TextUtils.isEmpty(text) ? "{}" : text, type);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is reported with the HTTP status, which is a 2xx here, as the
                    // error code.
                    ConfigClient.deliverFailure(callback, new BaseResponse(response.code(), "Unreadable answer from the API host."));
                    return;
                }
                final T delivered = result;
                // The success callback runs on the main thread, so it can touch views; only
                // success goes through mainHandler here, while failures go through deliverFailure.
                mainHandler.post(() -> callback.onSuccess(delivered));
            }
        });
    }
}
