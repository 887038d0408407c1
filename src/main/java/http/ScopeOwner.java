package http;

/**
 * Something that owns a coroutine scope and whose work belongs to it: a received response
 * (http.response.HttpResponse) or a context owner (app.context.ContextOwner).
 */
public interface ScopeOwner {
}
