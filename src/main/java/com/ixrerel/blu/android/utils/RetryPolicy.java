/*
 * Static configuration for request retries: three retryable HTTP status codes (502, 503, 504),
 * path fragments excluded from retry, a list of auth paths and a retry limit. The lists are filled
 * once in the static block, and they stay public and mutable.
 */
package com.ixrerel.blu.android.utils;

import com.ixrerel.blu.android.application.App;

import java.util.ArrayList;

public class RetryPolicy {
    public static final ArrayList<Integer> retryStatusCodes = new ArrayList<Integer>();
    public static final ArrayList<String> retryExcludedPaths;
    public static final ArrayList<String> authPaths;
    /**
     * This is evaluated when the class first loads, so App.getInstance() must already be available
     * then. Tablets get 4 retries and other devices get 3.
     */
    public static final int maxRetries = App.getInstance().isTablet() ? 4 : 3;

    static {
        retryStatusCodes.add(502);
        retryStatusCodes.add(503);
        retryStatusCodes.add(504);
        retryExcludedPaths = new ArrayList<>();
        authPaths = new ArrayList<>();
        retryExcludedPaths.add("favorite");
        retryExcludedPaths.add("getfavorites");
        retryExcludedPaths.add("getrateus");
        retryExcludedPaths.add("setrateus");
        retryExcludedPaths.add("setsearchquery");
        retryExcludedPaths.add("log-out");
        retryExcludedPaths.add("getuserip");
        retryExcludedPaths.add("get-user-ip");
        retryExcludedPaths.add("getrecommendations");

        authPaths.add("getepg");
        authPaths.add("refresh-token");
        authPaths.add("login");
        authPaths.add("oauth-login");
        authPaths.add("oauth-register");
    }
}
