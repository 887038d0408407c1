/*
 * Helper that reaches a response's request by going through its call. It works only when that call
 * is an HttpCall.
 */
package http.response;

import config.ConfigHolder;

/**
 * Reads what a response knows through its call.
 */
final class ResponseExtensions {

    private ResponseExtensions() {
    }

    /**
     * The request the response answers: the request of its call.
     *
     * @throws IllegalStateException when the call does not carry its request
     */
    static HttpRequest request(HttpResponse response) {
        // call() is typed as ConfigHolder, so the request is only available after the instanceof
        // check below.
        ConfigHolder call = response.call();
        if (call instanceof HttpCall) {
            return ((HttpCall) call).getRequest();
        }
        throw new IllegalStateException("The call of this response carries no request: " + call);
    }
}
