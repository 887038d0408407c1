/*
 * Declares an owner that is both a scope owner and a coroutine scope, and bundles a store, an
 * attribute holder, an event sink and a configuration holder. Its coroutine context can be derived
 * from the configuration through the static helper in Defaults.
 */
package app.context;

import messaging.EventSink;
import http.ScopeOwner;
import messaging.Store;

import kotlinx.coroutines.CoroutineScope;

import attributes.AttributeHolder;
import config.ConfigHolder;
import kotlin.coroutines.CoroutineContext;

public interface ContextOwner extends ScopeOwner, CoroutineScope {
    @Override
    CoroutineContext getCoroutineContext();

    Store getStore();

    AttributeHolder getAttributes();

    EventSink getEvents();

    ConfigHolder getConfig();


    /**
     * Static helper standing in for a default method: an implementer's getCoroutineContext can
     * delegate to it.
     */
    final class Defaults {
        // The coroutine context is taken from the config holder
        public static CoroutineContext coroutineContextOf(ContextOwner thiz) {
            return thiz.getConfig().getCoroutineContext();
        }
    }
}
