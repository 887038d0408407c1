package com.brivolor.sixpack.network.builder;

import j.c0;
import j.l0.a;

import java.util.concurrent.TimeUnit;

import m.u;

public class RetrofitClientInstance {

    private static u retrofit;
    private static String BASE_URL = "";


    /**
     * A client configuration is assembled on every call, but it is used only when no instance
     * exists yet. setBaseUrl after the first call has no effect.
     */
    public static u getRetrofitInstance() {

        a httpLoggingInterceptor = new a();
        httpLoggingInterceptor.d(a.a_2.NONE);

        c0.a okBuilder = new c0.a();
        // Both limits are 20 seconds.
        okBuilder.d(20L, TimeUnit.SECONDS);
        okBuilder.J(20L, TimeUnit.SECONDS);
        okBuilder.c(null);
        okBuilder.a(httpLoggingInterceptor);

        if (retrofit == null) {
            u.b builder = new u.b();
            builder.b(BASE_URL);

            f.c.a.e.d.a.e().a(okBuilder);

            builder.f(okBuilder.b());

            builder.a(m.z.a.a.a());

            retrofit = builder.d();


        }


        return retrofit;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

}
