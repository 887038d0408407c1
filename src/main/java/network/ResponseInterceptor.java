/*
 * For each failed gateway response, decides whether to pass it on, fail with an exception, or
 * renew the token and resend. process reads the error code from a peeked copy of the body, then
 * throws ForbiddenException, hands off to retryWithNewToken, or returns the response untouched.
 * retryWithNewToken shares the access and refresh tokens with SessionManager2: it reads them,
 * posts a refresh through the same chain, and stores the answered user with setUser before
 * resending the original request. Calls go through the singleton, so all threads share one lock
 * for the refresh.
 */
package network;

import android.text.TextUtils;

import com.ixrerel.blu.android.retrofitagw.connection.builder.ServiceBuilderAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.RefreshTokenPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import exceptions.ForbiddenException;
import exceptions.LoggedOutException;
import exceptions.TokenExpiredException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import managers.SessionManager2;

/**
 * Looks at every gateway response before Retrofit sees it. Successful responses and API errors
 * the callers handle themselves pass through unchanged; AgwApi.handleApiError reads their body.
 * An expired session token is renewed once with the refresh token and the request is sent again.
 * When that is impossible the call fails with one of the exceptions of the exceptions package,
 * which AgwApi.handleCallFailure turns into the matching screen.
 */
public class ResponseInterceptor {

    /**
     * Used both to build the refresh URL and to recognise the refresh call by its path ending,
     * which keeps the refresh itself from being renewed.
     */
    private static final String PATH_REFRESH_TOKEN = "refresh-token";
    /**
     * Carries the access token; its presence marks a request as signed in.
     */
    private static final String HEADER_AUTHORIZATION_TOKEN = "AuthorizationToken";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Error bodies are small JSON objects; only this much is copied to read the error code, so the
     * body itself stays readable for the caller.
     */
    private static final long MAX_ERROR_BODY = 64 * 1024;

    /**
     * One shared instance, so the synchronized retry locks the same object for every caller.
     */
    private static ResponseInterceptor instance;

    private final Gson gson = new Gson();

    private ResponseInterceptor() {
    }

    public static synchronized ResponseInterceptor getInstance() {
        if (instance == null) {
            instance = new ResponseInterceptor();
        }

        return instance;
    }

    /**
     * The request is the one that was sent, with the common headers. It is an application
     * interceptor's chain, so proceed may be called again for the refresh and the retry.
     */
    public Response process(Response response, Request request, Interceptor.Chain chain) throws IOException {
        // Successful responses return without their body being touched.
        if (response.isSuccessful()) {
            return response;
        }

        // peekBody leaves the original body unread, so a response that is passed through still
        // carries the full error for the caller.
        BaseResponseAgw error = readError(response);
        String code = error != null ? error.getCode() : null;

        // A refusal without an API error (for example from a proxy in front of the gateway) has
        // nothing the user could act on.
        if (response.code() == 403 && code == null) {
            // Closed before throwing, because nothing else will consume this response.
            response.close();
            throw new ForbiddenException(response.message());
        }

        // Only a signed-in request can be renewed. The refresh call itself is never renewed, its
        // error goes back to the caller.
        if (BaseResponseAgw.ERROR_TOKEN_EXPIRED_ERROR.equals(code)
                && !TextUtils.isEmpty(request.header(HEADER_AUTHORIZATION_TOKEN))
                && !request.url().encodedPath().endsWith("/" + PATH_REFRESH_TOKEN)) {
            // The failed response must be closed before the chain proceeds again. error is
            // non-null here, since code came from it.
            response.close();
            return retryWithNewToken(request, chain, error.getMessage());
        }

        return response;
    }

    /**
     * Synchronized so that parallel calls failing on the same expired token refresh it once: a
     * call that waited finds a newer token in the session and only repeats its request.
     */
    private synchronized Response retryWithNewToken(Request request, Interceptor.Chain chain, String message) throws IOException {
        String sentToken = request.header(HEADER_AUTHORIZATION_TOKEN);
        String sessionToken = SessionManager2.getInstance().getAccessToken();

        // Example: a request sent with token T fails. If the session still holds T, or no token at
        // all, this thread refreshes. If another thread has already stored T2, the refresh is
        // skipped and the request goes out again with T2.
        if (TextUtils.isEmpty(sessionToken) || sessionToken.equals(sentToken)) {
            String refreshToken = SessionManager2.getInstance().getRefreshToken();
            if (TextUtils.isEmpty(refreshToken)) {
                throw new TokenExpiredException(message);
            }

            // The session keeps its current profile.
            RefreshTokenPayload payload = new RefreshTokenPayload(refreshToken);
            // The profile id is null when no profile is selected.
            payload.setProfileId(SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null);

            // Same headers as the failed request; the path resolves under the gateway base URL.
            Request refreshRequest = request.newBuilder()
                    .url(ServiceBuilderAgw.getInstance().getRetrofit().baseUrl().resolve(PATH_REFRESH_TOKEN))
                    .post(RequestBody.create(JSON, gson.toJson(payload)))
                    .build();

            User user = null;
            BaseResponseAgw refreshError = null;
            // try-with-resources closes the refresh response in every case; the user is parsed
            // inside the block, before the body closes.
            try (Response refreshResponse = chain.proceed(refreshRequest)) {
                ResponseBody body = refreshResponse.body();
                if (refreshResponse.isSuccessful() && body != null) {
                    try {
                        user = gson.fromJson(body.charStream(), User.class);
                    } catch (JsonParseException e) {
                        user = null;
                    }
                } else {
                    refreshError = readError(refreshResponse);
                }
            }

            if (user == null) {
                // A refresh rejected because the profile no longer exists ends the session. Every
                // other failure, including an unparsable success, reports the original expiry
                // message.
                if (refreshError != null && BaseResponseAgw.ERROR_PROFILE_NOT_FOUND.equals(refreshError.getCode())) {
                    throw new LoggedOutException(refreshError.getMessage());
                }
                throw new TokenExpiredException(message);
            }

            // Stored before the retry, so later requests and threads waiting on the lock use the
            // new token. setUser keeps the old refresh token when the answer carries none.
            SessionManager2.getInstance().setUser(user);
            sessionToken = SessionManager2.getInstance().getAccessToken();
            // A refresh answer without an access token leaves nothing to resend with.
            if (TextUtils.isEmpty(sessionToken)) {
                throw new TokenExpiredException(message);
            }
        }

        // header() replaces the stale token rather than adding a second one.
        return chain.proceed(request.newBuilder()
                .header(HEADER_AUTHORIZATION_TOKEN, sessionToken)
                .build());
    }

    /**
     * Returns the API error in the body, or null when the body holds none.
     */
    private BaseResponseAgw readError(Response response) {
        try {
            // A body longer than MAX_ERROR_BODY is cut off, and the partial JSON then fails to
            // parse and reads as no error.
            String json = response.peekBody(MAX_ERROR_BODY).string();
            return TextUtils.isEmpty(json) ? null : gson.fromJson(json, BaseResponseAgw.class);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Any failure to read or parse counts as "no API error", so the response is judged by
            // its status alone.
            return null;
        }
    }
}
