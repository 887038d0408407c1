/*
 * Gives access to the coroutine context that a call or configuration carries, so work started from
 * it can run there.
 */
package config;

import kotlin.coroutines.CoroutineContext;

/**
 * Something that runs in a coroutine context and hands it on: the call a received HTTP response
 * belongs to (http.response.HttpResponse.call()) and the configuration behind a context owner
 * (app.context.ContextOwner.getConfig()), whose coroutine context is taken from here.
 */
public interface ConfigHolder {
    /**
     * The context that is handed on to work belonging to this holder.
     */
    CoroutineContext getCoroutineContext();
}
