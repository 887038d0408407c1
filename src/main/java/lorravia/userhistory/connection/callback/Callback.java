/*
 * Receives a request's outcome: the raw response body, or an error Response.
 */
package lorravia.userhistory.connection.callback;

import lorravia.userhistory.connection.response.Response;

public interface Callback {

    void onSuccess(String responseBody);

    void onError(Response error);
}
