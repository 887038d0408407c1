/*
 * Adapts the gateway client's callback type to the BaseCallback type the screens use. Each public
 * method starts one asynchronous call and wraps the screen's callback with forward. forward relays
 * a success result untouched and turns a gateway failure into a BaseResponse through
 * toBaseResponse. fetchSearchConfig is the exception: it hands the callback straight to
 * ConfigClient, so its failures arrive in whatever form that client gives them.
 */
package app.core;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AccountInfo;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.model.Search;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import app.api.AgwApi;
import config.ConfigClient;

/**
 * The requests of the account, my-list, rents and search screens that report through a
 * BaseCallback (onSuccess / onFailure(BaseResponse)). The gateway calls go through AgwApi; a
 * gateway failure reaches the callback as a BaseResponse whose name is the gateway's error code,
 * and a connection failure as code {@link BaseResponse#USER_WITHOUT_NETWORK}.
 */
public final class RequestHelper {

    /**
     * Items of the my-list page, the same page size as the watch-list screen.
     */
    private static final int LIST_PAGE_SIZE = 30;

    private RequestHelper() {
    }

    /**
     * The account overview (description, labels and actions) of the signed-in user.
     */
    public static void fetchAccount(BaseCallback<AccountInfo> callback) {
        AgwApi.getAccountInfo(forward(callback));
    }

    /**
     * Checks the session token again; the returned user is stored in the session, then passed on.
     */
    public static void refreshAccount(BaseCallback<User> callback) {
        AgwApi.getCurrentUser(forward(callback));
    }

    /**
     * The first page of the current profile's list (favourites).
     */
    public static void fetchList(BaseCallback<AgwContentResponse> callback) {
        // Always asks for page 1 with 30 items; a longer list is not paged any further here.
        AgwApi.getFavorites(1, LIST_PAGE_SIZE, forward(callback));
    }

    /**
     * The contents the current profile has rented.
     */
    public static void fetchRents(BaseCallback<Rent> callback) {
        AgwApi.getRent(forward(callback));
    }

    /**
     * Fetches the app config again (it holds the search settings, such as whether the
     * most-searched list is shown); the session holds the new config before the callback runs.
     */
    public static void fetchSearchConfig(BaseCallback<AppConfig> callback) {
        ConfigClient.fetchAppConfig(callback);
    }

    /**
     * Searches the catalogue; an empty query returns the default (most searched) result.
     */
    public static void search(String query, BaseCallback<Search> callback) {
        AgwApi.search(query, forward(callback));
    }

    /**
     * Each call builds a new adapter that holds the screen's callback. The callback must not be
     * null, because both the success path and the failure path call it.
     */
    private static <T> BaseCallbackAgw<T> forward(final BaseCallback<T> callback) {
        return new BaseCallbackAgw<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                callback.onFailure(toBaseResponse(response));
            }
        };
    }

    /**
     * Three cases, checked in order. A null response becomes the gateway's unexpected-error code.
     * The no-connection code becomes USER_WITHOUT_NETWORK with the gateway message. Any other code
     * is passed on with status "error", 0, the gateway message and the code.
     */
    static BaseResponse toBaseResponse(BaseResponseAgw response) {
        if (response == null) {
            return new BaseResponse(BaseResponseAgw.ERROR_UNEXPECTED);
        }
        if (BaseResponseAgw.ERROR_NO_CONNECTION.equals(response.getCode())) {
            return new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, response.getMessage());
        }
        return new BaseResponse("error", 0, response.getMessage(), response.getCode());
    }
}
