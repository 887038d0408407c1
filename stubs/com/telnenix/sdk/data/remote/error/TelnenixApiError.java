/*
 * Stand-in for the push SDK core's API error (com.telnenix.sdk.data.remote.error; the SDK is not
 * served by Maven Central): what kind of failure a call had, with its cause and, for HTTP errors,
 * the status code (and for 4xx the error body and message).
 */
package com.telnenix.sdk.data.remote.error;

import okhttp3.ResponseBody;

public final class TelnenixApiError {
    public enum Kind {
        CONNECTION, TIMEOUT, API, SERVER, UNKNOWN
    }

    private final Kind kind;
    private final Throwable cause;
    private final Integer code;
    private final ResponseBody errorBody;
    private final String message;

    private TelnenixApiError(Kind kind, Throwable cause, Integer code, ResponseBody errorBody, String message) {
        this.kind = kind;
        this.cause = cause;
        this.code = code;
        this.errorBody = errorBody;
        this.message = message != null ? message : (cause != null ? cause.getMessage() : null);
    }

    public static TelnenixApiError connectionError(Throwable cause) {
        return new TelnenixApiError(Kind.CONNECTION, cause, null, null, null);
    }

    public static TelnenixApiError timeOutError(Throwable cause) {
        return new TelnenixApiError(Kind.TIMEOUT, cause, null, null, null);
    }

    public static TelnenixApiError apiError(Throwable cause, Integer code, ResponseBody errorBody, String message) {
        return new TelnenixApiError(Kind.API, cause, code, errorBody, message);
    }

    public static TelnenixApiError serverError(Throwable cause, Integer code) {
        return new TelnenixApiError(Kind.SERVER, cause, code, null, null);
    }

    public static TelnenixApiError unknownError(Throwable cause) {
        return new TelnenixApiError(Kind.UNKNOWN, cause, null, null, null);
    }
}
