/*
 * Sorts a Throwable into a TelnenixApiError category: IOException becomes a connection error,
 * TimeoutException a timeout, and HTTP 4xx an API error carrying the code, error body and message.
 * HTTP 5xx becomes a server error, and anything else an unknown error.
 */
package com.telnenix.sdk.util.extension

import com.telnenix.sdk.data.remote.error.TelnenixApiError

import java.io.IOException
import java.util.concurrent.TimeoutException

import retrofit2.HttpException

fun Throwable.mapToTelnenixApiError(): TelnenixApiError {
    val t = this
    // An HttpException without a response has a null code, which matches neither range and falls
    // to unknownError. A 404, by contrast, becomes apiError.
    return when (t) {
        is IOException -> TelnenixApiError.connectionError(t)
        is TimeoutException -> TelnenixApiError.timeOutError(t)
        is HttpException -> when (t.response()?.code()) {
            in 400..499 -> TelnenixApiError.apiError(t,
                t.response()?.code(),
                t.response()?.errorBody(),
                t.message())
            in 500..599 -> TelnenixApiError.serverError(t, t.response()?.code())
            else -> TelnenixApiError.unknownError(t)
        }
        else -> TelnenixApiError.unknownError(t)
    }
}
