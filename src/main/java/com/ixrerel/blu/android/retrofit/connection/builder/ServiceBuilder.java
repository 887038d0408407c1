/*
 * Builds Retrofit service proxies that all run on one configured OkHttp client, and rewrites each
 * request they send. getInstance creates the single builder on first use; its constructor sets up
 * the shared client with 20-second connect and read timeouts and registers itself as an
 * interceptor. Each create method gets a fresh Retrofit from buildRetrofit, tagged with a mode
 * number. intercept reads that tag to choose which session values to append as query parameters,
 * then adds authorization and version headers and hands the response to ResponseInterceptor.
 * Session values are read from SessionManager2 at request time, not when the proxy is created.
 */
package com.ixrerel.blu.android.retrofit.connection.builder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.DefaultApi;
import api.RegionApi;
import api.SegmentApi;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import network.ResponseInterceptor;

import retrofit2.Retrofit;

import managers.SessionManager2;

import java.util.Objects;

public class ServiceBuilder implements Interceptor {

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so any new value must keep
     * the trailing slash.
     */
    public static String baseUrl = "https://www.video-service.example/";

    /**
     * Held in a static field after the first getInstance call, so every caller shares one client.
     */
    private static ServiceBuilder instance = null;

    /**
     * Mode numbers stored as each request's tag; because they are constant finals they can serve
     * as case labels in intercept. Mode 0 adds no query parameters, 1 adds region, 2 adds region,
     * platform and segment, and 3 adds region and platform.
     */
    private final int defaultMode = 0;
    private final int regionMode = 1;
    private final int fullMode = 2;
    private final int regionPlatformMode = 3;

    static {
        // Runs once, when the class is first initialized, before any instance exists.
        System.loadLibrary("native-lib");
    }

    /**
     * A new instance is built on every create call. It uses a client derived from the shared one
     * and the value baseUrl holds at that moment, so later changes to baseUrl affect only proxies
     * created afterwards. Each request of the client is tagged with the mode, which intercept reads.
     */
    private Retrofit buildRetrofit(int mode) {
        // newBuilder derives from the shared client, so the new client keeps the shared client's
        // timeouts, interceptors and dispatcher.
        OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        // Inserted at index 0 so the tag is set before the logging interceptor and intercept run.
        // intercept needs an Integer tag, because unboxing a missing one in its switch throws
        // NullPointerException.
        clientBuilder.interceptors().add(0, chain -> chain.proceed(chain.request().newBuilder().tag(Integer.class, mode).build()));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();
    }

    /**
     * Shared client; every client built in buildRetrofit derives from it.
     */
    private OkHttpClient httpClient;

    private ServiceBuilder() {
        // Level NONE makes the logging interceptor pass requests through without logging them.
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor()
                .setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        // Caching is switched off. This object is registered after the logging interceptor, so
        // intercept runs after it on each request.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(null)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(this)
                .build();
    }

    /**
     * Creates the builder on the first call and returns the same object on every later call.
     */
    public static ServiceBuilder getInstance() {
        if (instance == null) {
            instance = new ServiceBuilder();
        }

        return instance;
    }

    /**
     * Mode 0 sends requests with their URL unchanged.
     */
    public DefaultApi createDefaultApi() {
        return buildRetrofit(defaultMode).create(DefaultApi.class);
    }

    /**
     * Mode 1 appends only the region query parameter.
     */
    public RegionApi createRegionApi() {
        return buildRetrofit(regionMode).create(RegionApi.class);
    }

    /**
     * Mode 2 makes SegmentApi requests carry region, platform and segment query parameters.
     */
    public SegmentApi createSegmentApi() {
        return buildRetrofit(fullMode).create(SegmentApi.class);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl originalUrl = originalRequest.url();

        Request.Builder requestBuilder = originalRequest.newBuilder();

        HttpUrl.Builder urlBuilder = originalUrl.newBuilder();

        // Picks the query parameters from the tag that buildRetrofit set on each request.
        switch (originalRequest.tag(Integer.class)) {
            case defaultMode:
                requestBuilder.url(urlBuilder.build());
                break;
            case regionMode:
                // replace strips the equals sign, so the parameter is named region. A URL such as
                // path?a=1 becomes path?a=1&region= followed by the session's value.
                urlBuilder.addQueryParameter("region=".replace("=", ""), SessionManager2.getInstance().getClientInfo().getRegion());

                requestBuilder.url(urlBuilder.build());
                break;
            case fullMode:
                urlBuilder.addQueryParameter("region=".replace("=", ""), SessionManager2.getInstance().getClientInfo().getRegion());
                urlBuilder.addQueryParameter("platform=".replace("=", ""), SessionManager2.getInstance().getPlatform());
                urlBuilder.addQueryParameter("segment=".replace("=", ""), SessionManager2.getInstance().getUser().getSegment());

                requestBuilder.url(urlBuilder.build());
                break;

            case regionPlatformMode:
                urlBuilder.addQueryParameter("region=".replace("=", ""), SessionManager2.getInstance().getClientInfo().getRegion());
                urlBuilder.addQueryParameter("platform=".replace("=", ""), SessionManager2.getInstance().getPlatform());

                requestBuilder.url(urlBuilder.build());
                break;
            // An unknown mode leaves the URL as it was, because requestBuilder was copied from the
            // original request.
            default:
                break;
        }

        // Add user token if any is available
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
            // addHeader appends rather than replaces, so a request that already carries
            // Authorization would send two values.
            requestBuilder.addHeader("Authorization", String.format("%s %s", "Bearer", SessionManager2.getInstance().getAccessToken()));
        }
        // Sent on every request, unlike Authorization. Its value is Basic followed by the app id
        // and secret joined by a colon.
        requestBuilder.addHeader("AppAuthorization", String.format("%s %s:%s", "Basic", SessionManager2.getInstance().getAppId(), SessionManager2.getInstance().getAppSecret()));
        // Fixed app version string sent with every request.
        requestBuilder.addHeader("X-App-Version", "3.38.5");

        Request newRequest = requestBuilder.build();
        // proceed hands the rebuilt request on down the rest of the chain.
        Response response = chain.proceed(newRequest);

        // The response, the request as rebuilt here and the chain all go to ResponseInterceptor, which
        // returns the final response.
        return ResponseInterceptor.getInstance().process(response, newRequest, chain);
    }

    /**
     * Clients derived with newBuilder share this dispatcher, so cancelAll cancels queued and
     * running calls made through every proxy built here.
     */
    public void cancelAllRequests() {
        Dispatcher call = httpClient.dispatcher();
        // The check runs before a call is made on the value returned by httpClient.dispatcher().
        Objects.requireNonNull(call);

        call.cancelAll();
    }
}
