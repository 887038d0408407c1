/*
 * A call that exposes the request it sent, on top of its coroutine context.
 */
package http.response;

import config.ConfigHolder;

/**
 * A call that carries its request; HttpResponse.call() returns one when the request is known.
 */
public interface HttpCall extends ConfigHolder {
    HttpRequest getRequest();
}
