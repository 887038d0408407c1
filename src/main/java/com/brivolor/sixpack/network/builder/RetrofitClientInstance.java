/*
 * Provides a shared Retrofit object for the Sixpack API. It uses a base URL set beforehand through
 * setBaseUrl, Gson for JSON and an OkHttp client with 20-second connect and read timeouts. The
 * Retrofit object is built on the first getRetrofitInstance call and reused afterwards. setBaseUrl
 * therefore only matters before that first call.
 */
package com.brivolor.sixpack.network.builder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RetrofitClientInstance {

    private static Retrofit retrofit;
    /**
     * Read only while the first Retrofit object is built; changing it afterwards has no effect on
     * the cached instance.
     */
    private static String BASE_URL = "";


    public static Retrofit getRetrofitInstance() {

        // This logging interceptor and client builder are created on every call but are used only
        // when retrofit is still null.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        okBuilder.readTimeout(20L, TimeUnit.SECONDS);
        okBuilder.cache(null);
        okBuilder.addInterceptor(httpLoggingInterceptor);

        // Caches the first instance, so every later caller shares its base URL, client and
        // converter.
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(BASE_URL);

            builder.client(okBuilder.build());

            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

            retrofit = builder.build();


        }


        return retrofit;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

}
