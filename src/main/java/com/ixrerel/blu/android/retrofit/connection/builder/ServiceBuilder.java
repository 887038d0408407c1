package com.ixrerel.blu.android.retrofit.connection.builder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.DefaultApi;
import api.RegionApi;
import api.SegmentApi;

import g8.b0_2;
import g8.d0_2;
import g8.p_2;
import g8.v_2;
import g8.w_2;
import g8.z_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import network.ResponseHandler;

import retrofit2.u_2;

import session.SessionManager;

import util.NullCheck;

/**
 * Singleton that builds API proxies over one shared client. It passes itself to that client, so
 * intercept runs on every request the client sends.
 */
public class ServiceBuilder implements w_2 {

    public static String baseUrl = "https://www.video-service.example/";

    private static ServiceBuilder instance = null;

    /**
     * These must stay compile-time constants, because intercept uses them as switch case labels.
     */
    private final int defaultMode = 0;
    private final int regionMode = 1;
    private final int fullMode = 2;
    private final int regionPlatformMode = 3;

    /**
     * Set by the create*Api methods and read by intercept when each request is sent. The query
     * parameters added therefore follow the most recent create call.
     */
    private int currentMode;

    static {
        // Runs once, when the class is first initialized. If the library cannot load, class
        // initialization throws and the class is unusable.
        System.loadLibrary("native-lib");
    }

    /**
     * A new instance is built on every create call. It uses the shared client and the value
     * baseUrl holds at that moment, so later changes to baseUrl affect only proxies created
     * afterwards.
     */
    private u_2 buildRetrofit() {
        return new u_2.b_2()
                .c(baseUrl)
                .a(b9.a.a())
                .f(httpClient)
                .d();
    }

    private z_2 httpClient;

    private ServiceBuilder() {
        t8.a loggingInterceptor = new t8.a()
                .d(t8.a.a_2.NONE);

        // Both time limits are 20 seconds. The logging step is added before this class, so it is
        // registered first.
        httpClient = new z_2.a()
                .d(20, TimeUnit.SECONDS)
                .K(20, TimeUnit.SECONDS)
                .c(null)
                .a(loggingInterceptor)
                .a(this)
                .b();
    }

    /**
     * Lazily created on the first call; every later call returns the same instance.
     */
    public static ServiceBuilder getInstance() {
        if (instance == null) {
            instance = new ServiceBuilder();
        }

        return instance;
    }

    public DefaultApi createDefaultApi() {
        currentMode = defaultMode;
        return buildRetrofit().b(DefaultApi.class);
    }

    public RegionApi createRegionApi() {
        currentMode = regionMode;
        return buildRetrofit().b(RegionApi.class);
    }

    public SegmentApi createSegmentApi() {
        currentMode = fullMode;
        return buildRetrofit().b(SegmentApi.class);
    }

    @NonNull
    @Override
    public d0_2 intercept(@NonNull w_2.a chain) throws IOException {
        b0_2 originalRequest = chain.a();
        v_2 originalUrl = originalRequest.j();

        b0_2.a requestBuilder = originalRequest.h();

        v_2.a urlBuilder = originalUrl.k();

        // Each mode rebuilds the URL from the original URL plus its own query parameters. An
        // unknown mode leaves the URL as it was.
        switch (currentMode) {
            case defaultMode:
                requestBuilder.m(urlBuilder.c());
                break;
            case regionMode:
                // The replace turns "region=" into "region", so the parameter is region=<value>.
                // The value is read from the session on every request.
                urlBuilder.b("region=".replace("=", ""), SessionManager.getInstance().getClientInfo().getRegion());

                requestBuilder.m(urlBuilder.c());
                break;
            case fullMode:
                // Full mode adds region, platform and segment, in that order.
                urlBuilder.b("region=".replace("=", ""), SessionManager.getInstance().getClientInfo().getRegion());
                urlBuilder.b("platform=".replace("=", ""), SessionManager.getInstance().getPlatform());
                urlBuilder.b("segment=".replace("=", ""), SessionManager.getInstance().getSegmentInfo().getSegment());

                requestBuilder.m(urlBuilder.c());
                break;

            case regionPlatformMode:
                // Region-platform mode adds region and platform but no segment.
                urlBuilder.b("region=".replace("=", ""), SessionManager.getInstance().getClientInfo().getRegion());
                urlBuilder.b("platform=".replace("=", ""), SessionManager.getInstance().getPlatform());

                requestBuilder.m(urlBuilder.c());
                break;
            default:
                break;
        }

        // Add user token if any is available
        if (!TextUtils.isEmpty(SessionManager.getInstance().getAccessToken())) {
            // For example, token "t1" gives the header value "Bearer t1".
            requestBuilder.a("Authorization", String.format("%s %s", "Bearer", SessionManager.getInstance().getAccessToken()));
        }
        // Sent on every request, whether or not a user token exists. Key "k" and secret "s" give
        // "Basic k:s", joined with a colon and not re-encoded.
        requestBuilder.a("AppAuthorization", String.format("%s %s:%s", "Basic", SessionManager.getInstance().getAppKey(), SessionManager.getInstance().getAppSecret()));
        requestBuilder.a("X-App-Version", "3.38.5");

        b0_2 newRequest = requestBuilder.b();
        d0_2 response = chain.c(newRequest);

        // The response, the request as rebuilt here and the chain all go to ResponseHandler, which
        // returns the final response.
        return ResponseHandler.getInstance().handle(response, newRequest, chain);
    }

    public void cancelAllRequests() {
        p_2 call = httpClient.q();
        // The check runs before a call is made on the value returned by httpClient.q().
        NullCheck.checkNotNull(call);

        call.a();
    }
}
